package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮
 * Two-state switch. A tap flips the state and tells the listener; setChecked only sets the state,
 * so a screen can show a stored state or put a switch back without a callback.
 */
public class SwitchButton extends View {
    private boolean mChecked = false;
    private OnChangedListener mListener;
    private Paint mTrackPaint;
    private Paint mThumbPaint;
    private RectF mTrackRect = new RectF();
    private int mOnColor = Color.rgb(0x4c, 0xd9, 0x64);
    private int mOffColor = Color.rgb(0xcc, 0xcc, 0xcc);

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float width = getWidth();
        float radius = height / 2;
        mTrackRect.set(0, 0, width, height);
        mTrackPaint.setColor(mChecked ? mOnColor : mOffColor);
        canvas.drawRoundRect(mTrackRect, radius, radius, mTrackPaint);
        // The thumb sits at the right end when on and at the left end when off.
        float thumbX = mChecked ? width - radius : radius;
        canvas.drawCircle(thumbX, radius, radius - 2, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A click flips the state, redraws and hands the new state to the listener.
     */
    @Override
    public boolean performClick() {
        mChecked = !mChecked;
        invalidate();
        boolean handled = super.performClick();
        if (mListener != null) {
            mListener.OnChanged(this, mChecked);
        }
        return handled;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean getChecked() {
        return mChecked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    public interface OnChangedListener {
        void OnChanged(SwitchButton view, boolean checkState);
    }
}
