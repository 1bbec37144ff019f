/*
 * Checks TimeUtil's calendar helpers on the plain JVM, without Robolectric. It covers the day list
 * of a month in the current year, the month list, the Monday-to-Sunday week around a date,
 * shifting a day string and two-digit padding. Expectations that depend on the current year are
 * computed from the clock, so the test holds in any year.
 */
package com.lorretra.applib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TimeUtilTest {

    /**
     * The month day lists use the current year, so the expected strings are built from it too.
     */
    private static int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Test
    public void monthToDayListsEveryDayOfTheMonthInOrder() {
        int year = year();
        boolean leap = new GregorianCalendar().isLeapYear(year);
        List<String> feb = TimeUtil.getMonthToDay(2);
        assertEquals(leap ? 29 : 28, feb.size());
        assertEquals(year + "-02-01", feb.get(0));
        assertEquals(year + "-02-" + (leap ? 29 : 28), feb.get(feb.size() - 1));
        List<String> dec = TimeUtil.getMonthToDay(12);
        assertEquals(31, dec.size());
        assertEquals(year + "-12-31", dec.get(30));
        assertEquals(30, TimeUtil.getMonthToDay(4).size());
    }

    @Test
    public void monthListIsOneToTwelveAndNowMonthIsInIt() {
        assertArrayEquals(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"},
                TimeUtil.getMonthList());
        // Calendar.MONTH counts from 0, so one is added to compare with the 1-based month.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, TimeUtil.getNowMonth());
    }

    @Test
    public void weekOfADateRunsMondayToSundayAcrossAMonthEnd() {
        // Thursday 2026-12-31: its week is Monday 12-28 to Sunday 2027-01-03.
        List<String> expected = new ArrayList<>();
        for (String day : new String[]{"2026-12-28", "2026-12-29", "2026-12-30", "2026-12-31",
                "2027-01-01", "2027-01-02", "2027-01-03"}) {
            expected.add(day);
        }
        // A Monday and a Thursday of the same week, both at 10:00, must give the same seven days,
        // so neither the weekday nor the time of day moves the week; month 11 is December because
        // GregorianCalendar months count from 0.
        for (int dayOfMonth : new int[]{28, 31}) {
            List<String> week = new ArrayList<>();
            for (java.util.Date date : TimeUtil.dateToWeek(new GregorianCalendar(2026, 11, dayOfMonth, 10, 0).getTime())) {
                week.add(TimeUtil.getYMD(date));
            }
            assertEquals(expected, week);
        }
        // A Sunday belongs to the week that ends on it.
        assertEquals("2027-01-03",
                TimeUtil.getYMD(TimeUtil.dateToWeek(new GregorianCalendar(2027, 0, 3).getTime()).get(6)));
    }

    @Test
    public void calculateDayShiftsAcrossMonthAndYearEnds() {
        assertEquals("2027-01-01", TimeUtil.getCalculateDay("2026-12-31", 1));
        // In a leap year the step from February 28 passes February 29, so two days later is March
        // 1.
        assertEquals("2024-03-01", TimeUtil.getCalculateDay("2024-02-28", 2));
        assertEquals("2026-02-28", TimeUtil.getCalculateDay("2026-03-01", -1));
        // Numbers below 10 get a leading zero, and two-digit numbers are left as they are.
        assertEquals("09", TimeUtil.zero(9));
        assertEquals("21", TimeUtil.zero(21));
    }
}
