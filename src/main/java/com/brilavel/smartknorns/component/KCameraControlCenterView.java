package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Knob in the middle of the camera's direction pad. It tells the pad when its size changes, so
 * the pad can centre it again.
 */
public class KCameraControlCenterView extends ImageView {
    private OnSizeChangeListener onSizeChangeListener;

    public KCameraControlCenterView(Context context) {
        super(context);
    }

    public KCameraControlCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangeListener != null) {
            onSizeChangeListener.sizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangeListener {
        void sizeChanged(int w, int h, int oldw, int oldh);
    }
}
