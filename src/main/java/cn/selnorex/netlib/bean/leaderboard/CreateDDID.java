package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of leaderBoard/createDD: the account joins the leaderboard. */
public class CreateDDID extends BasePostBean {

    private String accountId;

    public CreateDDID(String accountId) {
        this.accountId = accountId;
    }
}
