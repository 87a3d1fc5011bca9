package com.brilavel.smartknorns.commonutil;

import android.content.Context;

// The same helper as WifiAdmin, under the name some screens use.
public class WifiAdminUtil extends WifiAdmin {

	public WifiAdminUtil(Context context) {
		super(context);
	}
}
