/*
 * A Button subclass that adds no behaviour; each constructor passes its arguments unchanged to the
 * matching Button constructor.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TestBtn extends Button{

	public TestBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TestBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TestBtn(Context context) {
		super(context);
	}
	
}
