/*
 * Flattens a view hierarchy into one list by depth-first pre-order recursion, adding each view
 * before its descendants; a view that is not a ViewGroup yields a one-element list.
 */
package com.brilavel.smartknorns.commonutil;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtil {

	public static ArrayList<View> getAllChildren(View v) {

		if (!(v instanceof ViewGroup)) {
			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			return viewArrayList;
		}

		ArrayList<View> result = new ArrayList<View>();

		ViewGroup vg = (ViewGroup) v;
		result.add(v);
		for (int i = 0; i < vg.getChildCount(); i++) {

			View child = vg.getChildAt(i);
			
			// Do a recursive call
			result.addAll(getAllChildren(child));

		}
		return result;
	}
}
