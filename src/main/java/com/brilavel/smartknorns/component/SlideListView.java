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
 * Each row holds its delete button (R.id.delete) beyond its right edge. Swiping a row to the left
 * slides it open to show the button; swiping right, touching another row or turnToNormal closes
 * it again. Only one row is open at a time.
 */
public class SlideListView extends ListView {
    private View mOpenRow;
    private View mTouchRow;
    private float mDownX;
    private float mDownY;
    private boolean isSliding = false;
    private int mTouchSlop;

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
     * Closes the open row, if any.
     */
    public void turnToNormal() {
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    private int getDeleteWidth(View row) {
        View delete = row.findViewById(R.id.delete);
        return delete == null ? 0 : delete.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                isSliding = false;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    turnToNormal();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    isSliding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSliding || mTouchRow == null) {
            return super.onTouchEvent(ev);
        }
        int deleteWidth = getDeleteWidth(mTouchRow);
        int start = mTouchRow == mOpenRow ? deleteWidth : 0;
        int scroll = Math.max(0, Math.min(deleteWidth, start - (int) (ev.getX() - mDownX)));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mTouchRow.scrollTo(scroll, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the button the row snaps open, otherwise it snaps shut.
                if (scroll > deleteWidth / 2) {
                    mTouchRow.scrollTo(deleteWidth, 0);
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.scrollTo(0, 0);
                    if (mOpenRow == mTouchRow) {
                        mOpenRow = null;
                    }
                }
                isSliding = false;
                break;
        }
        return true;
    }
}
