package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚轮选择控件
 * Vertical wheel of labels that wraps around: after the last label comes the first again. It
 * shows wheelSize rows; the row in the middle is the selected one, and the listener hears of it
 * whenever the wheel comes to rest on a new row or setSelection is called.
 */
public class CycleWheelView extends ListView implements AbsListView.OnScrollListener {
    /**
     * How many times the labels repeat, so the wheel can be turned far either way.
     */
    private static final int CYCLE_COUNT = 1000;

    private List<String> mLabels = new ArrayList<String>();
    private int mWheelSize = 5;
    private int mItemLayout = 0;
    private int mLabelId = 0;
    private int mImgId = 0;
    private int mItemHeight;
    private int mSelection = -1;
    private WheelItemSelectedListener mListener;
    private WheelAdapter mAdapter = new WheelAdapter();

    public CycleWheelView(Context context) {
        super(context);
        init();
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CycleWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setOnScrollListener(this);
        setAdapter(mAdapter);
    }

    public void setLabels(List<String> labels) {
        mLabels = labels;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The middle row must be a real row, so the size has to be odd and at least 3.
     */
    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        if (wheelSize < 3 || wheelSize % 2 != 1) {
            throw new CycleWheelViewException("Wheel size must be an odd number not less than 3");
        }
        mWheelSize = wheelSize;
        requestLayout();
    }

    /**
     * Rows are inflated from itemLayout; labelId names its TextView and imgId a view shown only on
     * the selected row.
     */
    public void setWheelItemLayout(int itemLayout, int labelId, int imgId) {
        mItemLayout = itemLayout;
        mLabelId = labelId;
        mImgId = imgId;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Turns the wheel so the label at this position sits in the middle.
     */
    @Override
    public void setSelection(int position) {
        if (mLabels.size() == 0) {
            return;
        }
        int index = ((position % mLabels.size()) + mLabels.size()) % mLabels.size();
        int top = mLabels.size() * (CYCLE_COUNT / 2) + index - mWheelSize / 2;
        super.setSelection(top);
        select(index);
    }

    private void select(int index) {
        mSelection = index;
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onItemSelected(index, mLabels.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || getChildCount() == 0 || mLabels.size() == 0) {
            return;
        }
        View first = getChildAt(0);
        int top = getFirstVisiblePosition();
        // A row more than half scrolled out counts as gone, so the wheel settles on the next.
        if (first.getTop() < -mItemHeight / 2) {
            top++;
        }
        if (first.getTop() != 0) {
            setSelectionFromTop(top, 0);
        }
        int index = (top + mWheelSize / 2) % mLabels.size();
        if (index != mSelection) {
            select(index);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private class WheelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mLabels.size() * CYCLE_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return mLabels.get(position % mLabels.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                if (mItemLayout != 0) {
                    convertView = LayoutInflater.from(getContext()).inflate(mItemLayout, parent, false);
                } else {
                    TextView tv = new TextView(getContext());
                    tv.setGravity(Gravity.CENTER);
                    convertView = tv;
                }
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
            }
            int index = position % mLabels.size();
            TextView label = mLabelId != 0 ? (TextView) convertView.findViewById(mLabelId) : (TextView) convertView;
            label.setText(mLabels.get(index));
            if (mImgId != 0) {
                View img = convertView.findViewById(mImgId);
                if (img != null) {
                    img.setVisibility(index == mSelection ? View.VISIBLE : View.INVISIBLE);
                }
            }
            return convertView;
        }
    }

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String detailMessage) {
            super(detailMessage);
        }
    }
}
