package cn.selnorex.netlib.bean.friends;

/** One invitation: its member id and who sent it. */
public class PendingFriendAccount {

    private int memberId;
    private String userName;
    private String iconUrl;

    public int getMemberId() {
        return memberId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
