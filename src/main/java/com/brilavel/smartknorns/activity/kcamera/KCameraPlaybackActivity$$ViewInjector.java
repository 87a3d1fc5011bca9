/*
 * Binds KCameraPlaybackActivity's view fields to views looked up by id in a layout source, and
 * attaches click handlers to the back button and the download button; reset clears the same
 * fields. inject has to run after the layout has been set, because every lookup here is a required
 * one.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.widget.FunVideoView;

public class KCameraPlaybackActivity$$ViewInjector {
	    /**
	     * Each findRequiredView call resolves one id against source and casts the result to the
	     * field's widget type. The quoted text names the field, and for two of the views also the
	     * method, that the lookup serves.
	     */
	    public static void inject(ButterKnife.Finder finder, final KCameraPlaybackActivity target, Object source) {
	        target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
	        target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
	        target.commonheaderleftbtn = (Button) finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'clickBack'");
	        // The listener captures the final target and forwards every tap on the left header
	        // button to clickBack, which closes the screen.
	        target.commonheaderleftbtn.setOnClickListener(
	                new View.OnClickListener() {
	                    public void onClick(
	                            View p0) {
	                        target.clickBack();
	                      }
	                  });
	        target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
	        target.funVideoView = (FunVideoView) finder.findRequiredView(source, R.id.funVideoView, "field 'funVideoView'");
	        target.seekbar = (SeekBar) finder.findRequiredView(source, R.id.seekbar, "field 'seekbar'");
	        target.currentvideotime = (TextView) finder.findRequiredView(source, R.id.currentvideotime, "field 'currentvideotime'");
	        target.kcameraTimerSeekbar = (ProgressBar) finder.findRequiredView(source, R.id.kcamera_timer_seekbar, "field 'kcameraTimerSeekbar'");
	        target.kcameraTimerNow = (TextView) finder.findRequiredView(source, R.id.kcamera_timer_now, "field 'kcameraTimerNow'");
	        target.kcameraEndTime = (TextView) finder.findRequiredView(source, R.id.kcamera_end_time, "field 'kcameraEndTime'");
	        target.btnDownload = (ImageButton) finder.findRequiredView(source, R.id.btn_download, "field 'btnDownload' and method 'doDownload'");
	        // Taps on the download button go to doDownload, which asks for storage permission
	        // before it starts any transfer.
	        target.btnDownload.setOnClickListener(
	                new View.OnClickListener() {
	                    public void onClick(
	                            View p0) {
	                        target.doDownload();
	                      }
	                  });
	        target.bottomMenu = (LinearLayout) finder.findRequiredView(source, R.id.bottom_menu, "field 'bottomMenu'");
	      }

	      /**
	       * Sets each field that inject assigned back to null; the two click listeners stay
	       * attached to their views.
	       */
	      public static void reset(KCameraPlaybackActivity target) {
	        target.commonheaderrightbtn = null;
	        target.commonheadertitle = null;
	        target.commonheaderleftbtn = null;
	        target.cameraheader = null;
	        target.funVideoView = null;
	        target.seekbar = null;
	        target.currentvideotime = null;
	        target.kcameraTimerSeekbar = null;
	        target.kcameraTimerNow = null;
	        target.kcameraEndTime = null;
	        target.btnDownload = null;
	        target.bottomMenu = null;
	      }
	    
}
