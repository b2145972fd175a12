package com.netease.nim.demo.News.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Day and age rules of DateTimeUtil (calendar refresh, profile age) and the MD5 of MD5Utils. */
public class DateAndMd5RulesTest {

    private static String daysFromNow(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void currentDateReadsAsTodaysMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), DateTimeUtil.getTimeOfLong(DateTimeUtil.getCurrentDate(), "yyyy-MM-dd"));
        assertEquals(DateTimeUtil.getTimeOfLong("2024-03-05", "yyyy-MM-dd") + 24L * 3600 * 1000,
                DateTimeUtil.getTimeOfLong("2024-03-06", "yyyy-MM-dd"));
    }

    @Test
    public void ageCountsOnlyBirthdaysReached() throws Exception {
        assertEquals(20, DateTimeUtil.getAge(daysFromNow(-20, 0)));
        assertEquals(19, DateTimeUtil.getAge(daysFromNow(-20, 1)));
        assertEquals(20, DateTimeUtil.getAge(daysFromNow(-20, -1)));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.getIntence().getMD5Code("123456"));
    }
}
