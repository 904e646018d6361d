package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of sleep/uploadSleep. */
public class UploadSleepObtain extends BaseObtainBean {
}
