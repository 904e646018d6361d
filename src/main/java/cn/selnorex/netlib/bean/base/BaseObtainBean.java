package cn.selnorex.netlib.bean.base;

import cn.selnorex.netlib.bean.account.UserInfoBean;

/**
 * Every answer's base: the result code (HttpCode), the server's serial number of the answer and
 * resMap, which carries the profile where there is one.
 */
public class BaseObtainBean {

    private int code;
    private int seq;
    private ResMap resMap;

    public int getCode() {
        return code;
    }

    public int getSeq() {
        return seq;
    }

    public ResMap getResMap() {
        return resMap;
    }

    public static class ResMap {

        private UserInfoBean userInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }
    }
}
