/*
 * Copies each view of the activity's layout into the matching package-visible field of
 * MiniKMainActivity. For nine of those views it also installs a click listener that forwards the
 * tap to a no-argument method on the activity. inject is reached through ButterKnife.inject(this)
 * in the activity's onCreate, which comes after setContentView, so the views already exist. reset
 * is the reverse step and nulls every field that inject filled. The activity's @InjectView and
 * @OnClick annotations name the same ids and methods, so a change on one side has to be mirrored
 * on the other.
 */
package com.brilavel.smartknorns.activity.minik;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartplugcronus.R;

public class MiniKMainActivity$$ViewInjector {
  /**
   * findRequiredView fails with an error quoting the description string when the id is absent from
   * the source, so a layout lacking any of these ids stops injection at that point. Each cast
   * fails in the same way if the layout declares a different widget type. target is final so that
   * the anonymous listeners below can capture it.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.minik.MiniKMainActivity target, Object source) {
    target.mini_image = (ImageView) finder.findRequiredView(source, R.id.mini_image, "field 'mini_image'");
    // One local is reused for every view that needs both a field and a listener, so each listener
    // is attached to the very view just stored.
    View view;
    view = finder.findRequiredView(source, R.id.mini_history_show, "field 'mini_history_show' and method 'showHistoryList'");
    target.mini_history_show = (TextView) view;
    // The listener ignores the clicked view and calls the activity method directly, so the
    // activity is never told which view was tapped.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.showHistoryList();
        }
      });
    view = finder.findRequiredView(source, R.id.mini_history_hide, "field 'mini_history_hide' and method 'hideHistoryList'");
    target.mini_history_hide = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.hideHistoryList();
        }
      });
    // Views bound without a listener are only read or updated by the activity's own code.
    target.mini_image_top = (ImageView) finder.findRequiredView(source, R.id.mini_image_top, "field 'mini_image_top'");
    target.mini_history_list = (AutoListView) finder.findRequiredView(source, R.id.mini_history_list, "field 'mini_history_list'");
    view = finder.findRequiredView(source, R.id.mini_history_refresh, "field 'mini_history_refresh' and method 'refreshHistoryRecord'");
    target.mini_history_refresh = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.refreshHistoryRecord();
        }
      });
    // The forwarded method name must match the activity's method exactly, spelling included.
    view = finder.findRequiredView(source, R.id.mini_history_clear, "field 'mini_history_clear' and method 'clearHisoryRecord'");
    target.mini_history_clear = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.clearHisoryRecord();
        }
      });
    view = finder.findRequiredView(source, R.id.mini_switch_btn, "field 'mini_switch_btn' and method 'switchButton'");
    target.mini_switch_btn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.switchButton();
        }
      });
    target.mini_device_state = (TextView) finder.findRequiredView(source, R.id.mini_device_state, "field 'mini_device_state'");
    target.mini_remote_control = (RelativeLayout) finder.findRequiredView(source, R.id.mini_remote_control, "field 'mini_remote_control'");
    view = finder.findRequiredView(source, R.id.mini_timer_setting, "field 'mini_timer_setting' and method 'setTimer'");
    target.mini_timer_setting = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.setTimer();
        }
      });
    view = finder.findRequiredView(source, R.id.mini_delay_setting, "field 'mini_delay_setting' and method 'setDelay'");
    target.mini_delay_setting = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.setDelay();
        }
      });
    view = finder.findRequiredView(source, R.id.mini_remote_setting, "field 'mini_remote_setting' and method 'setRemoteControl'");
    target.mini_remote_setting = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.setRemoteControl();
        }
      });
    view = finder.findRequiredView(source, R.id.mini_protect_setting, "field 'mini_protect_setting' and method 'setChargeProtect'");
    target.mini_protect_setting = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.setChargeProtect();
        }
      });
    target.mini_timer_str = (TextView) finder.findRequiredView(source, R.id.mini_timer_str, "field 'mini_timer_str'");
    target.mini_delay_str = (TextView) finder.findRequiredView(source, R.id.mini_delay_str, "field 'mini_delay_str'");
    target.mini_protect_str = (TextView) finder.findRequiredView(source, R.id.mini_protect_str, "field 'mini_protect_str'");
    target.mini_remote_str = (TextView) finder.findRequiredView(source, R.id.mini_remote_str, "field 'mini_remote_str'");
    target.mini_history_line1 = (View) finder.findRequiredView(source, R.id.mini_history_line1, "field 'mini_history_line1'");
    target.mini_history_line2 = (View) finder.findRequiredView(source, R.id.mini_history_line2, "field 'mini_history_line2'");
    target.mini_device_name = (TextView) finder.findRequiredView(source, R.id.mini_device_name, "field 'mini_device_name'");
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views, and any activity code that
   * runs afterwards and touches one of these fields will meet null.
   */
  public static void reset(com.brilavel.smartknorns.activity.minik.MiniKMainActivity target) {
    target.mini_image = null;
    target.mini_history_show = null;
    target.mini_history_hide = null;
    target.mini_image_top = null;
    target.mini_history_list = null;
    target.mini_history_refresh = null;
    target.mini_history_clear = null;
    target.mini_switch_btn = null;
    target.mini_device_state = null;
    target.mini_remote_control = null;
    target.mini_timer_setting = null;
    target.mini_delay_setting = null;
    target.mini_remote_setting = null;
    target.mini_protect_setting = null;
    target.mini_timer_str = null;
    target.mini_delay_str = null;
    target.mini_protect_str = null;
    target.mini_remote_str = null;
    target.mini_history_line1 = null;
    target.mini_history_line2 = null;
    target.mini_device_name = null;
  }
}
