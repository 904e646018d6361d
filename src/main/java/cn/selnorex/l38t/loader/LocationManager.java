package cn.selnorex.l38t.loader;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * The app's one location client: each getLocation starts a lookup whose place goes to the
 * listeners still registered.
 */
public class LocationManager {
    private static LocationManager instance;
    private final LocationClient client = new LocationClient();

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void getLocation(int mode, BDLocationListener listener) {
        client.registerLocationListener(listener);
        client.start();
    }

    public void unRegisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }
}
