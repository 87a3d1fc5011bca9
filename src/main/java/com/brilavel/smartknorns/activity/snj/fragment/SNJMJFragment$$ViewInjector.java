/*
 * Binds SNJMJFragment's five view fields to views found by id in source. It also attaches click
 * listeners to the seek bar, the change-time text and the make text, which call
 * onCircleSeekbarClick, changeTimeClick and makeTimeClick. findRequiredView fails when an id is
 * missing, and its description string names the field in that error. reset nulls the same five
 * fields, so the fragment holds no views after its view is destroyed.
 */
package com.brilavel.smartknorns.activity.snj.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.snj.view.CircleSeekBar;
import com.brilavel.smartplugcronus.R;

public class SNJMJFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.snj.fragment.SNJMJFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hot_time_tv, "field 'hotTimeTv'");
    target.hotTimeTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.circle_seekbar, "field 'circleSeekbar' and method 'onCircleSeekbarClick'");
    target.circleSeekbar = (CircleSeekBar) view;
    // The listener captures target, so each click calls the fragment instance that was injected.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onCircleSeekbarClick();
        }
      });
    view = finder.findRequiredView(source, R.id.snj_temp, "field 'snjTemp'");
    target.snjTemp = (TextView) view;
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
      });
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
      });
  }

  /**
   * Reached through ButterKnife.reset in the fragment's onDestroyView.
   */
  public static void reset(com.brilavel.smartknorns.activity.snj.fragment.SNJMJFragment target) {
    target.hotTimeTv = null;
    target.circleSeekbar = null;
    target.snjTemp = null;
    target.changeTimeTv = null;
    target.makeTv = null;
  }
}
