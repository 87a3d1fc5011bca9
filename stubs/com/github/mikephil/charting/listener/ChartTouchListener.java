// Stand-in for MPAndroidChart (com.github.mikephil.charting): turns touches on a LineChart into
// drags, x zooms, taps and flings, and tells the chart's gesture listener.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private final LineChart chart;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent current;

    public ChartTouchListener(LineChart chart) {
        this.chart = chart;
        gestureDetector = new GestureDetector(chart.getContext(), this);
        scaleDetector = new ScaleGestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        current = event;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (listener != null) {
                listener.onChartGestureStart(event, lastGesture);
            }
        }
        if (chart.isScaleXEnabled()) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        lastGesture = ChartGesture.SINGLE_TAP;
        if (chart.getOnChartGestureListener() != null) {
            chart.getOnChartGestureListener().onChartSingleTapped(e);
        }
        chart.highlightTouch(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Only reports the double tap, whereas MPAndroidChart also zooms in around the touch point
        // when double-tap zoom is enabled.
        lastGesture = ChartGesture.DOUBLE_TAP;
        if (chart.getOnChartGestureListener() != null) {
            chart.getOnChartGestureListener().onChartDoubleTapped(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        lastGesture = ChartGesture.LONG_PRESS;
        if (chart.getOnChartGestureListener() != null) {
            chart.getOnChartGestureListener().onChartLongPressed(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!chart.isDragEnabled() || scaleDetector.isInProgress()) {
            return false;
        }
        lastGesture = ChartGesture.DRAG;
        chart.translateByPixels(distanceX);
        if (chart.getOnChartGestureListener() != null) {
            chart.getOnChartGestureListener().onChartTranslate(e2, -distanceX, -distanceY);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only reports the fling, whereas the library's chart keeps gliding after a fling when
        // drag deceleration is enabled.
        lastGesture = ChartGesture.FLING;
        if (chart.getOnChartGestureListener() != null) {
            chart.getOnChartGestureListener().onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        lastGesture = ChartGesture.X_ZOOM;
        float scale = detector.getScaleFactor();
        // Zooms x alone with a fixed y scale of 1, whereas MPAndroidChart's pinch can also scale
        // y, depending on the pinch and the enabled axes.
        chart.zoom(scale, 1f, detector.getFocusX(), detector.getFocusY());
        if (chart.getOnChartGestureListener() != null) {
            chart.getOnChartGestureListener().onChartScale(current, scale, 1f);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
