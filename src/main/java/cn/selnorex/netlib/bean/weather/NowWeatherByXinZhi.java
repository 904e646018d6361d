/*
 * Holds the current weather as a mutable record. The date, temperature, its unit, the condition
 * text and the place each have a getter and a setter.
 */
package cn.selnorex.netlib.bean.weather;

import java.util.Date;

/** The weather now at a place, as the app keeps it. */
public class NowWeatherByXinZhi {

    private Date date;
    /**
     * temp is an int, so a fractional reading must be rounded before setTemp; tempType names its
     * unit.
     */
    private int temp;
    private String tempType;
    private String weather;
    private String place;
    /**
     * imgUrl has a getter but no setter in this class.
     */
    private String imgUrl;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public String getTempType() {
        return tempType;
    }

    public void setTempType(String tempType) {
        this.tempType = tempType;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
