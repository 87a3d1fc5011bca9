/*
 * Draws a circular dial made of layers: a stroked background ring, a progress arc that starts at
 * the top and sweeps clockwise, an optional thumb drawable sitting on the ring, and a centre
 * layout of bitmaps and text chosen by a mode value. initView reads the styled attributes and
 * builds every paint once. onMeasure then derives the ring's centre, radius and arc rectangle from
 * the exact view size, and onDraw paints the layers in that order. setProgress turns a progress
 * value into mSeekBarDegree and thumb coordinates, which onMeasure and onDraw read back later.
 */
package com.brilavel.smartknorns.activity.healthpot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brilavel.smartplugcronus.R;

/**
 * A fixed-size dial view. Its size must come from exact layout dimensions. The centre content is
 * switched with setmIsShowProgressText and fed a value with setHh.
 */
public class HealthPotCircleSeekBar extends View {
    private Context mContext = null;
    private AttributeSet mAttrs = null;
    // view
    private static int mViewWidth;
    /**
     * Static, so every instance shares these two values, and measuring one instance at another
     * size overwrites them for all. They keep their last value when a measure spec is UNSPECIFIED.
     */
    private static int mViewHeight;
    // circle
    private Bitmap openDrawable = null;
    private Bitmap backgroundDrawable = null;
    private Bitmap jrzDrawable = null;
    private Bitmap bwzDrawable = null;
    private Drawable mThumbDrawable = null;
    private int mThumbHeight = 0;
    private int mThumbWidth = 0;
    /**
     * Passed to mThumbDrawable.setState in seekTo: mThumbPressed while a touch lands on the ring
     * band, mThumbNormal otherwise.
     */
    private int[] mThumbNormal = null;
    private int[] mThumbPressed = null;
    /**
     * Defaults to 100 from the attributes. With 0, setProgress stores the value but leaves the
     * angle and the thumb untouched.
     */
    private int mSeekBarMax = 0; //setMax
    private Paint mSeekBarBackgroundPaint = null;
    private Paint mSeekbarProgressPaint = null;
    private RectF mArcRectF = null;
    // progress text
    private int mIsShowProgressText = 0;
    private Paint mProgressTextPaint = null;
    private Paint mProgressTextPaint2 = null;
    private Paint lastTextPaint = null;
    private Paint cancelTextPaint = null;
    private Paint bwzTextPaint = null;
    private Paint jrzTextPaint = null;
    private int mProgressTextSize = 0;
    private int mProgressOtherTextSize = 0;
    private int mProgressShowSize = 0;
    private int mSeekBarSize = 0; //mViewWidth and mViewHeight's min value
    /**
     * Ring radius, inset by half the thumb width so that a thumb centred on the ring stays inside
     * the view.
     */
    private int mSeekBarRadius = 0; //mSeekBarSize/2 - mThumbWidth/2
    private int mSeekBarCenterX = 0; //same with get
    private int mSeekBarCenterY = 0; //same with get
    private float mThumbLeft = 0; //mThumbDrawable.draw()'s position,draw begin at left/top
    private float mThumbTop = 0;
    /**
     * Sweep of the progress arc in degrees, measured clockwise from the top. setProgress maps
     * progress 0 to 360 (a full ring) and the maximum to 0.
     */
    private float mSeekBarDegree = 0; // 0 to 360
    /**
     * Written by setProgress (clamped to [0, max]) and by seekTo; read back through getProgress.
     */
    private int mCurrentProgress = 0; //the current progress value of the progress bar

    /**
     * Values for mIsShowProgressText. Each one picks a centre layout in drawProgressText, and any
     * other value leaves the centre empty.
     */
    public static final int SEEKBAR_BEGIN = 0x00;
    public static final int SEEKBAR_ORDER_TIME = 0x01;
    public static final int SEEKBAR_HEAT = 0x02;
    public static final int SEEKBAR_HEAT_PRESERVATION = 0x03;
    public static final int SEEKBAR_HEAT_MAKETIME = 0x04;

    /**
     * Only gates the log in initView; the other log calls run regardless.
     */
    private final boolean DEBUG = true;
    private final String TAG = "CircleSeekBar";
    /**
     * Value shown as H:MM in the timed modes: hh/60 before the colon, the remainder after it,
     * padded to two digits, so 125 gives "2:05".
     */
    private int hh;

