/*
 * Binds MainActivity's video view, base layout, close and full-screen buttons, and camera screen
 * to their layout views, and wires the two buttons' clicks to the activity's handler methods.
 * inject must run after the activity's layout exists. reset later clears the same five fields.
 */
package com.brilavel.smartknorns;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewInjector {
  /**
   * Each lookup fails rather than returning null when the id is absent, and the quoted text names
   * the field and method for that failure message.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.funVideoView, "field 'mFunVideoView'");
    target.mFunVideoView = (com.lib.funsdk.support.widget.FunVideoView) view;
    view = finder.findRequiredView(source, R.id.baseView, "field 'baseView'");
    target.baseView = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.kcameraclosebtn, "field 'kcameraclosebtn' and method 'clickCloseBtn'");
    target.kcameraclosebtn = (android.widget.ImageButton) view;
    // The listener ignores the clicked view and calls the activity's method on the captured final
    // target.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View v) {
          target.clickCloseBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.kcamerafullbtn, "field 'kcamerafullbtn' and method 'clickFullBtn'");
    target.kcamerafullbtn = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View v) {
          target.clickFullBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.kcamerascreen, "field 'kcamerascreen'");
    target.kcamerascreen = (com.brilavel.smartknorns.activity.kcamera.KcameraScreen) view;
  }

  /**
   * Clears exactly the fields inject set, so the activity no longer holds views from a destroyed
   * layout.
   */
  public static void reset(com.brilavel.smartknorns.MainActivity target) {
    target.mFunVideoView = null;
    target.baseView = null;
    target.kcameraclosebtn = null;
    target.kcamerafullbtn = null;
    target.kcamerascreen = null;
  }
}
