/*
 * Binds the detail screen's views, looked up by resource id in source, into the activity's
 * package-visible fields, and hooks the back button and the two arrow buttons to the activity's
 * click methods. Because the listeners call those methods on the captured target, the activity
 * needs no listener code of its own. reset undoes only the field assignments, setting the same
 * eight fields back to null.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraPicMutilDetailActivity$$ViewInjector {
    /**
     * Every lookup goes through findRequiredView, passing a description that names the field and,
     * for clickable views, the bound method, so a missing id is reported by name.
     */
    public static void inject(ButterKnife.Finder finder, final KCameraPicMutilDetailActivity target, Object source) {
        target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
        target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
        // The local view is reused for each clickable lookup so that the same object is both cast
        // into the field and given the listener.
        View view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'clickLeft'");
        target.commonheaderleftbtn = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.clickLeft();
            }
        });
        target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
        target.picpager = (ViewPager) finder.findRequiredView(source, R.id.picpager, "field 'picpager'");
        target.datetv = (TextView) finder.findRequiredView(source, R.id.datetv, "field 'datetv'");
        view = finder.findRequiredView(source, R.id.piccontrolleft, "field 'piccontrolleft' and method 'clickControlLeft'");
        target.piccontrolleft = (ImageButton) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.clickControlLeft();
            }
        });
        view = finder.findRequiredView(source, R.id.piccontrolright, "field 'piccontrolright' and method 'clickControlRight'");
        target.piccontrolright = (ImageButton) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.clickControlRight();
            }
        });
    }

    /**
     * Only the references are cleared; the click listeners already set on the views are left in
     * place.
     */
    public static void reset(KCameraPicMutilDetailActivity target) {
        target.commonheaderrightbtn = null;
        target.commonheadertitle = null;
        target.commonheaderleftbtn = null;
        target.cameraheader = null;
        target.picpager = null;
        target.datetv = null;
        target.piccontrolleft = null;
        target.piccontrolright = null;
    }
}
