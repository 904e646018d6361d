package cn.selnorex.l38t.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Rounding and unit changes of the figures the screens show. */
public class UnitTool {

    public static BigDecimal getHalfUpValue(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP);
    }

    /** Calories (cal) as kilocalories, one decimal. */
    public static BigDecimal getKaToKKa(int calories) {
        return getHalfUpValue(calories / 1000.0, 1);
    }

    public static String getKaToKKaShowString(int calories) {
        return getKaToKKa(calories).toPlainString();
    }

    /** Metres as kilometres (miles when the caller has converted), two decimals. */
    public static BigDecimal getMiToKm(double metres) {
        return getHalfUpValue(metres / 1000, 2);
    }

    public static String getMiToKmShowString(double metres) {
        return getMiToKm(metres).toPlainString();
    }

    /** Minutes as {hours, minutes}. */
    public static int[] getMinToHourMin(int minutes) {
        return new int[]{minutes / 60, minutes % 60};
    }

    /** Minutes as hours, one decimal. */
    public static String getMinToHourShowString(int minutes) {
        return getHalfUpValue(minutes / 60.0, 1).toPlainString();
    }
}
