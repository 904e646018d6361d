/*
 * Heart-rate card that inflates its layout, labels the shared top bar and opens a tip dialog from
 * the bar's info icon. setAge hands the user's age to the embedded HeartRateInfoView. Each
 * setTvValue call then shows the reading, picks a heart background by comparing the reading with
 * zone limits read from that same view, and restarts a pulse on the heart icon. The grow and
 * shrink animation sets are built on the first reading and chained by a listener, so each beat
 * runs grow then shrink. stopHeartbeatAnimation cancels both sets.
 */
package cn.selnorex.l38t.UI.cardview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.cardview.base.CardTopView;
import cn.selnorex.l38t.UI.show.HeartRateInfoView;
import cn.selnorex.l38t.utils.viewUtil.DialogWhiteUtil;

/**
 * Describe:心跳页面卡片view
 */
public class CardHeartRateView extends LinearLayout {

    private CardTopView cardTopView;
    private TextView tvValue;
    private ImageView ivHeart;
    /**
     * Grow step of the pulse. It stays null until the first playHeartbeatAnimation call, which is
     * why stopHeartbeatAnimation checks it.
     */
    private AnimationSet scaleBigAnimationSet;
    /**
     * Shrink step. The grow set's end listener starts it; nothing starts it directly.
     */
    private AnimationSet scaleNormalAnimationSet;
    private HeartRateInfoView heartRateInfoView;

    public CardHeartRateView(Context context) {
        super(context);
        initView(context);
    }

    public CardHeartRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardHeartRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CardHeartRateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(final Context context){
        inflate(context, R.layout.card_view_heart_rate,CardHeartRateView.this);

        cardTopView = (CardTopView) findViewById(R.id.card_top_view);
        cardTopView.setIvIcon(R.mipmap.heart_icon)
                .setTvName(context.getString(R.string.actiity_title_heart_rate))
                .setSplitMargin(true);

        tvValue = (TextView) findViewById(R.id.tv_value);
        ivHeart = (ImageView) findViewById(R.id.iv_heart);
        heartRateInfoView = (HeartRateInfoView) findViewById(R.id.heartRateInfoView);

        setListeners();
    }

    private void setListeners(){
        cardTopView.setIvInfoOnclickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initView context is not kept, so the dialog takes its context from
                // getContext().
                DialogWhiteUtil.createDialogPositive(getContext(),getContext().getString(R.string.heart_range_tips)).show();
            }
        });
    }

    /**
     * Passes the age to heartRateInfoView.refreshView and returns this card so calls can be
     * chained.
     */
    public CardHeartRateView setAge(int age){
        heartRateInfoView.refreshView(age);
        return this;
    }

    /**
     * A reading of zero or below clears the number, but the icon is still updated and the pulse
     * still plays.
     */
    public void setTvValue(int value) {
        if (tvValue != null) {
            if (value <= 0) {
                tvValue.setText("");
            } else {
                tvValue.setText("" + value);
            }
        }

        // Zone limits are read at call time, so a reading shown before setAge is compared with
        // whatever limits heartRateInfoView holds at that moment.
        ivHeart.setImageResource(getHeartBgDrawable(value));
        // Every reading restarts the grow step from 1.0x, so frequent updates keep the heart
        // beating.
        playHeartbeatAnimation(ivHeart);
    }

    /**
     * Before the first reading both sets are null, so this does nothing.
     */
    public void stopHeartbeatAnimation() {
        if (scaleBigAnimationSet != null) {
            scaleBigAnimationSet.cancel();
        }
        if (scaleNormalAnimationSet != null) {
            scaleNormalAnimationSet.cancel();
        }
    }

    /**
     * View播放心跳动画
     */
    private void playHeartbeatAnimation(final View heartbeatView) {
        // 动画初始化
        if (scaleBigAnimationSet == null) {
            // The listener captures the view passed on this first call and reuses it for every
            // later beat.
            scaleBigAnimationSet = initScaleBigAnimationSet();
            scaleBigAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chains shrink after grow, giving one beat of 800 ms (400 ms each).
                    heartbeatView.startAnimation(scaleNormalAnimationSet);
                }
            });
        }
        // Built before the grow set starts below, so it exists by the time the grow set ends.
        if (scaleNormalAnimationSet == null) {
            scaleNormalAnimationSet = initScaleNormalAnimationSet();
        }
        // 执行动画
        heartbeatView.startAnimation(scaleBigAnimationSet);
    }

    /**
     * initScaleBigAnimationSet:放大动画. <br/>
     */
    private AnimationSet initScaleBigAnimationSet() {
        AnimationSet swellAnimationSet = new AnimationSet(true);
        // 放大动画
        ScaleAnimation swellAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        swellAnimationSet.addAnimation(swellAnimation);
        // Scales from 1.0x to 1.2x about the view's centre. fillAfter holds the enlarged size
        // until the shrink set takes over, so the view does not snap back between the two steps.
        swellAnimationSet.setDuration(400);
        // 加速动画
        swellAnimationSet.setInterpolator(new AccelerateInterpolator());
        swellAnimationSet.setFillAfter(true);
        return swellAnimationSet;
    }

    /**
     * initScaleNormalAnimationSet:恢复原状动画. <br/>
     */
    private AnimationSet initScaleNormalAnimationSet() {
        AnimationSet shrinkAnimationSet = new AnimationSet(true);
        // 缩小动画
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        shrinkAnimationSet.addAnimation(shrinkAnimation);
        shrinkAnimationSet.setDuration(400);
        // 减速动画
        shrinkAnimationSet.setInterpolator(new DecelerateInterpolator());
        // With fillAfter false, the view returns to its untransformed size when the shrink ends.
        shrinkAnimationSet.setFillAfter(false);
        return shrinkAnimationSet;
    }


    /**
     * Picks the first zone whose upper limit is above the reading, using strict less-than. With
     * limits 100/130/160/190: 99 gives heart_slient_bg, 100 gives heart_little_bg, 150 gives
     * heart_mediu_bg and 170 gives heart_strong_bg. Readings at or above the last limit keep the
     * heart_strong_bg default, so the top two ranges share one image.
     */
    private int getHeartBgDrawable(int pluse) {
        int drawable = R.mipmap.heart_strong_bg;
        if (pluse < heartRateInfoView.getPersonalFatBurnHeartRateMax()) {
            // 静息心率
            drawable = R.mipmap.heart_slient_bg;
        } else if (pluse < heartRateInfoView.getPersonalCardioHeartRateMax()) {
            // 适度心率
            drawable = R.mipmap.heart_little_bg;
        } else if (pluse < heartRateInfoView.getPersonalPeakHeartRateMax()) {
            // 中等心率
            drawable = R.mipmap.heart_mediu_bg;
        } else if (pluse < heartRateInfoView.getPersonalHeartRateMax()) {
            // 较强心率
            drawable = R.mipmap.heart_strong_bg;
        }
        return drawable;
    }
}
