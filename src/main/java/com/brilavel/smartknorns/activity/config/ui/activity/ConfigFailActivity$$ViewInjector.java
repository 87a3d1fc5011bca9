/*
 * Binds the fields of ConfigFailActivity to views in its layout and forwards clicks to its handler
 * methods. inject looks up each required view by id through the ButterKnife Finder, casts it to
 * the field's widget type and stores it on the target. For clickable views it attaches a listener
 * that calls otherReasons, tryOther, detectNetWork or tryAgain. reset later nulls the stored
 * fields.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class ConfigFailActivity$$ViewInjector {
  /**
   * A single lookup per view serves both the field and its listener, so the field and the handler
   * always refer to the same view; the description string names both uses for the Finder's error
   * when the id is absent from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.config.ui.activity.ConfigFailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_other_reasons, "field 'text_other_reasons' and method 'otherReasons'");
    target.text_other_reasons = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // The click's view argument is ignored; the handler reads everything it needs from the
          // activity.
          target.otherReasons();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_other, "field 'btn_other' and method 'tryOther'");
    target.btn_other = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.tryOther();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_net_detection, "field 'btn_net_detection' and method 'detectNetWork'");
    target.btn_net_detection = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.detectNetWork();
        }
      });
    target.img_indicator = (ImageView) finder.findRequiredView(source, R.id.img_indicator, "field 'img_indicator'");
    target.text_indicator = (TextView) finder.findRequiredView(source, R.id.text_indicator, "field 'text_indicator'");
    target.text_try_other = (TableRow) finder.findRequiredView(source, R.id.text_try_other, "field 'text_try_other'");
    target.text_config_fail_option_1 = (TextView) finder.findRequiredView(source, R.id.text_config_fail_option_1, "field 'text_config_fail_option_1'");
    // The try-again button gets a listener but no field, so the activity never holds a reference
    // to it and reset has nothing to clear for it.
    finder.findRequiredView(source, R.id.btn_try_again, "method 'tryAgain'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.tryAgain();
        }
      });
  }

  /**
   * Only the fields are nulled; the listeners stay attached to the views and keep a reference to
   * the target.
   */
  public static void reset(com.brilavel.smartknorns.activity.config.ui.activity.ConfigFailActivity target) {
    target.text_other_reasons = null;
    target.btn_other = null;
    target.btn_net_detection = null;
    target.img_indicator = null;
    target.text_indicator = null;
    target.text_try_other = null;
    target.text_config_fail_option_1 = null;
  }
}
