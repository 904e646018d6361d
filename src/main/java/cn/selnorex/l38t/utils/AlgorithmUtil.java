package cn.selnorex.l38t.utils;

import java.math.BigDecimal;

/**
 * What a day's figures amount to: fat burnt, laps of a playground, and the share of people who
 * walk fewer steps.
 */
public class AlgorithmUtil {
    /** Energy in one gram of body fat, kcal. */
    private static final float KCAL_PER_GRAM_FAT = 7.7f;
    /** One lap of a standard playground track, km. */
    private static final float PLAYGROUND_LAP_KM = 0.4f;
    /** Mean daily steps; daily steps are taken as exponentially distributed around it. */
    private static final double MEAN_DAILY_STEPS = 5000;

    /** Grams of fat, one decimal. */
    public static float getCalorieToFat(float kcal) {
        return new BigDecimal(kcal / KCAL_PER_GRAM_FAT).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Whole laps of a 400 m track. */
    public static int getKilometreToPlayground(float km) {
        return Math.round(km / PLAYGROUND_LAP_KM);
    }

    /** Percent of people (0..99) who walk fewer steps in a day. */
    public static int getStepGlobalRank(int steps) {
        if (steps <= 0) {
            return 0;
        }
        return (int) Math.min(99, Math.round(100 * (1 - Math.exp(-steps / MEAN_DAILY_STEPS))));
    }
}
