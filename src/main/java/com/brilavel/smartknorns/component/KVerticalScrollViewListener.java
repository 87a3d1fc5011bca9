/*
 * Callback that reports a vertical scroll view's new and previous scroll coordinates.
 */
package com.brilavel.smartknorns.component;

public interface KVerticalScrollViewListener {
    void onScrollChanged(VerticalScrollViewWithListener scrollView, int x, int y, int oldx, int oldy);
}
