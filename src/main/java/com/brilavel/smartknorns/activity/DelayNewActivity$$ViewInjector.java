/*
 * Binds the views of DelayNewActivity's layout to its package-visible fields and clears them
 * again. inject looks up each id through ButterKnife's Finder on the given source and casts it to
 * the field's type. reset sets the same eight fields to null, so the two methods must be kept in
 * step whenever a view field is added or removed.
 */
package com.brilavel.smartknorns.activity;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartplugcronus.R;

public class DelayNewActivity$$ViewInjector {
  /**
   * findRequiredView gets a field description for its error message. Each id must exist in the
   * source or binding fails, and a view of another class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.DelayNewActivity target, Object source) {
    target.delay_mini_do1txt = (TextView) finder.findRequiredView(source, R.id.delay_mini_do1txt, "field 'delay_mini_do1txt'");
    target.delay_mini_do2txt = (TextView) finder.findRequiredView(source, R.id.delay_mini_do2txt, "field 'delay_mini_do2txt'");
    target.delay_mini_open_time = (TextView) finder.findRequiredView(source, R.id.delay_mini_open_time, "field 'delay_mini_open_time'");
    target.delay_mini_close_time = (TextView) finder.findRequiredView(source, R.id.delay_mini_close_time, "field 'delay_mini_close_time'");
    target.delay_mini_repeat = (TextView) finder.findRequiredView(source, R.id.delay_mini_repeat, "field 'delay_mini_repeat'");
    target.delay_switch = (SwitchButton) finder.findRequiredView(source, R.id.delay_switch, "field 'delay_switch'");
    target.delay_mini_open_timetxt = (TextView) finder.findRequiredView(source, R.id.delay_mini_open_timetxt, "field 'delay_mini_open_timetxt'");
    target.delay_mini_close_timetxt = (TextView) finder.findRequiredView(source, R.id.delay_mini_close_timetxt, "field 'delay_mini_close_timetxt'");
  }

  public static void reset(com.brilavel.smartknorns.activity.DelayNewActivity target) {
    target.delay_mini_do1txt = null;
    target.delay_mini_do2txt = null;
    target.delay_mini_open_time = null;
    target.delay_mini_close_time = null;
    target.delay_mini_repeat = null;
    target.delay_switch = null;
    target.delay_mini_open_timetxt = null;
    target.delay_mini_close_timetxt = null;
  }
}
