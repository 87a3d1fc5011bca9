/*
 * A relative layout that takes over a touch gesture at its first press when the press falls in set
 * regions, instead of passing it to its children. The layout consumes no touch itself.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class KcameraScreen extends RelativeLayout {

    private static String tag = "A";

    public KcameraScreen(Context paramContext) {
        super(paramContext);
    }

    public KcameraScreen(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public KcameraScreen(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        int action = paramMotionEvent.getAction();
        boolean result = false;
        switch (action) {
            // Case 0 is ACTION_DOWN. The press is taken when x lies between child 1's width and
            // child 2's width, or when y lies below child 1's height; with widths of 100 and 300,
            // an x of 150 is taken. With fewer than three children, getChildAt returns null and
            // the call throws.
            case 0:
                float x = paramMotionEvent.getX();
                float y = paramMotionEvent.getY();
                if ((getChildAt(1).getWidth() < x && getChildAt(2).getWidth() > x) || getChildAt(1).getHeight() < y) {
                    result = true;
                }
                break;

        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // Returning false after an intercepted press passes the gesture back to the parent, so
        // neither this layout nor its children handle it.
        boolean result = false;
        return result;
    }
}
