/*
 * Sport summary card with three rows for calories, distance and active time. Each row is a
 * SportItemView given an icon, a name, a progress-bar style and a zero value at inflation. Callers
 * fill the card through chaining setters that return it. Value setters append the unit text, and
 * progress setters pass a value and a maximum on to the row. Only distance depends on
 * AppConfig.getLocalUnit(): unit 0 shows miles and rescales the progress maximum, while any other
 * value shows kilometres.
 */
package cn.selnorex.l38t.UI.cardview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.cardview.base.CardTopView;
import cn.selnorex.l38t.UI.cardview.base.SportItemView;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.UnitTool;

/**
 * Describe:运动页面卡片界面
 */
public class CardSportView extends LinearLayout {

    private CardTopView cardTopView;
    private SportItemView sportCal, sportDistance, sportTime;
    private TextView tv_cal, tv_distance, tv_hour, tv_min;

    public CardSportView(Context context) {
        super(context);
        initView(context);
    }

    public CardSportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardSportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CardSportView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(final Context context){
        inflate(context, R.layout.card_view_sport,CardSportView.this);

        sportCal = (SportItemView) findViewById(R.id.sport_cal);
        sportDistance = (SportItemView) findViewById(R.id.sport_dis);
        sportTime = (SportItemView) findViewById(R.id.sport_time);
        cardTopView = (CardTopView) findViewById(R.id.card_top_view);

        cardTopView.setIvIcon(R.mipmap.run_icon)
                .setTvName(context.getString(R.string.actiity_title_sport))
                .setIvInfoVisibility(false)
                .setSplitMargin(true);

        // Each row starts as "0" plus its unit. Distance shows the kilometre unit even when the
        // setting is miles, until setDisItemValue runs.
        sportCal.setIvIcon(R.mipmap.cal_icon)
                .setItemName(context.getString(R.string.caloris_name))
                .setProgressBarBackground(R.drawable.progressbar_cal)
                .setItemValue("0"+" "+context.getString(R.string.unit_calories));
        sportDistance.setIvIcon(R.mipmap.distance_icon)
                .setItemName(context.getString(R.string.distance_name))
                .setProgressBarBackground(R.drawable.progressbar_dis)
                .setItemValue("0"+" "+context.getString(R.string.unit_distance));
        sportTime.setIvIcon(R.mipmap.time_icon)
                .setItemName(context.getString(R.string.sport_name))
                .setProgressBarBackground(R.drawable.progressbar_time)
                .setItemValue("0"+" "+context.getString(R.string.unit_activetime));

        setListeners();

    }

    private void setListeners(){
        cardTopView.setIvInfoOnclickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The calorie value arrives already formatted; only the unit is appended.
     */
    public CardSportView setCalItemValue(String calValue){
        sportCal.setItemValue(calValue + " " + getContext().getString(R.string.unit_calories));
        return this;
    }
    /**
     * Unit 0 multiplies by 0.6214, so 10 becomes 6.214 before UnitTool formats it. Other units
     * pass the number through unchanged. The same unit test then chooses the miles or kilometre
     * label.
     */
    public CardSportView setDisItemValue(int disValue){
        int unit = AppConfig.getLocalUnit();
        double resule;
        if(unit == 0){
            resule = disValue * 0.6214;
        }else {
            resule= disValue;
        }
        String currentString = UnitTool.getMiToKmShowString(resule);
        HTagUtils.d("准备显示的运动距离切换后 --> "+currentString);
        if(unit == 0){
            sportDistance.setItemValue(currentString + " " + getContext().getString(R.string.unit_distance_miles));
        }else {
            sportDistance.setItemValue(currentString + " " + getContext().getString(R.string.unit_distance));
        }

        return this;
    }

    /**
     * Converts the distance goal to the progress scale. Unit 0 multiplies by 1.609344 × 1000, so 5
     * becomes 8046 after the int cast truncates 8046.72. Otherwise it multiplies by 1000, so 5
     * becomes 5000.
     */
    private int getMaxDis(int disMax) {
        int unit = AppConfig.getLocalUnit();
        double resule;
        if (unit == 0) {
            resule = disMax * 1.609344 * 1000;
        } else {
            resule = disMax * 1000;
        }
        return (int) (resule);
    }
    /**
     * Time is shown as a whole number followed by the active-time unit.
     */
    public CardSportView setTimeItemValue(int timeValue){
        sportTime.setItemValue(timeValue+" "+getContext().getString(R.string.unit_activetime));
        return this;
    }
    /**
     * The calorie and time maxima reach their rows unchanged.
     */
    public CardSportView setCalProgressValue(int calProgressValue,int progressMax){
        sportCal.setProgress(calProgressValue,progressMax);
        return this;
    }
    public CardSportView setDisProgressValue(int disProgressValue,int progressMax){
        // Only the maximum goes through getMaxDis; the progress value is passed as given.
        sportDistance.setProgress(disProgressValue,getMaxDis(progressMax));
        return this;
    }
    public CardSportView setTimeProgressValue(int timeProgressValue,int progressMax){
        sportTime.setProgress(timeProgressValue,progressMax);
        return this;
    }
}
