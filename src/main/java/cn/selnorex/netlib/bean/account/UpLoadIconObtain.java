package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of account/uploadIcon: where the server serves the picture. */
public class UpLoadIconObtain extends BaseObtainBean {

    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
