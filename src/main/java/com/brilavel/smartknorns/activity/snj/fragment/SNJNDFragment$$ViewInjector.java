/*
 * Binds SNJNDFragment's views from an inflated layout and clears them again. inject looks up five
 * required views by resource id and stores them in the fragment's package-visible fields. It also
 * gives three of those views click listeners that forward to onCircleSeekbarClick, changeTimeClick
 * and makeTimeClick. reset nulls the same five fields. The fragment calls ButterKnife.inject in
 * onCreateView and ButterKnife.reset in onDestroyView, so the fields hold views only between those
 * two calls.
 */
package com.brilavel.smartknorns.activity.snj.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.snj.view.CircleSeekBar;
import com.brilavel.smartplugcronus.R;

public class SNJNDFragment$$ViewInjector {
    /**
     * findRequiredView fails when source has no view with the id, and the text passed with it
     * names the field and handler for that failure. Each cast throws ClassCastException if the
     * layout puts another view type under the id.
     */
    public static void inject(ButterKnife.Finder finder, final SNJNDFragment target, Object source) {
        target.hotTimeTv = (TextView) finder.findRequiredView(source, R.id.hot_time_tv, "field 'hotTimeTv'");
        View view;
        view = finder.findRequiredView(source, R.id.circle_seekbar, "field 'circleSeekbar' and method 'onCircleSeekbarClick'");
        target.circleSeekbar = (CircleSeekBar) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onCircleSeekbarClick();
                    }
                }
        );
        target.snjTemp = (TextView) finder.findRequiredView(source, R.id.snj_temp, "field 'snjTemp'");
        view = finder.findRequiredView(source, R.id.change_time_tv, "field 'changeTimeTv' and method 'changeTimeClick'");
        target.changeTimeTv = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.changeTimeClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.make_tv, "field 'makeTv' and method 'makeTimeClick'");
        target.makeTv = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.makeTimeClick();
                    }
                }
        );
    }

    /**
     * Drops the view references so the fragment holds no views after its view is destroyed.
     */
    public static void reset(SNJNDFragment target) {
        target.hotTimeTv = null;
        target.circleSeekbar = null;
        target.snjTemp = null;
        target.changeTimeTv = null;
        target.makeTv = null;
    }
}
