/*
 * Binds the timer screen's list view and empty-state text view to the activity's fields by
 * resource id, failing when either view is absent from the layout; reset sets both fields back to
 * null.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraTimerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kcamera.KCameraTimerActivity target, Object source) {
    target.timer_list_view = (ListView) finder.findRequiredView(source, R.id.timer_list_view, "field 'timer_list_view'");
    target.no_task = (TextView) finder.findRequiredView(source, R.id.no_task, "field 'no_task'");
  }

  public static void reset(com.brilavel.smartknorns.activity.kcamera.KCameraTimerActivity target) {
    target.timer_list_view = null;
    target.no_task = null;
  }
}
