/*
 * Carries either a message string or a map from string keys to boolean values. Each constructor
 * fills one of them and leaves the other null, and the map is stored by reference.
 */
package com.brilavel.smartknorns.event;

import java.util.Map;

public class KCameraVisionSetFlipEvent {
    public String msg;
    public Map<String, Boolean> map;

    public KCameraVisionSetFlipEvent() {
    }

    public KCameraVisionSetFlipEvent(String msg) {
        this.msg = msg;
    }
    public KCameraVisionSetFlipEvent(Map<String, Boolean> map) {
        this.map = map;
    }
}
