/*
 * Represents one friend's totals as read-only fields. It pairs the memberId and ddId identifiers
 * with a display name, an icon and four activity measures.
 */
package cn.selnorex.netlib.bean.leaderboard;

/** One row of the friends leaderboard; calories in cal, distance in m, active time in s. */
public class LeaderBoard {

    private int ddId;
    private int memberId;
    private String userName;
    private String iconUrl;
    private int sportsStep;
    /**
     * Distance is float while steps, calories and active time are int, so only distance keeps
     * fractions.
     */
    private float sportsDistance;
    private int sportsCalorie;
    private int activeTime;
    /**
     * updateTime and dataDate stay strings. Nothing here parses them, so their format is whatever
     * the answer sent.
     */
    private String updateTime;
    private String dataDate;

    public int getDdId() {
        return ddId;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getSportsStep() {
        return sportsStep;
    }

    public float getSportsDistance() {
        return sportsDistance;
    }

    public int getSportsCalorie() {
        return sportsCalorie;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getDataDate() {
        return dataDate;
    }
}
