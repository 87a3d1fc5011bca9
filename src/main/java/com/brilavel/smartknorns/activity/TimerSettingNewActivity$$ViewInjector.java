/*
 * Binds the timer screen's views to TimerSettingNewActivity. inject looks up each view in source
 * by resource id through the Finder and casts it into the matching activity field. It gives the
 * two time rows and the seven weekday buttons click listeners that call back into the activity,
 * and reset clears the same fields. inject has to run after the layout is set, since every lookup
 * is required, and before any code touches these fields.
 */
package com.brilavel.smartknorns.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartplugcronus.R;

public class TimerSettingNewActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails when the id is absent from source, and its quoted text names
   * the field and method, so such a failure points at the broken binding. target is final so the
   * anonymous listeners below can still call it after inject returns.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.TimerSettingNewActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timerset_open_time, "field 'timer_set_open_time'");
    target.timer_set_open_time = (TextView) view;
    view = finder.findRequiredView(source, R.id.timerset_close_time, "field 'timer_set_close_time'");
    target.timer_set_close_time = (TextView) view;
    // The open row gets both a field and a click listener, so a tap opens the time picker for the
    // switch-on time through openTimer.
    view = finder.findRequiredView(source, R.id.open_layout, "field 'open_layout' and method 'openTimer'");
    target.open_layout = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.openTimer();
        }
      });
    view = finder.findRequiredView(source, R.id.close_layout, "field 'close_layout' and method 'closeTimer'");
    target.close_layout = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.closeTimer();
        }
      });
    // The seven weekday buttons bind in order 1 to 7, each to the doSelectDayN of the same number,
    // while the activity stores button 7's state at index 0 of its day flags.
    view = finder.findRequiredView(source, R.id.timer_repeat_date_1, "field 'timer_repeat_date_1' and method 'doSelectDay1'");
    target.timer_repeat_date_1 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doSelectDay1();
        }
      });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_2, "field 'timer_repeat_date_2' and method 'doSelectDay2'");
    target.timer_repeat_date_2 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doSelectDay2();
        }
      });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_3, "field 'timer_repeat_date_3' and method 'doSelectDay3'");
    target.timer_repeat_date_3 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doSelectDay3();
        }
      });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_4, "field 'timer_repeat_date_4' and method 'doSelectDay4'");
    target.timer_repeat_date_4 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doSelectDay4();
        }
      });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_5, "field 'timer_repeat_date_5' and method 'doSelectDay5'");
    target.timer_repeat_date_5 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doSelectDay5();
        }
      });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_6, "field 'timer_repeat_date_6' and method 'doSelectDay6'");
    target.timer_repeat_date_6 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doSelectDay6();
        }
      });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_7, "field 'timer_repeat_date_7' and method 'doSelectDay7'");
    target.timer_repeat_date_7 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doSelectDay7();
        }
      });
    // The two switches are only stored here, and their change listeners are attached in the
    // activity itself.
    view = finder.findRequiredView(source, R.id.open_timer_switch, "field 'open_timer_switch'");
    target.open_timer_switch = (SwitchButton) view;
    view = finder.findRequiredView(source, R.id.close_timer_switch, "field 'close_timer_switch'");
    target.close_timer_switch = (SwitchButton) view;
  }

  /**
   * Nulls every field that inject filled, thirteen in all, so the activity no longer holds the
   * views. The click listeners set on the views are not removed here.
   */
  public static void reset(com.brilavel.smartknorns.activity.TimerSettingNewActivity target) {
    target.timer_set_open_time = null;
    target.timer_set_close_time = null;
    target.open_layout = null;
    target.close_layout = null;
    target.timer_repeat_date_1 = null;
    target.timer_repeat_date_2 = null;
    target.timer_repeat_date_3 = null;
    target.timer_repeat_date_4 = null;
    target.timer_repeat_date_5 = null;
    target.timer_repeat_date_6 = null;
    target.timer_repeat_date_7 = null;
    target.open_timer_switch = null;
    target.close_timer_switch = null;
  }
}
