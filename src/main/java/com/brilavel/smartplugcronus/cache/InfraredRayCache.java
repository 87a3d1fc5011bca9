/*
 * Stores the view passed to its constructor beside a TextView field, which getId returns directly.
 */
package com.brilavel.smartplugcronus.cache;

import android.view.View;
import android.widget.TextView;

public class InfraredRayCache {
	private View baseView;
	private TextView id;

	public InfraredRayCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getId() {
		return id;
	}
}
