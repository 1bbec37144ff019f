/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** What a chart shows at the highlighted entry. */
public interface IMarker {

    /** Updates the marker for the entry before it is drawn. */
    void refreshContent(Entry e, Highlight highlight);

    /** Where the marker's top left corner goes, relative to the point. */
    MPPointF getOffset();

    /** Draws the marker for the point at posX, posY. */
    void draw(Canvas canvas, float posX, float posY);
}
