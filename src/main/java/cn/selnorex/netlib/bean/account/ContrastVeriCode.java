package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/contrastVeriCode: checks the code sent to the account. */
public class ContrastVeriCode extends BasePostBean {

    private String account;
    private String veriCode;

    public ContrastVeriCode(String account, String veriCode) {
        this.account = account;
        this.veriCode = veriCode;
    }
}
