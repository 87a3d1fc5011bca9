/*
 * Binds the video player screen's header widgets and surface view to its fields and routes header
 * left-button clicks to doBack; inject runs through ButterKnife.inject once the layout is set, and
 * reset drops every bound reference.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraPhoneVideoPlayerActivity$$ViewInjector {
	public static void inject(final ButterKnife.Finder finder,
			final KCameraPhoneVideoPlayerActivity target, Object source) {
		target.commonheaderrightbtn = (android.widget.Button) finder
				.findRequiredView(source, R.id.commonheaderrightbtn,
						"field 'commonheaderrightbtn'");
		target.commonheadertitle = (android.widget.TextView) finder
				.findRequiredView(source, R.id.commonheadertitle,
						"field 'commonheadertitle'");
		// The left header button is looked up once and serves both the field and the click
		// listener, and the description names both bindings so a missing view reports which one
		// failed.
		View view = finder.findRequiredView(source, R.id.commonheaderleftbtn,
				"field 'commonheaderleftbtn' and method 'doBack'");
		target.commonheaderleftbtn = (android.widget.Button) view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				target.doBack();
			}
		});
		target.cameraheader = (android.widget.RelativeLayout) finder
				.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
		target.surface = (android.view.SurfaceView) finder.findRequiredView(
				source, R.id.surface, "field 'surface'");
	}

	public static void reset(KCameraPhoneVideoPlayerActivity target) {
		target.commonheaderrightbtn = null;
		target.commonheadertitle = null;
		target.commonheaderleftbtn = null;
		target.cameraheader = null;
		target.surface = null;
	}
}
