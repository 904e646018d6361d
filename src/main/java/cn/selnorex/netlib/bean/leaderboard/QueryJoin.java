package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of leaderBoard/queryJoin: accounts whose id or name holds the text. */
public class QueryJoin extends BasePostBean {

    private String accountId;
    private String userName;

    public QueryJoin(String accountId) {
        this.accountId = accountId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
