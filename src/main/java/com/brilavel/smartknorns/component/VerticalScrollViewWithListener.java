/*
 * A vertical scroll view that passes each scroll position change on to one optional listener. The
 * listener is told after the base class has handled the change. setScrollViewListener replaces any
 * earlier listener, and passing null stops the callbacks.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的竖向ScrollView
 * Tells its KVerticalScrollViewListener of every scroll change, for systems without
 * View.setOnScrollChangeListener.
 */
public class VerticalScrollViewWithListener extends ScrollView {
    private KVerticalScrollViewListener scrollViewListener;

    public VerticalScrollViewWithListener(Context context) {
        super(context);
    }

    public VerticalScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollViewWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(KVerticalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Calling the base class first keeps the platform's own scroll handling. The listener then
        // reports a change the view has already made.
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, the change is handled by the base class only.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
