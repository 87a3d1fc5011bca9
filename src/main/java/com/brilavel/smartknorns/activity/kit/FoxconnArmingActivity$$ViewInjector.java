/*
 * Generated ButterKnife binding for FoxconnArmingActivity: inject finds the required armlistview
 * in the source, casts it to ListView and fails with the field description if it is missing. reset
 * sets the field back to null.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class FoxconnArmingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.FoxconnArmingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.armlistview, "field 'armlistview'");
    target.armlistview = (ListView) view;
  }

  public static void reset(com.brilavel.smartknorns.activity.kit.FoxconnArmingActivity target) {
    target.armlistview = null;
  }
}
