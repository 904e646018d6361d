/*
 * Inflates view_weather and exposes chaining setters that each fill one part of it; nothing else
 * is stored besides the child views. The icon is hidden when no URL is given and is otherwise
 * handed to the shared network image helper.
 */
package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The side menu's weather: icon (when it has a URL), temperature and text, place and update time.
 */
public class WeatherView extends LinearLayout {
    private ImageView ivWeather;
    private TextView tvWeather;
    private TextView tvTemp;
    private TextView tvPlace;
    private TextView tvUpdateTime;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_weather, this);
        ivWeather = (ImageView) findViewById(R.id.iv_weather);
        tvWeather = (TextView) findViewById(R.id.tv_weather);
        tvTemp = (TextView) findViewById(R.id.tv_weather_temp);
        tvPlace = (TextView) findViewById(R.id.tv_weather_place);
        tvUpdateTime = (TextView) findViewById(R.id.tv_weather_update_time);
    }

    public WeatherView setWeatherInfo(String imgUrl, String text) {
        // A null or empty URL hides the icon and skips loading, so an earlier image does not show
        // beside the new text.
        ivWeather.setVisibility(TextUtils.isEmpty(imgUrl) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(imgUrl)) {
            UniversalImageLoaderHelper.displayNetworkImage(imgUrl, ivWeather);
        }
        tvWeather.setText(text);
        return this;
    }

    public WeatherView setWeatherPlace(String place) {
        tvPlace.setText(place);
        return this;
    }

    public WeatherView setWeatherUpdateTime(Date date) {
        // A null date clears the text; otherwise month-day and 24-hour time fill the
        // weather_update_time string.
        tvUpdateTime.setText(date == null ? "" : getContext().getString(R.string.weather_update_time,
                new SimpleDateFormat("MM-dd HH:mm").format(date)));
        return this;
    }

    /** Shows the current temperature in tempType ("C" or "F"). */
    public void setTempInfo(int cur, int low, int high, String tempType) {
        // Example: cur 23 with "C" shows 23°C.
        tvTemp.setText(cur + "°" + tempType);
    }
}
