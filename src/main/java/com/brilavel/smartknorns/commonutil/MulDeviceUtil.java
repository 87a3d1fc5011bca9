/*
 * Derives an outlet's display title and on/off state for multi-outlet devices of version 7 or 8
 * from comma-separated device fields. Any other version gets the whole name and an empty state.
 */
package com.brilavel.smartknorns.commonutil;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

public class MulDeviceUtil {
	public static String getMulDeviceTitle(DeviceModel deviceModel, String type) {
		if (deviceModel == null) {
			return "";
		}
		String usb1Default = "USB1";
		String usb2Default = "USB2";
		// The name holds a device title at index 0 and then the outlet names. For example,
		// "Strip,Lamp,Fan,Heater" gives "Fan" for relay2.
		if(deviceModel.getVersion() == 7 || deviceModel.getVersion() == 8){
            int nameLength = deviceModel.getName().split(",").length;

            // Names with fewer than four parts have no per-outlet names, so localized defaults are
            // used. Unknown types return part 0.
            if(nameLength < 4) {
                if ("relay1".equals(type)) {
                    return MainActivity.ma.getResources().getString(R.string.socket_1_572);
                } else if ("relay2".equals(type)) {
                    return MainActivity.ma.getResources().getString(R.string.socket_2_573);
                } else if ("relay3".equals(type)) {
                    return MainActivity.ma.getResources().getString(R.string.socket_3_571);
                } else if ("relay4".equals(type)) {
                    return MainActivity.ma.getResources().getString(R.string.socket_4_1436);
                } else if ("usb1".equals(type)) {
                    return usb1Default;
                } else if ("usb2".equals(type)) {
                    return usb2Default;
                }
                return deviceModel.getName().split(",")[0];
            }
			if ("relay1".equals(type)) {
				return deviceModel.getName().split(",")[1];
			} else if ("relay2".equals(type)) {
				return deviceModel.getName().split(",")[2];
			} else if ("relay3".equals(type)) {
				return deviceModel.getName().split(",")[3];
			} else if ("relay4".equals(type)) {
				// A fifth name part is optional. For example, "Strip,Lamp,Fan,Heater" has four
				// parts, so relay4 falls back to the default string.
				return nameLength > 4 ? deviceModel.getName().split(",")[4] : MainActivity.ma.getResources().getString(R.string.socket_4_1436);
			} else if ("usb1".equals(type)) {
				// An empty or null custom USB name falls back to "USB1" or "USB2".
				return deviceModel.getUsbName1() != null && !"".equals(deviceModel.getUsbName1()) ? deviceModel.getUsbName1() : usb1Default ;
			} else if ("usb2".equals(type)) {
				return deviceModel.getUsbName2() != null && !"".equals(deviceModel.getUsbName2()) ? deviceModel.getUsbName2() : usb2Default;
			}
            return deviceModel.getName().split(",")[0];
		}
        return deviceModel.getName();
	}


	/**
	 * Get mul switch state
     */
	public static String getMulDeviceState(DeviceModel deviceModel, String type) {
		if (deviceModel == null) {
			return "";
		}
		if(deviceModel.getVersion() == 7 || deviceModel.getVersion() == 8){
			String states = deviceModel.getStatus();
			String usbStates = deviceModel.getUsbState();
			// The number of parts decides the layout. Six parts give three relays plus USB states
			// from getUsbState, and eight parts give four relays.
			String[] stateArr = states.split(",");
			if(stateArr.length == 6){
				if ("relay1".equals(type)) {
					return stateArr[0];
				} else if ("relay2".equals(type)) {
					return stateArr[1];
				} else if ("relay3".equals(type)) {
					return stateArr[2];
				} else if ("usb1".equals(type)) {
					if(usbStates != null ){
						String[] usbs = usbStates.split(",");
						// USB state is used only when it has exactly two parts. Otherwise the
						// defaults "close1" and "close2" are returned.
						if(usbs.length == 2){
							return usbs[0];
						}
					}
					return "close1";
				} else if ("usb2".equals(type)) {
					if(usbStates != null ){
						String[] usbs = usbStates.split(",");
						if(usbs.length == 2){
							return usbs[1];
						}
					}
					return "close2";
				}
			} else if(stateArr.length == 8){
				if ("relay1".equals(type)) {
					return stateArr[0];
				} else if ("relay2".equals(type)) {
					return stateArr[1];
				} else if ("relay3".equals(type)) {
					return stateArr[2];
				} else if ("relay4".equals(type)) {
					return stateArr[3];
				}
			}
		}
		// Also reached for relay4 on a six-part status, for usb types on an eight-part status, and
		// for any other part count.
		return "";
	}
}
