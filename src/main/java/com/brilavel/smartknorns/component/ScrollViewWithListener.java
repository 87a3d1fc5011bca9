/*
 * A horizontal scroll view that passes each scroll position change on to one optional listener.
 * The listener is told after the base class has handled the change. setScrollViewListener replaces
 * any earlier listener, and passing null stops the callbacks.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可监听滚动的横向ScrollView
 * Tells its KScrollViewListener of every scroll change, for systems without
 * View.setOnScrollChangeListener.
 */
public class ScrollViewWithListener extends HorizontalScrollView {
    private KScrollViewListener scrollViewListener;

    public ScrollViewWithListener(Context context) {
        super(context);
    }

    public ScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(KScrollViewListener scrollViewListener) {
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
