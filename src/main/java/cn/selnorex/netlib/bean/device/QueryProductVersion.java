package cn.selnorex.netlib.bean.device;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of device/queryProductVersion: the newest firmware of a product. */
public class QueryProductVersion extends BasePostBean {

    private String productCode;

    public QueryProductVersion(String productCode) {
        this.productCode = productCode;
    }
}
