/*
 * Plain value holder for the step count and heart rate; DeviceScreenShowConfig stores it as JSON
 * for the widget to read.
 */
package cn.selnorex.devicewidget.bean;

/**
 * Today's figures the widget shows.
 */
public class DeviceScreen {

    private int step;
    private int heartRate;

    public DeviceScreen(int step, int heartRate) {
        this.step = step;
        this.heartRate = heartRate;
    }

    public int getStep() {
        return step;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
