package cn.selnorex.netlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the server and the screens write them, in the phone's time zone. */
public class DateUtil {

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String dateToSec(Date date) {
        return dateToStr(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String dateToMin(Date date) {
        return dateToStr(date, "yyyy-MM-dd HH:mm");
    }

    /** "yyyy-MM-dd" */
    public static String dateToDay(Date date) {
        return dateToStr(date, "yyyy-MM-dd");
    }

    public static String dateToStr(Date date, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /** The date of a "yyyy-MM-dd HH:mm:ss" text, null when it is not one. */
    public static Date secToDate(String text) {
        return strToDate(text, "yyyy-MM-dd HH:mm:ss");
    }

    /** The date of a text in the format, null when it is not one. */
    public static Date strToDate(String text, String format) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
