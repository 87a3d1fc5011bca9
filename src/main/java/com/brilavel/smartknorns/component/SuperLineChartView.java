/*
 * Draws one series of readings as a line chart on its own surface, only when asked. mDraw locks
 * the surface's canvas, clears it, lets drawLines parse the reply string and draw, then posts the
 * frame. The surface callbacks are empty, so nothing is redrawn on resize or recreation until a
 * caller draws again. init builds four paints whose sizes come from dimension resources and are
 * shared by every draw.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilavel.smartplugcronus.R;

/**
 * 折线图
 * Line chart drawn on a transparent SurfaceView placed above other views; like SuperBarChatView
 * it draws only when mDraw is called. The reply's field 3 (split on "%") holds "#"-separated
 * records of "&"-separated fields; field 0 is the time, whose part after the last "-" labels the
 * x axis. "temp" and "power" chart field 1, any other type field 2. The first record is drawn
 * rightmost, each later one a step to the left.
 */
public class SuperLineChartView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Paint pointPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint xTextPaint;

    public SuperLineChartView(Context context) {
        super(context);
        init();
    }

    public SuperLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Keeping the surface on top with a transparent pixel format lets the views below show
        // through every cleared pixel.
        this.setZOrderOnTop(true);
        mHolder = this.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.rgb(0x3f, 0xb9, 0xb7));
        pointPaint.setStrokeWidth(getPxFromResource(R.dimen.linechartpointpaintstrokewidth));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(0x3f, 0xb9, 0xb7));
        textPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        xTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xTextPaint.setColor(Color.GRAY);
        xTextPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
        linePaint.setColor(Color.GRAY);
    }

    private int getPxFromResource(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * Returns false without drawing when the surface is not ready yet; the callers retry.
     */
    public boolean mDraw(String mData, String typeAttr, String nowValue) {
        // lockCanvas gives null while the surface does not exist, so this is the not-ready case
        // the callers retry.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas == null) {
            return false;
        }
        try {
            // Clearing with CLEAR leaves no lines from the last frame. A null or empty mData
            // therefore posts a blank chart.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (mData != null && !"".equals(mData)) {
                drawLines(canvas, mData, typeAttr, nowValue);
            }
        } finally {
            // Unlocking in finally posts the frame and releases the surface even when parsing
            // throws; the exception still reaches the caller.
            mHolder.unlockCanvasAndPost(canvas);
        }
        return true;
    }

    private void drawLines(Canvas canvas, String mData, String typeAttr, String nowValue) {
        // mData needs at least four "%" fields. For example, "a%b%c%x-08&20&5#x-09&22&6" gives the
        // records "x-08&20&5" and "x-09&22&6".
        String[] records = mData.split("%")[3].split("#");
        int field = ("temp".equals(typeAttr) || "power".equals(typeAttr)) ? 1 : 2;
        float[] values = new float[records.length];
        String[] labels = new String[records.length];
        float max = 0;
        float min = 0;
        for (int i = 0; i < records.length; i++) {
            String[] info = records[i].split("&");
            // "x-08" gives the label "08". With no "-", lastIndexOf returns -1 and the whole field
            // is kept.
            labels[i] = info[0].substring(info[0].lastIndexOf("-") + 1);
            values[i] = Float.parseFloat(info[field]);
            // Seeding max and min from the first value, not from 0, keeps them right when every
            // value is negative or above zero.
            max = i == 0 ? values[i] : Math.max(max, values[i]);
            min = i == 0 ? values[i] : Math.min(min, values[i]);
        }
        int left = getPxFromResource(R.dimen.barchartmxval);
        int textSize = getPxFromResource(R.dimen.linecharttextpaintsize);
        // Three text heights above the plot hold the current value and the point labels; two below
        // hold the x labels.
        int top = textSize * 3;
        int bottom = getHeight() - textSize * 2;
        int right = getWidth() - left;
        // A flat series is drawn along the middle.
        float range = max - min == 0 ? 1 : max - min;
        // Example: right - left = 420 with 5 records gives a step of 105. A single record gets
        // step 0 and sits at the right edge.
        float step = records.length > 1 ? (float) (right - left) / (records.length - 1) : 0;
        canvas.drawLine(left, bottom, right, bottom, linePaint);
        if (nowValue != null) {
            canvas.drawText(nowValue, left, textSize, textPaint);
        }
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < records.length; i++) {
            float x = right - i * step;
            // Example: with top 30, bottom 100, min 10 and max 20, the value 15 lands at 100 - 0.5
            // * 70 = 65.
            float y = max - min == 0 ? (top + bottom) / 2f : bottom - (values[i] - min) / range * (bottom - top);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, pointPaint);
            }
            canvas.drawCircle(x, y, pointPaint.getStrokeWidth(), pointPaint);
            canvas.drawText(valueText(values[i]), x - textSize, y - textSize / 2, textPaint);
            canvas.drawText(labels[i], x - textSize / 2, bottom + textSize + textSize / 2, xTextPaint);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Whole values without ".0", others with one decimal.
     */
    private String valueText(float value) {
        // 3.0 shows as "3". 2.46 rounds to 25 tenths and shows as "2.5".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(Math.round(value * 10) / 10f);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
