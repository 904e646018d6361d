package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/login: the access token; resMap.userInfo is the profile. */
public class LoginObtain extends BaseObtainBean {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
