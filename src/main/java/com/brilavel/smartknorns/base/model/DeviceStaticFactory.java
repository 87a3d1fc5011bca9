/*
 * Maps a numeric model id to a new device descriptor. Id 0 yields null, id 4 yields MiniPro, and
 * id 3 or any other id yields MiniK.
 */
package com.brilavel.smartknorns.base.model;

import com.brilavel.smartknorns.base.interfaces.IDeviceStatic;
import com.brilavel.smartknorns.base.model.device.MiniK;
import com.brilavel.smartknorns.base.model.device.MiniPro;

public class DeviceStaticFactory {



    /**
     * Callers must check for null only when passing 0. For example, id 7 falls to the default
     * branch and gets a new MiniK.
     */
    public static IDeviceStatic newCommonDeviceInstance(int modelId){
        switch(modelId){
            case 0:
                return null;
            case 3:
                return new MiniK();
            case 4:
                return new MiniPro();
            default:
                return  new MiniK();
        }
    }
}
