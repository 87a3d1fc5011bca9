/*
 * Binds the restore screen's views to the activity: inject looks up the progress view and the
 * button by id in the given source, stores them in the target's fields and routes button clicks to
 * ClickStartCancelBtn; reset nulls both fields.
 */
package com.brilavel.smartknorns.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartplugcronus.R;

public class KitRestoreActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KitRestoreActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timerProgress, "field 'timerProgress'");
    target.timerProgress = (RoundProgressNodeView) view;
    view = finder.findRequiredView(source, R.id.startcancelbtn, "field 'startcancelbtn' and method 'ClickStartCancelBtn'");
    target.startcancelbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.ClickStartCancelBtn();
        }
      });
  }

  /**
   * Clears only the two fields that inject set; the click listener stays attached to the button
   * view.
   */
  public static void reset(KitRestoreActivity target) {
    target.timerProgress = null;
    target.startcancelbtn = null;
  }
}
