package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/query. */
public class AccountQueryObtain extends BaseObtainBean {
}
