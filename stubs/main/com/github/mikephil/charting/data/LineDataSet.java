/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Entries drawn as a line, with a circle at each point. */
public class LineDataSet extends DataSet<Entry> {

    private float lineWidth = 1f;
    private int circleColor = Color.rgb(140, 234, 255);
    private boolean drawCircles = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    private boolean drawHighlightIndicators = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** In dp. */
    public void setLineWidth(float width) {
        // Kept as given; MPAndroidChart clamps it to 0–10 dp and converts it to pixels.
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    /** Whether a highlighted point gets a vertical line in the highlight colour. */
    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return drawHighlightIndicators;
    }
}
