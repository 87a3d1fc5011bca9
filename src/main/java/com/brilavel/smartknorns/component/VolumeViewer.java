package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量显示
 * A row of bars, each taller than the one before; the louder the recording, the more bars are lit.
 */
public class VolumeViewer extends View {
    private static final int BAR_COUNT = 7;
    private int mBarWidth = 10;
    private int mBarSpace = 20;
    private int mVolume = 0;
    private Paint mOnPaint;
    private Paint mOffPaint;

    public VolumeViewer(Context context) {
        super(context);
        init();
    }

    public VolumeViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOnPaint.setColor(Color.rgb(0x3f, 0xb9, 0xb7));
        mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOffPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
    }

    /**
     * Width of one bar and the distance from one bar's start to the next, in pixels.
     */
    public void setParams(int barWidth, int barSpace) {
        mBarWidth = barWidth;
        mBarSpace = barSpace;
        invalidate();
    }

    /**
     * Number of bars to light, kept between 0 and all of them.
     */
    public void setVolumeValue(int volume) {
        mVolume = Math.max(0, Math.min(BAR_COUNT, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int left = (getWidth() - (BAR_COUNT - 1) * mBarSpace - mBarWidth) / 2;
        for (int i = 0; i < BAR_COUNT; i++) {
            int barHeight = height * (i + 1) / BAR_COUNT;
            int x = left + i * mBarSpace;
            canvas.drawRect(x, height - barHeight, x + mBarWidth, height, i < mVolume ? mOnPaint : mOffPaint);
        }
    }
}
