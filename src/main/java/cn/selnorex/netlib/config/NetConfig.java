package cn.selnorex.netlib.config;

public class NetConfig extends BaseLocalConfig {

    private static final String key_access_token = "key_access_token";

    public static String getAccessToken() {
        return getInstance().getString(key_access_token, "");
    }

    public static void setAccessToken(String token) {
        getInstance().saveString(key_access_token, token);
    }
}
