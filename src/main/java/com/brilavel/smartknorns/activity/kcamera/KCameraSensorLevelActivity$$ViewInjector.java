/*
 * Binds KCameraSensorLevelActivity's views from source. inject finds each required view by id,
 * casts it to Button, RelativeLayout or ListView and stores it in the matching field, and reset
 * sets those four fields back to null. No click listener is attached here.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraSensorLevelActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, KCameraSensorLevelActivity activity, Object source)
  {
    activity.commonheaderrightbtn = ((Button)finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'"));
    activity.commonheaderleftbtn = ((Button)finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn'"));
    activity.cameraheader = ((RelativeLayout)finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'"));
    activity.levellistview = ((ListView)finder.findRequiredView(source, R.id.levellistview, "field 'levellistview'"));
  }
  
  public static void reset(KCameraSensorLevelActivity activity)
  {
    activity.commonheaderrightbtn = null;
    activity.commonheaderleftbtn = null;
    activity.cameraheader = null;
    activity.levellistview = null;
  }
}
