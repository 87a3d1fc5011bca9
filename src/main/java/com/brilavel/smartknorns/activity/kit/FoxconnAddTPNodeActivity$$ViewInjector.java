/*
 * Binds the views of the temperature-and-humidity node pairing screen to the activity's fields and
 * wires its click handlers; reset later drops those references. inject looks up each view by id in
 * source through the given finder and casts it to the field's type. Six of the views also get a
 * listener that calls the matching activity method. reset is meant to follow inject, and it leaves
 * the listeners attached to the views.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartplugcronus.R;

public class FoxconnAddTPNodeActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can capture it. Every listener calls back
   * into this same activity instance, so the views hold a reference to it until they are
   * discarded.
   */
  public static void inject(ButterKnife.Finder finder, final FoxconnAddTPNodeActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is not in source, and this text
    // names the field in that error. The cast on the next line throws if the layout uses a
    // different widget type for the id.
    view = finder.findRequiredView(source, R.id.txt, "field 'txt'");
    target.txt = (TextView) view;
    view = finder.findRequiredView(source, R.id.rticon, "field 'rticon'");
    target.rticon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.hand, "field 'hand'");
    target.hand = (ImageView) view;
    view = finder.findRequiredView(source, R.id.timerProgress, "field 'timerProgress'");
    target.timerProgress = (RoundProgressNodeView) view;
    view = finder.findRequiredView(source, R.id.hand2, "field 'hand2'");
    target.hand2 = (ImageView) view;
    // The description names both a field and a click method because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
    target.cancelbtn = (Button) view;
    // The listener ignores the clicked view and forwards to doCancel, which takes no arguments.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doCancel();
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
    view = finder.findRequiredView(source, R.id.backbtn, "field 'backbtn' and method 'doBackbtn'");
    target.backbtn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doBackbtn();
        }
      });
    view = finder.findRequiredView(source, R.id.resetbtn, "field 'resetbtn' and method 'doReset'");
    target.resetbtn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doReset();
        }
      });
    // startrl is stored but gets no listener; the activity only changes its visibility.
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
  }

  /**
   * Nulls only the thirteen fields that inject assigned; the click listeners set there stay on the
   * views.
   */
  public static void reset(FoxconnAddTPNodeActivity target) {
    target.txt = null;
    target.rticon = null;
    target.hand = null;
    target.timerProgress = null;
    target.hand2 = null;
    target.cancelbtn = null;
    target.startbtn = null;
    target.backbtn = null;
    target.resetbtn = null;
    target.startrl = null;
    target.startcancelbtn = null;
    target.add_fail_img = null;
    target.node_config_fail_tip = null;
  }
}
