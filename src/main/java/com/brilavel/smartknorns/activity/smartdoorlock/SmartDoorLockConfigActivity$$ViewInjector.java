/*
 * Binds the views of SmartDoorLockConfigActivity from a layout source by resource id and clears
 * those bindings again. inject runs when the screen is set up, and reset undoes it so the activity
 * no longer holds view references.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class SmartDoorLockConfigActivity$$ViewInjector {
  /**
   * Looks up each required view in source by its id and casts it to the field's type;
   * findRequiredView is given the field description so a missing id can be reported by name. The
   * ids must exist in the layout the activity inflated before this runs.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.smartdoorlock.SmartDoorLockConfigActivity target, Object source) {
    target.dots1 = (ImageView) finder.findRequiredView(source, R.id.dots_1, "field 'dots1'");
    target.dots2 = (ImageView) finder.findRequiredView(source, R.id.dots_2, "field 'dots2'");
    target.dots3 = (ImageView) finder.findRequiredView(source, R.id.dots_3, "field 'dots3'");
    target.dots4 = (ImageView) finder.findRequiredView(source, R.id.dots_4, "field 'dots4'");
    target.line1 = (ImageView) finder.findRequiredView(source, R.id.line_1, "field 'line1'");
    target.line2 = (ImageView) finder.findRequiredView(source, R.id.line_2, "field 'line2'");
    target.line3 = (ImageView) finder.findRequiredView(source, R.id.line_3, "field 'line3'");
    target.explain1 = (TextView) finder.findRequiredView(source, R.id.explain_1, "field 'explain1'");
    target.explain2 = (TextView) finder.findRequiredView(source, R.id.explain_2, "field 'explain2'");
    target.explain3 = (TextView) finder.findRequiredView(source, R.id.explain_3, "field 'explain3'");
    target.explain4 = (TextView) finder.findRequiredView(source, R.id.explain_4, "field 'explain4'");
    target.rootView = (FrameLayout) finder.findRequiredView(source, R.id.root, "field 'rootView'");
    target.sketch_step_layout = (RelativeLayout) finder.findRequiredView(source, R.id.sketch_step_layout, "field 'sketch_step_layout'");
  }

  /**
   * Sets every field that inject assigned back to null, so the activity stops holding the views
   * once they are released.
   */
  public static void reset(com.brilavel.smartknorns.activity.smartdoorlock.SmartDoorLockConfigActivity target) {
    target.dots1 = null;
    target.dots2 = null;
    target.dots3 = null;
    target.dots4 = null;
    target.line1 = null;
    target.line2 = null;
    target.line3 = null;
    target.explain1 = null;
    target.explain2 = null;
    target.explain3 = null;
    target.explain4 = null;
    target.rootView = null;
    target.sketch_step_layout = null;
  }
}
