/*
 * Holds one sleep record as a LitePal row. The eight-argument constructor fills every field; the
 * two-argument one sets only the deep and light minutes. Getters expose the start and end times
 * and the two durations, while the day, type and counters appear only in toString.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal-persisted sleep record: deep and light sleep in minutes between two "yyyy-MM-dd HH:mm"
 * times, stored under the day the sleep ends (sleepDay).
 */
public class SleepModel extends DataSupport {
    private int id;
    private String sleepDay;
    private int sleepLength;
    private int sleepNum;
    private String sleepStartTime;
    private String sleepEndTime;
    private int sleepType;
    private int sleepDeep;
    private int sleepLight;

    public SleepModel() {
    }

    /**
     * Only deep and light are set here. sleepDay and both times stay null, and the type and
     * counters stay 0.
     */
    public SleepModel(int sleepDeep, int sleepLight) {
        this.sleepDeep = sleepDeep;
        this.sleepLight = sleepLight;
    }

    /**
     * Parameter names differ from the fields they fill: startTime goes to sleepStartTime and type,
     * deep and light go to the sleep-prefixed fields. The strings are stored without parsing, so
     * callers keep their format consistent.
     */
    public SleepModel(String sleepDay, int sleepLength, int sleepNum, String startTime,
                      String endTime, int type, int deep, int light) {
        this.sleepDay = sleepDay;
        this.sleepLength = sleepLength;
        this.sleepNum = sleepNum;
        this.sleepStartTime = startTime;
        this.sleepEndTime = endTime;
        this.sleepType = type;
        this.sleepDeep = deep;
        this.sleepLight = light;
    }

    public String getSleepStartTime() {
        return sleepStartTime;
    }

    public String getSleepEndTime() {
        return sleepEndTime;
    }

    public int getSleepDeep() {
        return sleepDeep;
    }

    public int getSleepLight() {
        return sleepLight;
    }

    @Override
    public String toString() {
        return "SleepModel{" +
                "sleepDay='" + sleepDay + '\'' +
                ", sleepLength=" + sleepLength +
                ", sleepNum=" + sleepNum +
                ", sleepStartTime='" + sleepStartTime + '\'' +
                ", sleepEndTime='" + sleepEndTime + '\'' +
                ", sleepType=" + sleepType +
                ", sleepDeep=" + sleepDeep +
                ", sleepLight=" + sleepLight +
                '}';
    }
}
