/*
 * Binds the activity's timer ListView and empty-state TextView from its layout into the activity's
 * fields, and reset clears them again.
 */
package com.brilavel.smartknorns.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class TimerNewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.TimerNewActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the id is absent, so a missing view is
    // reported at inject time.
    view = finder.findRequiredView(source, R.id.timer_list_view, "field 'timer_list_view'");
    target.timer_list_view = (ListView) view;
    view = finder.findRequiredView(source, R.id.no_task, "field 'no_task'");
    target.no_task = (TextView) view;
  }

  public static void reset(com.brilavel.smartknorns.activity.TimerNewActivity target) {
    target.timer_list_view = null;
    target.no_task = null;
  }
}
