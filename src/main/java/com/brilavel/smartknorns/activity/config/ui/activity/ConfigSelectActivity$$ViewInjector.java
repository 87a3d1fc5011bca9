/*
 * Binds ConfigSelectActivity's layout views into its fields and forwards clicks on six views to
 * the activity's handler methods. Each listener captures the final target. inject must run after
 * the content view is set, and reset nulls only the six stored fields.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class ConfigSelectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.config.ui.activity.ConfigSelectActivity target, Object source) {
    View view;
    // Each findRequiredView fails with the quoted description when its id is missing, so every id
    // here must exist in the layout.
    view = finder.findRequiredView(source, R.id.config_title, "field 'config_title'");
    target.config_title = (android.widget.TextView) view;
    // Stored as a field and also clickable; a tap calls helpAP.
    view = finder.findRequiredView(source, R.id.config_help_ap, "field 'config_help_ap' and method 'helpAP'");
    target.config_help_ap = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.helpAP();
        }
      });
    view = finder.findRequiredView(source, R.id.config_help_smart, "field 'config_help_smart' and method 'helpSmart'");
    target.config_help_smart = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.helpSmart();
        }
      });
    // Cast to TextView, so the layout's btn_cancel must be one.
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel' and method 'cancel'");
    target.btn_cancel = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.cancel();
        }
      });
    view = finder.findRequiredView(source, R.id.img_indicator_smart, "field 'img_indicator_smart'");
    target.img_indicator_smart = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.img_indicator_ap, "field 'img_indicator_ap'");
    target.img_indicator_ap = (android.widget.ImageView) view;
    // These last three views are not kept in fields. Only their listeners are set, and those call
    // doBuy, goAPConfig and goSmartConfig.
    view = finder.findRequiredView(source, R.id.how_buy_txt, "method 'doBuy'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.doBuy();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_ap_config, "method 'goAPConfig'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.goAPConfig();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_smart_config, "method 'goSmartConfig'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.goSmartConfig();
        }
      });
  }

  /**
   * Nulls the fields only; the listeners set in inject stay on their views.
   */
  public static void reset(com.brilavel.smartknorns.activity.config.ui.activity.ConfigSelectActivity target) {
    target.config_title = null;
    target.config_help_ap = null;
    target.config_help_smart = null;
    target.btn_cancel = null;
    target.img_indicator_smart = null;
    target.img_indicator_ap = null;
  }
}
