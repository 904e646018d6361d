package cn.selnorex.netlib.bean.phoneMode;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of device/queryPhone. */
public class CheckPhoneMode extends BasePostBean {
}
