/*
 * Each public method builds a fresh Calendar through startOfDay and moves it to a period start
 * with sunday or monthBegin. It then either returns that start or passes it to endOf for the
 * period's last second. Calendar.getInstance takes the default time zone and locale, and no
 * Calendar is shared between calls.
 */
package cn.selnorex.l38t.utils.viewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Period bounds for the charts, in the phone's time zone. Weeks run Sunday to Saturday; a period
 * starts at 00:00:00 and ends at 23:59:59.
 */
public class DateDrawTool {

    public static Date getNowDate() {
        return new Date();
    }

    public static Date getCurrentDateStartTime(Date date) {
        return startOfDay(date).getTime();
    }

    public static Date getCurrentDateEndTime(Date date) {
        return endOf(startOfDay(date), Calendar.DATE);
    }

    public static Date getNowSunday(Date date) {
        return sunday(date, 0).getTime();
    }

    public static Date getNowSaturday(Date date) {
        // Adding a week to Sunday 00:00:00 gives the next Sunday, and taking off one second gives
        // Saturday 23:59:59.
        return endOf(sunday(date, 0), Calendar.WEEK_OF_YEAR);
    }

    public static Date getCurrentDateLastWeekBeginDate(Date date) {
        return sunday(date, -1).getTime();
    }

    public static Date getCurrentDateNextWeekBeginDate(Date date) {
        return sunday(date, 1).getTime();
    }

    public static Date getCurrentDateMonthBeginDate(Date date) {
        return monthBegin(date, 0).getTime();
    }

    public static Date getCurrentDateMonthEndDate(Date date) {
        return endOf(monthBegin(date, 0), Calendar.MONTH);
    }

    public static Date getCurrentDateLastMonthBeginDate(Date date) {
        return monthBegin(date, -1).getTime();
    }

    public static Date getCurrentDateNextMonthBeginDate(Date date) {
        return monthBegin(date, 1).getTime();
    }

    public static int getDaysOfMonth(Date date) {
        return startOfDay(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentDateDayOfMonth(Date date) {
        return startOfDay(date).get(Calendar.DAY_OF_MONTH);
    }

    public static String dateToStr(Date date, String format) {
        // A new formatter is made on each call, in the default locale; an invalid pattern makes
        // the constructor throw IllegalArgumentException.
        return new SimpleDateFormat(format).format(date);
    }

    /** 00:00:00 of date's day. */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** 00:00:00 of the Sunday that starts date's week, weeks later. */
    private static Calendar sunday(Date date, int weeks) {
        Calendar calendar = startOfDay(date);
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7, so on a Wednesday (4) this adds 1 - 4 = -3 days
        // back to Sunday, plus 7 days for each week asked.
        calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK) + 7 * weeks);
        return calendar;
    }

    private static Calendar monthBegin(Date date, int months) {
        Calendar calendar = startOfDay(date);
        // Day 1 is set before the month is added, so moving from a 31st never lands on a clamped
        // day such as the 30th or 28th of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    /** The last second of the period of that field starting at begin. */
    private static Date endOf(Calendar begin, int field) {
        // This moves begin itself; each caller passes a Calendar it has just made.
        begin.add(field, 1);
        begin.add(Calendar.SECOND, -1);
        return begin.getTime();
    }
}
