package cn.selnorex.netlib.bean.weather;

import java.util.Date;

/** The weather at a place, as YahooWeatherHelper hands it to its listener. */
public class YahooWeather {

    private String nowPlace;
    private NowWeather nowWeather;

    public String getNowPlace() {
        return nowPlace;
    }

    public NowWeather getNowWeather() {
        return nowWeather;
    }

    /** The weather now; tempType "C" or "F". */
    public static class NowWeather {

        private String imgUrl;
        private String weather;
        private Date date;
        private int temp;
        private String tempType;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getWeather() {
            return weather;
        }

        public Date getDate() {
            return date;
        }

        public int getTemp() {
            return temp;
        }

        public String getTempType() {
            return tempType;
        }
    }
}
