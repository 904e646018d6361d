/*
 * Asks for the id of one account, which is fixed at construction with no setter.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of leaderBoard/queryDD. */
public class QueryDDID extends BasePostBean {

    private String accountId;

    public QueryDDID(String accountId) {
        this.accountId = accountId;
    }
}
