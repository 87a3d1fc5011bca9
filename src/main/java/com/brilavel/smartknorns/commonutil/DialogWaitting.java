/*
 * The spinner layout is built in code, and every show variant ends in show(), which starts the
 * self-dismiss countdown.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Waiting dialog: a spinner with an optional message. With a timeout above zero it closes itself
 * after that many milliseconds; with zero it stays up until the caller dismisses it.
 */
public class DialogWaitting extends Dialog {

	private TextView mMessage;
	private long mTimeout;
	/**
	 * new Handler() binds to the looper of the thread that builds the dialog, so the dismiss task
	 * runs there.
	 */
	private Handler mHandler = new Handler();
	private Runnable mDismissTask = new Runnable() {
		@Override
		public void run() {
			// The caller may have closed the dialog before the timeout; the check avoids
			// dismissing it twice.
			if (isShowing()) {
				dismiss();
			}
		}
	};

	public DialogWaitting(Context context) {
		this(context, 0L);
	}

	public DialogWaitting(Context context, long timeout) {
		super(context);
		mTimeout = timeout;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 20dp in pixels, e.g. 40 at density 2.0.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setGravity(Gravity.CENTER);
		layout.addView(mMessage);
		setContentView(layout);
	}

	@Override
	public void show() {
		super.show();
		if (mTimeout > 0) {
			// Removing the pending task first restarts the countdown, so an earlier show's timer
			// cannot close a later one early.
			mHandler.removeCallbacks(mDismissTask);
			mHandler.postDelayed(mDismissTask, mTimeout);
		}
	}

	public void show(int resid) {
		show(getContext().getString(resid));
	}

	public void show(String content) {
		mMessage.setText(content);
		show();
	}

	public void showMsg(String content) {
		show(content);
	}
}
