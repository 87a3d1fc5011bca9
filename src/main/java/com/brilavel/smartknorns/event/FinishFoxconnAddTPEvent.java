/*
 * Bundles a device node model, a switch button and a message string in public fields. The
 * constructor expects the model before the button, and building it empty leaves all three null.
 */
package com.brilavel.smartknorns.event;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;

public class FinishFoxconnAddTPEvent {
    public SwitchButton wiperSwitch;
    public DeviceNodeModel dnm;
    public String msg;
    public FinishFoxconnAddTPEvent() {
    }

    public FinishFoxconnAddTPEvent(DeviceNodeModel dnm, SwitchButton wiperSwitch, String msg) {
        this.wiperSwitch = wiperSwitch;
        this.dnm = dnm;
        this.msg = msg;
    }
}
