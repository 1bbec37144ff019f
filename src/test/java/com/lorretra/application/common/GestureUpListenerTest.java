/*
 * Feeds a GestureDetector synthetic down, move and up events and counts how often
 * GestureUpListener reports an up glide. Each swipe builds a fresh detector and covers its
 * distance in 20 ms of event time, which makes long swipes fast enough to count as flings.
 */
package com.lorretra.application.common;

import static org.junit.Assert.assertEquals;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureUpListenerTest {

    private int upGlides;

    /** Feeds a quick swipe from (x0, y0) to (x1, y1) to a detector as MainActivity does. */
    private void swipe(float x0, float y0, float x1, float y1) {
        GestureDetector detector = new GestureDetector(RuntimeEnvironment.getApplication(), new GestureUpListener() {
            @Override
            public void onUpGlide() {
                upGlides++;
            }
        });
        // Event times 0, 10 and 20 ms give the detector a velocity: about 25 px per ms for a 500
        // px swipe.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        detector.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        detector.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void onlyALongMostlyVerticalUpwardFlingIsAnUpGlide() {
        swipe(300, 800, 320, 300);
        assertEquals(1, upGlides);
        // A downward swipe, a 40 px upward one and a mostly sideways one must all be rejected, so
        // the count stays at 1.
        swipe(300, 300, 300, 800);
        swipe(300, 800, 300, 760);
        swipe(100, 800, 900, 600);
        assertEquals(1, upGlides);
    }
}
