/*
 * Adds a horizontal ProgressBar as a child of the WebView and installs a WebChromeClient that
 * moves it with the page's load progress. Each constructor runs init, so the bar exists however
 * the view is created.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带进度条的WebView
 * WebView with a thin progress bar along its top edge while a page loads.
 */
public class ProgressWebView extends WebView {
    /**
     * Public, so a screen that sets its own WebChromeClient moves the bar itself.
     */
    public ProgressBar progressbar;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The horizontal style makes it a flat bar filled by setProgress rather than a spinner.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp in pixels; at density 2 the bar is 6 px tall.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView lays out children as an AbsoluteLayout, so x 0 and y 0 pin the bar to the
        // top-left corner across the full width.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressbar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown for any lower value, so the next page load brings it
                // back.
                progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressbar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
