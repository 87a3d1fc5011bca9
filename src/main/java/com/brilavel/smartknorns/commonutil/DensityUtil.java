/*
 * Converts pixels back to dips using the screen density.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;

// dip2px as in ScreenUtil, and back.
public class DensityUtil extends ScreenUtil {

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 50px at density 3.0 gives 16.67, so 17.
		return (int) (pxValue / scale + 0.5f);
	}
}
