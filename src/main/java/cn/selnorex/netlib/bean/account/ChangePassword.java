/*
 * The account is fixed at construction, and the old and new passwords are set afterwards; this
 * class never reads any of them back.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/modifyPassword. */
public class ChangePassword extends BasePostBean {

    private String account;
    private String oldPassword;
    private String newPassword;

    public ChangePassword(String account) {
        this.account = account;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
