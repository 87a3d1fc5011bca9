/*
 * Runs one encoded XMPP send off the caller's thread, passing every constructor argument to the
 * XMPPUtil instance obtained from the context.
 */
package com.brilavel.smartplugcronus.thread;

import android.content.Context;
import android.os.Handler;

import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.util.XMPPUtil;

public class Smart2Thread extends Thread {

	private String userJID;
	private String cmd;
	private Context context;
	private String phoneMac;
	private Handler handler;
	private DeviceModel deviceModel;
	private String plugName;
	private MinaHandler minaHandler;

	public Smart2Thread(String cmd, String userJID, Context context, String phoneMac, Handler handler, DeviceModel deviceModel, String plugName, MinaHandler minaHandler) {
		this.userJID = userJID;
		this.cmd = cmd;
		this.context = context;
		this.phoneMac = phoneMac;
		this.handler = handler;
		this.deviceModel = deviceModel;
		this.plugName = plugName;
		this.minaHandler = minaHandler;
	}

	@Override
	public void run() {
		try {
			// Any exception is only printed, and this class posts nothing to the Handler itself on
			// failure.
			XMPPUtil.getInstance(context).sendEncodeMessage(userJID, cmd, context, handler, phoneMac, deviceModel, plugName, minaHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
