package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/getVeriCodeCheck. */
public class GetRegisterVeriCodeObtain extends BaseObtainBean {
}
