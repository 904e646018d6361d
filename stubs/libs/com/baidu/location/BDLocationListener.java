// Stand-in for Baidu location's BDLocationListener (com.baidu.location): gets LocationClient's results.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int code);
}