    public int getmIsShowProgressText() {
        return mIsShowProgressText;
    }

    /**
     * Does not redraw. The new layout appears on the next onDraw, for example after setProgress
     * calls invalidate.
     */
    public void setmIsShowProgressText(int mIsShowProgressText) {
        this.mIsShowProgressText = mIsShowProgressText;
    }

    public int getHh() {
        return hh;
    }

    /**
     * Also does not invalidate, so the new time shows only on the next draw.
     */
    public void setHh(int hh) {
        this.hh = hh;
    }

    public HealthPotCircleSeekBar(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HealthPotCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        initView();
    }

    public HealthPotCircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mAttrs = attrs;
        initView();
    }

    /**
     * Loads the bitmaps and reads the styled attributes, then builds every Paint. Everything runs
     * in one try block. If a step throws, the later fields stay null. Without a thumb drawable the
     * thumb size stays 0.
     */
    private void initView() {
        if (DEBUG)
            Log.d(TAG, "initView");
        try{
            openDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.snj_kg);
            backgroundDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.snj_circle_background);
            jrzDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.healthpot_jez);
            bwzDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.healthpot_bwz);
            TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.CircleSeekBar);
            // Attribute indices are positions in R.styleable.CircleSeekBar: 0 thumb, 1 ring
            // colour, 2 arc colour, 3 max, 4 to 8 text sizes, text colour and stroke, 9 ring
            // width, 10 initial mode.
            mThumbDrawable = typedArray.getDrawable(0);
            if (mThumbDrawable != null) {
                mThumbWidth = mThumbDrawable.getIntrinsicWidth();
                mThumbHeight = mThumbDrawable.getIntrinsicHeight();
            }
            mThumbNormal = new int[] { -android.R.attr.state_focused, -android.R.attr.state_pressed, -android.R.attr.state_selected, -android.R.attr.state_checked };
            mThumbPressed = new int[] { android.R.attr.state_focused, android.R.attr.state_pressed, android.R.attr.state_selected, android.R.attr.state_checked };
            // These defaults are pixels and apply when an attribute is missing: 5 px ring width,
            // 50 px main text, 30 px secondary and show text.
            float progressWidth = typedArray.getDimension(9, 5);
            int progressBackgroundColor = typedArray.getColor(1, Color.GRAY);
            int progressColor = typedArray.getColor(2, Color.BLUE);
            mSeekBarMax = typedArray.getInteger(3, 100);
            mSeekbarProgressPaint = new Paint();
            mSeekBarBackgroundPaint = new Paint();
            mSeekbarProgressPaint.setColor(progressColor);
            mSeekBarBackgroundPaint.setColor(progressBackgroundColor);
            mSeekbarProgressPaint.setAntiAlias(true);
            mSeekBarBackgroundPaint.setAntiAlias(true);
            mSeekbarProgressPaint.setStyle(Paint.Style.STROKE);
            mSeekBarBackgroundPaint.setStyle(Paint.Style.STROKE);
            mSeekbarProgressPaint.setStrokeWidth(progressWidth);
            mSeekBarBackgroundPaint.setStrokeWidth(progressWidth);
            mArcRectF = new RectF();
            mIsShowProgressText = typedArray.getInt(10, SEEKBAR_BEGIN);
            int progressTextStrokeWidth = (int)typedArray.getDimension(8, 5);
            int progressTextColor = typedArray.getColor(5, Color.GREEN);
            mProgressTextSize = (int)typedArray.getDimension(7, 50);
            mProgressOtherTextSize = (int)typedArray.getDimension(4, 30);
            mProgressShowSize = (int)typedArray.getDimension(6, 30);
            // mProgressTextPaint draws the large time in SEEKBAR_ORDER_TIME and
            // SEEKBAR_HEAT_MAKETIME. mProgressTextPaint2 draws the time in
            // SEEKBAR_HEAT_PRESERVATION. The later paints draw the labels above and the hints
            // below the time.
            mProgressTextPaint = new Paint();
            mProgressTextPaint.setColor(progressTextColor);
            mProgressTextPaint.setAntiAlias(true);
            mProgressTextPaint.setStrokeWidth(progressTextStrokeWidth);
            mProgressTextPaint.setTextSize(mProgressTextSize);
            mProgressTextPaint2 = new Paint();
            mProgressTextPaint2.setColor(getResources().getColor(R.color.healthpot_bwz));
            mProgressTextPaint2.setAntiAlias(true);
            mProgressTextPaint2.setStrokeWidth(progressTextStrokeWidth);
            mProgressTextPaint2.setTextSize(mProgressTextSize);
            lastTextPaint = new Paint();
            lastTextPaint.setColor(progressTextColor);
            lastTextPaint.setStrokeWidth(progressTextStrokeWidth);
            lastTextPaint.setTextSize(mProgressOtherTextSize);
            lastTextPaint.setAntiAlias(true);
            cancelTextPaint = new Paint();
            cancelTextPaint.setColor(getResources().getColor(R.color.timerlist_dark));
            cancelTextPaint.setStrokeWidth(progressTextStrokeWidth);
            cancelTextPaint.setTextSize(mProgressOtherTextSize);
            cancelTextPaint.setAntiAlias(true);
            jrzTextPaint = new Paint();
            jrzTextPaint.setColor(progressTextColor);
            jrzTextPaint.setStrokeWidth(progressTextStrokeWidth);
            jrzTextPaint.setTextSize(mProgressShowSize);
            bwzTextPaint = new Paint();
            bwzTextPaint.setColor(getResources().getColor(R.color.healthpot_bwz));
            bwzTextPaint.setStrokeWidth(progressTextStrokeWidth);
            bwzTextPaint.setTextSize(mProgressOtherTextSize);
            bwzTextPaint.setAntiAlias(true);
            // Must stay after every read, because the array can't be used once it is recycled.
            typedArray.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only EXACTLY is accepted. AT_MOST, as wrap_content gives, throws; UNSPECIFIED keeps
        // whatever size is already in the static fields.
        if (widthMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            throw new IllegalArgumentException("width must be EXACTLY,you should set like android:width=\"200dp\"");
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            throw new IllegalArgumentException("height must be EXACTLY,you should set like android:height=\"200dp\"");
        }
        try{
            // When the view already has a laid-out size larger than both stored values, the spec
            // sizes replace them, even under UNSPECIFIED.
            if(getWidth() > mViewWidth && getHeight() > mViewHeight){
                mViewWidth = widthSize;
                mViewHeight = heightSize;
            }
            // The ring fits the shorter side. Example: 400×300 with a 40-px thumb gives size 300,
            // centre (200, 150), radius 150 − 20 = 130, and an arc rectangle from (70, 20) to
            // (330, 280).
            mSeekBarSize = mViewWidth > mViewHeight ? mViewHeight : mViewWidth;
            mSeekBarCenterX = mViewWidth / 2;
            mSeekBarCenterY = mViewHeight / 2;
            mSeekBarRadius = mSeekBarSize / 2 - mThumbWidth / 2;
            mArcRectF.set(mSeekBarCenterX - mSeekBarRadius, mSeekBarCenterY - mSeekBarRadius, mSeekBarCenterX + mSeekBarRadius, mSeekBarCenterY + mSeekBarRadius);
            // Subtracting 90 turns the top-based degree into the canvas angle, where 0 points
            // right, so degree 0 puts the thumb at the top.
            setThumbPosition(Math.toRadians(mSeekBarDegree-90));
            setMeasuredDimension(mViewWidth, mViewHeight);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order matters because later draws cover earlier ones: ring, arc, thumb, then the
        // centre content.
        canvas.drawCircle(mSeekBarCenterX, mSeekBarCenterY, mSeekBarRadius, mSeekBarBackgroundPaint);
        // -90 starts the arc at 12 o'clock. A positive sweep runs clockwise because canvas y grows
        // downward.
        canvas.drawArc(mArcRectF, -90, mSeekBarDegree, false, mSeekbarProgressPaint);
        drawThumbBitmap(canvas);
        drawProgressText(canvas);
        super.onDraw(canvas);
    }

    private void drawThumbBitmap(Canvas canvas) {
        if (mThumbDrawable == null) {
            return;
        }
        // The float position is truncated to ints and the drawable's intrinsic size is used.
        // Without a thumb from the attributes that size is 0.
        mThumbDrawable.setBounds((int)mThumbLeft, (int)mThumbTop, (int)(mThumbLeft + mThumbWidth), (int)(mThumbTop + mThumbHeight));
        mThumbDrawable.draw(canvas);
    }

    private void drawProgressText(Canvas canvas) {
        try{
            // An exception in a layout, such as a null bitmap from a failed decode, is printed,
            // and the rest of that layout is skipped for this frame.
            switch (mIsShowProgressText){
                case SEEKBAR_BEGIN:
                    // The horizontal offset comes from the width of delay_lasttime in
                    // lastTextPaint, not from the drawn string, and the four leading spaces move
                    // the visible text further right.
                    float txtwidth = lastTextPaint.measureText(getContext().getString(R.string.delay_lasttime));
                    canvas.drawBitmap(openDrawable,mSeekBarCenterX - openDrawable.getWidth()/2,mSeekBarCenterY - openDrawable.getHeight()/2,null);
                    // The baseline sits below centre. With the default sizes 50 and 30 it lands at
                    // centre + 25 + 30 + 7 = centre + 62.
                    canvas.drawText("    "+getContext().getString(R.string.seekbar_begin),mSeekBarCenterX - txtwidth /2,mSeekBarCenterY+mProgressTextSize/2+mProgressOtherTextSize+7,cancelTextPaint);
                    break;
                case SEEKBAR_ORDER_TIME:
                    canvas.drawBitmap(backgroundDrawable,mSeekBarCenterX - backgroundDrawable.getWidth()/2,mSeekBarCenterY - backgroundDrawable.getHeight()/2,null);
                    float lasttimeTxtWidth = lastTextPaint.measureText(getContext().getString(R.string.seekbar_order_time_text));
                    // The label baseline sits above centre at centre − mProgressTextSize/2 − 3,
                    // which is centre − 28 with the 50-px default. The time below it sits at
                    // centre + 25 and the close hint at centre + 62.
                    canvas.drawText(""+getContext().getString(R.string.seekbar_order_time_text),mSeekBarCenterX - lasttimeTxtWidth /2,mSeekBarCenterY-mProgressTextSize/2 - 3,lastTextPaint);
                    // Padding applies only to remainders below 10: 60 gives "1:00" and 605 gives
                    // "10:05".
                    int timeInt = hh/60;
                    int minInt = hh - timeInt*60;
                    String timeText3 = timeInt + ":" + (minInt < 10 ? ("0" + minInt) : minInt);
                    float timeTxtWidth3 = mProgressTextPaint.measureText(timeText3);
                    canvas.drawText(""+timeText3,mSeekBarCenterX - timeTxtWidth3 /2,mSeekBarCenterY+mProgressTextSize/2,mProgressTextPaint);
                    float close3TxtWidth = cancelTextPaint.measureText(getContext().getString(R.string.seekbar_onclick_close));
                    canvas.drawText(""+getContext().getString(R.string.seekbar_onclick_close),mSeekBarCenterX - close3TxtWidth /2,mSeekBarCenterY+mProgressTextSize/2+mProgressOtherTextSize+7,cancelTextPaint);
                    break;
                case SEEKBAR_HEAT:
                    canvas.drawBitmap(backgroundDrawable,mSeekBarCenterX - backgroundDrawable.getWidth()/2,mSeekBarCenterY - backgroundDrawable.getHeight()/2,null);
                    // The top of the heating bitmap uses half the centre y. With centre y 150 and
                    // a 40-px bitmap it lands at 75 + 20 − 3 = 92, above the heating label.
                    canvas.drawBitmap(jrzDrawable,mSeekBarCenterX - jrzDrawable.getWidth()/2,(mSeekBarCenterY)/2+jrzDrawable.getHeight()/2-3,null);
                    float heatTxtWidth = jrzTextPaint.measureText(getContext().getString(R.string.seekbar_heating));
                    // These baselines use mProgressShowSize: the label at centre + showSize/2 + 5,
                    // and the stop hint at centre + showSize + otherSize, which is centre + 20 and
                    // centre + 60 with the 30-px defaults.
                    canvas.drawText(""+getContext().getString(R.string.seekbar_heating),mSeekBarCenterX - heatTxtWidth /2,mSeekBarCenterY+mProgressShowSize/2+5,jrzTextPaint);
                    float cancleTxtWidth = cancelTextPaint.measureText(getContext().getString(R.string.seekbar_onclick_stop));
                    canvas.drawText(""+getContext().getString(R.string.seekbar_onclick_stop),mSeekBarCenterX - cancleTxtWidth /2,mSeekBarCenterY+mProgressShowSize+mProgressOtherTextSize,cancelTextPaint);
                    break;
                case SEEKBAR_HEAT_PRESERVATION:
                    canvas.drawBitmap(backgroundDrawable,mSeekBarCenterX - backgroundDrawable.getWidth()/2,mSeekBarCenterY - backgroundDrawable.getHeight()/2,null);
                    float preservationTxtWidth = bwzTextPaint.measureText(getContext().getString(R.string.seekbar_heat_preservation));
                    canvas.drawText(""+getContext().getString(R.string.seekbar_heat_preservation),mSeekBarCenterX - preservationTxtWidth /2,mSeekBarCenterY-mProgressTextSize/2 - 3,bwzTextPaint);
                    int timeInt2 = hh/60;
                    int minInt2 = hh - timeInt2*60;
                    String timeText2 = timeInt2 + ":" + (minInt2 < 10 ? ("0" + minInt2) : minInt2);
                    // Same layout as SEEKBAR_ORDER_TIME, but the label and time use bwzTextPaint
                    // and mProgressTextPaint2, whose colour comes from a resource and which no
                    // public setter changes.
                    float timeTxtWidth2 = mProgressTextPaint2.measureText(timeText2);
                    canvas.drawText(""+timeText2,mSeekBarCenterX - timeTxtWidth2 /2,mSeekBarCenterY+mProgressTextSize/2,mProgressTextPaint2);
                    float close2TxtWidth = cancelTextPaint.measureText(getContext().getString(R.string.seekbar_onclick_close));
                    canvas.drawText(""+getContext().getString(R.string.seekbar_onclick_close),mSeekBarCenterX - close2TxtWidth /2,mSeekBarCenterY+mProgressTextSize/2+mProgressOtherTextSize+7,cancelTextPaint);
                    break;
                case SEEKBAR_HEAT_MAKETIME:
                    canvas.drawBitmap(backgroundDrawable,mSeekBarCenterX - backgroundDrawable.getWidth()/2,mSeekBarCenterY - backgroundDrawable.getHeight()/2,null);
                    // Same layout as SEEKBAR_ORDER_TIME, with a different label string.
                    float maketimeTxtWidth = lastTextPaint.measureText(getContext().getString(R.string.seekbar_bl_time_text));
                    canvas.drawText(""+getContext().getString(R.string.seekbar_bl_time_text),mSeekBarCenterX - maketimeTxtWidth /2,mSeekBarCenterY-mProgressTextSize/2 - 3,lastTextPaint);
                    int timeInt4 = hh/60;
                    int minInt4 = hh - timeInt4*60;
                    String timeText4 = timeInt4 + ":" + (minInt4 < 10 ? ("0" + minInt4) : minInt4);
                    float timeTxtWidth4 = mProgressTextPaint.measureText(timeText4);
                    canvas.drawText(""+timeText4,mSeekBarCenterX - timeTxtWidth4 /2,mSeekBarCenterY+mProgressTextSize/2,mProgressTextPaint);
                    float close4TxtWidth = cancelTextPaint.measureText(getContext().getString(R.string.seekbar_onclick_close));
                    canvas.drawText(""+getContext().getString(R.string.seekbar_onclick_close),mSeekBarCenterX - close4TxtWidth /2,mSeekBarCenterY+mProgressTextSize/2+mProgressOtherTextSize+7,cancelTextPaint);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void seekTo(float x, float y, boolean fromUser) {
        // Only a point on the ring band with fromUser false moves the thumb. Any other call just
        // puts the thumb back in the normal state and redraws.
        if (true == isPointOnThumb(x, y) && false == fromUser) { //is pressed
            mThumbDrawable.setState(mThumbPressed);
            // angle of the touch point around (mSeekBarCenterX, mSeekBarCenterY), normalized to [0, 2*pi)
            double radian = Math.atan2(y-mSeekBarCenterY,x-mSeekBarCenterX);
            if (radian < 0) {
                radian = 2*Math.PI + radian;
            }
            Log.e(TAG, "seekTo radian = " + radian);
            setThumbPosition(radian);
            // Degree and progress come from the touch angle. A touch straight below centre gives
            // radian π/2, degree 90 and, with max 100, progress (int)25.0 = 25; the cast truncates
            // any fraction.
            mSeekBarDegree = (float)Math.round(Math.toDegrees(radian));
            mCurrentProgress = (int) (mSeekBarMax * mSeekBarDegree / 360);
            invalidate();
        } else { //is bounced
            mThumbDrawable.setState(mThumbNormal);
            invalidate();
        }
    }

    /**
     * The accepted band is wider than the thumb. With size 300 and a 40-px thumb, any distance
     * over 110 and under 300 from the centre counts.
     */
    private boolean isPointOnThumb(float x, float y) {
        double power = Math.pow(x-mSeekBarCenterX, 2);
        double power2 = Math.pow(y-mSeekBarCenterY, 2);
        double distance = Math.sqrt(power+power2);
        if (distance < mSeekBarSize && distance > mSeekBarSize/2 - mThumbWidth) { //is on thumb drawable area
            return true;
        } else {
            return false;
        }
    }

    /**
     * Places the thumb's top-left corner so its centre lies on the ring at the given canvas angle.
     * Example: centre (200, 150), radius 130, 40×40 thumb and angle −π/2 give left 180 and top 150
     * − 130 − 20 = 0.
     */
    private void setThumbPosition(double radian) {
        Log.v(TAG, "setThumbPosition radian = " + radian);
        //求得缩略图左上角的坐标 compute mThumbDrawable.draw()'s (left/top)
        mThumbLeft = (float)(mSeekBarCenterX + mSeekBarRadius * Math.cos(radian) - mThumbWidth / 2);
        mThumbTop = (float)(mSeekBarCenterY + mSeekBarRadius * Math.sin(radian) - mThumbHeight / 2);
    }

    public void setProgress(int progress) {
        Log.v(TAG, "setProgress progress = " + progress);
        // The value is clamped to [0, max] before it is stored, so out-of-range input never
        // reaches the angle maths.
        if (progress > mSeekBarMax) {
            progress = mSeekBarMax;
        }
        if (progress < 0) {
            progress = 0;
        }
        mCurrentProgress = progress;
        if (mSeekBarMax == 0) { //not mSeekBarMax = 0
            return;
        }
        // Integer arithmetic runs before the float store. With max 100, progress 25 gives 9000/100
        // = 90 and degree 270, so the arc covers three quarters and the thumb sits at canvas angle
        // 180, on the left.
        mSeekBarDegree = 360 - progress * 360 / mSeekBarMax;
        Log.d(TAG, "setProgress mSeekBarDegree = " + mSeekBarDegree);
        setThumbPosition(Math.toRadians(mSeekBarDegree-90));
        invalidate();
    }

    public int getProgress() {
        return mCurrentProgress;
    }

    /**
     * Does not recompute mSeekBarDegree or clamp mCurrentProgress. The new maximum takes effect on
     * the next setProgress.
     */
    public void setProgressMax(int max) {
        Log.v(TAG, "setProgressMax max = " + max);
        mSeekBarMax = max;
    }

    public int getProgressMax() {
        return mSeekBarMax;
    }

    public void setProgressThumb(int resource) {
        // mThumbWidth, mThumbHeight and the radius keep their earlier values, and nothing is
        // invalidated, so the new drawable is drawn at the old size on the next draw.
        mThumbDrawable = mContext.getResources().getDrawable(resource);
    }

    /**
     * No invalidate here or in the colour setters below; the change shows on the next draw.
     */
    public void setProgressWidth(int width) {
        Log.v(TAG, "setProgressWidth width = " + width);
        mSeekbarProgressPaint.setStrokeWidth(width);
        mSeekBarBackgroundPaint.setStrokeWidth(width);
    }

    public void setProgressBackgroundColor(int color) {
        mSeekBarBackgroundPaint.setColor(color);
    }

    public void setProgressFrontColor(int color) {
        mSeekbarProgressPaint.setColor(color);
    }

    /**
     * Affects only the large time in SEEKBAR_ORDER_TIME and SEEKBAR_HEAT_MAKETIME.
     */
    public void setProgressTextColor(int color) {
        mProgressTextPaint.setColor(color);
    }

    /**
     * Changes the paint only. mProgressTextSize, which places the baselines in drawProgressText,
     * keeps its attribute value.
     */
    public void setProgressTextSize(int size) {
        Log.v(TAG, "setProgressTextSize size = " + size);
        mProgressTextPaint.setTextSize(size);
    }

    public void setProgressTextStrokeWidth(int width) {
        Log.v(TAG, "setProgressTextStrokeWidth width = " + width);
        mProgressTextPaint.setStrokeWidth(width);
    }

}
