/*
 * Copies views from the add-node pairing layout into fields of FoxconnAddMiniActivity and routes
 * button clicks to its handler methods. inject must run after the activity's content view is set,
 * because every lookup goes through findRequiredView, and ButterKnife throws when a required id is
 * missing. reset is the counterpart and drops the stored view references.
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

public class FoxconnAddMiniActivity$$ViewInjector {
  /**
   * Nine views are stored in fields. Four of them (cancelbtn, startcancelbtn, startbtn,
   * node_config_fail_tip) also get a click listener. Two more ids (backbtn, resetbtn) get only a
   * listener. The quoted description strings only feed ButterKnife's error message when an id is
   * absent.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.FoxconnAddMiniActivity target, Object source) {
    target.hand = (ImageView) finder.findRequiredView(source, R.id.hand, "field 'hand'");
    target.hand2 = (ImageView) finder.findRequiredView(source, R.id.hand2, "field 'hand2'");
    target.timerProgress = (RoundProgressNodeView) finder.findRequiredView(source, R.id.timerProgress, "field 'timerProgress'");
    View view;
    // One lookup serves both the field and the listener, so the stored Button is the same view
    // that calls doCancel.
    view = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
    target.cancelbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doCancel();
        }
      });
    target.startrl = (RelativeLayout) finder.findRequiredView(source, R.id.startrl, "field 'startrl'");
    view = finder.findRequiredView(source, R.id.startcancelbtn, "field 'startcancelbtn' and method 'ClickStartCancelBtn'");
    target.startcancelbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickStartCancelBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.startbtn, "field 'startbtn' and method 'doStartbtn'");
    target.startbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doStartbtn();
        }
      });
    target.add_fail_img = (ImageView) finder.findRequiredView(source, R.id.add_fail_img, "field 'add_fail_img'");
    view = finder.findRequiredView(source, R.id.node_config_fail_tip, "field 'node_config_fail_tip' and method 'goHelp'");
    target.node_config_fail_tip = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.goHelp();
        }
      });
    // No field is kept for backbtn, so the activity cannot reach this view later; only its click
    // is wired.
    view = finder.findRequiredView(source, R.id.backbtn, "method 'doBackbtn'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doBackbtn();
        }
      });
    view = finder.findRequiredView(source, R.id.resetbtn, "method 'doReset'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doReset();
        }
      });
  }

  /**
   * Only the nine stored fields are cleared. Listeners already set on the views stay attached, and
   * the back and reset views have no field to clear.
   */
  public static void reset(com.brilavel.smartknorns.activity.kit.FoxconnAddMiniActivity target) {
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
