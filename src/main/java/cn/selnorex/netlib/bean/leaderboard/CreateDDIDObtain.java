/*
 * Exposes the id the service assigned. getDdId reads 0 when the field was never set, as int fields
 * default to zero.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of leaderBoard/createDD. */
public class CreateDDIDObtain extends BaseObtainBean {

    private int ddId;

    public int getDdId() {
        return ddId;
    }
}
