package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/register: the access token; resMap.userInfo is the new profile. */
public class RegisterObtain extends BaseObtainBean {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
