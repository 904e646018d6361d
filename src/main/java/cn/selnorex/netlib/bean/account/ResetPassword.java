package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/resetPassword: a new password for the account, with the code sent to it. */
public class ResetPassword extends BasePostBean {

    private String account;
    private String veriCode;
    private String password;

    public ResetPassword(String account, String veriCode, String password) {
        this.account = account;
        this.veriCode = veriCode;
        this.password = password;
    }
}
