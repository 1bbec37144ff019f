/*
 * LitePal-backed temperature reading: the value as a double, the time and day as separate strings,
 * and the user name it belongs to. Only getters and setters; nothing here checks or formats the
 * strings.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

public class TempModel extends DataSupport {
    private int id;
    /**
     * Held as a double; no unit or range is enforced here.
     */
    private double tempNum;
    private String tempTime;
    private String tempDay;
    private String userName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getTempNum() {
        return tempNum;
    }

    public void setTempNum(double tempNum) {
        this.tempNum = tempNum;
    }

    public String getTempTime() {
        return tempTime;
    }

    public void setTempTime(String tempTime) {
        this.tempTime = tempTime;
    }

    public String getTempDay() {
        return tempDay;
    }

    public void setTempDay(String tempDay) {
        this.tempDay = tempDay;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
