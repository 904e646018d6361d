package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/contrastVeriCode. */
public class ContrastVeriCodeObtain extends BaseObtainBean {
}
