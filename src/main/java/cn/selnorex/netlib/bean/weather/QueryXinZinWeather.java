/*
 * Built through setters only from a place id, a customer code and an int language. Language reads
 * 0 and the strings stay null until they are set.
 */
package cn.selnorex.netlib.bean.weather;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of device/xinzhi/weather. */
public class QueryXinZinWeather extends BasePostBean {

    private String placeid;
    private String customerCode;
    private int language;

    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
