/*
 * Holds one heart-rate reading as a LitePal row, filled in one go by the five-argument
 * constructor. Only the time stamp and the rate have getters, so in this class heartDay, hrLength
 * and hrNum are visible only through toString.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal-persisted heart-rate reading: heartDate is "yyyy-MM-dd HH:mm:ss", heartDay its
 * "yyyy-MM-dd".
 */
public class HeartModel extends DataSupport {
    private int id;
    private String heartDate;
    private String heartDay;
    private int hrLength;
    private int hrNum;
    private int heartRate;

    public HeartModel() {
    }

    public HeartModel(String heartDate, String heartDay, int hrLength, int hrNum, int heartRate) {
        this.heartDate = heartDate;
        this.heartDay = heartDay;
        this.hrLength = hrLength;
        this.hrNum = hrNum;
        this.heartRate = heartRate;
    }

    public String getHeartDate() {
        return heartDate;
    }

    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public String toString() {
        // heartDay is not printed.
        return "HeartModel{" +
                "heartDate='" + heartDate + '\'' +
                ", hrLength=" + hrLength +
                ", hrNum=" + hrNum +
                ", heartRate=" + heartRate +
                '}';
    }
}
