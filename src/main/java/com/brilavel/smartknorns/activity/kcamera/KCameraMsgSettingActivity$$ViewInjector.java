/*
 * Binds each annotated view field of the timer settings screen to its view in the layout, and
 * later clears those bindings. inject finds every view by its resource id through the finder,
 * casts it to the field's declared type and stores it on the target. reset sets the same fields
 * back to null. inject has to run after the layout is in place, because ButterKnife's
 * findRequiredView throws when an id is missing; the quoted field name passed with each lookup is
 * used in that error message.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.CommonHeaderView;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartplugcronus.R;

public class KCameraMsgSettingActivity$$ViewInjector {
  /**
   * Reached through ButterKnife.inject(this) in the activity's onCreate, after setContentView. The
   * activity is also the source, so the lookups search its content view.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kcamera.KCameraMsgSettingActivity target, Object source) {
    target.commonheaderview = (CommonHeaderView) finder.findRequiredView(source, R.id.commonheaderview, "field 'commonheaderview'");
    target.clockIcon = (ImageView) finder.findRequiredView(source, R.id.clock_icon, "field 'clockIcon'");
    target.switchall = (SwitchButton) finder.findRequiredView(source, R.id.switchall, "field 'switchall'");
    // This id comes from com.base.R, not from the app's own R, which matches the field's
    // annotation. Changing either one alone makes the lookup search for a different id.
    target.top = (RelativeLayout) finder.findRequiredView(source, com.base.R.id.top, "field 'top'");
    target.opentext = (TextView) finder.findRequiredView(source, R.id.opentext, "field 'opentext'");
    target.timersetOpenTime = (TextView) finder.findRequiredView(source, R.id.timerset_open_time, "field 'timersetOpenTime'");
    target.openTimerSwitch = (SwitchButton) finder.findRequiredView(source, R.id.open_timer_switch, "field 'openTimerSwitch'");
    target.openLayout = (RelativeLayout) finder.findRequiredView(source, R.id.open_layout, "field 'openLayout'");
    target.closetext = (TextView) finder.findRequiredView(source, R.id.closetext, "field 'closetext'");
    target.timersetCloseTime = (TextView) finder.findRequiredView(source, R.id.timerset_close_time, "field 'timersetCloseTime'");
    target.closeTimerSwitch = (SwitchButton) finder.findRequiredView(source, R.id.close_timer_switch, "field 'closeTimerSwitch'");
    target.closeLayout = (RelativeLayout) finder.findRequiredView(source, R.id.close_layout, "field 'closeLayout'");
    target.repeatDateText = (TextView) finder.findRequiredView(source, R.id.repeat_date_text, "field 'repeatDateText'");
    // The day buttons are bound in the order 7, 1 to 6, the same order as the field declarations.
    // Each lookup is independent, so the order has no effect.
    target.timerRepeatDate7 = (ImageButton) finder.findRequiredView(source, R.id.timer_repeat_date_7, "field 'timerRepeatDate7'");
    target.timerRepeatDate1 = (ImageButton) finder.findRequiredView(source, R.id.timer_repeat_date_1, "field 'timerRepeatDate1'");
    target.timerRepeatDate2 = (ImageButton) finder.findRequiredView(source, R.id.timer_repeat_date_2, "field 'timerRepeatDate2'");
    target.timerRepeatDate3 = (ImageButton) finder.findRequiredView(source, R.id.timer_repeat_date_3, "field 'timerRepeatDate3'");
    target.timerRepeatDate4 = (ImageButton) finder.findRequiredView(source, R.id.timer_repeat_date_4, "field 'timerRepeatDate4'");
    target.timerRepeatDate5 = (ImageButton) finder.findRequiredView(source, R.id.timer_repeat_date_5, "field 'timerRepeatDate5'");
    target.timerRepeatDate6 = (ImageButton) finder.findRequiredView(source, R.id.timer_repeat_date_6, "field 'timerRepeatDate6'");
    target.timersetSetCancel = (TextView) finder.findRequiredView(source, R.id.timerset_set_cancel, "field 'timersetSetCancel'");
    target.timersetSetTitle = (TextView) finder.findRequiredView(source, R.id.timerset_set_title, "field 'timersetSetTitle'");
    target.timersetSetOk = (TextView) finder.findRequiredView(source, R.id.timerset_set_ok, "field 'timersetSetOk'");
    target.timepickerMain = (RelativeLayout) finder.findRequiredView(source, R.id.timepicker_main, "field 'timepickerMain'");
    target.tpPicker = (TimePicker) finder.findRequiredView(source, R.id.tpPicker, "field 'tpPicker'");
    target.timersetMainbg = (LinearLayout) finder.findRequiredView(source, R.id.timerset_mainbg, "field 'timersetMainbg'");
  }

  /**
   * Clears the same 26 fields that inject sets, so the activity holds no views after unbinding. A
   * field added to inject needs a matching line here.
   */
  public static void reset(com.brilavel.smartknorns.activity.kcamera.KCameraMsgSettingActivity target) {
    target.commonheaderview = null;
    target.clockIcon = null;
    target.switchall = null;
    target.top = null;
    target.opentext = null;
    target.timersetOpenTime = null;
    target.openTimerSwitch = null;
    target.openLayout = null;
    target.closetext = null;
    target.timersetCloseTime = null;
    target.closeTimerSwitch = null;
    target.closeLayout = null;
    target.repeatDateText = null;
    target.timerRepeatDate7 = null;
    target.timerRepeatDate1 = null;
    target.timerRepeatDate2 = null;
    target.timerRepeatDate3 = null;
    target.timerRepeatDate4 = null;
    target.timerRepeatDate5 = null;
    target.timerRepeatDate6 = null;
    target.timersetSetCancel = null;
    target.timersetSetTitle = null;
    target.timersetSetOk = null;
    target.timepickerMain = null;
    target.tpPicker = null;
    target.timersetMainbg = null;
  }
}
