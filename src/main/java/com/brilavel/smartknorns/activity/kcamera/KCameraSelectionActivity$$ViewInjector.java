/*
 * Binds the views of KCameraSelectionActivity from the given source. inject looks up each required
 * view by id, casts it to its widget type and stores it in the matching activity field, and makes
 * the left header button call doFinish. reset sets the same five fields back to null. inject has
 * to run after the layout holding these ids has been set.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraSelectionActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final KCameraSelectionActivity target, Object source)
  {
    target.commonheaderrightbtn = ((Button)finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'"));
    // Held as a plain View so one lookup serves both the field and the click listener. The
    // description string names both uses for the error raised when the id is absent.
    View leftButton = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'doFinish'");
    target.commonheaderleftbtn = ((Button)leftButton);
    // target is final so the anonymous listener can capture it; each click closes the activity
    // through doFinish.
    leftButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        target.doFinish();
      }
    });
    target.cameraheader = ((RelativeLayout)finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'"));
    target.selectionlistview = ((ListView)finder.findRequiredView(source, R.id.selectionlistview, "field 'selectionlistview'"));
    target.commonheadertitle = ((TextView)finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'"));
  }
  
  public static void reset(KCameraSelectionActivity target)
  {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.selectionlistview = null;
    target.commonheadertitle = null;
  }
}
