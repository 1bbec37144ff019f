package com.lorretra.application.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal list that shows a set number of items across its width, settles the nearest item in
 * its middle after a scroll and reports that item's position when it changes.
 */
public class AutoLocateHorizontalView extends RecyclerView {

    public interface OnSelectedPositionChangedListener {
        void selectedPositionChanged(int pos);
    }

    /**
     * itemWidth and updatePadding divide by this value, so it must stay above 0. The default of 1
     * keeps a fresh view from dividing by zero.
     */
    private int itemCount = 1;
    /**
     * Starts at 0, so settling on the first item is never reported as a change.
     */
    private int selectedPosition;
    private OnSelectedPositionChangedListener listener;

    public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper's settling scroll ends in SCROLL_STATE_IDLE, and that is where the
        // centred item is read.
        new LinearSnapHelper().attachToRecyclerView(this);
        // Without this, items moved into the side padding would be clipped instead of drawn.
        setClipToPadding(false);
    }

    /**
     * How many items the width shows at once.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        updatePadding(getWidth());
        requestLayout();
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }

    private int itemWidth() {
        return getWidth() / itemCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePadding(w);
    }

    /**
     * The padding lets the first and last items reach the middle.
     */
    private void updatePadding(int width) {
        // For example, width 1080 and itemCount 5 give items 216 wide and a side of (1080 - 216) /
        // 2 = 432, so one item fits exactly in the middle.
        int side = (width - width / itemCount) / 2;
        setPadding(side, 0, side, 0);
    }

    /**
     * Called as the layout adds a child and before it measures it, so the item takes its share of
     * the width.
     */
    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Before the first layout the width is 0, so children keep their own width.
        if (itemWidth() > 0) {
            child.getLayoutParams().width = itemWidth();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            return;
        }
        int middle = getWidth() / 2;
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child centres are compared with the middle of the list. On a tie the earlier child
            // is kept.
            if (nearest == null || Math.abs((child.getLeft() + child.getRight()) / 2 - middle)
                    < Math.abs((nearest.getLeft() + nearest.getRight()) / 2 - middle)) {
                nearest = child;
            }
        }
        // With no children the position is NO_POSITION, which is never reported.
        int position = nearest == null ? NO_POSITION : getChildAdapterPosition(nearest);
        if (position != NO_POSITION && position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) {
                listener.selectedPositionChanged(position);
            }
        }
    }
}
