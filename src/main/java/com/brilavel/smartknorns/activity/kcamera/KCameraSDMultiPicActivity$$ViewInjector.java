/*
 * Looks up the header views, pager and root layout of KCameraSDMultiPicActivity in a source view
 * hierarchy and stores them in its fields, and reset later clears those same six fields. inject
 * must run before the activity reads any of these fields.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraSDMultiPicActivity$$ViewInjector {
  /**
   * findRequiredView reports the given description when an id is missing from source, so every id
   * listed here must exist in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final KCameraSDMultiPicActivity target, Object source) {
    View view;
    target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    // The left header button is both stored and given a click listener, so a tap calls clickLeft
    // and closes the screen.
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'clickLeft'");
    target.commonheaderleftbtn = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.clickLeft();
        }
      }
    );
    target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'pager'");
    // layoutRoot uses an id from the xmuilibrary resources rather than the app's own R class.
    target.layoutRoot = (RelativeLayout) finder.findRequiredView(source, xm.com.xmuilibrary.R.id.layoutRoot, "field 'layoutRoot'");
  }

  public static void reset(KCameraSDMultiPicActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheadertitle = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.pager = null;
    target.layoutRoot = null;
  }
}
