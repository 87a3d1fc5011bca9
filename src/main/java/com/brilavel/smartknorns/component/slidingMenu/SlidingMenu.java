/*
 * Wraps an activity's view in two full-size holders: the menu below and the content above. Every
 * movement goes through setOffset, which clamps the content's horizontal shift to between 0 and
 * getOpenOffset. It also shows or hides the menu, applies the fade and tells the listener. A drag
 * calls setOffset directly, while toggle and a release animate it through smoothScrollTo.
 * onInterceptTouchEvent decides on down and move whether a gesture becomes a drag; onTouchEvent
 * then follows the finger and settles on release.
 */
package com.brilavel.smartknorns.component.slidingMenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单
 * Puts a menu behind the activity's content. Opening slides the content to the right until only
 * behindOffset pixels of it show; the menu fades in as it opens. The content can be dragged open
 * from its left margin (TOUCHMODE_MARGIN), from anywhere (TOUCHMODE_FULLSCREEN) or not at all
 * (TOUCHMODE_NONE); an open menu closes on a tap on the content or a drag back.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private FrameLayout mMenuHolder;
    private FrameLayout mContentHolder;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mTouchModeBehind = TOUCHMODE_MARGIN;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private int mBehindOffset;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private OnScrollDistanceListener mScrollDistanceListener;
    /**
     * How far the content is moved to the right now.
     */
    private float mOffset = 0;
    private boolean isOpen = false;
    private boolean isDragging = false;
    private boolean canDrag = false;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private int mTouchSlop;
    private int mMarginWidth;
    private ValueAnimator mAnimator;

    public SlidingMenu(Context context) {
        super(context);
        mMenuHolder = new FrameLayout(context);
        mContentHolder = new FrameLayout(context);
        // The menu is added first, so the content added next draws above it and is offered touches
        // before it.
        addView(mMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Kept invisible while closed, so it neither shows nor takes touches; setOffset shows it
        // once the content moves.
        mMenuHolder.setVisibility(INVISIBLE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The left margin for TOUCHMODE_MARGIN is 48 dp, for example 96 px on a screen with
        // density 2.
        mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        mTouchModeAbove = touchModeAbove;
    }

    public void setTouchModeBehind(int touchModeBehind) {
        mTouchModeBehind = touchModeBehind;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidth(int shadowWidth) {
        mShadowWidth = shadowWidth;
        invalidate();
    }

    /**
     * Width of the content still showing when the menu is open.
     */
    public void setBehindOffset(int behindOffset) {
        mBehindOffset = behindOffset;
        // A new layout pass is needed because onLayout sizes the menu holder from the open offset.
        requestLayout();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        mFadeEnabled = fadeEnabled;
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public void setOnScrollDistanceListener(OnScrollDistanceListener listener) {
        mScrollDistanceListener = listener;
    }

    public void setMenu(View menu) {
        mMenuHolder.removeAllViews();
        mMenuHolder.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or its whole window below the decor
     * (SLIDING_WINDOW) into this menu, which takes its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_CONTENT
                ? (ViewGroup) activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        // Only the parent's first child is moved; any other children stay where they are.
        View content = parent.getChildAt(0);
        parent.removeView(content);
        mContentHolder.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This view takes the moved view's place, at full size.
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens a closed menu and closes an open one.
     */
    public void toggle() {
        if (isOpen) {
            smoothScrollTo(0);
        } else {
            smoothScrollTo(getOpenOffset());
        }
    }

    private int getOpenOffset() {
        // Example: a width of 1080 with behindOffset 200 opens to 880. A behindOffset larger than
        // the width, or a width of 0 before layout, gives 0.
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void smoothScrollTo(final float target) {
        // Cancelling first stops an earlier animation from still writing offsets while the new one
        // runs.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // isOpen takes the target state at the start of the animation. A toggle during the
        // animation therefore reverses it.
        isOpen = target > 0;
        // Starting from the current offset lets a release in mid-drag carry on from where the
        // finger left the content.
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        // Clamping keeps a drag from pushing the content left of 0 or past the open position.
        mOffset = Math.max(0, Math.min(getOpenOffset(), offset));
        mContentHolder.setTranslationX(mOffset);
        // Example: open offset 880 and offset 440 give 0.5; with a fade degree of 0.4 the menu's
        // alpha is 1 - 0.4 * 0.5 = 0.8.
        float distance = getOpenOffset() == 0 ? 0 : mOffset / getOpenOffset();
        mMenuHolder.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        if (mFadeEnabled) {
            mMenuHolder.setAlpha(1 - mFadeDegree * (1 - distance));
        }
        // Redraws so dispatchDraw moves the shadow along with the content's edge.
        invalidate();
        if (mScrollDistanceListener != null) {
            mScrollDistanceListener.onPageScrolled(distance, (int) mOffset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The base class lays out both holders at full size; the next step shrinks the menu.
        super.onLayout(changed, left, top, right, bottom);
        // The menu only fills the part the content uncovers.
        mMenuHolder.layout(0, 0, getOpenOffset(), bottom - top);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                isDragging = false;
                if (isOpen) {
                    // The content's left edge sits at mOffset in this view's coordinates.
                    boolean onContent = ev.getX() >= mOffset;
                    // A touch on the menu itself may still start a drag unless the behind touch
                    // mode is TOUCHMODE_NONE.
                    canDrag = onContent || mTouchModeBehind != TOUCHMODE_NONE;
                    // A touch on the uncovered content belongs to the menu: it closes it.
                    return onContent;
                }
                // Example: with TOUCHMODE_MARGIN and a 96 px margin, a down at x 50 may drag and
                // one at x 200 may not.
                canDrag = mTouchModeAbove == TOUCHMODE_FULLSCREEN
                        || (mTouchModeAbove == TOUCHMODE_MARGIN && ev.getX() < mMarginWidth);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag needs more than the touch slop horizontally and must run more across than
                // up or down. Steeper moves stay with the children.
                if (canDrag && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    isDragging = true;
                    return true;
                }
                break;
        }
        // Not intercepting leaves the event to the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down keeps the rest of the gesture coming here when no child consumed
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the gesture, or after interception. Here only the
                // horizontal distance is checked.
                if (!isDragging && canDrag && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    // Follows the finger from the offset held at the down. For example, 880 with
                    // the finger 100 px to the left gives 780.
                    setOffset(mDownOffset + ev.getX() - mDownX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: with an open offset of 880, a release at 500 passes 440 and opens the
                // menu, while one at 400 closes it.
                if (isDragging) {
                    // Released past half way it opens, otherwise it closes.
                    smoothScrollTo(mOffset > getOpenOffset() / 2 ? getOpenOffset() : 0);
                } else if (isOpen) {
                    // A cancel on an open menu also closes it.
                    smoothScrollTo(0);
                }
                isDragging = false;
                return true;
        }
        // Other actions are consumed too, so nothing reaches the base class.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow is drawn over the children, just left of the content's edge.
        if (mShadowDrawable != null && mOffset > 0 && mMode == LEFT) {
            // Example: an offset of 880 with a shadow width of 20 fills the strip from 860 to 880.
            mShadowDrawable.setBounds((int) mOffset - mShadowWidth, 0, (int) mOffset, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    public interface OnScrollDistanceListener {
        /**
         * distanceToScreen runs from 0 (closed) to 1 (open); offset is the content's shift in
         * pixels.
         */
        void onPageScrolled(float distanceToScreen, int offset);
    }
}
