/*
 * Binds WornActivity's nowA and nowV text views by id from the given source and routes a long
 * press on nowV to target.LongClicknowV. reset clears both references. inject must run after the
 * layout is set, because findRequiredView looks the ids up in that layout.
 */
package com.brilavel.smartknorns.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class WornActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WornActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.now_a, "field 'nowA'");
    target.nowA = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.now_v, "field 'nowV' and method 'LongClicknowV'");
    target.nowV = (android.widget.TextView) view;
    // The listener returns the activity method's result, so returning true consumes the long
    // press.
    view.setOnLongClickListener(new android.view.View.OnLongClickListener() {
      @Override
      public boolean onLongClick(android.view.View v) {
        return target.LongClicknowV();
      }
    });
  }

  public static void reset(WornActivity target) {
    target.nowA = null;
    target.nowV = null;
  }
}
