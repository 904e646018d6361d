/*
 * Answers whether a connected network exists right now, and turns the ConnectivityManager's
 * network callbacks into true on available and false on lost for each registered listener. The
 * static check needs only a context, not the singleton. Registration goes through getInstance,
 * whose first call fixes the ConnectivityManager. Each listener maps to its one callback, so it
 * can be unregistered later.
 */
package cn.selnorex.netlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

/** Whether the phone is online, and listeners told when a network comes or goes. */
public class NetworkUtil {

    private static NetworkUtil instance;
    private final ConnectivityManager connectivityManager;
    /**
     * Keeps one callback per listener because unregistering needs the very same callback object
     * handed back to the system.
     */
    private final Map<NetworkListener, ConnectivityManager.NetworkCallback> callbacks = new HashMap<>();

    public interface NetworkListener {
        void isNetworkConnected(boolean connected);
    }

    private NetworkUtil(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtil(context);
        }
        return instance;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The listener hears true when a network becomes available and false when one is lost. */
    public synchronized void registerNetworkCallback(final NetworkListener listener) {
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.isNetworkConnected(true);
            }

            @Override
            public void onLost(Network network) {
                listener.isNetworkConnected(false);
            }
        };
        // Registering a listener that is already registered drops its old callback first, so it is
        // not told twice about each change.
        unregisterNetworkCallback(listener);
        callbacks.put(listener, callback);
        // onLost fires per network, so with two networks up a listener hears false when one of
        // them drops even though the other remains.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
    }

    public synchronized void unregisterNetworkCallback(NetworkListener listener) {
        ConnectivityManager.NetworkCallback callback = callbacks.remove(listener);
        if (callback != null) {
            connectivityManager.unregisterNetworkCallback(callback);
        }
    }
}
