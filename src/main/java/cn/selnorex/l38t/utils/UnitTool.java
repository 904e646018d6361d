package cn.selnorex.l38t.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Rounding and unit changes of the figures the screens show. */
public class UnitTool {

    public static BigDecimal getHalfUpValue(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP);
    }
}
