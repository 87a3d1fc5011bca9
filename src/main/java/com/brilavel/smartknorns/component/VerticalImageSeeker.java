/*
 * Vertical slider: a touch listener on this layout moves a thumb button inside an inflated
 * RelativeLayout to the finger's y and reports that position to a listener.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilavel.smartplugcronus.R;

/**
 * 竖状图片滑动条
 */
public class VerticalImageSeeker extends LinearLayout implements View.OnTouchListener {
    /**
     * Assigned in init, which each constructor calls.
     */
    private ImageButton thumbBtn;
    /**
     * Must be set before the first drag, since onTouch calls it without a null check.
     */
    public VerticalSliderListener sliderListener;

    public VerticalImageSeeker(Context context) {
        super(context);
        init(context);
    }

    public VerticalImageSeeker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalImageSeeker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public VerticalImageSeeker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        // The cast requires the thumb's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams thumbLp=(RelativeLayout.LayoutParams) thumbBtn.getLayoutParams();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The top margin follows the touch y in this view's pixels with no clamping. Drags
            // above or below the view give negative or oversized margins, which are passed on
            // unchanged.
            thumbLp.topMargin=((int) event.getY());
            sliderListener.slide((float)thumbLp.topMargin);
        }
        thumbBtn.setLayoutParams(thumbLp);
        // Consuming every event, ACTION_DOWN included, keeps the following ACTION_MOVE events
        // coming to this listener.
        return true;
    }

    private void init(Context ctx) {
        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this layout for its layout params and added to it, so the thumb found
        // here is shown inside this view.
        RelativeLayout mView = (RelativeLayout) mInflater.inflate(R.layout.verticalimageseeker, this, false);
        addView(mView);
        thumbBtn=(ImageButton) mView.findViewById(R.id.thumbbtn);
        this.setOnTouchListener(this);
    }

    public VerticalSliderListener getSliderListener() {
        return sliderListener;
    }

    public void setSliderListener(VerticalSliderListener sliderListener) {
        this.sliderListener = sliderListener;
    }

    public  interface  VerticalSliderListener{
        /**
         * Receives the thumb's new top margin in pixels.
         */
        void slide(float idx);
    }
}
