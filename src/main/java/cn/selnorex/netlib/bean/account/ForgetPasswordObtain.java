package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/forgetPassword. */
public class ForgetPasswordObtain extends BaseObtainBean {
}
