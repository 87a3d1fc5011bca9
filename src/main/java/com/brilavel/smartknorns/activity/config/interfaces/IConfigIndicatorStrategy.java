package com.brilavel.smartknorns.activity.config.interfaces;

import android.content.Context;

/**
 * How the device's indicator light is shown and described during configuration.
 */
public interface IConfigIndicatorStrategy {

    void startAnimation();

    String getIndicatorDescription(Context context);
}
