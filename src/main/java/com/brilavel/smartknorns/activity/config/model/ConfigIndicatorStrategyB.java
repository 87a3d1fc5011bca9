package com.brilavel.smartknorns.activity.config.model;

import com.brilavel.smartknorns.activity.config.interfaces.IConfigIndicatorStrategy;

/**
 * 指示灯颜色策略: 只用文字描述指示灯的状态, 没有图片动画
 */
public abstract class ConfigIndicatorStrategyB implements IConfigIndicatorStrategy {

    @Override
    public void startAnimation() {
    }
}
