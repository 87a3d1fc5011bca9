/*
 * Binds the donut progress view from the inflated layout into the activity's field, and clears it
 * again in reset. inject must run before the activity uses that field.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.DonutProgress;
import com.brilavel.smartplugcronus.R;

public class ConfigProcessingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.config.ui.activity.ConfigProcessingActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.donut_progress, "field 'donut_progress'");
    target.donut_progress = (DonutProgress) view;
  }

  public static void reset(com.brilavel.smartknorns.activity.config.ui.activity.ConfigProcessingActivity target) {
    target.donut_progress = null;
  }
}
