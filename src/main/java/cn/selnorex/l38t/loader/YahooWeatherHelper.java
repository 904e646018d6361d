/*
 * Holds the process-wide list of Yahoo weather listeners, from which listeners can be removed.
 */
package cn.selnorex.l38t.loader;

import cn.selnorex.netlib.retrofit_okhttp.interfaces.YahooWeatherListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of the Yahoo weather source.
 */
public class YahooWeatherHelper {
    private static YahooWeatherHelper instance;
    /**
     * A copy-on-write list: each removal builds a new array, so any loop over the list keeps the
     * snapshot it started with.
     */
    private final List<YahooWeatherListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized YahooWeatherHelper getInstance() {
        if (instance == null) {
            instance = new YahooWeatherHelper();
        }
        return instance;
    }

    /** Null or unknown listeners are ignored. */
    public void removeYahooWeatherListenerListener(YahooWeatherListener listener) {
        listeners.remove(listener);
    }
}
