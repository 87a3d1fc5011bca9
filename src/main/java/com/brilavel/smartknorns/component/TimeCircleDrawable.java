/*
 * Draws a teal stroked circle centred in the drawable's bounds and sized to their shorter side.
 * One paint carries the stroke, so setAlpha and setColorFilter act on it directly. The drawable
 * reports itself as translucent.
 */
package com.brilavel.smartknorns.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 倒计时圆环
 * A thin circle inside the drawable's bounds, the face of the doorbell button's countdown.
 */
public class TimeCircleDrawable extends Drawable {
    private Paint mPaint;

    public TimeCircleDrawable() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.rgb(0x3f, 0xb9, 0xb7));
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: bounds of 100 by 80 give 40 - 4 = 36. The 4-pixel stroke is centred on the
        // circle, so its outer edge at 38 stays inside the shorter side.
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f - mPaint.getStrokeWidth();
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
