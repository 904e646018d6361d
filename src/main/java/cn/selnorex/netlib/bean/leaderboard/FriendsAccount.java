/*
 * Holds one search hit, read-only through getters, with both the numeric ddId and the string
 * accountId. Unset strings come back null and an unset ddId comes back as 0.
 */
package cn.selnorex.netlib.bean.leaderboard;

/** An account found by leaderBoard/queryJoin. */
public class FriendsAccount {

    private int ddId;
    private String accountId;
    private String userName;
    private String iconUrl;

    public int getDdId() {
        return ddId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
