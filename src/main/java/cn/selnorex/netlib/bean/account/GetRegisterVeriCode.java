package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/getVeriCodeCheck. */
public class GetRegisterVeriCode extends BasePostBean {
}
