/*
 * A SwipeRefreshLayout that ignores vertical offsetting of itself: each offsetTopAndBottom call is
 * passed on with 0, so the layout stays where it was laid out.
 */
package com.brilavel.smartplugcronus.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SwipeRefreshLayoutNoPull extends SwipeRefreshLayout{

	public SwipeRefreshLayoutNoPull(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeRefreshLayoutNoPull(Context context) {
		super(context);
	}
	
	@Override
	public void offsetTopAndBottom(int offset)
	{
		super.offsetTopAndBottom(0);
	}
}
