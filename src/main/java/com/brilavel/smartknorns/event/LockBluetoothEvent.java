/*
 * Holds a type string and an optional map from string keys to arbitrary objects. The map is stored
 * by reference and stays null with the one-argument constructor.
 */
package com.brilavel.smartknorns.event;

import java.util.Map;

public class LockBluetoothEvent {
    public String type;
    public Map<String,Object> map;

    public LockBluetoothEvent() {
    }
    public LockBluetoothEvent(String type,Map<String,Object> map) {
        this.type = type;
        this.map = map;
    }
    public LockBluetoothEvent(String type) {
        this.type = type;
    }
}
