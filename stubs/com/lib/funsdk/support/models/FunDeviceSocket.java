// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): a camera in a power
// socket, with its arming and picture configs.
package com.lib.funsdk.support.models;

import com.lib.funsdk.support.config.PowerSocketArm;
import com.lib.funsdk.support.config.PowerSocketImage;

public class FunDeviceSocket extends FunDevice {

    public PowerSocketArm getPowerSocketArm() {
        return (PowerSocketArm) checkConfig(PowerSocketArm.CONFIG_NAME);
    }

    public PowerSocketImage getPowerSocketImage() {
        return (PowerSocketImage) checkConfig(PowerSocketImage.CONFIG_NAME);
    }
}
