/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Entries and how they are drawn: colours and value text. The label is not shown (no legend). */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int valueTextColor = Color.BLACK;
    /**
     * The library's default is 17.
     */
    private float valueTextSize = 10f;
    private boolean drawValues = true;
    private IValueFormatter valueFormatter;

    DataSet(List<T> entries, String label) {
        // The label is dropped here; the library keeps it for getLabel and the legend.
        this.entries = entries == null ? new ArrayList<T>() : entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    /** The colour for index i, going round the colours when there are fewer. */
    public int getColor(int i) {
        return colors[i % colors.length];
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The text for an entry's value: the set's formatter, else whole numbers plain and others with one decimal. */
    public String getFormattedValue(T entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        float y = entry.getY();
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(y, entry, dataSetIndex, viewPortHandler);
        }
        return y == Math.round(y) ? String.valueOf(Math.round(y)) : String.format("%.1f", y);
    }
}
