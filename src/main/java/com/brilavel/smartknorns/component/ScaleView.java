package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.brilavel.smartknorns.commonutil.DateUtil;
import com.lib.funsdk.support.models.FunDevRecordFile;

import java.util.List;

/**
 * 录像时间刻度条
 * One day of the camera's recordings on a strip of the set width: each hour is width / 24 pixels
 * (integer division, as the player computes it), and every recording is a bar from its start to
 * its end time. The player scrolls the strip under a cursor in the middle of the screen and asks
 * which recording lies under it.
 */
public class ScaleView extends View {
    /**
     * The recordings are drawn only once the player has set the widths and says so.
     */
    public boolean isDraw = false;
    protected int mWidth;
    private int mScreenWidth;
    private List<FunDevRecordFile> mRecordLs;
    private Paint mScalePaint;
    private Paint mRecordPaint;
    private Paint mTextPaint;

    public ScaleView(Context context) {
        super(context);
        init();
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setColor(Color.GRAY);
        mScalePaint.setStrokeWidth(density);
        mRecordPaint = new Paint();
        mRecordPaint.setColor(Color.argb(0x99, 0x3f, 0xb9, 0xb7));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(10 * density);
    }

    public void setWidth(int width) {
        mWidth = width;
        locateRecords();
        requestLayout();
    }

    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    public void setRecordDatas(List<FunDevRecordFile> recordLs) {
        mRecordLs = recordLs;
        locateRecords();
    }

    /**
     * Tells each recording where it ends on the strip, which the player reads to scroll to now.
     */
    private void locateRecords() {
        if (mRecordLs == null || mWidth == 0) {
            return;
        }
        for (FunDevRecordFile file : mRecordLs) {
            file.setLocationRight(getTimePos(file.getRecEndTime()));
        }
    }

    public List<FunDevRecordFile> getRecordLs() {
        return mRecordLs;
    }

    /**
     * Where this strip starts inside the scrolled content; the main strip starts at 0.
     */
    protected int getStripOffset() {
        return 0;
    }

    /**
     * Returns the recording under the cursor in the middle of the screen (scrollX + screen
     * width / 2), or null when the cursor is in a gap or on no strip of this view.
     */
    public FunDevRecordFile getCurrentRecordVideoFile(HorizontalScrollView scrollView, int scrollX, int screenWidth) {
        if (mRecordLs == null || mWidth == 0) {
            return null;
        }
        float cursor = scrollX + screenWidth / 2 - getStripOffset();
        if (cursor < 0 || cursor > mWidth) {
            return null;
        }
        for (FunDevRecordFile file : mRecordLs) {
            if (cursor >= getTimePos(file.getRecStartTime()) && cursor <= getTimePos(file.getRecEndTime())) {
                return file;
            }
        }
        return null;
    }

    /**
     * Pixel position of a time of day on the strip.
     */
    private float getTimePos(String time) {
        float oneHourLength = mWidth / 24;
        float oneMinLength = oneHourLength / 60f;
        return DateUtil.getHour(time) * oneHourLength + DateUtil.getMin(time) * oneMinLength
                + DateUtil.getSec(time) * (oneMinLength / 60f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWidth > 0) {
            setMeasuredDimension(mWidth, getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = mWidth > 0 ? mWidth : getWidth();
        int oneHourLength = width / 24;
        if (isDraw && mRecordLs != null && mWidth > 0) {
            for (FunDevRecordFile file : mRecordLs) {
                canvas.drawRect(getTimePos(file.getRecStartTime()), 0, getTimePos(file.getRecEndTime()), height, mRecordPaint);
            }
        }
        // An hour mark with its label, and a shorter mark at each half hour.
        for (int hour = 0; hour < 24; hour++) {
            float x = hour * oneHourLength;
            canvas.drawLine(x, height, x, height / 2, mScalePaint);
            canvas.drawLine(x + oneHourLength / 2, height, x + oneHourLength / 2, height * 3 / 4, mScalePaint);
            canvas.drawText((hour < 10 ? "0" : "") + hour + ":00", x + 2, height / 2 - 2, mTextPaint);
        }
    }
}
