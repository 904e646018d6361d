/*
 * Keeps one shared, lazily created store of the band's last reported state. Command parsers write
 * it (BatteryPower sets the battery), and the app reads it through plain getters. Nothing is
 * checked or converted on the way in: each setter stores its value as given. Numbers read zero and
 * strings read null until first set, except watchID. Switches arrive as one int and are split into
 * flags by bit on each read.
 */
package com.selnorex.bluetooth.manage;

/**
 * What the band last told about itself: battery, today's totals, record counts, versions, watch
 * ID, unit, goals and switches.
 */
public class GlobalVarManager {

    private static GlobalVarManager globalVarManager;

    /**
     * Holds what BatteryPower parsed: 0-100, or 255 while charging.
     */
    private int batteryPower;
    private int sportSleepMode;
    private int deviceDisplayStep, deviceDisplayCalorie, deviceDisplaySleep, deviceDisplayDistance;
    private int deviceDisplaySport, deviceDisplayHeartRate, deviceDisplayMood, deviceDisplayTired;
    private long sportCount, sleepCount;
    private String deviceType, softVersion, hardwareVersion, commPprotocol, functionVersion, fontVersion, otherVersion;
    /**
     * Starts empty rather than null, so getWatchID can be used before the band has reported an ID.
     */
    private String watchID = "";
    private byte unit;
    private int stepGoalsValue, calorieGoalsValue, distanceGoalsValue, sleepGoalsValue, activeTimeGoalsValue;
    /**
     * Switch n is bit n: 0 anti-lost, 2 sleep mode, 4 incoming call, 5 missed call, 6 SMS, 7 social,
     * 8 e-mail, 9 calendar.
     */
    private int switchState;

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the instance
     * then lives until onDestory.
     */
    public static synchronized GlobalVarManager getInstance() {
        if (globalVarManager == null) {
            globalVarManager = new GlobalVarManager();
        }
        return globalVarManager;
    }

    /**
     * Only clears the static reference. A caller still holding the old instance keeps reading its
     * old values, while a later getInstance builds a new one with every field back at its default.
     */
    public void onDestory() {
        globalVarManager = null;
    }

    public int getBatteryPower() { return batteryPower; }
    public void setBatteryPower(int batteryPower) { this.batteryPower = batteryPower; }
    public int getSportSleepMode() { return sportSleepMode; }
    public void setSportSleepMode(int sportSleepMode) { this.sportSleepMode = sportSleepMode; }

    public int getDeviceDisplayStep() { return deviceDisplayStep; }
    public void setDeviceDisplayStep(int value) { deviceDisplayStep = value; }
    public int getDeviceDisplayCalorie() { return deviceDisplayCalorie; }
    public void setDeviceDisplayCalorie(int value) { deviceDisplayCalorie = value; }
    public int getDeviceDisplaySleep() { return deviceDisplaySleep; }
    public void setDeviceDisplaySleep(int value) { deviceDisplaySleep = value; }
    public int getDeviceDisplayDistance() { return deviceDisplayDistance; }
    public void setDeviceDisplayDistance(int value) { deviceDisplayDistance = value; }
    public int getDeviceDisplaySport() { return deviceDisplaySport; }
    public void setDeviceDisplaySport(int value) { deviceDisplaySport = value; }
    public int getDeviceDisplayHeartRate() { return deviceDisplayHeartRate; }
    public void setDeviceDisplayHeartRate(int value) { deviceDisplayHeartRate = value; }
    public int getDeviceDisplayMood() { return deviceDisplayMood; }
    public void setDeviceDisplayMood(int value) { deviceDisplayMood = value; }
    public int getDeviceDisplayTired() { return deviceDisplayTired; }
    public void setDeviceDisplayTired(int value) { deviceDisplayTired = value; }

    /**
     * Totals of sport and sleep records as the band reports them, stored unchecked.
     */
    public long getSportCount() { return sportCount; }
    public void setSportCount(long sportCount) { this.sportCount = sportCount; }
    public long getSleepCount() { return sleepCount; }
    public void setSleepCount(long sleepCount) { this.sleepCount = sleepCount; }

    public String getSoftVersion() { return softVersion; }
    public void setSoftVersion(String version) { softVersion = version; }
    public void setDeviceType(String version) { deviceType = version; }
    public void setHardwareVersion(String version) { hardwareVersion = version; }
    public void setCommPprotocol(String version) { commPprotocol = version; }
    public void setFunctionVersion(String version) { functionVersion = version; }
    public void setFontVersion(String version) { fontVersion = version; }
    public void setOtherVersion(String version) { otherVersion = version; }

    public String getWatchID() { return watchID; }
    public void setWatchID(String watchID) { this.watchID = watchID; }
    public byte getUnit() { return unit; }
    public void setUnit(byte unit) { this.unit = unit; }

    /**
     * Writes all five goals in one call, so changing one goal means passing the current values of
     * the others back in, for example from the getters below.
     */
    public void setGoalsValues(int step, int calorie, int distance, int sleep, int activeTime) {
        stepGoalsValue = step;
        calorieGoalsValue = calorie;
        distanceGoalsValue = distance;
        sleepGoalsValue = sleep;
        activeTimeGoalsValue = activeTime;
    }
    public int getStepGoalsValue() { return stepGoalsValue; }
    public int getCalorieGoalsValue() { return calorieGoalsValue; }
    public int getDistanceGoalsValue() { return distanceGoalsValue; }
    public int getSleepGoalsValue() { return sleepGoalsValue; }
    public int getActiveTimeGoalsValue() { return activeTimeGoalsValue; }

    /**
     * Replaces the whole bit set; new flags are not merged with earlier ones.
     */
    public void setSwitchState(int switchState) { this.switchState = switchState; }
    /**
     * >> binds tighter than &, so this shifts bit n to the bottom and masks it. Example:
     * switchState 0x51 (binary 1010001) has bits 0, 4 and 6 set, so anti-lost, incoming call and
     * SMS read true and missed call reads false.
     */
    private boolean isSwitch(int n) { return (switchState >> n & 1) == 1; }
    public boolean isAntiLostSwitch() { return isSwitch(0); }
    public boolean isIncomePhoneSwitch() { return isSwitch(4); }
    public boolean isMissPhoneSwitch() { return isSwitch(5); }
    public boolean isSmsSwitch() { return isSwitch(6); }
    public boolean isSocialSwitch() { return isSwitch(7); }
    public boolean isMailSwitch() { return isSwitch(8); }
    public boolean isCalendarSwitch() { return isSwitch(9); }
}
