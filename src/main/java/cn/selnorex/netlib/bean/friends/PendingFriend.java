package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of leaderBoard/getPendingFriend: invitations to this DDID. */
public class PendingFriend extends BasePostBean {

    private int ddId;

    public PendingFriend(int ddId) {
        this.ddId = ddId;
    }
}
