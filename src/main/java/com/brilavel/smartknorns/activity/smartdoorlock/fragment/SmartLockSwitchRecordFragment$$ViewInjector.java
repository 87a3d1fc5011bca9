/*
 * Copies views found by id in a layout source into the four package-private view fields of
 * SmartLockSwitchRecordFragment, and routes clicks on the wifi button to its setWifi method. reset
 * later nulls the same four fields, so the fragment stops holding the old views.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartplugcronus.R;

public class SmartLockSwitchRecordFragment$$ViewInjector {
  /**
   * Each lookup is required, so a layout lacking any of the four ids fails here, with the quoted
   * text naming the field or method in the error.
   */
  public static void inject(final ButterKnife.Finder finder, final SmartLockSwitchRecordFragment target, Object source) {
    target.autoListView = (AutoListView) finder.findRequiredView(source, R.id.door_lock_history_list, "field 'autoListView'");
    target.door_lock_no_record = (TextView) finder.findRequiredView(source, R.id.door_lock_no_record, "field 'door_lock_no_record'");
    target.no_wifi_layout = (RelativeLayout) finder.findRequiredView(source, R.id.no_wifi_layout, "field 'no_wifi_layout'");
    View view = finder.findRequiredView(source, R.id.set_wifi_btn, "field 'set_wifi_btn' and method 'setWifi'");
    target.set_wifi_btn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.setWifi();
        }
      });
  }
  public static void reset(SmartLockSwitchRecordFragment target) {
    target.autoListView = null;
    target.door_lock_no_record = null;
    target.no_wifi_layout = null;
    target.set_wifi_btn = null;
  }
}
