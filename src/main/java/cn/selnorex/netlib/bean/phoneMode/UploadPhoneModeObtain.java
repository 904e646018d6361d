package cn.selnorex.netlib.bean.phoneMode;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of device/uploadPhone. */
public class UploadPhoneModeObtain extends BaseObtainBean {
}
