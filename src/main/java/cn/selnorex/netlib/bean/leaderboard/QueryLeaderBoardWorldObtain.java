package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/** Answer of leaderBoard/queryLeaderBoardWord: the top rows, then the requester's own row. */
public class QueryLeaderBoardWorldObtain extends BaseObtainBean {

    private List<LeaderBoardWorld> details;

    public List<LeaderBoardWorld> getDetails() {
        return details;
    }
}
