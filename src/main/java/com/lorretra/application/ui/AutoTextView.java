/*
 * TextView that sets its text size from the length of its text: longer strings get fixed small
 * sizes, short ones go back to the size recorded at construction. initView copies the paint and
 * stores the starting text size as the maximum, raising it to 20 when it is 10 or less.
 * onTextChanged and onSizeChanged both run refitText, which updates the view and testPaint
 * together.
 */
package com.lorretra.application.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoTextView extends TextView {
    /**
     * Thresholds compared against the pixel size from getTextSize at construction.
     */
    private static float DEFAULT_MIN_TEXT_SIZE = 10;
    private static float DEFAULT_MAX_TEXT_SIZE = 20;

    private float minTextSize;
    private float maxTextSize;

    private Paint testPaint;

    /**
     * Only the XML-inflation constructor is provided.
     */
    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        testPaint = new Paint();
        // A copy of the paint as it is at construction; later changes reach it only through the
        // text sizes set in refitText.
        testPaint.set(this.getPaint());
        // getTextSize returns pixels, so maxTextSize is in px and is restored below with
        // COMPLEX_UNIT_PX.
        maxTextSize = this.getTextSize();
        if (maxTextSize <= DEFAULT_MIN_TEXT_SIZE) {
            maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        }
        minTextSize = DEFAULT_MIN_TEXT_SIZE;
    }

    /**
     * 文字适应
     *
     */
    private void refitText(String text ) {
            // Texts of 11 to 15 chars get 8 and longer ones get 4; texts of 10 chars or fewer get
            // the maximum size back.
            if(text.length() > 15){
                // The one-argument setTextSize uses sp, so 4 and 8 scale with the font setting
                // while the restore path is in px.
                this.setTextSize(4f);
                testPaint.setTextSize(4f);
            }else if (text.length() > 10&&text.length() <= 15){
                this.setTextSize(8f);
                testPaint.setTextSize(8f);
            }else {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
                testPaint.setTextSize(maxTextSize);
            }

    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs from the TextView constructor before initView has created testPaint; the initial
        // text is fitted by onSizeChanged instead.
        if (testPaint != null) refitText(text.toString());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits with the current text whenever the view is resized, including its first layout.
        refitText(this.getText().toString());
    }


}
