/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** A chart of lines with a circle at each point and, optionally, each value above it. */
public class LineChart extends Chart<LineData, LineDataSet, Entry> {

    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float xPadding() {
        return 0;
    }

    @Override
    boolean fromZero() {
        return false;
    }

    @Override
    float hitRange() {
        return 0.5f;
    }

    @Override
    void drawData(Canvas canvas) {
        boolean values = valuesFit();
        List<LineDataSet> sets = getData().getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            List<Entry> entries = set.getEntries();
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                float x = toPixelX(entries.get(i).getX());
                float y = toPixelY(entries.get(i).getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            for (Entry e : entries) {
                if (!inView(e)) {
                    continue;
                }
                float x = toPixelX(e.getX());
                float y = toPixelY(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, 4 * density, paint);
                }
                if (values && set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, s, e, x, y - 2 * density);
                }
            }
        }
    }

    @Override
    void drawHighlight(Canvas canvas, LineDataSet set, Entry entry) {
        if (set.isDrawHighlightIndicatorsEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(set.getHighLightColor());
            float x = toPixelX(entry.getX());
            // The stub draws only a vertical line, 1 dp wide, through the entry, whereas
            // MPAndroidChart's LineChart by default also draws a horizontal highlight line through
            // the point.
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }
}
