package com.lorretra.applib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates as the app stores and shows them: days are "yyyy-MM-dd" (the database's day keys),
 * months are 1..12.
 */
public class TimeUtil {
    private static final String YMD = "yyyy-MM-dd";

    public static String getNowYMD() {
        return getYMD(new Date());
    }

    public static String getYMD(Date date) {
        // A new SimpleDateFormat per call, since one instance must not be shared across threads.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(YMD, Locale.US).format(date);
    }

    public static String getNowYMDHMSTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The "yyyy-MM-dd" day offsetDays after day (before it when negative). */
    public static String getCalculateDay(String day, int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Parsing is lenient: "2020-02-30" is read as 2020-03-01.
            calendar.setTime(new SimpleDateFormat(YMD, Locale.US).parse(day));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd day: " + day, e);
        }
        // Month and year ends carry over: "2020-02-28" plus 2 gives "2020-03-01".
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return getYMD(calendar.getTime());
    }

    public static int getNowMonth() {
        // Calendar.MONTH is 0-based.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** The month picker's items, "1" to "12". */
    public static String[] getMonthList() {
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = String.valueOf(i + 1);
        }
        return months;
    }

    /** Every day of month (1..12) of the current year, in order, as "yyyy-MM-dd". */
    public static List<String> getMonthToDay(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Month 13 rolls into January of the next year, because the Calendar is lenient.
        calendar.set(Calendar.getInstance().get(Calendar.YEAR), month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // February of a leap year gives 29 entries.
            list.add(getYMD(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** The seven days, Monday to Sunday, of the week that holds date. */
    public static List<Date> dateToWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        // The time of day is kept, so each of the seven Dates has the time of date.
        calendar.setTime(date);
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7. This maps Monday to 0 and Sunday to 6 (Sunday:
        // (1+5)%7 = 6 days back), whatever the locale's first weekday.
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday);
        List<Date> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            week.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return week;
    }

    /** n with at least two digits: 9 gives "09". */
    public static String zero(int n) {
        return String.format(Locale.US, "%02d", n);
    }
}
