package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of leaderBoard/joinFriend: own DDID and the invited one. */
public class InviteFriend extends BasePostBean {

    private int ddId;
    private int friendId;

    public InviteFriend setDdId(int ddId) {
        this.ddId = ddId;
        return this;
    }

    public InviteFriend setFriendId(int friendId) {
        this.friendId = friendId;
        return this;
    }
}
