package cn.selnorex.netlib.bean.device;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of device/queryProductVersion: the newest firmware for a band type (NetLibConstant.DEFAULT_DEVICE_TYPE). */
public class QueryProductVersion extends BasePostBean {

    private String deviceType;

    public QueryProductVersion(String deviceType) {
        this.deviceType = deviceType;
    }
}
