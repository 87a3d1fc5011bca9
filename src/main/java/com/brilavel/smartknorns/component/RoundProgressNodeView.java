package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 子设备配置进度
 * Round progress shown while a node is added or restored; the screens step it by 2 up to 100.
 */
public class RoundProgressNodeView extends RoundProgressBar {

    public RoundProgressNodeView(Context context) {
        super(context);
    }

    public RoundProgressNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressNodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
