// Stand-in for Baidu location's LocationClient (com.baidu.location): instead of the phone's GPS it
// reports the place in the system property "phone.location" ("City,Country"), set by the phone
// host or a test; without it the place has no city. Results come on the main thread.
package com.baidu.location;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();

    /** A null listener is ignored. */
    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Null or unknown listeners are ignored. */
    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Locates once and tells each listener still registered when the result comes. */
    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String place = System.getProperty("phone.location", "");
            int comma = place.indexOf(',');
            String city = comma < 0 ? place.trim() : place.substring(0, comma).trim();
            String country = comma < 0 ? "" : place.substring(comma + 1).trim();
            BDLocation location = new BDLocation(city.isEmpty() ? null : city, country.isEmpty() ? null : country);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        });
    }
}
