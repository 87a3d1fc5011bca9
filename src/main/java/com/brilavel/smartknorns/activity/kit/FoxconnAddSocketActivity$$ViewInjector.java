/*
 * Binds the socket screen's views to the fields of FoxconnAddSocketActivity and connects its
 * clickable views to that activity's handler methods. inject finds each view by id through the
 * finder, casts and stores nine of them, and adds click listeners to six views that forward to
 * activity methods. backbtn and resetbtn are looked up only to receive listeners and are never
 * stored. Because of that, reset, which nulls the nine fields, has nothing to clear for those two
 * views.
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

public class FoxconnAddSocketActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it. A missing id makes findRequiredView
   * fail with the given description instead of leaving a null.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.FoxconnAddSocketActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hand, "field 'hand'");
    target.hand = (ImageView) view;
    view = finder.findRequiredView(source, R.id.hand2, "field 'hand2'");
    target.hand2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.timerProgress, "field 'timerProgress'");
    // The cast fails at runtime if the layout uses a different view class under this id.
    target.timerProgress = (RoundProgressNodeView) view;
    view = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
    target.cancelbtn = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.doCancel();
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
    view = finder.findRequiredView(source, R.id.startbtn, "field 'startbtn' and method 'doStartbtn'");
    target.startbtn = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.doStartbtn();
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
    // The description names only the method, because no field holds this view.
    view = finder.findRequiredView(source, R.id.backbtn, "method 'doBackbtn'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.doBackbtn();
      }
    });
    view = finder.findRequiredView(source, R.id.resetbtn, "method 'doReset'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.doReset();
      }
    });
  }

  /**
   * Listeners stay attached. Only the stored references are dropped.
   */
  public static void reset(com.brilavel.smartknorns.activity.kit.FoxconnAddSocketActivity target) {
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
