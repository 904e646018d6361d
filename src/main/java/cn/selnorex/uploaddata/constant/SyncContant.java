/*
 * Holds one string constant, the application name.
 */
package cn.selnorex.uploaddata.constant;

public class SyncContant {
    public static final String APP_NAME = "cn.selnorex.YoggHr";
}
