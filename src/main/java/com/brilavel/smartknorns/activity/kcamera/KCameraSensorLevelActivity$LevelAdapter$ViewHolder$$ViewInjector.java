/*
 * Fills a LevelAdapter row's ViewHolder: inject stores the level text view and the symbol button
 * found by id in the row view, and reset sets both back to null.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraSensorLevelActivity$LevelAdapter$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, KCameraSensorLevelActivity.LevelAdapter.ViewHolder holder, Object source)
  {
    holder.levelname = ((TextView)finder.findRequiredView(source, R.id.levelname, "field 'levelname'"));
    holder.symbol = ((ImageButton)finder.findRequiredView(source, R.id.symbol, "field 'symbol'"));
  }
  
  public static void reset(KCameraSensorLevelActivity.LevelAdapter.ViewHolder holder)
  {
    holder.levelname = null;
    holder.symbol = null;
  }
}
