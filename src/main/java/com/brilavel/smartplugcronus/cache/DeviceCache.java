/*
 * Holds a constructor-supplied view and a TextView field that getId returns unchanged.
 */
package com.brilavel.smartplugcronus.cache;

import android.view.View;
import android.widget.TextView;

public class DeviceCache {

	private View baseView;
	private TextView id;

	public DeviceCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getId() {
		return id;
	}


}
