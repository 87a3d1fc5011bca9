/*
 * Binds the RT node screen's views to the fields of FoxconnAddRTNodeActivity and connects its
 * clickable views to that activity's handler methods. inject looks up each view by id through the
 * supplied finder and casts it to the field's type. For the six clickable views, it also sets a
 * listener that calls the matching activity method. reset sets all thirteen view fields back to
 * null but leaves the listeners on the views. inject has to run after the layout exists, because
 * every lookup is required.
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

public class FoxconnAddRTNodeActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can capture it. source is what the finder
   * searches. A missing id makes findRequiredView fail with the quoted description in its message,
   * instead of leaving a null field.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.FoxconnAddRTNodeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt, "field 'txt'");
    target.txt = (TextView) view;
    view = finder.findRequiredView(source, R.id.rticon, "field 'rticon'");
    target.rticon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.hand, "field 'hand'");
    target.hand = (ImageView) view;
    view = finder.findRequiredView(source, R.id.timerProgress, "field 'timerProgress'");
    // The cast fails at runtime if the layout declares a different view class under this id.
    target.timerProgress = (RoundProgressNodeView) view;
    view = finder.findRequiredView(source, R.id.hand2, "field 'hand2'");
    target.hand2 = (ImageView) view;
    // The description names both the field and the click method, so a missing-view error points at
    // both uses of cancelbtn.
    view = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
    target.cancelbtn = (Button) view;
    // Each listener ignores the clicked view p0 and only calls the activity method, so the
    // activity's handlers take no View parameter.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.doCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.startbtn, "field 'startbtn' and method 'doStartbtn'");
    target.startbtn = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.doStartbtn();
      }
    });
    view = finder.findRequiredView(source, R.id.backbtn, "field 'backbtn' and method 'doBackbtn'");
    target.backbtn = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.doBackbtn();
      }
    });
    view = finder.findRequiredView(source, R.id.resetbtn, "field 'resetbtn' and method 'doReset'");
    target.resetbtn = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.doReset();
      }
    });
    view = finder.findRequiredView(source, R.id.startrl, "field 'startrl'");
    target.startrl = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.startcancelbtn, "field 'startcancelbtn' and method 'ClickStartCancelBtn'");
    target.startcancelbtn = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.ClickStartCancelBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.add_fail_img, "field 'add_fail_img'");
    target.add_fail_img = (ImageView) view;
    view = finder.findRequiredView(source, R.id.node_config_fail_tip, "field 'node_config_fail_tip' and method 'goHelp'");
    target.node_config_fail_tip = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.goHelp();
      }
    });
  }

  /**
   * Drops the view references so the activity no longer holds them. Nothing here removes
   * listeners, so a click after reset still calls into target.
   */
  public static void reset(com.brilavel.smartknorns.activity.kit.FoxconnAddRTNodeActivity target) {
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
