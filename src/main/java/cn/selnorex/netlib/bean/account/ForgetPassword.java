/*
 * The account and its type are set only by the constructor, with no setters or getters.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/forgetPassword; accountType 111 e-mail, 112 phone. */
public class ForgetPassword extends BasePostBean {

    private String account;
    private int accountType;

    public ForgetPassword(String account, int accountType) {
        this.account = account;
        this.accountType = accountType;
    }
}
