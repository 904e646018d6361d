package com.selnorex.bluetooth.interfaces;

/**
 * Told of live heart-rate and blood-oxygen values.
 */
public interface HeartRateBloodOxygenListener {
    void onHeartRateAvailable(int heartRate);

    void onBloodOxygenAvailable(int bloodOxygen);
}
