package cn.selnorex.netlib.retrofit_okhttp.interfaces;

import cn.selnorex.netlib.bean.weather.YahooWeather;

import okhttp3.Call;

/** The result of a weather query by YahooWeatherHelper. */
public interface YahooWeatherListener {
    void onSuccess(String place, String tempType, YahooWeather yahooWeather);

    void onError(Call call, String url, Throwable e);
}
