/*
 * Binds the views of FoxconnAddMSNodeActivity's layout to its package-visible fields and attaches
 * click listeners that call six of its methods. Two views, backbtn and resetbtn, get only a
 * listener and no field, so reset has nothing of theirs to clear.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartplugcronus.R;

public class FoxconnAddMSNodeActivity$$ViewInjector
{
  /**
   * Each lookup throws when the id is missing from source, and the quoted string names the field
   * or method for the error. Each cast fails if the layout view has another type.
   */
  public static void inject(ButterKnife.Finder finder, final FoxconnAddMSNodeActivity target, Object source)
  {
    target.circle_layout = ((LinearLayout)finder.findRequiredView(source, R.id.circle_layout, "field 'circle_layout'"));
    // The activity looks this pager up again by id in setViewPager before attaching the adapter.
    target.viewpager = ((ViewPager)finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'"));
    target.timerProgress = ((RoundProgressNodeView)finder.findRequiredView(source, R.id.timerProgress, "field 'timerProgress'"));
    // One lookup serves both the field and its listener, so cancelbtn is the exact view whose
    // click calls doCancel.
    View cancelbtnView = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
    target.cancelbtn = ((Button)cancelbtnView);
    cancelbtnView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.doCancel();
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
    View startbtnView = finder.findRequiredView(source, R.id.startbtn, "field 'startbtn' and method 'doStartbtn'");
    target.startbtn = ((Button)startbtnView);
    startbtnView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.doStartbtn();
      }
    });
    target.txt = ((TextView)finder.findRequiredView(source, R.id.txt, "field 'txt'"));
    target.config_fail = ((ImageView)finder.findRequiredView(source, R.id.config_fail, "field 'config_fail'"));
    View tipView = finder.findRequiredView(source, R.id.node_config_fail_tip, "field 'node_config_fail_tip' and method 'goHelp'");
    target.node_config_fail_tip = ((TextView)tipView);
    tipView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.goHelp();
      }
    });
    target.intro = ((TextView)finder.findRequiredView(source, R.id.intro, "field 'intro'"));
    // Listener-only binding: the generic call returns a plain View, so no cast or field is needed.
    finder.<View>findRequiredView(source, R.id.backbtn, "method 'doBackbtn'").setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.doBackbtn();
      }
    });
    finder.<View>findRequiredView(source, R.id.resetbtn, "method 'doReset'").setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.doReset();
      }
    });
  }

  /**
   * Nulls the eleven bound fields. The listeners stay on the views.
   */
  public static void reset(FoxconnAddMSNodeActivity target)
  {
    target.circle_layout = null;
    target.viewpager = null;
    target.timerProgress = null;
    target.cancelbtn = null;
    target.startrl = null;
    target.startcancelbtn = null;
    target.startbtn = null;
    target.txt = null;
    target.config_fail = null;
    target.node_config_fail_tip = null;
    target.intro = null;
  }
}
