/*
 * Holds one read-only world row. Unlike the friends row, it is keyed on the string accountId and
 * carries a rank, with steps as its only measure.
 */
package cn.selnorex.netlib.bean.leaderboard;

/** One row of the world leaderboard. */
public class LeaderBoardWorld {

    private String accountId;
    /**
     * rank is taken from the answer as is; nothing here computes it from sportsStep.
     */
    private int rank;
    private String userName;
    private int sportsStep;
    private String iconUrl;
    private String updateTime;

    public String getAccountId() {
        return accountId;
    }

    public int getRank() {
        return rank;
    }

    public String getUserName() {
        return userName;
    }

    public int getSportsStep() {
        return sportsStep;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
