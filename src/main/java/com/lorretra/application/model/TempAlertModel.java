/*
 * LitePal-backed settings row for a temperature alert: a master switch, a threshold held as a
 * String, buzzer and vibration switches, and an int monitoring interval. With only the implicit
 * no-argument constructor, every field starts at false, null or 0 until its setter runs. The class
 * is plain getters and setters with no checks.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

public class TempAlertModel extends DataSupport {
    /**
     * Id column value; nothing in this class assigns it except setId.
     */
    private int id;
    private boolean  tempAlertOnOff; //温度警戒开关
    /**
     * Stored as text, so callers comparing it against a reading must parse it and handle null or
     * non-numeric values themselves.
     */
    private String tempAlertTemp;    //温度警戒界
    private boolean tempAlertBell;   //蜂鸣器开关
    private boolean tempAlertShark;  //震动开关
    private int tempAlertSpace;      //监测时间


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isTempAlertOnOff() {
        return tempAlertOnOff;
    }

    public void setTempAlertOnOff(boolean tempAlertOnOff) {
        this.tempAlertOnOff = tempAlertOnOff;
    }

    public String getTempAlertTemp() {
        return tempAlertTemp;
    }

    public void setTempAlertTemp(String tempAlertTemp) {
        this.tempAlertTemp = tempAlertTemp;
    }

    public boolean isTempAlertBell() {
        return tempAlertBell;
    }

    public void setTempAlertBell(boolean tempAlertBell) {
        this.tempAlertBell = tempAlertBell;
    }

    public boolean isTempAlertShark() {
        return tempAlertShark;
    }

    public void setTempAlertShark(boolean tempAlertShark) {
        this.tempAlertShark = tempAlertShark;
    }

    public int getTempAlertSpace() {
        return tempAlertSpace;
    }

    public void setTempAlertSpace(int tempAlertSpace) {
        this.tempAlertSpace = tempAlertSpace;
    }
}
