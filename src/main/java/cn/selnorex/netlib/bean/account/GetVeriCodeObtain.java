package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/getVeriCode. */
public class GetVeriCodeObtain extends BaseObtainBean {
}
