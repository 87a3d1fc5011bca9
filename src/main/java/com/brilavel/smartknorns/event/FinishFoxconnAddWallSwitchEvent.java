/*
 * Groups a device node model, a switch button and a message string in public fields. The
 * constructor takes the model first, then the button, then the message, and the empty constructor
 * leaves all three null.
 */
package com.brilavel.smartknorns.event;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;

public class FinishFoxconnAddWallSwitchEvent {
    public SwitchButton wiperSwitch;
    public DeviceNodeModel dnm;
    public String msg;
    public FinishFoxconnAddWallSwitchEvent() {
    }

    public FinishFoxconnAddWallSwitchEvent(DeviceNodeModel dnm, SwitchButton wiperSwitch, String msg) {
        this.wiperSwitch = wiperSwitch;
        this.dnm = dnm;
        this.msg = msg;
    }
}
