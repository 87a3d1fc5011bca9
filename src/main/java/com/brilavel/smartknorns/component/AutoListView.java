package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滚动到底部自动加载更多的ListView
 * The screen pages its records: after each batch it calls setResultSize, and a batch smaller
 * than the page size means there is nothing more to load. Pulling the list down from its top
 * asks the refresh listener for the first page again.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Pull distance in pixels past which releasing starts a refresh.
     */
    private static final int PULL_DISTANCE = 120;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private TextView header;
    private TextView footer;
    private int pageSize = 10;
    private boolean isNeedPullDown = true;
    private boolean loadEnable = true;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private boolean isLoadFull = false;
    private int scrollState;
    private int firstVisibleItem;
    private float downY = -1;

    public AutoListView(Context context) {
        super(context);
        init(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 0, 0, 0);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setText("加载更多");
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setNeedPullDown(boolean isNeedPullDown) {
        this.isNeedPullDown = isNeedPullDown;
    }

    /**
     * false stops loading more pages and hides the footer.
     */
    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        footer.setVisibility(loadEnable ? VISIBLE : GONE);
    }

    /**
     * Takes the size of the batch just received. A full page means more may follow; a smaller
     * batch means all records are loaded.
     */
    public void setResultSize(int resultSize) {
        if (resultSize < pageSize) {
            isLoadFull = true;
            footer.setText("已加载全部");
        } else {
            isLoadFull = false;
            footer.setText("加载更多");
        }
    }

    public void onRefreshComplete() {
        isRefreshing = false;
        setHeaderHeight(0);
    }

    /**
     * Ends the refresh and shows when it happened.
     */
    public void onRefreshComplete(String updateTime) {
        onRefreshComplete();
        header.setText(updateTime);
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        ifNeedLoad(view);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * Asks for the next page once the footer has come into view and the list has stopped.
     */
    private void ifNeedLoad(AbsListView view) {
        if (!loadEnable || isLoading || isLoadFull || onLoadListener == null) {
            return;
        }
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getPositionForView(footer)) {
            isLoading = true;
            footer.setText("正在加载...");
            onLoadListener.onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isNeedPullDown && onRefreshListener != null && !isRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = firstVisibleItem == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0 && firstVisibleItem == 0) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        int distance = (int) (ev.getY() - downY);
                        if (distance > 0) {
                            // Half the finger travel, so the header trails the finger.
                            setHeaderHeight(distance / 2);
                            header.setText(distance / 2 > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (downY >= 0 && (ev.getY() - downY) / 2 > PULL_DISTANCE) {
                        isRefreshing = true;
                        header.setText("正在刷新...");
                        setHeaderHeight(PULL_DISTANCE / 2);
                        onRefreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    downY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        header.setPadding(0, height / 2, 0, height / 2);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
