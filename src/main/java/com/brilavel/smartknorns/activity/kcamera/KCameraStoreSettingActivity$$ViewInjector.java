/*
 * Looks up each required view of the store-settings activity in the given source, casts it into
 * the matching field of the target, and attaches click listeners to the three clickable views.
 * reset nulls the same eleven fields afterwards. The target's fields are package-private, so this
 * class in the same package can write them directly.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraStoreSettingActivity$$ViewInjector {
    /**
     * ButterKnife's required lookup fails with an exception naming the quoted field or method when
     * an id is absent, so the layout set before inject runs must contain all eleven ids.
     */
    public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kcamera.KCameraStoreSettingActivity target, Object source) {
        target.commonheaderrightbtn = (android.widget.Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
         // One local holds whichever view needs both a field and a listener, and it is reassigned
         // before each such use.
         View view;
        view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'doBack'");
        target.commonheaderleftbtn = (android.widget.Button) view;

        // The anonymous listener keeps the target through the final parameter. Tapping the left
        // header button calls doBack, which finishes the activity.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0) {
                        target.doBack();
                    }
                });
        target.cameraheader = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
        target.volumetv = (android.widget.TextView) finder.findRequiredView(source, R.id.volumetv, "field 'volumetv'");
         
        // Tapping this row calls clickDowhenfullrl, which opens the selection screen for the
        // full-disk behaviour.
        view = finder.findRequiredView(source, R.id.dowhenfullrl, "field 'dowhenfullrl' and method 'clickDowhenfullrl'");
        target.dowhenfullrl = (android.widget.RelativeLayout) view;

        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0) {
                        target.clickDowhenfullrl();
                    }
                });
        // Tapping the format row calls clickFormatdistrl, which only shows the confirmation
        // dialog; nothing is sent to the device until the user confirms.
        view = finder.findRequiredView(source, R.id.formatdiskrl, "field 'formatdiskrl' and method 'clickFormatdistrl'");
        target.formatdiskrl = (android.widget.RelativeLayout) view;

        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0) {
                        target.clickFormatdistrl();
                    }
                });
        target.dowhenfulltv = (android.widget.TextView) finder.findRequiredView(source, R.id.dowhenfulltv, "field 'dowhenfulltv'");
        target.picdisk = (android.widget.TextView) finder.findRequiredView(source, R.id.picdisk, "field 'picdisk'");
        target.videodisk = (android.widget.TextView) finder.findRequiredView(source, R.id.videodisk, "field 'videodisk'");
        target.commonheadertitle = (android.widget.TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
        target.ststv = (android.widget.TextView) finder.findRequiredView(source, R.id.ststv, "field 'ststv'");
    }

    /**
     * Only the fields are cleared; the click listeners attached in inject stay on the views.
     */
    public static void reset(com.brilavel.smartknorns.activity.kcamera.KCameraStoreSettingActivity target) {
        target.commonheaderrightbtn = null;
        target.commonheaderleftbtn = null;
        target.cameraheader = null;
        target.volumetv = null;
        target.dowhenfullrl = null;
        target.formatdiskrl = null;
        target.dowhenfulltv = null;
        target.picdisk = null;
        target.videodisk = null;
        target.commonheadertitle = null;
        target.ststv = null;
    }
}
