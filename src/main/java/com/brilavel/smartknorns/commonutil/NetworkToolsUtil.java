package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Facts for the network check screen.
public class NetworkToolsUtil {

	private Context mContext;

	public NetworkToolsUtil(Context context) {
		mContext = context;
	}

	public String getAppVersion() {
		return ConfigUtil.getVerName(mContext);
	}

	// The kind of the active network (e.g. WIFI, MOBILE), or "" when there is none.
	public String getCurrentNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getTypeName();
	}
}
