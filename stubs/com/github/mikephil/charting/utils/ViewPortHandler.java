// Stand-in for MPAndroidChart (com.github.mikephil.charting): the chart's drawing area and how far
// it is zoomed into and scrolled along the x axis.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float scaleX = 1f;
    /** The x index shown at the left edge of the content. */
    private float lowestVisibleX;

    public RectF getContentRect() {
        return contentRect;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = Math.max(1f, scaleX);
    }

    public float getLowestVisibleX() {
        return lowestVisibleX;
    }

    public void setLowestVisibleX(float lowestVisibleX) {
        this.lowestVisibleX = lowestVisibleX;
    }
}
