package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 * A grey ring with a coloured arc from the top, clockwise, for progress / max, and the percentage
 * in the middle. Progress may be set from any thread; the view redraws itself on the UI thread.
 */
public class RoundProgressBar extends View {
    private int max = 100;
    protected float progress = 0;
    protected Paint ringPaint;
    protected Paint arcPaint;
    protected Paint textPaint;
    private RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        arcPaint = new Paint(ringPaint);
        arcPaint.setColor(Color.rgb(0x3f, 0xb9, 0xb7));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(0x3f, 0xb9, 0xb7));
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return (int) progress;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Share of the ring to fill, from 0 to 1; progress past max fills the whole ring.
     */
    protected float getRate() {
        if (max <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, progress / max));
    }

    /**
     * Text in the middle of the ring.
     */
    protected String getText() {
        return (int) (getRate() * 100) + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawArc(oval, -90, 360 * getRate(), false, arcPaint);
        // Baseline half the text height below the centre, so the text is centred.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(getText(), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
