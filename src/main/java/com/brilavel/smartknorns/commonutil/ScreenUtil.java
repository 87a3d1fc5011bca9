/*
 * Converts dp to pixels and reports screen sizes from the display metrics.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.75 is 5.25,
		// then 5.75, giving 5; 5 dp at 1.5 is 7.5, then 8.0, giving 8.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// Width and height in pixels of the whole display, bars included.
	public static int[] getAccurateScreenDpi(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics counts the system bars, unlike getScreenWidth, which uses the resource
		// metrics.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
