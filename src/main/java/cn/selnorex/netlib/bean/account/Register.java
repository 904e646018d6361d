/*
 * All four fields come from the constructor, and none can be changed or read afterwards; language
 * and accountType are plain ints whose codes are not checked here.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/register. */
public class Register extends BasePostBean {

    private String account;
    private int language;
    private int accountType;
    private String password;

    public Register(String account, int language, int accountType, String password) {
        this.account = account;
        this.language = language;
        this.accountType = accountType;
        this.password = password;
    }
}
