package cn.selnorex.l38t;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "cn.selnorex.YoggHr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1015;
    public static final String VERSION_NAME = "1.0.15";
    public static final boolean forcedOTA = false;
    public static final boolean innerTest = false;
    public static final String forcedOTA_address = "http://www.firmware-host.example:8081/nexus/content/repositories/firmware/cn/selnorex/firmware/L38I/2.9.46/L38I-2.9.46.zip";
    public static final String innerVersionCode = "20190219155516";
    public static final boolean isSelnorex = true;
    public static final String forcedOTA_version = "2.9.46";
}
