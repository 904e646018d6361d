/*
 * Static accessors over BaseLocalConfig storage for the signed-in account. The server profile is
 * stored as one Gson JSON string and parsed again on every getter call. An empty string stands for
 * no profile, and the getters then fall back to -1 or "". The login name doubles as the account
 * id.
 */
package cn.selnorex.l38t.config;

import com.google.gson.Gson;

import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * The signed-in account: login name (the account e-mail, also its account id), password, the
 * profile from the server, and the leaderboard id.
 */
public class AccountConfig extends BaseLocalConfig {

    private static final String key_user_info_bean = "key_user_info_bean";
    private static final String key_user_login_name = "key_user_login_name";
    private static final String key_user_login_password = "key_user_login_password";
    private static final String key_account_ddid = "key_account_ddid";

    public static UserInfoBean getUserInfoBean() {
        String json = getInstance().getString(key_user_info_bean, "");
        // An empty value means no profile was ever saved, or it was cleared through
        // setUserInfoBean(null).
        return json.isEmpty() ? null : new Gson().fromJson(json, UserInfoBean.class);
    }

    public static void setUserInfoBean(UserInfoBean userInfoBean) {
        // Null is stored as "" so getUserInfoBean reads it back as null.
        getInstance().saveString(key_user_info_bean, userInfoBean == null ? "" : new Gson().toJson(userInfoBean));
    }

    /** The profile's id, -1 without one. */
    public static int getUserInfoId() {
        UserInfoBean userInfoBean = getUserInfoBean();
        return userInfoBean == null ? -1 : userInfoBean.getUserInfoId();
    }

    /** The key of the account's local records: its profile id. */
    public static int getUserId() {
        // Local records are keyed by the profile id, so without a profile this gives -1.
        return getUserInfoId();
    }

    public static String getUserInfoUserName() {
        UserInfoBean userInfoBean = getUserInfoBean();
        return userInfoBean == null ? "" : userInfoBean.getUserName();
    }

    public static String getUserIconUrl() {
        UserInfoBean userInfoBean = getUserInfoBean();
        return userInfoBean == null ? "" : userInfoBean.getIconUrl();
    }

    /**
     * Reads, changes and rewrites the whole profile JSON. With no profile stored, the URL is
     * dropped.
     */
    public static void updateIconUrl(String iconUrl) {
        UserInfoBean userInfoBean = getUserInfoBean();
        if (userInfoBean != null) {
            userInfoBean.setIconUrl(iconUrl);
            setUserInfoBean(userInfoBean);
        }
    }

    public static String getAccountId() {
        return getUserLoginName();
    }

    public static String getUserLoginName() {
        return getInstance().getString(key_user_login_name, "");
    }

    public static void setUserLoginName(String name) {
        getInstance().saveString(key_user_login_name, name);
    }

    public static String getUserLoginPassword() {
        return getInstance().getString(key_user_login_password, "");
    }

    public static void setUserLoginPassword(String password) {
        getInstance().saveString(key_user_login_password, password);
    }

    /** The leaderboard id, -1 without one. */
    public static int getAccountDDID() {
        // Gives -1 until setAccountDDID stores a value.
        return getInstance().getInt(key_account_ddid, -1);
    }

    public static void setAccountDDID(int ddid) {
        getInstance().saveInt(key_account_ddid, ddid);
    }
}
