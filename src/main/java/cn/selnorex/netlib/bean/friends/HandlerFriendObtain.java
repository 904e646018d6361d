package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of leaderBoard/handlerFriend. */
public class HandlerFriendObtain extends BaseObtainBean {
}
