package cn.selnorex.netlib.bean.weather;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of device/xinzhi/weather: the weather now at the place. */
public class XinZinWeatherObtain extends BaseObtainBean {

    public Condition condition;
    public Location location;

    /** Time "yyyy-MM-dd HH:mm:ss", temperature in °F, lower-case English text ("sunny"). */
    public static class Condition {
        public String dateZH;
        public int temp;
        public String text;
    }

    public static class Location {
        public String city;
    }
}
