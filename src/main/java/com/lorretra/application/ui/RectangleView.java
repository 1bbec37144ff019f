/*
 * Paints a fixed eleven-entry SleepModel list as side-by-side bars whose widths follow each
 * entry's deep or light value, dark for deep and light otherwise. init builds the list and its
 * total; onSizeChanged caches the size and converts the values into cumulative right edges; draw
 * fills each bar from the previous edge, the first one from 50 px. A touch or drag stores the bar
 * under the finger as the selection, which draw paints grey on the next invalidate.
 */
package com.lorretra.application.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorretra.application.model.SleepModel;

import java.util.ArrayList;
import java.util.List;

public class RectangleView extends View {
    private Paint paint;

    private int type;
    /**
     * Selected bar index; -1 selects nothing, so every bar keeps its deep or light colour until
     * touched.
     */
    private int select = -1;
    private int width;
    private int height;
    /**
     * Total of deep plus light across the list, used as the denominator for bar widths; 124 for
     * the fixed entries.
     */
    private int max ;
    private int color1;
    private int color2;
    private int stroke;

    private List<SleepModel> mList;
    /**
     * Right x of each bar in list order, cleared and refilled by getRight whenever the size
     * changes.
     */
    private List<Integer> rightEdges = new ArrayList<>();

    public RectangleView(Context context) {
        super(context);
        init(context);
    }
    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();

        color1 = Color.parseColor("#0071bc");
        color2 = Color.parseColor("#a9ddf3");
        stroke = dip2px(context,1);

        paint.setStyle(Paint.Style.FILL);

        paint.setStrokeWidth(stroke);

        mList = getList();
        max = getSum(mList);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
        getRight(mList);
        Log.d("RectangleView", "onSizeChanged() called with: w = [" + w + "], h = [" + h + "], oldw = [" + width + "], oldh = [" + height + "]");
    }

    @Override
    public void draw(Canvas canvas) {
        int left = 0, top = height, right = 0, bottom = 0 ;
        // Loops over the computed edges rather than the model list, so nothing is drawn before the
        // first size change fills rightEdges.
        for (int i = 0; i < rightEdges.size(); i++) {
            SleepModel sleepModel = mList.get(i);
            boolean deep = sleepModel.getSleepDeep() != 0 ? true : false;
            paint.setColor(deep ? color1 : color2);

            // The selection colour overrides the deep or light colour set just above, for that bar
            // only.
            if (i == select) paint.setColor(Color.parseColor("#eeeeee"));
            // the first bar starts 50px in, each following one at the previous right edge
            left =  (left  == 0)?  left += 50 : right ;
            right = rightEdges.get(i);
            Log.d("RectangleView", " left = " + left
                    + " top = " + top
                    + " right =" + right
                    + " bottom " + bottom);
            canvas.drawRect(left, top, rightEdges.get(i),bottom, paint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        float x = event.getX();
        int action = event.getActionMasked();
        switch (action) {
            // Consuming the down event lets the view keep receiving the move events of the same
            // gesture.
            case MotionEvent.ACTION_DOWN:
                select = getSelect(x);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                select = getSelect(x);
                invalidate();
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    public int getSelect(float x) {
        for (int i = 0; i < rightEdges.size(); i++) {
            // The first edge beyond x marks the touched bar; with edges 170, 310, 490, x = 400
            // gives bar 2.
            if (x < rightEdges.get(i)) {
                return i;
            }
        }
        // Touches past the final edge, or before any edges exist, fall back to bar 0.
        return 0;
    }

    private List<SleepModel > getList(){
        List<SleepModel >list = new ArrayList<>();

        list.add(new SleepModel( 0, 12));
        list.add(new SleepModel( 14, 0));
        list.add(new SleepModel( 0, 18));
        list.add(new SleepModel( 8, 0));
        list.add(new SleepModel( 0, 10));
        list.add(new SleepModel( 0, 6));
        list.add(new SleepModel( 19, 0));
        list.add(new SleepModel( 0, 10));
        list.add(new SleepModel( 10, 0));
        list.add(new SleepModel( 0, 8));
        list.add(new SleepModel( 9, 0));

        return list;
    }

    private int getSum(List<SleepModel > list){
        int sum = 0;
        for (SleepModel sleepModel : list) {
            sum += sleepModel.getSleepDeep()+sleepModel.getSleepLight();

        }
        return sum;
    }

    /**
     * Rebuilds the cumulative right edges from the 50px start; the int cast drops fractions at each
     * step, so edges can fall slightly short of the width.
     */
    private void getRight(List<SleepModel> list){
        rightEdges.clear();
        int right = 50;
        for (SleepModel sleepModel : list) {
            boolean deep = sleepModel.getSleepDeep() != 0 ? true : false;
            // An entry with a nonzero deep value is sized by deep alone and its light value
            // ignored, while max counts both; each fixed entry has one zero, so the edges span
            // close to the full width.
            double value = deep ? sleepModel.getSleepDeep() : sleepModel.getSleepLight();
            // With width 1290, 1240 px are shared over 124 units: 12 units give 120 px (edge 170),
            // then 14 give 140 px (edge 310).
            right = (int) (right + (width - 50) * (value / max));
            rightEdges.add(right);
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds instead of truncating: 1 dp at density 2.75 gives 3.25, stored as
        // 3.
        return (int) (dpValue * scale + 0.5f);
    }
}
