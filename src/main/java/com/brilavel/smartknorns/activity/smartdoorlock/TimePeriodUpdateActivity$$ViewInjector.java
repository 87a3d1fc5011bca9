/*
 * Binds the views of the period-editing screen to the fields of a TimePeriodUpdateActivity and
 * routes clicks to its methods. inject looks up each view by resource id in the given source and
 * casts it to the field's widget type. It attaches click listeners that call the matching target
 * method. reset clears every field it set. inject must run before the activity touches any bound
 * field, and a reset target holds nulls until it is injected again.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class TimePeriodUpdateActivity$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids fails here, with the
   * quoted description naming the field and method, instead of leaving a null field. The variable
   * view is reused for each widget that gets both a field and a listener.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.smartdoorlock.TimePeriodUpdateActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.start_date_layout, "field 'start_date_layout' and method 'showStartDatePicker'");
    target.start_date_layout = (RelativeLayout) view;
    // The listener captures the final target, so clicks go to the activity instance passed to this
    // call. The click argument p0 is not used.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.showStartDatePicker();
      }
    });
    view = finder.findRequiredView(source, R.id.end_date_layout, "field 'end_date_layout' and method 'showEndDatePicker'");
    target.end_date_layout = (RelativeLayout) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.showEndDatePicker();
      }
    });
    view = finder.findRequiredView(source, R.id.start_time_layout, "field 'start_time_layout' and method 'showStartTimePicker'");
    target.start_time_layout = (RelativeLayout) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.showStartTimePicker();
      }
    });
    view = finder.findRequiredView(source, R.id.end_time_layout, "field 'end_time_layout' and method 'showEndTimePicker'");
    target.end_time_layout = (RelativeLayout) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.showEndTimePicker();
      }
    });
    // These four text views only show values and get no listener. The picker popups read from them
    // and write back to them.
    target.begin_day_text = (TextView) finder.findRequiredView(source, R.id.begin_day_text, "field 'begin_day_text'");
    target.end_day_text = (TextView) finder.findRequiredView(source, R.id.end_day_text, "field 'end_day_text'");
    target.begin_time_text = (TextView) finder.findRequiredView(source, R.id.begin_time_text, "field 'begin_time_text'");
    target.end_time_text = (TextView) finder.findRequiredView(source, R.id.end_time_text, "field 'end_time_text'");
    // The day buttons are bound in the order 7, then 1 to 6. Each is independent, so the order has
    // no effect.
    view = finder.findRequiredView(source, R.id.timer_repeat_date_7, "field 'timer_repeat_date_7' and method 'selectDay7'");
    target.timer_repeat_date_7 = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.selectDay7();
      }
    });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_1, "field 'timer_repeat_date_1' and method 'selectDay1'");
    target.timer_repeat_date_1 = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.selectDay1();
      }
    });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_2, "field 'timer_repeat_date_2' and method 'selectDay2'");
    target.timer_repeat_date_2 = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.selectDay2();
      }
    });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_3, "field 'timer_repeat_date_3' and method 'selectDay3'");
    target.timer_repeat_date_3 = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.selectDay3();
      }
    });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_4, "field 'timer_repeat_date_4' and method 'selectDay4'");
    target.timer_repeat_date_4 = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.selectDay4();
      }
    });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_5, "field 'timer_repeat_date_5' and method 'selectDay5'");
    target.timer_repeat_date_5 = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.selectDay5();
      }
    });
    view = finder.findRequiredView(source, R.id.timer_repeat_date_6, "field 'timer_repeat_date_6' and method 'selectDay6'");
    target.timer_repeat_date_6 = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.selectDay6();
      }
    });
    // Both radio buttons get explicit click handlers that set the checked state of the pair. This
    // sits alongside the RadioGroup change listener that the activity installs separately.
    view = finder.findRequiredView(source, R.id.always_radio_button, "field 'always_radio_button' and method 'setTimeAlways'");
    target.always_radio_button = (RadioButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.setTimeAlways();
      }
    });
    view = finder.findRequiredView(source, R.id.custom_radio_button, "field 'custom_radio_button' and method 'setTimeCustom'");
    target.custom_radio_button = (RadioButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.setTimeCustom();
      }
    });
    target.custom_settings = (LinearLayout) finder.findRequiredView(source, R.id.custom_settings, "field 'custom_settings'");
    target.radio_settings = (RadioGroup) finder.findRequiredView(source, R.id.radio_settings, "field 'radio_settings'");
  }

  /**
   * Nulls every field that inject assigned. The click listeners stay attached to the views, so
   * they still hold the target.
   */
  public static void reset(com.brilavel.smartknorns.activity.smartdoorlock.TimePeriodUpdateActivity target) {
    target.start_date_layout = null;
    target.end_date_layout = null;
    target.start_time_layout = null;
    target.end_time_layout = null;
    target.begin_day_text = null;
    target.end_day_text = null;
    target.begin_time_text = null;
    target.end_time_text = null;
    target.timer_repeat_date_7 = null;
    target.timer_repeat_date_1 = null;
    target.timer_repeat_date_2 = null;
    target.timer_repeat_date_3 = null;
    target.timer_repeat_date_4 = null;
    target.timer_repeat_date_5 = null;
    target.timer_repeat_date_6 = null;
    target.always_radio_button = null;
    target.custom_radio_button = null;
    target.custom_settings = null;
    target.radio_settings = null;
  }
}
