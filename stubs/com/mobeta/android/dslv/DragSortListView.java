// Stand-in for DragSortListView (com.mobeta.android.dslv): a ListView whose rows can be dragged
// up or down while dragging is enabled; the drop is reported as DropListener.drop(from, to).
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private final int touchSlop;
    private DropListener dropListener;
    private boolean dragEnabled = true;
    private boolean dragging;
    private int fromPosition = INVALID_POSITION;
    private float downY;
    private View dragView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            endDrag();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnabled && trackDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragEnabled && trackDrag(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows a drag; true while one is under way (the list then neither scrolls nor clicks). */
    private boolean trackDrag(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                endDrag();
                fromPosition = pointToPosition(x, y);
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && fromPosition != INVALID_POSITION && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    dragView = getChildAt(fromPosition - getFirstVisiblePosition());
                    // Drops the press, long press and scroll the list had started for this touch.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging && dragView != null) {
                    // This stub only shifts the pressed row with the finger. The library instead
                    // floats a copy of the row and moves the other rows aside to show where it
                    // will land.
                    dragView.setTranslationY(ev.getY() - downY);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                int to = pointToPosition(x, y);
                if (to == INVALID_POSITION) {
                    to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                int from = fromPosition;
                endDrag();
                if (dropListener != null) {
                    dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                endDrag();
                return wasDragging;
            default:
                return dragging;
        }
    }

    private void endDrag() {
        if (dragView != null) {
            dragView.setTranslationY(0);
        }
        dragView = null;
        dragging = false;
        fromPosition = INVALID_POSITION;
    }
}
