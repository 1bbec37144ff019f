/*
 * Holds one blood-oxygen reading as a LitePal row. The three-argument constructor sets day, time
 * and rate; the five-argument one calls it and then adds boLength and boNum, which have no getters
 * and appear only in toString.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal-persisted blood-oxygen reading; boRate is kept as a numeric string.
 */
public class BoModel extends DataSupport {
    private int id;
    private String boDate;
    private String boDay;
    private int boLength;
    private int boNum;
    private String boRate;

    public BoModel() {
    }

    /**
     * Day first, unlike the history constructor below.
     */
    public BoModel(String boDay, String boDate, String boRate) {
        this.boDay = boDay;
        this.boDate = boDate;
        this.boRate = boRate;
    }

    public BoModel(String boDate, String boDay, int length, int num, String boRate) {
        // The history constructor takes date first, so its arguments are swapped here to match the
        // day-first order of the short constructor.
        this(boDay, boDate, boRate);
        this.boLength = length;
        this.boNum = num;
    }

    public String getboDate() {
        return boDate;
    }

    public String getboDay() {
        return boDay;
    }

    public String getboRate() {
        return boRate;
    }

    @Override
    public String toString() {
        // boDay is not printed.
        return "BoModel{" +
                "boDate='" + boDate + '\'' +
                ", boLength=" + boLength +
                ", boNum=" + boNum +
                ", boRate='" + boRate + '\'' +
                '}';
    }
}
