/*
 * Copies the picture-grid activity's views from the inflated layout into its fields and makes the
 * back and date buttons call the activity's own handlers; reset clears the same nine fields.
 * inject must run after the layout is set, because every lookup is required.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraPicGridActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KCameraPicGridActivity target, Object source) {
    // findRequiredView fails here if the id is missing from the layout instead of leaving the
    // field null; the quoted text only describes the field in that failure.
    target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    View view;
    // The shared local view is kept so that the same found view can be both stored in the field
    // and given a click listener without a second lookup.
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'clickLeft'");
    target.commonheaderleftbtn = (Button) view;
    // The listener holds the final target, so each tap on the back button calls clickLeft on that
    // activity instance.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.clickLeft();
        }
      });
    target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    view = finder.findRequiredView(source, R.id.datebtn, "field 'datebtn' and method 'clickDateBtn'");
    target.datebtn = (Button) view;
    // Taps on the date button call clickDateBtn, which collapses or expands the date list.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.clickDateBtn();
        }
      });
    target.datelistview = (ListView) finder.findRequiredView(source, R.id.datelistview, "field 'datelistview'");
    target.mediagridview = (GridView) finder.findRequiredView(source, R.id.mediagridview, "field 'mediagridview'");
    target.rootView = (RelativeLayout) finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.daterl = (RelativeLayout) finder.findRequiredView(source, R.id.daterl, "field 'daterl'");
  }

  /**
   * Only the fields are nulled; the click listeners set in inject stay on the views.
   */
  public static void reset(KCameraPicGridActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheadertitle = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.datebtn = null;
    target.datelistview = null;
    target.mediagridview = null;
    target.rootView = null;
    target.daterl = null;
  }
}
