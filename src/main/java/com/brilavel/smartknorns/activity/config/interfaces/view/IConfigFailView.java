package com.brilavel.smartknorns.activity.config.interfaces.view;

/**
 * The failure screen.
 */
public interface IConfigFailView {
}
