/*
 * Fills a SelectionAdapter row's ViewHolder from one row view: inject stores the option text view
 * and the check image found by id, and reset sets both back to null.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraSelectionActivity$SelectionAdapter$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, KCameraSelectionActivity.SelectionAdapter.ViewHolder holder, Object source)
  {
    holder.optionname = ((TextView)finder.findRequiredView(source, R.id.optionname, "field 'optionname'"));
    holder.checkimg = ((ImageView)finder.findRequiredView(source, R.id.checkimg, "field 'checkimg'"));
  }
  
  public static void reset(KCameraSelectionActivity.SelectionAdapter.ViewHolder holder)
  {
    holder.optionname = null;
    holder.checkimg = null;
  }
}
