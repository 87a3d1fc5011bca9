/*
 * Binds the fragment's list, empty-record text, no-Wi-Fi layout and set-Wi-Fi button from the
 * inflated view using ButterKnife's finder, and wires the button's click to the fragment's setWifi
 * method.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartplugcronus.R;

public class SmartLockAlarmRecordFragment$$ViewInjector {
  /**
   * findRequiredView fails with an error when an id is missing from source; the string argument
   * names the field in that error.
   */
  public static void inject(ButterKnife.Finder finder, final SmartLockAlarmRecordFragment target, Object source) {
    target.autoListView = (AutoListView) finder.findRequiredView(source, R.id.door_lock_history_list, "field 'autoListView'");
    target.door_lock_no_record = (TextView) finder.findRequiredView(source, R.id.door_lock_no_record, "field 'door_lock_no_record'");
    target.no_wifi_layout = (RelativeLayout) finder.findRequiredView(source, R.id.no_wifi_layout, "field 'no_wifi_layout'");
    View view;
    view = finder.findRequiredView(source, R.id.set_wifi_btn, "field 'set_wifi_btn' and method 'setWifi'");
    target.set_wifi_btn = (ImageButton) view;
    // The listener forwards every click to target.setWifi.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.setWifi();
        }
      });
  }

  /**
   * Clears the four view fields so that the fragment no longer holds on to views after it is
   * unbound.
   */
  public static void reset(SmartLockAlarmRecordFragment target) {
    target.autoListView = null;
    target.door_lock_no_record = null;
    target.no_wifi_layout = null;
    target.set_wifi_btn = null;
  }
}
