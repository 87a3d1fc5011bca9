/*
 * Shows an adapter's items side by side in one row and scrolls them by moving the children itself.
 * Each layout pass drops all children, asks the adapter for a fresh view of every position,
 * measures each, and sums their widths into mContentWidth. mScrollX then chooses which part of
 * that strip shows, and positionChildren places the children to match. A GestureDetector fed from
 * dispatchTouchEvent turns drags into scrollByPixels calls and taps into item clicks.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向ListView
 * Lays the adapter's rows side by side and scrolls them sideways with the finger. A tap on a row
 * goes to the item click listener with that row's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mScrollX = 0;
    private int mContentWidth = 0;
    private GestureDetector mGesture;
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Positions may no longer mean the same items, so the row goes back to its start.
            mScrollX = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector follow the rest of the
                // gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so moving the finger left gives
                // a positive value and reveals rows further right.
                scrollByPixels((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index equals the adapter position because onLayout adds one
                        // child per position, in order from 0.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mScrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Moves the rows by the given pixels, kept between the first row at the left edge and the last
     * row at the right edge.
     */
    private void scrollByPixels(int dx) {
        // Rows 900 px wide in a 400 px view give a limit of 500, so adding 50 to a scroll of 480
        // stops at 500; when the rows fit in the view, the limit is 0 and nothing moves.
        int maxScroll = Math.max(0, mContentWidth - getWidth());
        mScrollX = Math.max(0, Math.min(maxScroll, mScrollX + dx));
        positionChildren();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every item is rebuilt with no old view reused, so the children match the adapter one to
        // one.
        removeAllViewsInLayout();
        mContentWidth = 0;
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mContentWidth += child.getMeasuredWidth();
        }
        // Clamps the old scroll against the new total width and places the children.
        scrollByPixels(0);
    }

    private void positionChildren() {
        // With mScrollX at 150 and rows 100 px wide, the first row spans -150 to -50 and the
        // second -50 to 50.
        int x = -mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The gesture detector sees every event even when a child handled it, and either one
        // handling it marks the event consumed.
        return mGesture.onTouchEvent(ev) || handled;
    }
}
