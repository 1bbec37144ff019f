package com.lorretra.application.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that calls onUpGlide for an upward fling: mostly vertical and at least
 * MIN_DISTANCE pixels long.
 */
public abstract class GestureUpListener extends GestureDetector.SimpleOnGestureListener {

    private static final int MIN_DISTANCE = 100;

    public abstract void onUpGlide();

    /**
     * Returns false even for an upward fling, so the view fed with the touches (a ViewPager) still
     * gets the release and settles its page.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 can be null when the detector never saw the down event; such flings are ignored.
        if (e1 == null) {
            return false;
        }
        // Screen y grows downward, so a positive dy is an upward move; it must also beat the
        // horizontal distance.
        float dy = e1.getY() - e2.getY();
        if (dy > MIN_DISTANCE && dy > Math.abs(e2.getX() - e1.getX())) {
            onUpGlide();
        }
        return false;
    }
}
