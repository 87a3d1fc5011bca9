package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.brilavel.smartknorns.adapter.DragGridBaseAdapter;
import com.brilavel.smartknorns.fragment.HomeDeviceFragment;

/**
 * 首页可拖动排序的GridView
 * In drag mode the tiles shake, and a tile pressed and moved follows the finger: each time the
 * finger enters another tile, the adapter moves the dragged item to that position (its cell is
 * kept empty while dragging). In delete mode the screen only marks tiles for removal.
 */
public class IndexGridView extends GridView {
    /**
     * Read directly by the home screen to know whether it has to leave drag mode.
     */
    public boolean isDragable = false;
    private boolean isDeleteable = false;
    private HomeDeviceFragment indexFragment;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downX;
    private float downY;

    public IndexGridView(Context context) {
        super(context);
    }

    public IndexGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexFragment(HomeDeviceFragment indexFragment) {
        this.indexFragment = indexFragment;
    }

    public void setDragable(boolean dragable) {
        this.isDragable = dragable;
    }

    public boolean isDeleteable() {
        return isDeleteable;
    }

    public void setDeleteable(boolean deleteable) {
        this.isDeleteable = deleteable;
    }

    /**
     * Rocks every visible tile a little to the left and right until stopShake.
     */
    public void startShake() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RotateAnimation shake = new RotateAnimation(-2, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shake.setDuration(120);
            shake.setRepeatMode(Animation.REVERSE);
            shake.setRepeatCount(Animation.INFINITE);
            child.startAnimation(shake);
        }
    }

    public void stopShake() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDragable && ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragable) {
            return super.onTouchEvent(ev);
        }
        ListAdapter adapter = getAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (dragPosition != INVALID_POSITION) {
                    downX = ev.getX();
                    downY = ev.getY();
                    dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                    if (dragView != null) {
                        // Raised to draw over the other tiles; bringToFront would move it to the
                        // end of the children, which the grid reads as the order of the positions.
                        dragView.setTranslationZ(1);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                }
                if (dragPosition == INVALID_POSITION || dragView == null) {
                    return true;
                }
                // The tile under the finger is looked for with the dragged one in its own cell.
                dragView.setTranslationX(0);
                dragView.setTranslationY(0);
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                dragView.setTranslationX(ev.getX() - downX);
                dragView.setTranslationY(ev.getY() - downY);
                if (position != INVALID_POSITION && position != dragPosition && adapter instanceof DragGridBaseAdapter) {
                    View from = getChildAt(dragPosition - getFirstVisiblePosition());
                    View to = getChildAt(position - getFirstVisiblePosition());
                    downX += to.getLeft() - from.getLeft();
                    downY += to.getTop() - from.getTop();
                    ((DragGridBaseAdapter) adapter).reorderItems(dragPosition, position);
                    ((DragGridBaseAdapter) adapter).setHideItem(position);
                    dragPosition = position;
                    // The rebuilt cell at the new position follows the finger from the next move on.
                    dragView = null;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragView != null) {
                    dragView.setTranslationX(0);
                    dragView.setTranslationY(0);
                    dragView.setTranslationZ(0);
                }
                if (dragPosition != INVALID_POSITION && adapter instanceof DragGridBaseAdapter) {
                    ((DragGridBaseAdapter) adapter).setHideItem(INVALID_POSITION);
                }
                dragPosition = INVALID_POSITION;
                dragView = null;
                // The tiles were rebuilt, so the screen starts their shaking again.
                if (indexFragment != null) {
                    indexFragment.stopDrag();
                }
                return true;
        }
        return true;
    }
}
