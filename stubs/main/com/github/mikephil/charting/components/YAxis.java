/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.components;

/** A y axis, at the chart's left or right. */
public class YAxis extends AxisBase {

    private boolean drawZeroLine;
    private float spaceTop = 10f;
    private float maxWidth = Float.POSITIVE_INFINITY;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /** Room above the highest value, in percent of the value range, when no maximum is set. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    /** The widest the labels may take, in dp. */
    public void setMaxWidth(float width) {
        maxWidth = width;
    }

    public float getMaxWidth() {
        return maxWidth;
    }
}
