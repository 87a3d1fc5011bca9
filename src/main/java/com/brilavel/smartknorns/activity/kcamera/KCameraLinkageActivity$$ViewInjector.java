/*
 * Binds the views of the motion-detection settings screen to the activity's fields and wires their
 * clicks to its handler methods. ButterKnife.inject in the activity dispatches here once after
 * setContentView. Each view is looked up by id, cast to the field's type and stored. Six of them
 * also get a click listener that forwards to a no-argument method on the target. reset clears the
 * same twenty-four fields so the activity no longer holds the views.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraLinkageActivity$$ViewInjector {
  /**
   * findRequiredView throws when the id is not found in the source, and each cast throws
   * ClassCastException if the layout's view has another type, so the layout and these field types
   * must change together. The quoted strings only feed the error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kcamera.KCameraLinkageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheaderrightbtn = (Button) view;
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'clickLeft'");
    target.commonheaderleftbtn = (Button) view;
    // The anonymous listener captures target, so the view keeps a reference to the activity while
    // it lives. clickLeft and the other handlers must keep their names and no-argument signatures
    // for this code to compile.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickLeft();
        }
      });
    view = finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.cameraheader = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bigtxt1, "field 'bigtxt1'");
    target.bigtxt1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.littletxt1, "field 'littletxt1'");
    target.littletxt1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.switch1, "field 'switch1' and method 'clickSwitch1'");
    target.switch1 = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickSwitch1();
        }
      });
    view = finder.findRequiredView(source, R.id.rl1, "field 'rl1'");
    target.rl1 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bigtxt2, "field 'bigtxt2'");
    target.bigtxt2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.littletxt2, "field 'littletxt2'");
    target.littletxt2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.switch2, "field 'switch2' and method 'clickSwitch2'");
    target.switch2 = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickSwitch2();
        }
      });
    view = finder.findRequiredView(source, R.id.rl2, "field 'rl2'");
    target.rl2 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bigtxt3, "field 'bigtxt3'");
    target.bigtxt3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.littletxt3, "field 'littletxt3'");
    target.littletxt3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.switch3, "field 'switch3' and method 'clickSwitch3'");
    target.switch3 = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickSwitch3();
        }
      });
    view = finder.findRequiredView(source, R.id.rl3, "field 'rl3'");
    target.rl3 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bigtxt4, "field 'bigtxt4'");
    target.bigtxt4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.littletxt4, "field 'littletxt4'");
    target.littletxt4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.switch4, "field 'switch4' and method 'clickSwitch4'");
    target.switch4 = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickSwitch4();
        }
      });
    view = finder.findRequiredView(source, R.id.rl4, "field 'rl4'");
    target.rl4 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bigtxt5, "field 'bigtxt5'");
    target.bigtxt5 = (TextView) view;
    view = finder.findRequiredView(source, R.id.littletxt5, "field 'littletxt5'");
    target.littletxt5 = (TextView) view;
    // switch5 is bound as a plain Button, unlike the four ImageButton switches, and gets no
    // listener. Only its row rl5 forwards clicks, to clickRl5.
    view = finder.findRequiredView(source, R.id.switch5, "field 'switch5'");
    target.switch5 = (Button) view;
    view = finder.findRequiredView(source, R.id.rl5, "field 'rl5' and method 'clickRl5'");
    target.rl5 = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickRl5();
        }
      });
    view = finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    target.commonheadertitle = (TextView) view;
  }

  /**
   * Sets every field that inject filled back to null but leaves the click listeners attached to
   * the views, so handlers that read these fields would see null after it runs.
   */
  public static void reset(com.brilavel.smartknorns.activity.kcamera.KCameraLinkageActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.bigtxt1 = null;
    target.littletxt1 = null;
    target.switch1 = null;
    target.rl1 = null;
    target.bigtxt2 = null;
    target.littletxt2 = null;
    target.switch2 = null;
    target.rl2 = null;
    target.bigtxt3 = null;
    target.littletxt3 = null;
    target.switch3 = null;
    target.rl3 = null;
    target.bigtxt4 = null;
    target.littletxt4 = null;
    target.switch4 = null;
    target.rl4 = null;
    target.bigtxt5 = null;
    target.littletxt5 = null;
    target.switch5 = null;
    target.rl5 = null;
    target.commonheadertitle = null;
  }
}
