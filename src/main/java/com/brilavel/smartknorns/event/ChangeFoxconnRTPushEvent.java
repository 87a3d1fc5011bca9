/*
 * Bundles a device node model, a switch button and a message string in public fields. The
 * constructor takes the model before the button, unlike the field order, and the empty one leaves
 * everything null.
 */
package com.brilavel.smartknorns.event;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;

public class ChangeFoxconnRTPushEvent {
    public SwitchButton wiperSwitch;
    public DeviceNodeModel dnm;
    public String msg;
    public ChangeFoxconnRTPushEvent() {
    }

    public ChangeFoxconnRTPushEvent(DeviceNodeModel dnm, SwitchButton wiperSwitch, String msg) {
        this.wiperSwitch = wiperSwitch;
        this.dnm = dnm;
        this.msg = msg;
    }
}
