package com.brilavel.smartknorns.base.interfaces;

/**
 * A device model with a switch: its default status, button images and the command id and
 * operation strings that open or close it.
 */
public interface ICommonDeviceStatic extends IDeviceStatic {
    String getDefaultStatusInfo();

    String getDefaultSwitchStatus();

    int getOpenButtonImgRes();

    int getCloseButtonImgRes();

    int getSwitchCmdId();

    String getSwitchOperation(boolean isOpen);

    String getSwitchOperation(boolean isOpen, int index);
}
