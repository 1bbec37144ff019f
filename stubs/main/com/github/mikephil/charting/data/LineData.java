/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.data;

/** The line sets of a LineChart. */
public class LineData extends ChartData<LineDataSet, Entry> {

    public LineData(LineDataSet... sets) {
        super(sets);
    }
}
