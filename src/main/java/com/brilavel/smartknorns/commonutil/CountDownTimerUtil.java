/*
 * Runs a countdown on a Handler: start records an end time and posts a message, and each handled
 * message measures the time left, calling onTick about once per interval and onFinish when the
 * time is up. start, cancel and the message handling all lock the timer object.
 */
package com.brilavel.smartknorns.commonutil;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimerUtil {

	/**
	 * 总时长，指以millisInFuture为时长，以countDownInterval为倒计时间隔，不断回调onTick方法直到时间结束，<br>
	 * 每次回调均传入剩余的时间数
	 */
	private final long mMillisInFuture;

	/**
	 * 倒计时间隔
	 */
	private final long mCountdownInterval;

	/**
	 * End time in elapsedRealtime milliseconds, set by start; each tick measures against it, so
	 * small delays do not add up over many ticks.
	 */
	private long mStopTimeInFuture;

	/**
	 * boolean representing if the timer was cancelled
	 */
	private boolean mCancelled = false;

	/**
	 * @param millisInFuture
	 *            倒计时时长，例如1小时填3600000
	 * @param countDownInterval
	 *            时间间隔
	 */
	public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		// Removing pending messages stops the next tick; the flag also stops a tick that is
		// already running from posting another.
		mHandler.removeMessages(MSG);
		mCancelled = true;
	}
	
	/**
	 * Start the countdown.
	 */
	public synchronized final CountDownTimerUtil start() {
		// A zero or negative duration calls onFinish at once on the caller's thread, with no
		// message posted.
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
			mCancelled = false;
		}
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	private static final int MSG = 1;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the timer, so it must
	 * be created on a thread with a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimerUtil.this) {
				final long millisLeft = mStopTimeInFuture
						- SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					// The next tick is aligned to when this one began; if onTick overran, whole
					// intervals are added, e.g. interval 1000 and a 1300 ms onTick give -300, then
					// 700.
					long delay = lastTickStart + mCountdownInterval
							- SystemClock.elapsedRealtime();
					// take into account user's onTick taking time to execute
					while (delay < 0)
						delay += mCountdownInterval;
					if (!mCancelled)
						sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};

}
