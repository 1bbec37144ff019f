package com.lorretra.application.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shrinks its text size by character count each time the text or the view size
 * changes.
 */
public class AutoTextView extends TextView {
    private static float DEFAULT_MIN_TEXT_SIZE = 10;
    private static float DEFAULT_MAX_TEXT_SIZE = 20;

    private float minTextSize;
    private float maxTextSize;

    private Paint testPaint;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        testPaint = new Paint();
        testPaint.set(this.getPaint());
        // Takes the size given by XML; a value at or below the minimum is replaced by 20 so the
        // max never falls under the min.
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
            // Texts of 11 to 15 chars get 4 and longer ones get 8, so a longer text ends up larger
            // than a mid-length one; texts of 10 chars or fewer keep whatever size was last set,
            // even after an earlier shrink.
            if(text.length() > 15){
                // setTextSize(float) takes sp units while testPaint.setTextSize takes pixels, so
                // the two sizes only match at a scale of 1.
                this.setTextSize(8f);
                testPaint.setTextSize(8f);
            }else if (text.length() > 10&&text.length() <= 15){
                this.setTextSize(4f);
                testPaint.setTextSize(4f);
            }

    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs from the TextView constructor before initView has created testPaint, so a non-empty
        // initial text could reach refitText with testPaint still null.
        refitText(text.toString());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits after a resize too, since the size rule does not depend on width.
        refitText(this.getText().toString());
    }


}
