/*
 * Takes the customer code and the place at construction. Only the customer code can be replaced
 * later; the place stays as constructed.
 */
package cn.selnorex.netlib.bean.weather;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of device/xinzhi/getPlaceIds: a place "City,Country". */
public class QueryCityListData extends BasePostBean {

    private String customerCode;
    private String city;

    public QueryCityListData(String customerCode, String city) {
        this.customerCode = customerCode;
        this.city = city;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }
}
