package com.brilavel.smartknorns.activity.k2light.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour temperature ring of the K2 light. Going clockwise from the top, the ring runs from the
 * coldest white (colour value 0) to the warmest (100). Dragging on it reports the colour and value
 * under the finger as it moves, and the value once more when the finger is lifted; setColorValue
 * moves the mark and reports the colour as not coming from the user.
 */
public class ColorPickerCircleView extends View {
    private static final int COLD = Color.rgb(200, 220, 255);
    private static final int WARM = Color.rgb(255, 170, 80);
    private float colorValue = 0;
    private OnSelectColorListener onSelectColorListener;
    private Bitmap ringBitmap;
    private Paint markPaint;

    public ColorPickerCircleView(Context context) {
        super(context);
        init();
    }

    public ColorPickerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.WHITE);
    }

    public void setOnSelectColorListener(OnSelectColorListener onSelectColorListener) {
        this.onSelectColorListener = onSelectColorListener;
    }

    public float getColorValue() {
        return colorValue;
    }

    /**
     * Value from 0 (coldest) to 100 (warmest).
     */
    public void setColorValue(float colorValue) {
        this.colorValue = Math.max(0, Math.min(100, colorValue));
        if (onSelectColorListener != null) {
            onSelectColorListener.onSelectColor(getRgb(this.colorValue), this.colorValue, false);
        }
        invalidate();
    }

    /**
     * Red, green and blue of the ring at a colour value, blended from cold to warm.
     */
    static int[] getRgb(float colorValue) {
        float t = colorValue / 100f;
        return new int[]{
                (int) (Color.red(COLD) + (Color.red(WARM) - Color.red(COLD)) * t),
                (int) (Color.green(COLD) + (Color.green(WARM) - Color.green(COLD)) * t),
                (int) (Color.blue(COLD) + (Color.blue(WARM) - Color.blue(COLD)) * t)};
    }

    /**
     * Colour value of a point: its angle round the centre, clockwise from the top, as a share of
     * the full turn.
     */
    private float getValue(float x, float y) {
        double degree = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (degree < 0) {
            degree += 360;
        }
        return (float) (degree / 360 * 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                colorValue = getValue(event.getX(), event.getY());
                if (onSelectColorListener != null) {
                    onSelectColorListener.onSelectColor(getRgb(colorValue), colorValue, true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (onSelectColorListener != null) {
                    onSelectColorListener.onSelectColorFinish(colorValue);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Frees the drawn ring; it is drawn again if the view is shown once more.
     */
    public void recycleBitMap() {
        if (ringBitmap != null && !ringBitmap.isRecycled()) {
            ringBitmap.recycle();
        }
        ringBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        float ringWidth = Math.min(cx, cy) * 0.2f;
        float radius = Math.min(cx, cy) - ringWidth;
        if (ringBitmap == null || ringBitmap.getWidth() != width || ringBitmap.getHeight() != height) {
            recycleBitMap();
            ringBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ringWidth);
            SweepGradient gradient = new SweepGradient(cx, cy, COLD, WARM);
            // A sweep gradient starts at three o'clock; turn it so the coldest white is at the top.
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, cx, cy);
            gradient.setLocalMatrix(matrix);
            ringPaint.setShader(gradient);
            new Canvas(ringBitmap).drawCircle(cx, cy, radius, ringPaint);
        }
        canvas.drawBitmap(ringBitmap, 0, 0, null);
        double rad = Math.toRadians(colorValue / 100 * 360);
        canvas.drawCircle(cx + (float) (radius * Math.sin(rad)), cy - (float) (radius * Math.cos(rad)), ringWidth / 2, markPaint);
    }

    public interface OnSelectColorListener {
        void onSelectColor(int[] rgb, float colorValue, boolean isChanged);

        void onSelectColorFinish(float colorValue);
    }
}
