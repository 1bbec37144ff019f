/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A chart view with x and y axes that keeps its data and draws it on a plain Canvas. It shows a
 * window of the x range (setVisibleXRange*, moveViewToX). A tap highlights the nearest entry,
 * shows the marker there and tells the listener; a tap off the data clears the highlight. This
 * replacement neither drags nor zooms: those settings are taken and have no effect.
 */
public abstract class Chart<D extends ChartData<S, E>, S extends DataSet<E>, E extends Entry> extends View {

    /**
     * Neither this description nor the legend below is ever drawn by this stub, whereas
     * MPAndroidChart draws both.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    final ViewPortHandler viewPortHandler = new ViewPortHandler();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;
    private final int touchSlop;

    private D data;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean drawMarkers = true;
    private boolean drawBorders;
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;
    private IMarker marker;
    private OnChartValueSelectedListener listener;
    private Highlight highlighted;
    private float visibleXRangeMinimum;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private Float viewX;
    private float downX;
    private float downY;

    // the frame of the last layout: x and y ranges, the visible window and the content area
    float xMin;
    float xMax;
    float viewStart;
    float viewRange;
    float yMin;
    float yMax;
    // the label values of each y axis for that range
    private float[] leftLabels;
    private float[] rightLabels;
    final RectF content = viewPortHandler.getContentRect();

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Values are drawn only while no more entries than this are in view. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(D data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public D getData() {
        return data;
    }

    /** Empties the data (its sets are dropped) and the highlight. */
    public void clearValues() {
        if (data != null) {
            data.clearValues();
        }
        highlighted = null;
        invalidate();
    }

    /** To be called after entries are added to the data: redraws with the new ranges. */
    public void notifyDataSetChanged() {
        // This redraws by itself here; in MPAndroidChart, notifyDataSetChanged recomputes the
        // ranges and a separate invalidate() call is needed to redraw.
        invalidate();
    }

