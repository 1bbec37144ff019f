package com.lorretra.application.bean;

/**
 * One day of a history chart: the day ("yyyy-MM-dd") and the sum, max, min and count that
 * ApplicationDB fills for it; each model's month query gives the fields its own meaning.
 */
public class DayBean {
    private String day;
    /**
     * Numbers never set stay 0, so a day without data reads as zeros.
     */
    private int daySum;
    private int dayMax;
    private int dayMin;
    private int dayCount;

    /**
     * The day is kept as given; nothing checks its format.
     */
    public DayBean(String day) {
        this.day = day;
    }

    public String getDay() {
        return day;
    }

    public int getDaySum() {
        return daySum;
    }

    public void setDaySum(int daySum) {
        this.daySum = daySum;
    }

    public int getDayMax() {
        return dayMax;
    }

    public void setDayMax(int dayMax) {
        this.dayMax = dayMax;
    }

    public int getDayMin() {
        return dayMin;
    }

    public void setDayMin(int dayMin) {
        this.dayMin = dayMin;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }
}
