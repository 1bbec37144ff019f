/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of the chart view the data is drawn in, handed to value formatters. */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        // Never sized here, so it stays an empty rect.
        return contentRect;
    }
}
