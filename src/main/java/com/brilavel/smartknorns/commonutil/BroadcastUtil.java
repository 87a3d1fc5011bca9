package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class BroadcastUtil {

	/**
	 * Sends the map as string extras in a broadcast with the given action (the services listen on
	 * norvoro.basebroadcast and norvoro.udpbroadcast).
	 */
	public static void postMsgToService(Context context, Map<String, Object> mapValue, String action) {
		Intent intent = new Intent();
		for (Map.Entry<String, Object> entry : mapValue.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue() + "");
		}
		intent.setAction(action);
		context.sendBroadcast(intent);
	}
}
