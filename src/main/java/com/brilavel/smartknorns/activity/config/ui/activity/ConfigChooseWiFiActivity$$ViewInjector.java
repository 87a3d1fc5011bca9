/*
 * Binds the Wi-Fi choice screen's views to the target activity's fields and attaches click
 * handlers. The SSID text and the arrow button beside it both call moreChooses, the next button
 * calls startConfig, and the eye button calls showOrHideKey. The key field is bound without a
 * listener. reset nulls the same five fields.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class ConfigChooseWiFiActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.config.ui.activity.ConfigChooseWiFiActivity target, Object source) {
    View view;
    // Each required lookup fails with the quoted description if the view is missing from the
    // layout, so a layout change that drops one of these ids breaks injection.
    view = finder.findRequiredView(source, R.id.text_ssid, "field 'text_ssid' and method 'moreChooses'");
    target.text_ssid = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.moreChooses();
        }
      });
    // A separate listener instance for each view, both routing to the same handler, so tapping
    // either the network name or the arrow opens the list.
    view = finder.findRequiredView(source, R.id.btn_more_ssid, "field 'btn_more_ssid' and method 'moreChooses'");
    target.btn_more_ssid = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.moreChooses();
        }
      });
    target.edit_key = (EditText) finder.findRequiredView(source, R.id.edit_key, "field 'edit_key'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'startConfig'");
    target.btn_next = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.startConfig();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_eye, "field 'btn_eye' and method 'showOrHideKey'");
    target.btn_eye = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.showOrHideKey();
        }
      });
  }

  public static void reset(com.brilavel.smartknorns.activity.config.ui.activity.ConfigChooseWiFiActivity target) {
    target.text_ssid = null;
    target.btn_more_ssid = null;
    target.edit_key = null;
    target.btn_next = null;
    target.btn_eye = null;
  }
}
