package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of sport/uploadSport. */
public class UploadSportObtain extends BaseObtainBean {
}
