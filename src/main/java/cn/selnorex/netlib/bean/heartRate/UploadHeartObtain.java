package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of heartrate/uploadHeartRate. */
public class UploadHeartObtain extends BaseObtainBean {
}
