package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of leaderBoard/joinFriend. */
public class InviteFriendObtain extends BaseObtainBean {
}
