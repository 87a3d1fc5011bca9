package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 副录像时间刻度条
 * Second copy of the day's strip, placed right after the main ScaleView, so the timeline goes on
 * past midnight before the player wraps the scroll back. A cursor position is measured from the
 * end of the main strip.
 */
public class DeputyScaleView extends ScaleView {

    public DeputyScaleView(Context context) {
        super(context);
    }

    public DeputyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeputyScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getStripOffset() {
        return mWidth;
    }
}
