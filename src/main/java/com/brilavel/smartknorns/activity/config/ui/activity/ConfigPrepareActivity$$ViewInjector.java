/*
 * Binds the fields of ConfigPrepareActivity to its layout views and wires their listeners.
 * Clicking light_issue calls skipToAPHelp, checking or unchecking the checkbox calls
 * onCheckChanged with the new state, and btn_next calls next. reset nulls all six fields.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class ConfigPrepareActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.config.ui.activity.ConfigPrepareActivity target, Object source) {
    View view;
    target.config_title = (TextView) finder.findRequiredView(source, R.id.config_title, "field 'config_title'");
    target.config_light = (ImageView) finder.findRequiredView(source, R.id.config_light, "field 'config_light'");
    // One lookup serves both the light_issue field and its click listener.
    view = finder.findRequiredView(source, R.id.light_issue, "field 'light_issue' and method 'skipToAPHelp'");
    target.light_issue = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.skipToAPHelp();
        }
      });
    target.config_intro = (TextView) finder.findRequiredView(source, R.id.config_intro, "field 'config_intro'");
    // The checkbox id comes from the com.base.R resource class, not the app's own R.
    view = finder.findRequiredView(source, com.base.R.id.checkbox, "field 'checkbox' and method 'onCheckChanged'");
    target.checkbox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          // p1 is the checkbox's new checked state, passed straight to the activity.
          target.onCheckChanged(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'next'");
    target.btn_next = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.next();
        }
      });
  }

  /**
   * Listeners remain on the views; only the activity's references are cleared.
   */
  public static void reset(com.brilavel.smartknorns.activity.config.ui.activity.ConfigPrepareActivity target) {
    target.config_title = null;
    target.config_light = null;
    target.light_issue = null;
    target.config_intro = null;
    target.checkbox = null;
    target.btn_next = null;
  }
}
