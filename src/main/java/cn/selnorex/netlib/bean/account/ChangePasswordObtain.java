package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/modifyPassword. */
public class ChangePasswordObtain extends BaseObtainBean {
}
