/*
 * A SwipeRefreshLayout that ignores any vertical offset requested on it, so the layout itself
 * never moves up or down.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 禁止下拉滑动
 */

public class SwipeRefreshLayoutNoPull extends SwipeRefreshLayout {

    public SwipeRefreshLayoutNoPull(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutNoPull(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every offset is replaced by 0, so these calls leave the layout where it is.
     */
    @Override
    public void offsetTopAndBottom(int offset) {
        super.offsetTopAndBottom(0);
    }
}
