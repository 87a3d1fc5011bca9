package com.brilavel.smartknorns.activity.healthpot.view;

import android.content.Context;

import com.brilavel.smartknorns.adapter.ImageAdapter;

/**
 * The health pot's looping gallery of mode pictures; it works as the foot bath's ImageAdapter.
 */
public class HealthPotImageAdapter extends ImageAdapter {

    public HealthPotImageAdapter(Context context, int[] images) {
        super(context, images);
    }
}
