/*
 * Reorders labels by dragging, in a list whose adapter must be a HomeLabelManagementAdapter, since
 * both the long-press listener and onTouchEvent cast getAdapter() to it. A long press records
 * mDragPosition and has the adapter take a snapshot of its list and hide the picked row. While
 * mDragPosition is set, onTouchEvent takes every touch and swaps the row with whichever row is
 * under the finger. On up or cancel the drag ends and the adapter writes the reordered list back.
 * No drag starts while a delete button is open.
 */
package com.brilavel.smartknorns.activity.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brilavel.smartknorns.adapter.HomeLabelManagementAdapter;

/**
 * 标签管理列表: a long press picks a label up and moving the finger drags it to another place;
 * the new order is saved when the finger is lifted. The row whose delete button is shown (opened
 * by HomeLabelManagementAdapter) is kept in the static fields, so turnToNormal can close it.
 */
public class DragListView extends ListView {

    /**
     * Static, so these are shared by every DragListView instance; mPointChild is the row, and its
     * first child is the part that leftMargin shifts.
     */
    public static ViewGroup mPointChild;
    public static LinearLayout.LayoutParams mLayoutParams;
    public static boolean isDeleteShown = false;

    /**
     * Row being dragged; INVALID_POSITION means no drag is in progress, and touches then go to
     * ListView as usual.
     */
    private int mDragPosition = INVALID_POSITION;

    public DragListView(Context context) {
        super(context);
        init();
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // Returning false lets the long press pass through, so no drag starts while a
                // delete button is shown.
                if (isDeleteShown) {
                    return false;
                }
                HomeLabelManagementAdapter adapter = (HomeLabelManagementAdapter) getAdapter();
                mDragPosition = position;
                // The snapshot is taken before any swap; exchangeCopy keeps it in step with each
                // swap made during the move.
                adapter.copyList();
                adapter.setLastFlag(-1);
                adapter.setHeight(view.getHeight());
                adapter.setCurrentDragPosition(position);
                adapter.setInvisiblePosition(position);
                adapter.showDropItem(false);
                adapter.notifyDataSetChanged();
                // Consuming the long press stops a normal item click from following it.
                return true;
            }
        });
    }

    /**
     * 关闭已显示的删除按钮
     */
    public static void turnToNormal() {
        if (mPointChild != null && mLayoutParams != null) {
            // Setting leftMargin back to 0 slides the row's first child back into place.
            mLayoutParams.leftMargin = 0;
            mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
        }
        isDeleteShown = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        HomeLabelManagementAdapter adapter = (HomeLabelManagementAdapter) getAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Only a valid row other than the dragged one causes a swap; moving within the
                // same row or over empty space does nothing. For example, dragging row 2 onto row
                // 3 sets the flag to 1, swaps 2 and 3, and row 3 becomes the hidden, dragged row.
                if (position != INVALID_POSITION && position != mDragPosition) {
                    // 1: dragged downwards, 0: upwards
                    adapter.setLastFlag(position > mDragPosition ? 1 : 0);
                    adapter.exchange(mDragPosition, position);
                    adapter.exchangeCopy(mDragPosition, position);
                    adapter.setInvisiblePosition(position);
                    adapter.setCurrentDragPosition(position);
                    // Following the row to its new place makes the next move swap from where the
                    // row now is.
                    mDragPosition = position;
                    adapter.notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared first, so later touches go back to ListView's own handling.
                mDragPosition = INVALID_POSITION;
                adapter.setLastFlag(-1);
                adapter.setInvisiblePosition(-1);
                adapter.showDropItem(true);
                // 保存拖动后的顺序
                adapter.pastList();
                adapter.notifyDataSetChanged();
                return true;
        }
        // Other actions during a drag, such as ACTION_DOWN, are consumed without effect.
        return true;
    }
}
