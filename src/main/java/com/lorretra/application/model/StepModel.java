/*
 * Holds one step record as a LitePal row, built in one of two ways. The four-argument constructor
 * takes a history entry: day, history length, position and steps. The five-argument one takes a
 * total with its Date, mileage and calories. Setters let a caller change a loaded row before
 * saving it again, and getId returns the row id LitePal assigns on save.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

import java.util.Date;

/**
 * LitePal-persisted step record: steps, mileage (metres) and calories for a day ("yyyy-MM-dd"),
 * with the history position the watch sends it under.
 */
public class StepModel extends DataSupport {
    private int id;
    private int stepType;
    private int stepNum;
    private int stepMileage;
    private int stepCalorie;
    private int hisLength;
    private int hisCount;
    /**
     * stepDate and stepDay are set independently, so nothing here keeps the Date and the day
     * string in agreement.
     */
    private Date stepDate;
    private String stepDay;
    /**
     * Has a setter but no getter; it is only read in toString.
     */
    private int stepTime;

    public StepModel() {
    }

    /**
     * stepDate, mileage, calories, type and time stay null or 0; only the history fields and the
     * step count are set.
     */
    public StepModel(String stepDay, int hisLength, int hisCount, int stepNum) {
        this.stepDay = stepDay;
        this.hisLength = hisLength;
        this.hisCount = hisCount;
        this.stepNum = stepNum;
    }

    /**
     * hisLength and hisCount stay 0 with this constructor, as do stepType and stepTime.
     */
    public StepModel(Date stepDate, String stepDay, int stepNum, int stepMileage, int stepCalorie) {
        this.stepDate = stepDate;
        this.stepDay = stepDay;
        this.stepNum = stepNum;
        this.stepMileage = stepMileage;
        this.stepCalorie = stepCalorie;
    }

    /**
     * Stays 0 until the row has been saved or loaded through LitePal.
     */
    public int getId() {
        return id;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public int getStepMileage() {
        return stepMileage;
    }

    public void setStepMileage(int stepMileage) {
        this.stepMileage = stepMileage;
    }

    public int getStepCalorie() {
        return stepCalorie;
    }

    public void setStepCalorie(int stepCalorie) {
        this.stepCalorie = stepCalorie;
    }

    public int getHisLength() {
        return hisLength;
    }

    public void setHisLength(int hisLength) {
        this.hisLength = hisLength;
    }

    public int getHisCount() {
        return hisCount;
    }

    public void setHisCount(int hisCount) {
        this.hisCount = hisCount;
    }

    public void setStepDate(Date stepDate) {
        this.stepDate = stepDate;
    }

    public String getStepDay() {
        return stepDay;
    }

    public void setStepDay(String stepDay) {
        this.stepDay = stepDay;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    @Override
    public String toString() {
        return "StepModel{" +
                "stepDay='" + stepDay + '\'' +
                ", stepNum=" + stepNum +
                ", stepMileage=" + stepMileage +
                ", stepCalorie=" + stepCalorie +
                ", hisLength=" + hisLength +
                ", hisCount=" + hisCount +
                ", stepType=" + stepType +
                ", stepTime=" + stepTime +
                '}';
    }
}