    /** The shown x window is at least this wide, even when the data spans less. */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
    }

    /** The shown x window is at most this wide; the rest of the data is out of view. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    /** Moves the window's left edge to x, as far as the data reaches. */
    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    /** Extra room on each side of the data's x range, e.g. half a bar. */
    abstract float xPadding();

    /** Whether the value range always reaches down or up to 0 (bars grow from it). */
    abstract boolean fromZero();

    /** How far (in x units) a tap may be from an entry's x to hit it. */
    abstract float hitRange();

    /** The y value a highlight's marker points at. */
    float markerY(E entry) {
        return entry.getY();
    }

    abstract void drawData(Canvas canvas);

    /** Draws the highlight of the entry (other than its marker). */
    abstract void drawHighlight(Canvas canvas, S set, E entry);

    private boolean hasEntries() {
        return data != null && data.getEntryCount() > 0;
    }

    /** Works out the ranges, the visible window and the content area for the current data. */
    void computeFrame() {
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        float dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (S set : data.getDataSets()) {
            for (E e : set.getEntries()) {
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        if (fromZero()) {
            dataYMin = Math.min(dataYMin, 0);
            dataYMax = Math.max(dataYMax, 0);
        }
        xMin = xAxis.getAxisMinimum(dataXMin - xPadding());
        xMax = Math.max(xMin, xAxis.getAxisMaximum(dataXMax + xPadding()));
        viewRange = Math.min(Math.max(xMax - xMin, visibleXRangeMinimum), visibleXRangeMaximum);
        if (viewRange <= 0) {
            viewRange = 1;
        }
        viewStart = Math.max(xMin, Math.min(viewX == null ? xMin : viewX, xMax - viewRange));
        // Both y axes share one value range, taken from the left axis unless only the right one is
        // enabled. In MPAndroidChart, each axis works out its own range from the data sets bound
        // to it.
        YAxis yAxis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        yMin = yAxis.getAxisMinimum(dataYMin);
        yMax = yAxis.hasAxisMaximum() ? yAxis.getAxisMaximum(dataYMax)
                : dataYMax + (dataYMax - yMin) * yAxis.getSpaceTop() / 100f;
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        leftLabels = axisLeft.computeLabels(yMin, yMax);
        rightLabels = axisRight.computeLabels(yMin, yMax);
        float margin = 15 * density;
        float textHeight = xAxis.getTextSize() * density + margin;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        content.set(getPaddingLeft() + margin + labelWidth(axisLeft, leftLabels),
                getPaddingTop() + margin + (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.TOP ? textHeight : 0),
                getWidth() - getPaddingRight() - margin - labelWidth(axisRight, rightLabels),
                getHeight() - getPaddingBottom() - margin
                        - (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? textHeight : 0));
    }

    private float labelWidth(YAxis axis, float[] labels) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize() * density);
        float width = 0;
        for (float v : labels) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(v)));
        }
        return Math.min(width, axis.getMaxWidth() * density) + 5 * density;
    }

    float toPixelX(float x) {
        return content.left + (x - viewStart) / viewRange * content.width();
    }

    float toPixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    boolean inView(Entry e) {
        return e.getX() >= viewStart - xPadding() && e.getX() <= viewStart + viewRange + xPadding();
    }

    /** Whether values may be drawn: no more than the maximum count of entries in view. */
    boolean valuesFit() {
        int count = 0;
        for (S set : data.getDataSets()) {
            for (E e : set.getEntries()) {
                if (inView(e)) {
                    count++;
                }
            }
        }
        return count <= maxVisibleValueCount;
    }

    void drawValue(Canvas canvas, S set, int setIndex, E entry, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(set.getFormattedValue(entry, setIndex, viewPortHandler), x, y - 5 * density, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data with no entries also shows the no-data text here. MPAndroidChart shows that text
        // only when the data is null, and otherwise draws empty axes.
        if (!hasEntries()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeFrame();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, leftLabels, content.left, Paint.Align.RIGHT, -5 * density);
        drawYAxis(canvas, axisRight, rightLabels, content.right, Paint.Align.LEFT, 5 * density);
        drawXAxis(canvas);
        int saved = canvas.save();
        canvas.clipRect(content.left - 15 * density, 0, content.right + 15 * density, getHeight());
        drawData(canvas);
        E entry = highlightedEntry();
        if (entry != null) {
            S set = data.getDataSets().get(highlighted.getDataSetIndex());
            drawHighlight(canvas, set, entry);
            canvas.restoreToCount(saved);
            if (drawMarkers && marker != null && inView(entry)) {
                marker.refreshContent(entry, highlighted);
                marker.draw(canvas, toPixelX(entry.getX()), toPixelY(markerY(entry)));
            }
        } else {
            canvas.restoreToCount(saved);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
    }

    private E highlightedEntry() {
        if (highlighted == null || highlighted.getDataSetIndex() >= data.getDataSetCount()) {
            return null;
        }
        List<E> entries = data.getDataSets().get(highlighted.getDataSetIndex()).getEntries();
        return highlighted.getDataIndex() < entries.size() ? entries.get(highlighted.getDataIndex()) : null;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] labels, float x, Paint.Align align, float labelShift) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStrokeWidth(density);
        for (float v : labels) {
            float y = toPixelY(v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextSize(axis.getTextSize() * density);
                paint.setTextAlign(align);
                canvas.drawText(axis.getFormattedLabel(v), x + labelShift, y + paint.getTextSize() / 3, paint);
            }
        }
        paint.setColor(Color.GRAY);
        if (axis.isDrawZeroLineEnabled() && yMin <= 0 && yMax >= 0) {
            canvas.drawLine(content.left, toPixelY(0), content.right, toPixelY(0), paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        paint.setStrokeWidth(density);
        for (float v : xAxis.computeLabels(viewStart, viewStart + viewRange)) {
            float x = toPixelX(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextSize(xAxis.getTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(xAxis.getFormattedLabel(v), x,
                        bottom ? lineY + 5 * density + paint.getTextSize() : lineY - 5 * density, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, lineY, content.right, lineY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
            // Tapping the highlighted entry again simply highlights it again here, whereas
            // MPAndroidChart clears the highlight on a repeated tap.
            highlightAt(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Highlights the entry nearest to the tapped point, or clears the highlight off the data. */
    private void highlightAt(float px, float py) {
        Highlight hit = null;
        Entry hitEntry = null;
        if (hasEntries()) {
            computeFrame();
            if (content.contains(px, py)) {
                float x = viewStart + (px - content.left) / content.width() * viewRange;
                float best = hitRange();
                List<S> sets = data.getDataSets();
                for (int s = 0; s < sets.size(); s++) {
                    List<E> entries = sets.get(s).getEntries();
                    for (int i = 0; i < entries.size(); i++) {
                        E e = entries.get(i);
                        float distance = Math.abs(e.getX() - x);
                        if (distance < best || distance == best && hitEntry != null
                                && Math.abs(toPixelY(e.getY()) - py) < Math.abs(toPixelY(hitEntry.getY()) - py)) {
                            best = distance;
                            hitEntry = e;
                            hit = new Highlight(e.getX(), s, i);
                        }
                    }
                }
            }
        }
        highlighted = hit;
        invalidate();
        if (listener != null) {
            if (hit != null) {
                listener.onValueSelected(hitEntry, hit);
            } else {
                listener.onNothingSelected();
            }
        }
    }
}
