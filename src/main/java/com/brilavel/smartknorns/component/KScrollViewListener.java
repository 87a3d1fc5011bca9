/*
 * Callback that reports a scroll position change with the new and previous coordinates.
 */
package com.brilavel.smartknorns.component;

public interface KScrollViewListener {
    void onScrollChanged(ScrollViewWithListener scrollView, int x, int y, int oldx, int oldy);
}
