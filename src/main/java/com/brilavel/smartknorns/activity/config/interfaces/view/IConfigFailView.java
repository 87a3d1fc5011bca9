package com.brilavel.smartknorns.activity.config.interfaces.view;

/**
 * 配网失败页面
 */
public interface IConfigFailView {
}
