/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.highlight;

/** The highlighted entry: its x, its data set and its index within that set. */
public class Highlight {

    private final float x;
    private final int dataSetIndex;
    private final int dataIndex;

    public Highlight(float x, int dataSetIndex, int dataIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
        this.dataIndex = dataIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** The index of the entry within its data set. */
    public int getDataIndex() {
        return dataIndex;
    }
}
