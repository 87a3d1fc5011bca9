/*
 * Fills one list row's holder with its icon, description, date, arrow and hidden picture-path
 * views, found by id inside the row view that is passed as the source. reset nulls the same five
 * fields. The activity later reads the picture-path view back from a clicked row.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraMessageActivity$KCameraMsgListAdapter$ViewHolder$$ViewInjector {
  /**
   * The source is the inflated row, so the ids are resolved inside that row only.
   */
  public static void inject(ButterKnife.Finder finder, final KCameraMessageActivity.KCameraMsgListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.msgicon, "field 'msgicon'");
    target.msgicon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.des, "field 'des'");
    target.des = (TextView) view;
    view = finder.findRequiredView(source, R.id.datetv, "field 'datetv'");
    target.datetv = (TextView) view;
    view = finder.findRequiredView(source, R.id.msgarrow, "field 'msgarrow'");
    target.msgarrow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.picurl, "field 'picurl'");
    target.picurl = (TextView) view;
  }

  /**
   * Clears all five holder fields.
   */
  public static void reset(KCameraMessageActivity.KCameraMsgListAdapter.ViewHolder target) {
    target.msgicon = null;
    target.des = null;
    target.datetv = null;
    target.msgarrow = null;
    target.picurl = null;
  }
}
