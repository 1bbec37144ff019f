/*
 * LitePal-backed record of one clock entry, holding a time string and an on/off flag plus an id.
 * The empty constructor lets instances be built with no values. The two-argument one fills time
 * and flag and leaves id at 0.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

public class ClockModel extends DataSupport {
    /**
     * Id column value; neither constructor sets it.
     */
    private int id;
    private String clockTime;
    private boolean clockOnOFF;

    public ClockModel() {
    }

    public ClockModel(String clockTime, boolean clockOnOFF) {
        this.clockTime = clockTime;
        this.clockOnOFF = clockOnOFF;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClockTime() {
        return clockTime;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public boolean isClockOnOFF() {
        return clockOnOFF;
    }

    public void setClockOnOFF(boolean clockOnOFF) {
        this.clockOnOFF = clockOnOFF;
    }

    @Override
    public String toString() {
        // Only time and flag are printed; id is left out.
        return "ClockModel{" +
                "clockTime='" + clockTime + '\'' +
                ", clockOnOFF=" + clockOnOFF +
                '}';
    }
}
