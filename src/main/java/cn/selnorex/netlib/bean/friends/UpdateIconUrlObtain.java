package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of leaderBoard/editIcon. */
public class UpdateIconUrlObtain extends BaseObtainBean {
}
