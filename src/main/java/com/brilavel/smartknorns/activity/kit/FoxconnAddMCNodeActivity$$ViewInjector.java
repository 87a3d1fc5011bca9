/*
 * Binds the views of FoxconnAddMCNodeActivity's layout to its package-visible fields and routes
 * clicks on six of them to the activity's handler methods. reset later drops those field
 * references. inject does the lookups one after another, so a missing id or a view of the wrong
 * type fails at that lookup, before any later field is set.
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

public class FoxconnAddMCNodeActivity$$ViewInjector
{
  /**
   * Each required lookup throws when the id is absent from source. The quoted string names the
   * field and method, so the error points at them. The listeners capture target, so each click
   * calls straight into that activity instance.
   */
  public static void inject(ButterKnife.Finder finder, final FoxconnAddMCNodeActivity target, Object source)
  {
    target.txt = ((TextView)finder.findRequiredView(source, R.id.txt, "field 'txt'"));
    target.rticon = ((ImageView)finder.findRequiredView(source, R.id.rticon, "field 'rticon'"));
    target.hand = ((ImageView)finder.findRequiredView(source, R.id.hand, "field 'hand'"));
    target.timerProgress = ((RoundProgressNodeView)finder.findRequiredView(source, R.id.timerProgress, "field 'timerProgress'"));
    target.hand2 = ((ImageView)finder.findRequiredView(source, R.id.hand2, "field 'hand2'"));
    // One lookup feeds both the field and the listener, so the button stored in cancelbtn is the
    // same view whose click calls doCancel.
    View cancelbtnView = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
    target.cancelbtn = ((Button)cancelbtnView);
    cancelbtnView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.doCancel();
      }
    });
    View startbtnView = finder.findRequiredView(source, R.id.startbtn, "field 'startbtn' and method 'doStartbtn'");
    target.startbtn = ((Button)startbtnView);
    startbtnView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.doStartbtn();
      }
    });
    View backbtnView = finder.findRequiredView(source, R.id.backbtn, "field 'backbtn' and method 'doBackbtn'");
    target.backbtn = ((ImageButton)backbtnView);
    backbtnView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.doBackbtn();
      }
    });
    View resetbtnView = finder.findRequiredView(source, R.id.resetbtn, "field 'resetbtn' and method 'doReset'");
    target.resetbtn = ((ImageButton)resetbtnView);
    resetbtnView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.doReset();
      }
    });
    target.startrl = ((RelativeLayout)finder.findRequiredView(source, R.id.startrl, "field 'startrl'"));
    View startcancelbtnView = finder.findRequiredView(source, R.id.startcancelbtn, "field 'startcancelbtn' and method 'ClickStartCancelBtn'");
    target.startcancelbtn = ((Button)startcancelbtnView);
    startcancelbtnView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.ClickStartCancelBtn();
      }
    });
    target.add_fail_img = ((ImageView)finder.findRequiredView(source, R.id.add_fail_img, "field 'add_fail_img'"));
    // The help text is both a bound field and a click target; tapping it calls goHelp.
    View tipView = finder.findRequiredView(source, R.id.node_config_fail_tip, "field 'node_config_fail_tip' and method 'goHelp'");
    target.node_config_fail_tip = ((TextView)tipView);
    tipView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.goHelp();
      }
    });
  }

  /**
   * Nulls all thirteen fields set by inject so the activity keeps no view references. The click
   * listeners stay attached to the views themselves.
   */
  public static void reset(FoxconnAddMCNodeActivity target)
  {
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
