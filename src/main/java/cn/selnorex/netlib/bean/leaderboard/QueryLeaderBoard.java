package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of leaderBoard/queryLeaderBoard: the account and its friends today. */
public class QueryLeaderBoard extends BasePostBean {

    private String accountId;

    public QueryLeaderBoard(String accountId) {
        this.accountId = accountId;
    }
}
