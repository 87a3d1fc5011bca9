package com.brilavel.smartknorns.commonutil.soundkit;

public class SoundSurfaceView extends android.view.SurfaceView {
}
