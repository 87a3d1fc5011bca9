/*
 * Binds KLightMusicFragment's image, wave view and cancel button from the fragment's root view,
 * and makes a click on the cancel button call doCancel. reset sets those three fields back to
 * null.
 */
package com.brilavel.smartknorns.activity.klight;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.commonutil.soundkit.SoundSurfaceView;
import com.brilavel.smartplugcronus.R;

public class KLightMusicFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final KLightMusicFragment target, Object source)
    {
        View view;
        target.musicimg = (ImageView) finder.findRequiredView(source, R.id.musicimg, "field 'musicimg'");
        target.waveview = (SoundSurfaceView) finder.findRequiredView(source, R.id.waveview, "field 'waveview'");
        // The cancel button is stored in its field and is also given a listener that forwards
        // clicks to doCancel.
        view = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
        target.cancelbtn = (ImageButton) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.doCancel();
            }
        });
    }

    public static void reset(KLightMusicFragment target)
    {
        target.musicimg = null;
        target.waveview = null;
        target.cancelbtn = null;
    }
}
