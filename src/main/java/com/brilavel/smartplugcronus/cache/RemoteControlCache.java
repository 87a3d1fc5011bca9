/*
 * Keeps the constructor's view and exposes a TextView field through getId without any lookup.
 */
package com.brilavel.smartplugcronus.cache;

import android.view.View;
import android.widget.TextView;

public class RemoteControlCache {
	private View baseView;
	private TextView id;
	public RemoteControlCache(View baseView) {
		this.baseView = baseView;
	}
	public TextView getId() {
		return id;
	}
}
