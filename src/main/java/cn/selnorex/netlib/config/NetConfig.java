/*
 * Stores the access token and the server base URL in the shared preference file, with an empty
 * token or NetLibConstant.Domain as the value before anything is saved.
 */
package cn.selnorex.netlib.config;

import cn.selnorex.netlib.constant.NetLibConstant;

public class NetConfig extends BaseLocalConfig {

    private static final String key_access_token = "key_access_token";
    private static final String key_server_address = "key_server_address";

    public static String getAccessToken() {
        // The empty default means no token, and RequestManager's interceptor then sends no
        // accessToken header.
        return getInstance().getString(key_access_token, "");
    }

    public static void setAccessToken(String token) {
        getInstance().saveString(key_access_token, token);
    }

    /** The app server's base URL, ending in "/"; NetLibConstant.Domain unless set. */
    public static String getServerAddress() {
        return getInstance().getString(key_server_address, NetLibConstant.Domain);
    }

    public static void setServerAddress(String address) {
        getInstance().saveString(key_server_address, address);
    }
}
