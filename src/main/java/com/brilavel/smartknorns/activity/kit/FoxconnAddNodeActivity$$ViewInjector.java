/*
 * Binds the header view and the list view of the node-type picker into FoxconnAddNodeActivity;
 * reset clears both. ButterKnife's findRequiredView throws if either id is missing from the
 * current layout.
 */
package com.brilavel.smartknorns.activity.kit;

import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.CommonHeaderView;
import com.brilavel.smartplugcronus.R;

public class FoxconnAddNodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.FoxconnAddNodeActivity target, Object source) {
    target.commonheaderview = (CommonHeaderView) finder.findRequiredView(source, R.id.commonheaderview, "field 'commonheaderview'");
    target.armlistview = (ListView) finder.findRequiredView(source, R.id.armlistview, "field 'armlistview'");
  }

  public static void reset(com.brilavel.smartknorns.activity.kit.FoxconnAddNodeActivity target) {
    target.commonheaderview = null;
    target.armlistview = null;
  }
}
