/*
 * Binds the views of a FoxSocketActivity to its fields and wires four of them to click handlers.
 * inject looks up each required view by id in source through the finder, casts it and stores it on
 * target. For the switch button and the three setting rows, it also attaches a listener that calls
 * the matching target method. reset clears the same nine fields, and inject must run before the
 * activity reads any of them.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class FoxSocketActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.FoxSocketActivity target, Object source) {
    View view;
    // The description string names the field and method that need this view, so a missing id can
    // be reported against them.
    view = finder.findRequiredView(source, R.id.kit_socket_switch_btn, "field 'kit_socket_switch_btn' and method 'switchButton'");
    // The cast throws ClassCastException if the layout's view with this id is not an ImageButton;
    // the same holds for every cast below.
    target.kit_socket_switch_btn = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v) {
          target.switchButton();
        }
      });
    target.fox_socket_text = (android.widget.TextView) finder.findRequiredView(source, R.id.fox_socket_text, "field 'fox_socket_text'");
    target.fox_socket_img = (android.widget.ImageView) finder.findRequiredView(source, R.id.fox_socket_img, "field 'fox_socket_img'");
    // The local variable view is reused for each view that needs both a field and a listener, and
    // the listener goes on the view just found.
    view = finder.findRequiredView(source, R.id.plug_timing_setting, "field 'plug_timing_setting' and method 'doTiming'");
    target.plug_timing_setting = (android.widget.RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v) {
          target.doTiming();
        }
      });
    view = finder.findRequiredView(source, R.id.plug_delay_setting, "field 'plug_delay_setting' and method 'doDelay'");
    target.plug_delay_setting = (android.widget.RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v) {
          target.doDelay();
        }
      });
    view = finder.findRequiredView(source, R.id.plug_battery_stats, "field 'plug_battery_stats' and method 'doStats'");
    target.plug_battery_stats = (android.widget.RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v) {
          target.doStats();
        }
      });
    target.img_timer_set = (android.widget.ImageView) finder.findRequiredView(source, R.id.img_timer_set, "field 'img_timer_set'");
    target.img_delay_set = (android.widget.ImageView) finder.findRequiredView(source, R.id.img_delay_set, "field 'img_delay_set'");
    target.txt_timer_set = (android.widget.TextView) finder.findRequiredView(source, R.id.txt_timer_set, "field 'txt_timer_set'");
  }

  /**
   * Clears exactly the nine fields that inject assigns; the listeners set on the views are left as
   * they are.
   */
  public static void reset(com.brilavel.smartknorns.activity.kit.FoxSocketActivity target) {
    target.kit_socket_switch_btn = null;
    target.fox_socket_text = null;
    target.fox_socket_img = null;
    target.plug_timing_setting = null;
    target.plug_delay_setting = null;
    target.plug_battery_stats = null;
    target.img_timer_set = null;
    target.img_delay_set = null;
    target.txt_timer_set = null;
  }
}
