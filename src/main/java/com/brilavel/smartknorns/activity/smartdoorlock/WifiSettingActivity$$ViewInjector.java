/*
 * Generated ButterKnife binder for WifiSettingActivity. inject finds the three views by id with
 * findRequiredView, which fails if one is missing, and stores them in the activity's
 * package-private fields; reset sets the same fields back to null.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartplugcronus.R;

public class WifiSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WifiSettingActivity target, Object source) {
    target.wifi_en = (SwitchButton) finder.findRequiredView(source, R.id.wifi_en, "field 'wifi_en'");
    target.wifi_connect_layout = (RelativeLayout) finder.findRequiredView(source, R.id.wifi_connect_layout, "field 'wifi_connect_layout'");
    target.wifi_detection_layout = (RelativeLayout) finder.findRequiredView(source, R.id.wifi_detection_layout, "field 'wifi_detection_layout'");
  }

  public static void reset(WifiSettingActivity target) {
    target.wifi_en = null;
    target.wifi_connect_layout = null;
    target.wifi_detection_layout = null;
  }
}
