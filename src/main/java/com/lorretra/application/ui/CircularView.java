/*
 * Draws a square progress ring with optional centre text, a divider, four short status segments,
 * and a title and state label laid out with StaticLayout. initView reads XML attributes into
 * sizes, colors and flags and builds a paint for each drawn element. onMeasure squares the view to
 * its smaller side and fits rectF inside it, and onDraw uses rectF, width and height from that
 * pass. Progress is a percentage turned into degrees clockwise from the top. setText, setTitle and
 * setState only change the stored strings and paint sizes and return the view for chaining, so a
 * redraw must be asked for separately.
 */
package com.lorretra.application.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lorretra.application.R;

public class CircularView extends View {
    /**
     * Ring bounds, set in onMeasure; drawOval and both drawArc calls use it, so it is empty until
     * the view is measured.
     */
    private RectF rectF;
    // 文本颜色
    private int textColor;
    // 标注文本 标题 状态 颜色
    private int titleColor;
    private int stateColor;
    private int progressColor;
    // 主进度条背景颜色
    private int backgroundColor;
    // 分割线颜色
    private int lineColor;
    /**
     * Color for status segments 1, 3 and 4; segment 2 takes a fixed resource color instead.
     */
    private int lineStateColor;
    //渐变色
    private SweepGradient mSweepGradient;
    /**
     * Comes from the attribute with -1 as default; only 0 to 3 pick a gradient in onDraw, any
     * other value leaves the solid progress color.
     */
    private int gradientType;
    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private Paint backgroundPaint;
    private Paint foregroundPaint;
    private Paint textPaint;
    private TextPaint statePaint,titlePaint;
    private Paint linePaint;
    /**
     * Four segment paints with the same width; only lineStatePaint2 differs in color.
     */
    private Paint lineStatePaint1,lineStatePaint2,lineStatePaint3,lineStatePaint4;
    // 起始位置
    private int startAngle;
    //当前进度
    private float progress = 0;
    /**
     * Percentage for a second arc, drawn only when above zero, from the same start angle, so it
     * lies over the first arc.
     */
    private float progress2 = 0;
    // 进度条的宽度--转动部分的宽度
    private float strokeWidth;
    // 背景圆弧的宽度
    private float backgroundStrokeWidth;
    //标注文本 标题 状态
    private float textSize,titleSize,stateSize;

