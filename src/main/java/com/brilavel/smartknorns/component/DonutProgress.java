package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 环形进度
 * Thick ring variant of RoundProgressBar for the configuring screen, which animates its
 * "progress" property from 0 to 100.
 */
public class DonutProgress extends RoundProgressBar {

    public DonutProgress(Context context) {
        super(context);
        init();
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float width = 12 * getResources().getDisplayMetrics().density;
        ringPaint.setStrokeWidth(width);
        arcPaint.setStrokeWidth(width);
    }
}
