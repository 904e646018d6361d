/*
 * Converts with fixed factors, 2.54 cm per inch and about 2.2046 lbs per kg, and rounds results
 * half up to one decimal through UnitTool. Every parse goes through number, and the TextView
 * overloads trim the view's text and hand it to the same parsing. Label arrays are built fresh
 * from string resources on each call. The shared instance holds no state, since every other member
 * is static.
 */
package cn.selnorex.l38t.utils;

import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.app.GlobalApp;

/**
 * Heights and weights between metric and imperial, as the screens show them: cm as a number,
 * ft-in as 5'7", kg and lbs with one decimal. The unit labels are indexed by AppConfig's unit
 * (0 imperial, 1 metric). Text that is no number reads as 0.
 */
public class UnitHelper {

    private static final float CM_PER_INCH = 2.54f;
    private static final float LBS_PER_KG = 2.2046226f;
    private static UnitHelper unitHelper;

    public static synchronized UnitHelper getInstance() {
        if (unitHelper == null) {
            unitHelper = new UnitHelper();
        }
        return unitHelper;
    }

    public static String[] getArrDistanceUnit() {
        return labels(R.string.unit_distance_miles, R.string.unit_distance);
    }

    public static String[] getArrHeightUnit() {
        return labels(R.string.unit_ft_in, R.string.unit_cm);
    }

    public static String[] getArrWeightUnit() {
        return labels(R.string.unit_lbs, R.string.unit_kg);
    }

    private static String[] labels(int imperial, int metric) {
        return new String[]{GlobalApp.getAppContext().getString(imperial), GlobalApp.getAppContext().getString(metric)};
    }

    /** cm as {feet, inches}, the inches rounded. */
    public static int[] switchCmToFtIn(String cm) {
        // Rounds to whole inches before splitting: 170.2 cm is 67.008 inches, rounded to 67,
        // giving {5, 7}; unreadable text gives {0, 0}.
        int inches = Math.round(number(cm) / CM_PER_INCH);
        return new int[]{inches / 12, inches % 12};
    }

    /** 5'7" as cm, one decimal. */
    public static float getSwitchHeightFtInToCm(String ftIn) {
        // Quotes are dropped before splitting on the foot mark: 5'7" gives 5 and 7, 67 inches,
        // 170.2 cm. With 6' split leaves one part, so the inches count as 0 and the result is
        // 182.9.
        String[] parts = ftIn.replace("\"", "").split("'");
        float inches = number(parts[0]) * 12 + (parts.length > 1 ? number(parts[1]) : 0);
        return oneDecimal(inches * CM_PER_INCH);
    }

    public static float getSwitchHeightFtInToCm(TextView textView) {
        return getSwitchHeightFtInToCm(textView.getText().toString().trim());
    }

    public static float switchWeightKgToLbs(String kg) {
        // 70 kg is 154.32 lbs, rounded to 154.3.
        return oneDecimal(number(kg) * LBS_PER_KG);
    }

    public static float switchWeightLbsToKg(String lbs) {
        return oneDecimal(number(lbs) / LBS_PER_KG);
    }

    public static float getSwitchWeightLbsToKg(TextView textView) {
        return switchWeightLbsToKg(textView.getText().toString().trim());
    }

    public static float getNowCmHeightValue(String cm) {
        return number(cm);
    }

    public static float getNowCmHeightValue(TextView textView) {
        return number(textView.getText().toString().trim());
    }

    public static float getNowWeightValue(String kg) {
        return number(kg);
    }

    public static float getNowKgWeightValue(TextView textView) {
        return number(textView.getText().toString().trim());
    }

    private static float number(String text) {
        try {
            // Trims here too, so a String caller may pass padded text.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float oneDecimal(float value) {
        // getHalfUpValue rounds the float's widened double value through its decimal string.
        return UnitTool.getHalfUpValue(value, 1).floatValue();
    }
}