    // 标注文本内容
    private String text = "";
    private String title = "";
    private String state = "";
    private boolean isShowTitle;
    private boolean isShowLineState;
    /**
     * The square size from onMeasure, so centre-based drawing stays inside the square ring.
     */
    int width, height;
    private void initView(Context context, AttributeSet attrs) {
        strokeWidth = getResources().getDimension(R.dimen.default_stroke_width);
        backgroundStrokeWidth = getResources().getDimension(R.dimen.default_background_width);
        titleSize = getResources().getDimension(R.dimen.default_title_size);
        textSize = getResources().getDimension(R.dimen.default_text_size);
        stateSize = getResources().getDimension(R.dimen.default_state_size);
        // Canvas angles put 0 at three o'clock and run clockwise, so -90 starts the arc at the
        // top.
        startAngle = -90;
        isShowTitle = true;
        isShowLineState = true;

        rectF = new RectF();

        // Read through the theme so styled defaults apply; the finally block recycles the array
        // even if a read throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularView, 0, 0);
        try {
            progress = array.getFloat(R.styleable.CircularView_progress, progress);
            strokeWidth = array.getDimension(R.styleable.CircularView_circle_width, strokeWidth);
            backgroundStrokeWidth = array.getDimension(R.styleable.CircularView_background_width, backgroundStrokeWidth);
            progressColor = array.getInt(R.styleable.CircularView_progress_color, ContextCompat.getColor(context, R.color.tempProgress));
            backgroundColor = array.getInt(R.styleable.CircularView_background_color, ContextCompat.getColor(context, R.color.progressBg));

            // getString gives null when the attribute is missing; onDraw skips a null text, while
            // title and state keep their "" defaults for the StaticLayouts.
            text = array.getString(R.styleable.CircularView_main_text);
            if (array.hasValue(R.styleable.CircularView_mainText_title)) title = array.getString(R.styleable.CircularView_mainText_title);
            if (array.hasValue(R.styleable.CircularView_mainText_state)) state = array.getString(R.styleable.CircularView_mainText_state);

            textSize = array.getDimension(R.styleable.CircularView_main_text_size, textSize);
            titleSize = array.getDimension(R.styleable.CircularView_mainText_title_size, titleSize);
            stateSize = array.getDimension(R.styleable.CircularView_mainText_state_size, stateSize);
            textColor = array.getInt(R.styleable.CircularView_main_text_color, ContextCompat.getColor(context, R.color.white));
            titleColor = array.getInt(R.styleable.CircularView_mainText_title_color, ContextCompat.getColor(context, R.color.progressTitle));
            stateColor = array.getInt(R.styleable.CircularView_mainText_state_color, ContextCompat.getColor(context, R.color.progressTitle));
            lineColor = array.getInt(R.styleable.CircularView_mainText_line_color, ContextCompat.getColor(context, R.color.lineColor));
            lineStateColor = array.getInt(R.styleable.CircularView_mainText_lineState_color, ContextCompat.getColor(context, R.color.lineState));

            isShowLineState = array.getBoolean(R.styleable.CircularView_show_lineState,true);
            isShowTitle = array.getBoolean(R.styleable.CircularView_show_title,true);
            // Defaults to -1 when the attribute is missing, which selects no gradient.
            gradientType = array.getInteger(R.styleable.CircularView_circle_gradient_type,-1);
        } finally {
            array.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);

        foregroundPaint = new Paint();
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
        // Round caps on the progress arc only; the background ring keeps the default cap.
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
        foregroundPaint.setColor(progressColor);

        titlePaint = new TextPaint();
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(titleColor);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        statePaint = new TextPaint();
        statePaint.setTextSize(stateSize);
        statePaint.setColor(stateColor);
        statePaint.setTextAlign(Paint.Align.CENTER);
        statePaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.default_line_width));

        lineStatePaint1 = new Paint();
        lineStatePaint1.setColor(lineStateColor);
        lineStatePaint1.setStrokeWidth(getResources().getDimension(R.dimen.default_line_state_width));
        lineStatePaint2 = new Paint();
        // Segment 2's color is fixed to the resource value and cannot be set from XML.
        lineStatePaint2.setColor(ContextCompat.getColor(context, R.color.lineStateNormal));
        lineStatePaint2.setStrokeWidth(getResources().getDimension(R.dimen.default_line_state_width));

        lineStatePaint3 = new Paint();
        lineStatePaint3.setColor(lineStateColor);
        lineStatePaint3.setStrokeWidth(getResources().getDimension(R.dimen.default_line_state_width));
        lineStatePaint4 = new Paint();
        lineStatePaint4.setColor(lineStateColor);
        lineStatePaint4.setStrokeWidth(getResources().getDimension(R.dimen.default_line_state_width));



    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画出基本圆弧
        canvas.drawOval(rectF, backgroundPaint);
        // 画进度条
        float angle = 360 * progress / 100;
        // The gradient is rebuilt on every draw for types 0 to 3; for other values mSweepGradient
        // stays null and the paint keeps its solid color.
        if (gradientType == 0) {
            mSweepGradient = new SweepGradient(width/2, height/2,
                    new int[]{Color.parseColor("#13adb2"),Color.parseColor("#41b08f"),Color.parseColor("#ecbb0e"), Color.parseColor("#bdb832")}, null);
        }else if (gradientType == 1) {
            mSweepGradient = new SweepGradient(width/2, height/2,
                    new int[]{Color.parseColor("#4d71ed"),Color.parseColor("#6c7ec2"),Color.parseColor("#f2b711"), Color.parseColor("#cda742")}, null);
        }else if (gradientType == 2) {
            mSweepGradient = new SweepGradient(width/2, height/2,
                    new int[]{Color.parseColor("#d6392c"), Color.parseColor("#de5223"), Color.parseColor("#fcb303")}, null);
        }else if (gradientType == 3) {
            mSweepGradient = new SweepGradient(width/2, height/2, new int[]{Color.parseColor("#ed4971"),Color.parseColor("#f16259"),Color.parseColor("#feb308"), Color.parseColor("#fa931d")}, null);
        }
        if (mSweepGradient != null){
            Matrix matrix = new Matrix();
            // A SweepGradient starts at three o'clock; rotating it by -93 about the centre puts
            // its first color 3 degrees before the arc's -90 start.
            matrix.setRotate(-93, width/2, height/2);
            mSweepGradient.setLocalMatrix(matrix);
            foregroundPaint.setShader(mSweepGradient);
        }
        // Resets the color on each draw so the second arc's color set below does not carry into
        // the main arc next time; a set shader still supplies the arc's colors.
        foregroundPaint.setColor(progressColor);
        canvas.drawArc(rectF, startAngle, angle, false, foregroundPaint);
        if ( progress2>0){
            float angle2 = 360 * progress2 / 100;
            // This color stays on foregroundPaint until the next onDraw resets it.
            foregroundPaint.setColor(Color.parseColor("#35e2a2"));
            canvas.drawArc(rectF, startAngle, angle2, false, foregroundPaint);
        }

        if (text != null) {
            canvas.drawText(text, width / 2, height / 2 + textSize / 3, textPaint);
            // Integer division in the coordinates: at 300 px the divider runs from 30 to 270 at y
            // 200.
            canvas.drawLine(width / 10, height / 3 * 2, width / 10 * 9, height / 3 * 2, linePaint);
        }
        if (isShowLineState){
            // Four segments at two-thirds height plus 20, with 4 px gaps. At width 400 they span
            // 100–150, 154–200, 204–250 and 254–300.
            canvas.drawLine(width / 4, height / 3 * 2 + 20, width / 8 * 3, height / 3 * 2 + 20, lineStatePaint1);
            canvas.drawLine(width / 8 * 3 + 4, height / 3 * 2 + 20, width / 2, height / 3 * 2 + 20, lineStatePaint2);
            canvas.drawLine(width / 2 + 4, height / 3 * 2 + 20, width / 8 * 5, height / 3 * 2 + 20, lineStatePaint3);
            canvas.drawLine(width / 8 * 5 + 4, height / 3 * 2 + 20, width / 4 * 3, height / 3 * 2 + 20, lineStatePaint4);
        }

        if (isShowTitle){
            // save and restore keep the title translation from affecting later drawing.
            canvas.save();
            canvas.translate(width / 2 , height / 4 -40);
            // Wraps at 500 px; the paint's CENTER alignment centres each line on the translated x,
            // which is the view's middle.
            StaticLayout titleLayout = new StaticLayout( title , titlePaint, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            titleLayout.draw(canvas);
            canvas.restore();
            // After restore this translation is measured from the original origin, placing the
            // state at the centre x and three quarters of the height minus 15.
            canvas.translate(width / 2 , height / 4*3- 15);
            StaticLayout stateLayout = new StaticLayout( state , statePaint, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            stateLayout.draw(canvas);
        }
    }

    private void drawText(Canvas canvas, String text, float baseX, float baseY, Paint paint) {
        int length = text.length();
        if (length > 17){
            int startIndex = 0,dY = 0;
            int end = 17;
            // Draws 17-character slices 40 px apart. For a 40-character string the slices are
            // 0–17, 17–34 and 34–40 at offsets 0, 40 and 80, and the loop ends when startIndex
            // reaches length.
            while (length > startIndex) {
                String drawText = text.substring(startIndex, end);
                canvas.drawText(drawText, baseX, baseY + dY, paint);
                dY += 40;
                startIndex += end - startIndex;
                end += ( length - end >17 ) ? 17 : (length - end);
            }
        }else {
            canvas.drawText(text, baseX, baseY, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides come from the specs; the view then reports and draws in a square of the
        // smaller side.
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // A 400 by 600 space becomes a 400 by 400 square.
        int min = Math.min(width, height);
        width = height = min;
        setMeasuredDimension(min, min);
        // Insets by half the wider stroke so its outer edge meets the bounds: with strokes 20 and
        // 10 and side 400, rectF spans 10 to 390.
        float max = strokeWidth>backgroundStrokeWidth ? strokeWidth : backgroundStrokeWidth;
        rectF.set(0 + max / 2, 0 + max / 2, min - max / 2, min - max / 2);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Values above 100 become 100, and so does NaN since the comparison is false. Negative
        // values pass through unchanged.
        this.progress = (!(progress <= 100) ? 100 : progress);
        invalidate();
    }
    public CircularView setProgress2(float progress) {
        // Same clamp as setProgress, but nothing is invalidated; a redraw must be asked for
        // separately.
        this.progress2 = (!(progress <= 100) ? 100 : progress);
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        foregroundPaint.setStrokeWidth(strokeWidth);
        // requestLayout is needed because onMeasure derives the rectF inset from the stroke
        // widths.
        requestLayout();
        invalidate();
    }

    public float getBackgroundStrokeWidth() {
        return backgroundStrokeWidth;
    }

    public void setBackgroundStrokeWidth(float backgroundStrokeWidth) {
        this.backgroundStrokeWidth = backgroundStrokeWidth;
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        requestLayout();
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        foregroundPaint.setColor(progressColor);
        invalidate();
        requestLayout();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
        requestLayout();
    }

    public void setProgressWithAnimation(float progress) {
        // Anything below 0.1 is raised to 0.1, so 0 animates to 0.1, not to an empty arc.
        progress = progress < 0.1f ? 0.1f : progress;
        setProgressWithAnimation(progress, 1500);
    }

    public void setProgressWithAnimation(float progress, int duration) {
        // The "progress" property calls setProgress each frame, which clamps and invalidates. With
        // one value, the animation starts from the current getProgress result.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "progress", progress);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    public CircularView setText(String text) {
        this.text = text;
        return this;
    }
    public CircularView setState(String state) {
        this.state = state;
        // A length of exactly 15 matches no branch.
        if (state.length() > 15) {
            // Over 15 characters switches to the smaller resource size; 10 or fewer keeps the
            // current stateSize.
            stateSize = getResources().getDimension(R.dimen.min_state_size);
        }else if (state.length() > 10 && state.length() < 15) {
            stateSize = getResources().getDimension(R.dimen.normal_state_size);
        }
        statePaint.setTextSize(stateSize);
        return this;
    }
    public CircularView setTitle(String title) {
        this.title = title;
        // Length 17 falls into the middle branch, while 10 or fewer keeps the current size.
        if (title.length() >= 18 ) {//标题文本过长
            // Eighteen or more characters get 6 sp in pixels, e.g. 18 px at a scaledDensity of 3.
            titleSize = sp2px(6);
        } else if (title.length() > 15 && title.length() <= 17) {
            titleSize = getResources().getDimension(R.dimen.min_title_size);
        } else if (title.length() > 10 && title.length() <= 15) {
            titleSize = getResources().getDimension(R.dimen.normal_title_size);
        }
        titlePaint.setTextSize(titleSize);
        return this;
    }

    /**
     * The given size is kept only for text of 10 or fewer characters or exactly 15; other lengths
     * replace it with a resource size. The title flag is also set here.
     */
    public CircularView setText(String text ,float size ,boolean isShowTitle){
        this.text = text;
        this.textSize = size ;
        this.isShowTitle = isShowTitle;
        if (text.length() > 15) {
            textSize = getResources().getDimension(R.dimen.min_text_size);
        } else if ( text.length() > 10 && text.length() < 15) {
            textSize = getResources().getDimension(R.dimen.normal_text_size);
        }
        textPaint.setTextSize(textSize);
        return this;
    }
    public String getText() {
        return text;
    }

    /**
     * Requests both layout and a redraw, so changes made through the chained setters show up.
     */
    public void invaliDate() {
        this.requestLayout();
        this.invalidate();
    }

    private int sp2px(float spValue) {
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Rounds half up for positive values: 6 sp at a scaledDensity of 2.75 gives 16.5 + 0.5, so
        // 17.
        return (int) (spValue * fontScale + 0.5f);
    }
}
