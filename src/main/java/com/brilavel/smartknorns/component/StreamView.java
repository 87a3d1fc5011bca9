package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 流光模式色环
 * Turns a colour wheel image round its centre without stopping, to show the light's flowing
 * colours; the faster the stream is set, the faster the wheel turns.
 */
public class StreamView extends View {
    private Bitmap mBitmap;
    private int mResId;
    /**
     * Degrees turned per millisecond.
     */
    private double mSpeed;
    private float mDegree;
    private long mLastTime;
    private Matrix mMatrix = new Matrix();

    public StreamView(Context context) {
        super(context);
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the image resId turning by speed degrees per millisecond, starting at startDegree.
     */
    public void setRotatDrawableResource(int resId, double speed, int startDegree) {
        if (mBitmap == null || mResId != resId) {
            mBitmap = BitmapFactory.decodeResource(getResources(), resId);
            mResId = resId;
        }
        mSpeed = speed;
        mDegree = startDegree;
        mLastTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        mDegree = (float) ((mDegree + (now - mLastTime) * mSpeed) % 360);
        mLastTime = now;
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        mMatrix.postRotate(mDegree, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (mSpeed != 0) {
            postInvalidateOnAnimation();
        }
    }
}
