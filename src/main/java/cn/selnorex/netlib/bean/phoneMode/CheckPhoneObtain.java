package cn.selnorex.netlib.bean.phoneMode;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of device/queryPhone. */
public class CheckPhoneObtain extends BaseObtainBean {
}
