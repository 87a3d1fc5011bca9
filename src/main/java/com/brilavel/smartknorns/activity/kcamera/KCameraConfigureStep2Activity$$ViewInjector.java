/*
 * Copies the header button and title views from the inflated layout into the activity's fields,
 * and reset clears them again. ButterKnife's findRequiredView throws when a view id is missing,
 * with the field name in the message.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

/**
 * Binds the header views that KCameraConfigureStep2Activity uses after ButterKnife.inject(this).
 */
public class KCameraConfigureStep2Activity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KCameraConfigureStep2Activity target, Object source) {
    target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
  }

  public static void reset(KCameraConfigureStep2Activity target) {
    // Nulling both fields drops the activity's references to the views.
    target.commonheaderrightbtn = null;
    target.commonheadertitle = null;
  }
}
