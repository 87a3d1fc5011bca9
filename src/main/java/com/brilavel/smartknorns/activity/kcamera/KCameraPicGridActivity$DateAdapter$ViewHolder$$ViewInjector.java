/*
 * Fills the month label, day-button container and horizontal scroller of one date-list row holder
 * from that row's inflated view; reset nulls the same three fields.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraPicGridActivity$DateAdapter$ViewHolder$$ViewInjector {
  /**
   * The row holder's constructor calls this, so each of the three ids must exist in the row layout
   * or the lookup fails.
   */
  public static void inject(ButterKnife.Finder finder, KCameraPicGridActivity.DateAdapter.ViewHolder target, Object source) {
    target.monthtv = (TextView) finder.findRequiredView(source, R.id.monthtv, "field 'monthtv'");
    target.daycontainer = (LinearLayout) finder.findRequiredView(source, R.id.daycontainer, "field 'daycontainer'");
    target.dayScroll = (HorizontalScrollView) finder.findRequiredView(source, R.id.dayScroll, "field 'dayScroll'");
  }

  public static void reset(KCameraPicGridActivity.DateAdapter.ViewHolder target) {
    target.monthtv = null;
    target.daycontainer = null;
    target.dayScroll = null;
  }
}
