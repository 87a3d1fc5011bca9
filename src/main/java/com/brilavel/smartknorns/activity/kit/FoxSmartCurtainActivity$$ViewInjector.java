/*
 * Binds the curtain screen's three buttons to FoxSmartCurtainActivity. inject finds each button by
 * id in source through the ButterKnife finder, stores it in the matching field and attaches a
 * click listener that calls the activity's up, stop or down handler. reset clears the three fields
 * again. The activity reaches this through ButterKnife.inject(this) in its onCreate, so the fields
 * hold views only after that call.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class FoxSmartCurtainActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final FoxSmartCurtainActivity target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is missing from the layout, so a
    // renamed id shows up at inject time instead of as a null field.
    view = finder.findRequiredView(source, R.id.smart_curtain_up, "field 'smart_curtain_up' and method 'operateCutainUp'");
    target.smart_curtain_up = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.operateCutainUp();
        }
      });
    view = finder.findRequiredView(source, R.id.smart_curtain_stop, "field 'smart_curtain_stop' and method 'operateCutainStop'");
    target.smart_curtain_stop = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.operateCutainStop();
        }
      });
    view = finder.findRequiredView(source, R.id.smart_curtain_down, "field 'smart_curtain_down' and method 'operateCutainDown'");
    target.smart_curtain_down = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.operateCutainDown();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views.
   */
  public static void reset(FoxSmartCurtainActivity target) {
    target.smart_curtain_up = null;
    target.smart_curtain_stop = null;
    target.smart_curtain_down = null;
  }
}
