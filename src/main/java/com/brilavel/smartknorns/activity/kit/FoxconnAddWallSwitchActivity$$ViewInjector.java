/*
 * Binds the wall switch pairing screen's views to the activity's fields and wires its click
 * handlers; reset later drops those references. inject looks up each view by id in source through
 * the finder and casts it to the field's type, and six views get a listener that calls the
 * matching activity method. The back and reset buttons are looked up only to attach listeners and
 * have no field, so reset has nothing to clear for them.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartplugcronus.R;

public class FoxconnAddWallSwitchActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it. The views keep the activity
   * reachable through those listeners.
   */
  public static void inject(ButterKnife.Finder finder, final FoxconnAddWallSwitchActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing from source. The
    // description string identifies the binding in that error.
    view = finder.findRequiredView(source, R.id.hand, "field 'hand'");
    target.hand = (ImageView) view;
    view = finder.findRequiredView(source, R.id.hand2, "field 'hand2'");
    target.hand2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.timerProgress, "field 'timerProgress'");
    target.timerProgress = (RoundProgressNodeView) view;
    // This one view is both stored in a field and given a click listener, so the description names
    // both.
    view = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
    target.cancelbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doCancel();
        }
      });
    view = finder.findRequiredView(source, R.id.startrl, "field 'startrl'");
    target.startrl = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.startcancelbtn, "field 'startcancelbtn' and method 'ClickStartCancelBtn'");
    target.startcancelbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.ClickStartCancelBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.startbtn, "field 'startbtn' and method 'doStartbtn'");
    target.startbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doStartbtn();
        }
      });
    view = finder.findRequiredView(source, R.id.add_fail_img, "field 'add_fail_img'");
    target.add_fail_img = (ImageView) view;
    view = finder.findRequiredView(source, R.id.node_config_fail_tip, "field 'node_config_fail_tip' and method 'goHelp'");
    target.node_config_fail_tip = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.goHelp();
        }
      });
    // Only a listener is bound here. The activity has no backbtn field, so the description
    // mentions just the method.
    view = finder.findRequiredView(source, R.id.backbtn, "method 'doBackbtn'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doBackbtn();
        }
      });
    // Like the back button, resetbtn is looked up only to attach its listener.
    view = finder.findRequiredView(source, R.id.resetbtn, "method 'doReset'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doReset();
        }
      });
  }

  /**
   * Nulls the nine fields that inject assigned; all listeners stay attached to their views.
   */
  public static void reset(FoxconnAddWallSwitchActivity target) {
    target.hand = null;
    target.hand2 = null;
    target.timerProgress = null;
    target.cancelbtn = null;
    target.startrl = null;
    target.startcancelbtn = null;
    target.startbtn = null;
    target.add_fail_img = null;
    target.node_config_fail_tip = null;
  }
}
