/*
 * Binds the message screen's list view and four header views to the activity's fields, looking
 * each one up by resource id and casting it to the field's type. reset clears the same five fields
 * so the activity no longer holds the views. inject needs the layout to be in place first, because
 * every lookup is required and a missing id raises an error.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.RefreshListView;
import com.brilavel.smartplugcronus.R;

public class KCameraMessageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KCameraMessageActivity target, Object source) {
    View view;
    // The quoted text names the field in the error raised when this id is not found in the source.
    view = finder.findRequiredView(source, R.id.msglistview, "field 'msglistview'");
    target.msglistview = (RefreshListView) view;
    view = finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheaderrightbtn = (Button) view;
    view = finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    target.commonheadertitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn'");
    target.commonheaderleftbtn = (Button) view;
    view = finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.cameraheader = (RelativeLayout) view;
  }

  /**
   * Sets each field injected above to null, in the same set, so any later use of a view must come
   * after a fresh inject.
   */
  public static void reset(KCameraMessageActivity target) {
    target.msglistview = null;
    target.commonheaderrightbtn = null;
    target.commonheadertitle = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
  }
}
