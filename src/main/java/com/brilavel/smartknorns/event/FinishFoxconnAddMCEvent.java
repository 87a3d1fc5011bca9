/*
 * Groups a device node model, a switch button and a message string in public fields. The
 * constructor takes the model first, then the button, then the message, and the empty one leaves
 * all null.
 */
package com.brilavel.smartknorns.event;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;

public class FinishFoxconnAddMCEvent {
    public SwitchButton wiperSwitch;
    public DeviceNodeModel dnm;
    public String msg;
    public FinishFoxconnAddMCEvent() {
    }

    public FinishFoxconnAddMCEvent(DeviceNodeModel dnm, SwitchButton wiperSwitch, String msg) {
        this.wiperSwitch = wiperSwitch;
        this.dnm = dnm;
        this.msg = msg;
    }
}
