package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/edit. */
public class AccountEditObtain extends BaseObtainBean {
}
