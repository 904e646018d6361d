/*
 * Weight picker with a whole-number wheel, a tenths wheel, and a unit wheel listing kilograms
 * (index 0) and pounds (index 1). Picking a unit runs setUnit. setUnit converts the shown weight
 * through UnitHelper, swaps the whole-number list between the kilogram and pound ranges, places
 * both wheels on the converted value, and notifies the optional ChangeUnitListener. The tenths
 * wheel keeps the same ten entries in both units. getWeightValue builds the shown number as text
 * and passes it to UnitHelper, converting pounds first. The view starts at 50.0 kg.
 */
package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.UnitHelper;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * description:展示weight，30-399kg
 */

public class WeightView extends LinearLayout {
    private static final String TAG = HourMinView.class.getSimpleName();
    /**
     * The kilogram list holds 30 to 399, 370 entries; the index is the value minus 30.
     */
    public static final int WEIGHT_START = 30;//体重初始值
    public static final int WEIGHT_MAX = 399;//体重最大值
    /**
     * The pound list holds 66 to 881, 816 entries; the index is the value minus 66.
     */
    public static final int WEIGHT_lb_START = 66;//lb的初始值
    public static final int WEIGHT_lb_MAX = 881;//lb的最大值
    private static final int NORMAL_WEIGHT = 50;//正常体重

    /**
     * Records which list the first wheel shows, coded in reverse of the unit wheel: 1 means
     * kilograms (wheel index 0) and 0 means pounds (wheel index 1).
     */
    private int unit = 1;//0lb,1kg

    private WheelPicker wheelPicker1;
    private WheelPicker wheelPicker2;
    private WheelPicker wheelPickerUnit;
    private List<String> weightIntValues;
    private List<String> weightLbIntValues;
    private List<String> weightDecValues;
    private List<String> unitValues;
    private WeightView.ChangeUnitListener changeUnitListener = null;

    public WeightView(@NonNull Context context) {
        super(context);
        initView(context);

    }

    public WeightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WeightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    public void initView( Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_weight_height_view,WeightView.this,true);
        wheelPicker1 = (WheelPicker) findViewById(R.id.wp1);
        wheelPicker2 = (WheelPicker) findViewById(R.id.wp2);
        wheelPickerUnit = (WheelPicker) this.findViewById(R.id.wp_unit);


        wheelPicker1.setOnItemSelectedListener(selectedListener);
        wheelPicker2.setOnItemSelectedListener(selectedListener);
        wheelPickerUnit.setOnItemSelectedListener(selectedListener);
        init(context);
    }


    /**
     * unitUi is a unit wheel index. The weight is converted only when it differs from the list
     * shown, and isHandleListener decides whether the listener is told.
     */
    public void setUnit(int unitUi,boolean isHandleListener) {
        if (wheelPicker1 == null || wheelPicker2 == null || wheelPickerUnit == null) {
            return;
        }
        HTagUtils.d("体重页面单位更新");
        if (unitUi == 0) {
            if (unit == 0) {
                // Builds text such as 150.5 from the pound entry and the tenths entry before
                // converting.
                String weightLbIntString = weightLbIntValues.get(wheelPicker1.getCurrentItemPosition()) +
                        weightDecValues.get(wheelPicker2.getCurrentItemPosition());


                float weightUP = UnitHelper.switchWeightLbsToKg(weightLbIntString);
                unit = 1;
                // Index = whole kg − 30, and the tenth is rounded: 68.3 kg selects 38 and 3. A weight
                // below the wheel's 30 kg selects 30.0.
                weightUP = Math.max(weightUP, WEIGHT_START);
                int position1 = (int) (weightUP - WEIGHT_START);
                int position2 = Math.round((weightUP - (int) weightUP) * 10);
                wheelPicker1.setData(weightIntValues);
                wheelPicker1.setSelectedItemPosition(position1);
                wheelPicker2.setSelectedItemPosition(position2);
            }
        } else {
            if (unit == 1) {
                // The kilogram text, for example 50.0, is converted to pounds.
                String tempString = weightIntValues.get(wheelPicker1.getCurrentItemPosition()) +
                        weightDecValues.get(wheelPicker2.getCurrentItemPosition());
                float weightUP = UnitHelper.switchWeightKgToLbs(tempString);
                unit = 0;
                wheelPicker1.setData(weightLbIntValues);
                // Truncation picks the whole pound and rounding picks the tenth. If the conversion
                // gives 110.23, index 44 (110) and tenth index 2 are selected.
                int position1 = (int) (weightUP - WEIGHT_lb_START);
                int position2 = Math.round((weightUP - (int) weightUP) * 10);
                wheelPicker1.setSelectedItemPosition(position1);
                wheelPicker2.setSelectedItemPosition(position2);
            }
        }
        wheelPickerUnit.setSelectedItemPosition(unitUi);
        if(isHandleListener==true&&changeUnitListener!=null){
            changeUnitListener.changeUnit(unitUi);
        }
    }

    private void init(Context context) {
        weightDecValues = new ArrayList<>();
        // Tenths run from .0 to .9, so each tenth digit equals its index.
        for (int i = 0; i < 10; i++) {
            weightDecValues.add("." + i);
        }

        weightIntValues = new ArrayList<>();
        int size = WEIGHT_MAX - WEIGHT_START + 1;
        for (int i = 0; i < size; i++) {
            weightIntValues.add("" + (i + WEIGHT_START));
        }
        weightLbIntValues = new ArrayList<>();
        size = WEIGHT_lb_MAX - WEIGHT_lb_START + 1;
        for (int i = 0; i < size; i++) {
            weightLbIntValues.add("" + (i + WEIGHT_lb_START));
        }
        unitValues = new ArrayList<>();
        unitValues.add(context.getString(R.string.unit_kg));
        unitValues.add(context.getString(R.string.unit_lbs));

        wheelPicker1.setData(weightIntValues);
        wheelPicker2.setData(weightDecValues);
        wheelPickerUnit.setData(unitValues);
        // unit is still 1 here, so this only selects kilograms on the unit wheel without
        // notifying. The next line then shows 50 at index 20.
        setUnit(0,false);
        wheelPicker1.setSelectedItemPosition(NORMAL_WEIGHT-WEIGHT_START);
    }

    /**
     * Reads the wheels at call time. The pound branch converts to kilograms through UnitHelper;
     * the kilogram branch passes its text to getNowWeightValue.
     */
    public float getWeightValue() {
        float weightUP;
        if (unit == 0) {
            String weightLb = weightLbIntValues.get(wheelPicker1.getCurrentItemPosition())+
                    weightDecValues.get(wheelPicker2.getCurrentItemPosition());
            weightUP =UnitHelper.switchWeightLbsToKg(weightLb);
        } else {
            String  weightKg=weightIntValues.get(wheelPicker1.getCurrentItemPosition())+
                    weightDecValues.get(wheelPicker2.getCurrentItemPosition());
            weightUP = UnitHelper.getNowWeightValue(weightKg);
        }
        return weightUP;
    }

    /**
     * Only the unit wheel triggers work. The number wheels are read later by getWeightValue.
     */
    private WheelPicker.OnItemSelectedListener selectedListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            switch (picker.getId()) {
                case R.id.wp_unit:
                    setUnit(position, true);
                    break;
            }
        }
    };

    /**
     * Receives the unit wheel index, 0 for kilograms and 1 for pounds, when setUnit is told to
     * notify.
     */
    public interface ChangeUnitListener{
        void changeUnit(int unitUi);
    };

    public void setChangeUnitListener  (WeightView.ChangeUnitListener changeUnitListener){
        this.changeUnitListener=changeUnitListener;
    }
}
