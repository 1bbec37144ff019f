/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** A chart of bars growing from 0, stacked bars part on part, in their data set's colours. */
public class BarChart extends Chart<BarData, BarDataSet, BarEntry> {

    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range by half a bar on each side, so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    public BarData getBarData() {
        return getData();
    }

    @Override
    float xPadding() {
        return fitBars && getData() != null ? getData().getBarWidth() / 2 : 0;
    }

    @Override
    boolean fromZero() {
        return true;
    }

    @Override
    float hitRange() {
        return getData().getBarWidth() / 2;
    }

    @Override
    float markerY(BarEntry entry) {
        return Math.max(entry.getY(), 0);
    }

    @Override
    void drawData(Canvas canvas) {
        boolean values = valuesFit();
        List<BarDataSet> sets = getData().getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                if (!inView(e)) {
                    continue;
                }
                float[] parts = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
                float base = 0;
                for (int k = 0; k < parts.length; k++) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor(e.getYVals() != null ? k : i));
                    drawBar(canvas, e, base, base + parts[k]);
                    base += parts[k];
                }
                if (set.getBarBorderWidth() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(set.getBarBorderWidth() * density);
                    paint.setColor(set.getBarBorderColor());
                    drawBar(canvas, e, 0, e.getY());
                }
                if (values && set.isDrawValuesEnabled()) {
                    // A negative bar's value is drawn above the zero line here; the library places
                    // it below the bar.
                    drawValue(canvas, set, s, e, toPixelX(e.getX()), toPixelY(Math.max(e.getY(), 0)));
                }
            }
        }
    }

    /** The bar of the entry from value 'from' to value 'to', cut to the value range. */
    private void drawBar(Canvas canvas, BarEntry e, float from, float to) {
        float half = getData().getBarWidth() / 2;
        float low = Math.max(Math.min(from, to), yMin);
        float high = Math.min(Math.max(from, to), yMax);
        if (high > low) {
            canvas.drawRect(toPixelX(e.getX() - half), toPixelY(high), toPixelX(e.getX() + half), toPixelY(low), paint);
        }
    }

    @Override
    void drawHighlight(Canvas canvas, BarDataSet set, BarEntry entry) {
        paint.setStyle(Paint.Style.FILL);
        // Always a fixed translucent black; the library takes the data set's highlight colour and
        // alpha.
        paint.setColor(Color.argb(60, 0, 0, 0));
        drawBar(canvas, entry, 0, entry.getY());
    }
}
