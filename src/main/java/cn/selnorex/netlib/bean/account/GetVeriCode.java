package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/getVeriCode: a code sent by SMS; accountType 112 phone. */
public class GetVeriCode extends BasePostBean {

    private String account;
    private int accountType;

    public GetVeriCode(String account, int accountType) {
        this.account = account;
        this.accountType = accountType;
    }
}
