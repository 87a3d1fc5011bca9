package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.brilavel.smartplugcronus.R;

/**
 * 侧滑删除ListView
 * Each row holds a delete button (R.id.delete) that starts hidden. Swiping a row to the left shows
 * its button; swiping it to the right, touching another row or turnToNormal hides it again. Only
 * one row shows its button at a time.
 */
public class SlideListView extends ListView {
    private View mOpenRow;
    private View mTouchRow;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;
    /**
     * The rest of the gesture is taken by the swipe or by hiding a button.
     */
    private boolean isSwallowing = false;

    public SlideListView(Context context) {
        super(context);
        init(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Hides the shown delete button, if any.
     */
    public void turnToNormal() {
        if (mOpenRow != null) {
            mOpenRow.findViewById(R.id.delete).setVisibility(GONE);
            mOpenRow = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                isSwallowing = false;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // A touch elsewhere while a button shows only hides it.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    turnToNormal();
                    isSwallowing = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!isSwallowing && mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    if (dx < 0) {
                        turnToNormal();
                        mTouchRow.findViewById(R.id.delete).setVisibility(VISIBLE);
                        mOpenRow = mTouchRow;
                    } else if (mTouchRow == mOpenRow) {
                        turnToNormal();
                    }
                    // The list forgets the gesture, so the swipe neither scrolls nor clicks.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    isSwallowing = true;
                }
                break;
        }
        if (isSwallowing) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
