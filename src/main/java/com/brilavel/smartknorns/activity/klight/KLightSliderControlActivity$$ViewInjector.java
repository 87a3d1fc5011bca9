/*
 * Binds the slider activity's views. inject looks up each id with findRequiredView and casts the
 * view into the matching field of the target. The header's left button also gets a click listener
 * that calls ClickLeft. reset nulls every field. The ids must exist in whichever layout the
 * activity set, since each lookup is required.
 */
package com.brilavel.smartknorns.activity.klight;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KLightSliderControlActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KLightSliderControlActivity target, Object source) {
    View view;
    // Each cast must match the view's type in the layout, or a ClassCastException stops injection.
    view = finder.findRequiredView(source, R.id.thumbbtn, "field 'thumbbtn'");
    target.thumbbtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.verticalseekerrl, "field 'verticalseekerrl'");
    target.verticalseekerrl = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.testshow, "field 'testshow'");
    target.testshow = (TextView) view;
    // controlArea is the view whose touches move both thumbs; the activity sets itself as its
    // touch listener.
    view = finder.findRequiredView(source, R.id.control_area, "field 'controlArea'");
    target.controlArea = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.horizontalthumbbtn, "field 'horizontalthumbbtn'");
    target.horizontalthumbbtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.horizontalseekerrl, "field 'horizontalseekerrl'");
    target.horizontalseekerrl = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bigvertical, "field 'bigvertical'");
    target.bigvertical = (RelativeLayout) view;
    // This is the only view given a listener; a click runs ClickLeft, which finishes the activity.
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'ClickLeft'");
    target.commonheaderleftbtn = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.ClickLeft();
        }
      });
    view = finder.findRequiredView(source, R.id.bighorizontal, "field 'bighorizontal'");
    target.bighorizontal = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.verticalseekimg, "field 'verticalseekimg'");
    target.verticalseekimg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.seekcolorimg, "field 'seekcolorimg'");
    target.seekcolorimg = (ImageView) view;
    // sliderbg is the SurfaceView that changeBgColor paints its gradient on.
    view = finder.findRequiredView(source, R.id.sliderbg, "field 'sliderbg'");
    target.sliderbg = (SurfaceView) view;
  }

  /**
   * Sets each of the twelve fields bound by inject back to null.
   */
  public static void reset(KLightSliderControlActivity target) {
    target.thumbbtn = null;
    target.verticalseekerrl = null;
    target.testshow = null;
    target.controlArea = null;
    target.horizontalthumbbtn = null;
    target.horizontalseekerrl = null;
    target.bigvertical = null;
    target.commonheaderleftbtn = null;
    target.bighorizontal = null;
    target.verticalseekimg = null;
    target.seekcolorimg = null;
    target.sliderbg = null;
  }
}
