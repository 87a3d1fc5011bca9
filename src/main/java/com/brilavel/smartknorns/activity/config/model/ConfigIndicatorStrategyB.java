package com.brilavel.smartknorns.activity.config.model;

import com.brilavel.smartknorns.activity.config.interfaces.IConfigIndicatorStrategy;

/**
 * Indicator colour: the light is only described in text, there is no image to animate.
 */
public abstract class ConfigIndicatorStrategyB implements IConfigIndicatorStrategy {

    @Override
    public void startAnimation() {
    }
}
