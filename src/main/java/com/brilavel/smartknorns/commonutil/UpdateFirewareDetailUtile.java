package com.brilavel.smartknorns.commonutil;

import android.content.Context;

import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.database.model.DeviceModel;

public class UpdateFirewareDetailUtile {

	/**
	 * Tells the plug to update its firmware for its hardware version hardV; the screen then asks the
	 * plug its upgrade state until it answers "ok" (the oldest plug answers only "uack").
	 */
	public static void updateUtile(Context context, DeviceModel dm, MinaHandler minaHandler, String hardV) {
		String phoneMac = PhoneInfoUtil.getPhoneMac(context);
		String cmd = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + hardV + "%u";
		new Smart2Thread(cmd, dm.getMac() + "@" + CommonMap.XMPPSERVERADDRESS, context, phoneMac, null, dm, "",
				minaHandler).start();
	}
}
