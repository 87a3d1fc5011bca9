/*
 * Binds the five views of one message-list row to the row holder's fields and clears them again.
 * inject looks each view up by its id through the finder and casts it to the field's type; reset
 * nulls the same five fields.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraPlayerActivity$KCameraMsgListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KCameraPlayerActivity.KCameraMsgListAdapter.ViewHolder target, Object source) {
    target.msgicon = (ImageView) finder.findRequiredView(source, R.id.msgicon, "field 'msgicon'");
    target.des = (TextView) finder.findRequiredView(source, R.id.des, "field 'des'");
    target.datetv = (TextView) finder.findRequiredView(source, R.id.datetv, "field 'datetv'");
    target.msgarrow = (ImageView) finder.findRequiredView(source, R.id.msgarrow, "field 'msgarrow'");
    target.picurl = (TextView) finder.findRequiredView(source, R.id.picurl, "field 'picurl'");
  }

  /**
   * Only the holder's fields are cleared; the row views themselves are left as they are.
   */
  public static void reset(KCameraPlayerActivity.KCameraMsgListAdapter.ViewHolder target) {
    target.msgicon = null;
    target.des = null;
    target.datetv = null;
    target.msgarrow = null;
    target.picurl = null;
  }
}
