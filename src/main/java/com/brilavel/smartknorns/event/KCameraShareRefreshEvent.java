/*
 * Declares no fields, so an instance conveys nothing beyond its type.
 */
package com.brilavel.smartknorns.event;

public class KCameraShareRefreshEvent {
    public KCameraShareRefreshEvent() {

    }
}
