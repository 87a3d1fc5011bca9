/*
 * Binds the views of KLightModeActivity's layout to its fields and wires its two tab buttons to
 * the activity's click methods. reset clears the same fields. Each lookup goes through
 * findRequiredView on the given source, so inject has to run once that source holds the activity's
 * layout.
 */
package com.brilavel.smartknorns.activity.klight;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KLightModeActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final KLightModeActivity target, Object source)
    {
        View view;
        target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
        target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
        target.commonheaderleftbtn = (Button) finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn'");
        target.commenTopBar = (RelativeLayout) finder.findRequiredView(source, R.id.commen_top_bar, "field 'commenTopBar'");
        // One lookup serves two purposes: the view is stored as the musictab field and also
        // becomes the click source. The field and the listener therefore refer to the same Button.
        view = finder.findRequiredView(source, R.id.musictab, "field 'musictab' and method 'ClickMusicTab'");
        target.musictab = (Button) view;
        // target is declared final so that this anonymous listener can capture it and call back
        // into the activity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.ClickMusicTab();
            }
        });
        view = finder.findRequiredView(source, R.id.shaketab, "field 'shaketab' and method 'ClickShakeTab'");
        target.shaketab = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.ClickShakeTab();
            }
        });
        target.container = (FrameLayout) finder.findRequiredView(source, R.id.container, "field 'container'");
        target.tabbg = (LinearLayout) finder.findRequiredView(source, R.id.tabbg, "field 'tabbg'");
    }

    /**
     * Sets to null each of the eight fields that inject assigns. The click listeners stay attached
     * to the views themselves.
     */
    public static void reset(KLightModeActivity target)
    {
        target.commonheadertitle = null;
        target.commonheaderrightbtn = null;
        target.commonheaderleftbtn = null;
        target.commenTopBar = null;
        target.musictab = null;
        target.shaketab = null;
        target.container = null;
        target.tabbg = null;
    }
}
