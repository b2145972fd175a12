package com.netease.nim.demo.News.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers: formatting of now / a date / a millisecond value, parsing a text date
 * to milliseconds, age from a birthday and the weekday.
 */
public class DateTimeUtil {

    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATETIME_MS = "yyyy-MM-dd HH:mm:ss.SSS";

    /** Milliseconds of the date text read with pattern; 0 when it can't be read. */
    public static long getTimeOfLong(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            // A new formatter each call because SimpleDateFormat is not thread-safe; Locale.CHINA
            // keeps results independent of the device locale.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return getCurrentDateTime(PATTERN_DATE);
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDateTime() {
        return getCurrentDateTime(PATTERN_DATETIME);
    }

    public static String getCurrentDateTime(String pattern) {
        return getDateTime(new Date(), pattern);
    }

    /** Now with milliseconds, yyyy-MM-dd HH:mm:ss.SSS. */
    public static String getCurrentDateTimeMS() {
        return getCurrentDateTime(PATTERN_DATETIME_MS);
    }

    public static String getDateTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Callers must handle ParseException because this method declares it.
     */
    public static String longToString(long time, String pattern) throws ParseException {
        return getDateTime(new Date(time), pattern);
    }

    /** Now in whole seconds (the time_stamp of signed requests). */
    public static long getTime() {
        // Whole seconds, truncated: 1234567 ms gives 1234.
        return System.currentTimeMillis() / 1000;
    }

    /** Full years from the birthday (yyyy-MM-dd) to today. */
    public static int getAge(String birthday) throws ParseException {
        Calendar birth = Calendar.getInstance();
        // A null or non-yyyy-MM-dd birthday throws; callers handle it.
        birth.setTime(new SimpleDateFormat(PATTERN_DATE, Locale.CHINA).parse(birthday));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less while this year's birthday is still ahead: born month 8 day 15, today
        // month 8 day 14.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** Today's weekday, 星期一 = 1 ... 星期日 = 7. */
    public static int getNowXingQi() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7, so Monday 2 becomes 1, Saturday 7 becomes 6 and
        // Sunday becomes 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }
}
