/*
 * Wraps the friends rows. getLeaderBoards returns the stored list itself rather than a copy, null
 * unless the field was set.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/** Answer of leaderBoard/queryLeaderBoard. */
public class QueryLeaderBoardObtain extends BaseObtainBean {

    private List<LeaderBoard> leaderBoards;

    public List<LeaderBoard> getLeaderBoards() {
        return leaderBoards;
    }
}
