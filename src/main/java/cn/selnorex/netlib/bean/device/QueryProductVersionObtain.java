/*
 * Adds the firmware version string and file URL to the common answer fields; both are only read
 * here, never set.
 */
package cn.selnorex.netlib.bean.device;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of device/queryProductVersion. */
public class QueryProductVersionObtain extends BaseObtainBean {

    private String version;
    private String fileUrl;

    public String getVersion() {
        return version;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
