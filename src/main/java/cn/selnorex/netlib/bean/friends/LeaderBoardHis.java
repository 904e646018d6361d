/*
 * Holds only the ddId passed to the constructor, with no way to change it.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of leaderBoard/queryLeaderBoardHis. */
public class LeaderBoardHis extends BasePostBean {

    private int ddId;

    public LeaderBoardHis(int ddId) {
        this.ddId = ddId;
    }
}
