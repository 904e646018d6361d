/*
 * The member id and the status are each set through separate setters after construction; an unset
 * field keeps its int default of 0.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of leaderBoard/handlerFriend; status 1 accept, 2 reject, 3 delete. */
public class HandlerFriend extends BasePostBean {

    private int memberId;
    private int status;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
