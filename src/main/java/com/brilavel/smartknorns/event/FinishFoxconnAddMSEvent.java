/*
 * Holds a device node model, a switch button and a message string as public fields. The
 * constructor expects the model before the button, and the empty constructor leaves every field
 * null.
 */
package com.brilavel.smartknorns.event;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;

public class FinishFoxconnAddMSEvent {
    public SwitchButton wiperSwitch;
    public DeviceNodeModel dnm;
    public String msg;
    public FinishFoxconnAddMSEvent() {
    }

    public FinishFoxconnAddMSEvent(DeviceNodeModel dnm, SwitchButton wiperSwitch, String msg) {
        this.wiperSwitch = wiperSwitch;
        this.dnm = dnm;
        this.msg = msg;
    }
}
