/*
 * Height picker made of three wheels: a whole-number wheel, an inch wheel, and a unit wheel whose
 * entries are centimetres (index 0) and feet-inches (index 1). Choosing a unit calls setUnit.
 * setUnit swaps the first wheel's list, carries the current height across through UnitHelper,
 * shows the inch wheel only for feet-inches, and notifies the optional ChangeUnitListener.
 * getHeightValue reads the wheels on demand and converts a feet-inches reading through UnitHelper.
 * The view starts at 150 cm.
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
 * description:展示身高，从91-241厘米
 */

public class HeightView extends LinearLayout {

    private static final String TAG = HourMinView.class.getSimpleName();
    /**
     * The centimetre list holds 91 to 241, 151 entries; an entry's index is its value minus 91.
     */
    public static final int HEIGHT_INT_START = 91;//身高初始值
    public static final int HEIGHT_INT_MAX = 241;//身高最大值
    private static final int NORMAL_HEIGHT = 150;//正常身高
    /**
     * The feet list holds 3' to 7', five entries; the index is feet minus 3.
     */
    public static final int HEIGHT_FT_INT_START = 3;
    public static final int HEIGHT_FT_INT_MAX = 7;//最大英尺

    /**
     * Records which list the first wheel holds. Its codes are the reverse of the unit wheel's
     * indexes: 1 here means centimetres (wheel index 0) and 0 means feet-inches (wheel index 1).
     * setUnit compares the two to decide whether to convert.
     */
    private int unit = 1;//0ft-in,1cm

    private WheelPicker wheelPicker1;
    private WheelPicker wheelPicker2;
    private WheelPicker wheelPickerUnit;
    private List<String> heightIntValues;
    private List<String> heightDecValues;
    private List<String> heightFtIntValues;//显示英尺
    private List<String> heightFtDecValues;//显示英寸
    private List<String> unitValues;
   private  HeightView.ChangeUnitListener changeUnitListener = null;

    public HeightView(@NonNull Context context) {
        super(context);
        initView(context);

    }

    public HeightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HeightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    public void initView( Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_weight_height_view,HeightView.this,true);
        wheelPicker1 = (WheelPicker) findViewById(R.id.wp1);
        wheelPicker2 = (WheelPicker) findViewById(R.id.wp2);
        wheelPickerUnit = (WheelPicker) this.findViewById(R.id.wp_unit);

        wheelPicker1.setOnItemSelectedListener(selectedListener);
        wheelPicker2.setOnItemSelectedListener(selectedListener);
        wheelPickerUnit.setOnItemSelectedListener(selectedListener);
        init(context);
    }


    /**
     * unitUi is a unit wheel index. The height is converted only when it differs from the list
     * currently shown. Asking for the current unit just reselects the unit wheel and may notify.
     * Passing false for isHandleListener keeps the listener silent, as init does.
     */
    public void setUnit(int unitUi,boolean isHandleListener) {
        if (wheelPicker1 == null || wheelPicker2 == null || wheelPickerUnit == null) {
            return;
        }
        HTagUtils.d("身高页面单位更新");
        if (unitUi == 0) {
            wheelPicker2.setVisibility(GONE);
            if (unit == 0) {
                // Joins the two selections into text such as 5'7" for UnitHelper.
                String heightFtStartString = heightFtIntValues.get(wheelPicker1.getCurrentItemPosition()) +
                        heightFtDecValues.get(wheelPicker2.getCurrentItemPosition());


                float heightUP = UnitHelper.getSwitchHeightFtInToCm(heightFtStartString);
                unit=1;
                wheelPicker1.setData(heightIntValues);

                // The cast truncates: 170.9 cm selects index 79, the 170 entry.
                wheelPicker1.setSelectedItemPosition((int) (heightUP - HEIGHT_INT_START));
            }
        } else {
            wheelPicker2.setVisibility(VISIBLE);

            if (unit == 1) {
                String oritinHeightString=heightIntValues.get(wheelPicker1.getCurrentItemPosition());
                // Element [0] is feet and [1] is inches; {5, 7} selects 5' at index 2 and 7" at
                // index 7.
                int[] oritinHeight= UnitHelper.switchCmToFtIn(oritinHeightString);
                unit=0;
                wheelPicker1.setData(heightFtIntValues);
                wheelPicker1.setSelectedItemPosition(oritinHeight[0]-HEIGHT_FT_INT_START);
                wheelPicker2.setSelectedItemPosition(oritinHeight[1]);
            }

        }
        wheelPickerUnit.setSelectedItemPosition(unitUi);
        if(isHandleListener==true&&changeUnitListener!=null){
            changeUnitListener.changeUnit(unitUi);
        }
    }

    private void init( Context context) {
        heightDecValues = new ArrayList<>();
        heightFtDecValues = new ArrayList<>();
        // Inch entries run from 0" to 11", so each inch value equals its index.
        for (int i = 0; i <= 11; i++) {
            heightFtDecValues.add(i + "\"");
        }

        heightIntValues = new ArrayList<>();
        int size = HEIGHT_INT_MAX - HEIGHT_INT_START + 1;
        for (int i = 0; i < size; i++) {
            heightIntValues.add("" + (i + HEIGHT_INT_START));
        }
        heightFtIntValues = new ArrayList<>();
        size = HEIGHT_FT_INT_MAX - HEIGHT_FT_INT_START + 1;
        for (int i = 0; i < size; i++) {
            heightFtIntValues.add((i + HEIGHT_FT_INT_START) + "'");
        }

        unitValues = new ArrayList<>();
        unitValues.add(context.getString(R.string.unit_cm));
        unitValues.add(context.getString(R.string.unit_ft_in));

        wheelPicker1.setData(heightIntValues);
        wheelPicker2.setData(heightFtDecValues);
        wheelPickerUnit.setData(unitValues);
        // unit is already 1 here, so nothing is converted. The call hides the inch wheel and
        // selects centimetres without notifying.
        setUnit(0,false);
        // Index 59 is the 150 cm entry.
        wheelPicker1.setSelectedItemPosition(NORMAL_HEIGHT-HEIGHT_INT_START);
    }

    public float getHeightValue() {
        float heightUP;
        if (unit == 0) {
            String HeightFt = heightFtIntValues.get(wheelPicker1.getCurrentItemPosition())+
                   heightFtDecValues.get(wheelPicker2.getCurrentItemPosition());
            heightUP =UnitHelper.getSwitchHeightFtInToCm(HeightFt);
        } else {
            String  heightCm=heightIntValues.get(wheelPicker1.getCurrentItemPosition());
            heightUP = UnitHelper.getNowCmHeightValue(heightCm);
        }
        return heightUP;
    }

    /**
     * Only the unit wheel acts at once. The other two wheels are read later by getHeightValue.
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
     * Receives the unit wheel index, 0 for centimetres and 1 for feet-inches, when setUnit is told
     * to notify.
     */
    public interface ChangeUnitListener{
        void changeUnit(int unitUi);
    };

    public void setChangeUnitListener  (HeightView.ChangeUnitListener changeUnitListener){
        this.changeUnitListener=changeUnitListener;
    }
}
