/*
 * Holds one blood-pressure reading as a LitePal row. The five-argument constructor sets date, day
 * and the three values; the seven-argument one calls it and adds bpLength and bpNum, which have no
 * getters and appear only in toString. The getters return the stored fields unchanged.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal-persisted blood-pressure reading: high and low pressure and heart rate, at bpDate
 * ("yyyy-MM-dd HH:mm:ss") on bpDay ("yyyy-MM-dd").
 */
public class BpModel extends DataSupport {
    private int id;
    private String bpDate;
    private String bpDay;
    private int bpLength;
    private int bpNum;
    private int bpHp;
    private int bpLp;
    private int bpHr;

    public BpModel() {
    }

    public BpModel(String bpDate, String bpDay, int hp, int lp, int hr) {
        this.bpDate = bpDate;
        this.bpDay = bpDay;
        this.bpHp = hp;
        this.bpLp = lp;
        this.bpHr = hr;
    }

    public BpModel(String bpDate, String bpDay, int length, int num, int hp, int lp, int hr) {
        // Both constructors take date then day, so the delegation passes them straight through
        // with no reordering.
        this(bpDate, bpDay, hp, lp, hr);
        this.bpLength = length;
        this.bpNum = num;
    }

    public String getBpDate() {
        return bpDate;
    }

    public String getBpDay() {
        return bpDay;
    }

    public int getBpHp() {
        return bpHp;
    }

    public int getBpLp() {
        return bpLp;
    }

    public int getBpHr() {
        return bpHr;
    }

    @Override
    public String toString() {
        // bpDay is not printed.
        return "BpModel{" +
                "bpDate='" + bpDate + '\'' +
                ", bpLength=" + bpLength +
                ", bpNum=" + bpNum +
                ", bpHp=" + bpHp +
                ", bpLp=" + bpLp +
                ", bpHr=" + bpHr +
                '}';
    }
}
