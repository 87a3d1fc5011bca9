package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line state text that scrolls by itself when it is too long for its width.
 */
public class AutoTextView extends TextView {

	public AutoTextView(Context context) {
		super(context);
		init();
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	// The marquee runs only in a focused view, so this one always counts as focused.
	@Override
	public boolean isFocused() {
		return true;
	}
}
