/*
 * A serializable data holder for one friend's leaderboard row, filled through its setters; only
 * rank, DDID, member id, icon, name and steps can be read back. Every field is a primitive or a
 * String, so serialization needs nothing further. Because no serialVersionUID is declared, the
 * stream id is computed from the class shape, so changing the fields changes that id.
 */
package cn.selnorex.l38t.model.bean;

import java.io.Serializable;

/**
 * One row of the friends leaderboard with its rank, passed to the profile screen: calories in cal,
 * distance in m, active time in s.
 */
public class LeaderBoardFriend implements Serializable {

    private int rank;
    private int ddId;
    private int memberId;
    private String iconUrl;
    private String userName;
    private int sportsStep;
    private float sportsDistance;
    private int sportsCalorie;
    private int activeTime;
    /**
     * Both dates stay as the text given; nothing here parses or checks them.
     */
    private String updateTime;
    private String dataDate;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getDdId() {
        return ddId;
    }

    public void setDdId(int ddId) {
        this.ddId = ddId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSportsStep() {
        return sportsStep;
    }

    public void setSportsStep(int sportsStep) {
        this.sportsStep = sportsStep;
    }

    public void setSportsDistance(float sportsDistance) {
        this.sportsDistance = sportsDistance;
    }

    public void setSportsCalorie(int sportsCalorie) {
        this.sportsCalorie = sportsCalorie;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }
}
