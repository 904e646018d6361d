package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/resetPassword. */
public class ResetPasswordObtain extends BaseObtainBean {
}
