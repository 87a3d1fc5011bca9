/*
 * Adds a text header and a text footer to the list and keeps two flags so that a refresh and a
 * load-more never run together. onScroll records the first visible row, which onTouchEvent uses to
 * tell whether the list is at its top before starting a pull. Touch events are only watched, then
 * always passed to ListView, so normal scrolling goes on. Nothing starts without a listener, and
 * each started action blocks new ones until onRefreshComplete clears both flags.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载的ListView
 * Pulling down from the top asks the listener to refresh; scrolling to the last row asks it for
 * more. The screen ends either with onRefreshComplete.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Pull distance in pixels past which releasing starts a refresh.
     */
    private static final int PULL_DISTANCE = 120;

    private OnRefreshListener mListener;
    private TextView mHeader;
    private TextView mFooter;
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    private int mFirstVisibleItem;
    /**
     * -1 means no pull is being tracked; otherwise the Y where the finger was when the list was at
     * its top.
     */
    private float mDownY = -1;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setText("正在加载...");
        mFooter.setVisibility(GONE);
        // Added as non-selectable views, so tapping them does nothing; both are added in the
        // constructor, before any adapter is set.
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
        // The list listens to its own scrolling; another OnScrollListener set on it would replace
        // this one and stop both the top check and load-more.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends a refresh or a load. After a successful one the header shows when it happened.
     */
    public void onRefreshComplete(boolean success) {
        // Only a successful refresh stamps the time; a finished load-more leaves the header text
        // as it was.
        if (success && isRefreshing) {
            mHeader.setText("最后更新: " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
        }
        isRefreshing = false;
        isLoadingMore = false;
        // Collapses the header back to no padding.
        setHeaderHeight(0);
        mFooter.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ListView's adapter here counts the header and footer too, so with 10 rows the count is
        // 12 and loading starts when position 11, the footer, is visible once scrolling stops; the
        // first-position check keeps a list that fits on screen from loading.
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && !isRefreshing && mListener != null
                && getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1
                && getFirstVisiblePosition() > 0) {
            isLoadingMore = true;
            mFooter.setVisibility(VISIBLE);
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener != null && !isRefreshing && !isLoadingMore) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can only begin when the first row shown is the header at position 0.
                    mDownY = mFirstVisibleItem == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Covers a gesture that began lower down and scrolled the list up to its top
                    // mid-move.
                    if (mDownY < 0 && mFirstVisibleItem == 0) {
                        mDownY = ev.getY();
                    }
                    // A finger moving up leaves the header unchanged.
                    if (mDownY >= 0 && ev.getY() > mDownY) {
                        // Half the finger travel, so the header trails the finger.
                        int pull = (int) (ev.getY() - mDownY) / 2;
                        setHeaderHeight(pull);
                        mHeader.setText(pull > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Same test as during the move: more than 240 px of finger travel, e.g. 300 px
                    // gives 150 past the 120 threshold.
                    if (mDownY >= 0 && (ev.getY() - mDownY) / 2 > PULL_DISTANCE) {
                        isRefreshing = true;
                        mHeader.setText("正在刷新...");
                        // The header stays open at 60, i.e. 30 px above and below the text, until
                        // onRefreshComplete.
                        setHeaderHeight(PULL_DISTANCE / 2);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    mDownY = -1;
                    break;
            }
        }
        // Always handed on, so the list still scrolls under the finger while a pull is tracked.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        // The height is split between top and bottom padding, e.g. 150 gives 75 each, keeping the
        // text centred.
        mHeader.setPadding(0, height / 2, 0, height / 2);
    }

    /**
     * Callbacks run from touch and scroll handling on the UI thread; the screen must call
     * onRefreshComplete afterwards, or no further pull or load can start.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
