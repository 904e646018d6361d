package com.selnorex.bluetooth.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The band keeps the phone's wall-clock time: its time stamps are the local date and time counted
 * as if in UTC. getLocalTimeStamp turns one into epoch seconds.
 */
public class BluetoothDateUtil {

    public static long getLocalTimeStamp(long deviceSec) {
        return deviceSec - TimeZone.getDefault().getOffset(deviceSec * 1000) / 1000;
    }

    public static Date timeStampToDate(long millis) {
        return new Date(millis);
    }

    public static String dateToDefaultTimeZoneSec(Date date) {
        return dateToDefaultTimeZoneStr(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String dateToDefaultTimeZoneStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The phone's time zone in whole hours east of UTC.
     */
    public static int getLocalTimeZoneValue() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }
}
