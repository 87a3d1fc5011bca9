/*
 * Binds the views of the first camera setup screen to the activity's fields and connects five
 * clickable views to its handler methods. inject looks up each id in source through the Finder,
 * casts the result to the field's type, and, for clickable views, attaches a listener that
 * forwards the click to the activity. reset sets the same nine fields back to null. inject has to
 * run after the layout is inflated, because findRequiredView throws when an id is absent.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraConfigureStep1Activity$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it. Each listener keeps that activity
   * reference for as long as the view holds the listener.
   */
  public static void inject(ButterKnife.Finder finder, final KCameraConfigureStep1Activity target, Object source) {
    View view;
    target.txt1 = (TextView) finder.findRequiredView(source, R.id.txt1, "field 'txt1'");
    target.txt2 = (TextView) finder.findRequiredView(source, R.id.txt2, "field 'txt2'");
    target.img1 = (ImageView) finder.findRequiredView(source, R.id.img1, "field 'img1'");
    // The lookup goes into the local view so one reference both fills the field and gets the
    // listener; the message string names both field and method for the missing-view error.
    view = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doFinish'");
    target.cancelbtn = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.doFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.nextbtn, "field 'nextbtn' and method 'doNext'");
    target.nextbtn = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.doNext();
      }
    });
    target.bottombtnrl = (RelativeLayout) finder.findRequiredView(source, R.id.bottombtnrl, "field 'bottombtnrl'");
    view = finder.findRequiredView(source, R.id.txt, "field 'txt' and method 'doBuy'");
    target.txt = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.doBuy();
      }
    });
    view = finder.findRequiredView(source, R.id.img_config_help, "field 'img_config_help' and method 'doHelp'");
    target.img_config_help = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.doHelp();
      }
    });
    view = finder.findRequiredView(source, R.id.txt5, "field 'txt5' and method 'doVoice'");
    target.txt5 = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.doVoice();
      }
    });
  }

  /**
   * Clears every field that inject assigned. It does not remove the click listeners from the views
   * themselves.
   */
  public static void reset(KCameraConfigureStep1Activity target) {
    target.txt1 = null;
    target.txt2 = null;
    target.img1 = null;
    target.cancelbtn = null;
    target.nextbtn = null;
    target.bottombtnrl = null;
    target.txt = null;
    target.img_config_help = null;
    target.txt5 = null;
  }
}
