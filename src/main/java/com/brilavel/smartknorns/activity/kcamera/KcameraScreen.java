/*
 * A layout that takes a touch-down away from its children when it lands in a band set by the sizes
 * of children 1 and 2, yet never consumes touches itself.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class KcameraScreen extends RelativeLayout {

    private static String tag = "A";

    public KcameraScreen(Context context) {
        super(context);
    }

    public KcameraScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KcameraScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean result = false;
        // Only the down event is examined, and every other action passes through to the children.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // Needs at least three children. Sizes serve as coordinates: with child 1 width
                // 100 and child 2 width 300, x=150 intercepts.
                if ((getChildAt(1).getWidth() < x && getChildAt(2).getWidth() > x) || getChildAt(1).getHeight() < y) {
                    result = true;
                }
                break;

        }
        return result;
    }

    /**
     * Returning false leaves an intercepted gesture unhandled here, so it passes up to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
