package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of leaderBoard/queryDD; code 8003 while the account has none. */
public class QueryDDIDObtain extends BaseObtainBean {

    private int ddId;

    public int getDdId() {
        return ddId;
    }
}
