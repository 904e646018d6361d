/*
 * Holds the account and password given to the constructor; nothing here changes or returns them.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/login. */
public class Login extends BasePostBean {

    private String account;
    private String password;

    public Login(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
