/*
 * Binds the picture detail screen's header widgets, image view and date label to its fields and
 * routes header left-button clicks to clickLeft; reset clears every bound reference so the views
 * can be let go.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraPicDetailActivity$$ViewInjector {
	public static void inject(final ButterKnife.Finder finder,
			final KCameraPicDetailActivity target, Object source) {
		target.commonheaderrightbtn = (android.widget.Button) finder
				.findRequiredView(source, R.id.commonheaderrightbtn,
						"field 'commonheaderrightbtn'");
		target.commonheadertitle = (android.widget.TextView) finder
				.findRequiredView(source, R.id.commonheadertitle,
						"field 'commonheadertitle'");
		// One lookup serves both the field and the click listener, and the description names both
		// bindings so a missing view identifies them.
		View view = finder.findRequiredView(source, R.id.commonheaderleftbtn,
				"field 'commonheaderleftbtn' and method 'clickLeft'");
		target.commonheaderleftbtn = (android.widget.Button) view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				target.clickLeft();
			}
		});
		target.cameraheader = (android.widget.RelativeLayout) finder
				.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
		// The image view and date label are required like the header views, so the layout must
		// contain both ids.
		target.pic = (android.widget.ImageView) finder.findRequiredView(
				source, R.id.pic, "field 'pic'");
		target.datetv = (android.widget.TextView) finder.findRequiredView(
				source, R.id.datetv, "field 'datetv'");
	}

	public static void reset(KCameraPicDetailActivity target) {
		target.commonheaderrightbtn = null;
		target.commonheadertitle = null;
		target.commonheaderleftbtn = null;
		target.cameraheader = null;
		target.pic = null;
		target.datetv = null;
	}
}
