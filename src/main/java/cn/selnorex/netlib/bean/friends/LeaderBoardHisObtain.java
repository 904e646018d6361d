/*
 * Holds the parsed answer of the history query as read-only pairs of average and maximum for
 * steps, calories, distance and active time. There are no setters, and each getter returns its
 * field unchanged.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of leaderBoard/queryLeaderBoardHis: average and best day; calories in cal, distance in m, active time in s. */
public class LeaderBoardHisObtain extends BaseObtainBean {

    private int sportsStepAvg;
    private int sportsStepMax;
    private int sportsCalorieAvg;
    private int sportsCalorieMax;
    /**
     * Only the distance pair is float. The step, calorie and active-time pairs are int.
     */
    private float sportsDistanceAvg;
    private float sportsDistanceMax;
    private int activeTimeAvg;
    private int activeTimeMax;

    public int getSportsStepAvg() {
        return sportsStepAvg;
    }

    public int getSportsStepMax() {
        return sportsStepMax;
    }

    public int getSportsCalorieAvg() {
        return sportsCalorieAvg;
    }

    public int getSportsCalorieMax() {
        return sportsCalorieMax;
    }

    public float getSportsDistanceAvg() {
        return sportsDistanceAvg;
    }

    public float getSportsDistanceMax() {
        return sportsDistanceMax;
    }

    public int getActiveTimeAvg() {
        return activeTimeAvg;
    }

    public int getActiveTimeMax() {
        return activeTimeMax;
    }
}
