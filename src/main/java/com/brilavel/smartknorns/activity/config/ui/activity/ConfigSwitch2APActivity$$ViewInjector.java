/*
 * Binds ConfigSwitch2APActivity's four instruction and status views into its fields and sends
 * clicks on the set-Wi-Fi button to setWiFi. reset clears the four fields.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class ConfigSwitch2APActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.config.ui.activity.ConfigSwitch2APActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if this id is absent from the layout.
    view = finder.findRequiredView(source, R.id.text_instr, "field 'text_instr'");
    target.text_instr = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.img_instr, "field 'img_instr'");
    target.img_instr = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.text_current_wifi, "field 'text_current_wifi'");
    target.text_current_wifi = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.text_notice, "field 'text_notice'");
    target.text_notice = (android.widget.TextView) view;
    // The button is not stored. Only its click listener is set, and it calls setWiFi on the
    // captured target.
    view = finder.findRequiredView(source, R.id.btn_set_wifi, "method 'setWiFi'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.setWiFi();
        }
      });
  }

  /**
   * The button's listener stays on the view.
   */
  public static void reset(com.brilavel.smartknorns.activity.config.ui.activity.ConfigSwitch2APActivity target) {
    target.text_instr = null;
    target.img_instr = null;
    target.text_current_wifi = null;
    target.text_notice = null;
  }
}
