package cn.selnorex.l38t.config;

import cn.selnorex.netlib.bean.weather.NowWeatherByXinZhi;
import cn.selnorex.netlib.bean.weather.YahooWeather;
import cn.selnorex.netlib.config.BaseLocalConfig;

import com.google.gson.Gson;

/**
 * The last weather fetched and the place id it was fetched for; weather is kept as JSON.
 */
public class WeatherConfig extends BaseLocalConfig {
    private static final String key_weather_xinzhi = "key_weather_xinzhi";
    private static final String key_weather_yahoo = "key_weather_yahoo";
    private static final String key_last_place_id = "key_last_place_id";

    public static void setWeatherByXinZhiInfo(NowWeatherByXinZhi weather) {
        getInstance().saveString(key_weather_xinzhi, new Gson().toJson(weather));
    }

    /** Null until a weather has been saved. */
    public static NowWeatherByXinZhi getWeatherByXinZhiInfo() {
        return new Gson().fromJson(getInstance().getString(key_weather_xinzhi, null), NowWeatherByXinZhi.class);
    }

    /** Null until a Yahoo weather has been saved. */
    public static YahooWeather.NowWeather getWeatherInfo() {
        return new Gson().fromJson(getInstance().getString(key_weather_yahoo, null), YahooWeather.NowWeather.class);
    }

    public static String getLastPlaceId() {
        return getInstance().getString(key_last_place_id, "");
    }

    public static void setLastPlaceId(String placeId) {
        getInstance().saveString(key_last_place_id, placeId);
    }
}
