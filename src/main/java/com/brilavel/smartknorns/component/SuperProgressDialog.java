/*
 * Extends ProgressDialog with an optional timeout. When the dialog starts with a nonzero timeout
 * it schedules a Timer task; when the task fires it sends a message to a Handler, which calls the
 * listener and dismisses the dialog. Stopping the dialog cancels the pending timer.
 */
package com.brilavel.smartknorns.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class SuperProgressDialog extends ProgressDialog {
    public static final String TAG = "ProgressDialog";
    private long mTimeOut = 0;
    private OnTimeOutListener mTimeOutListener = null;
    private Timer mTimer = null;

    public SuperProgressDialog(Context context) {
        super(context);
    }

    public interface OnTimeOutListener {
        void onTimeOut(SuperProgressDialog progressDialog);
    }


    /**
     * The timer thread cannot touch the dialog, so it sends a message here. This Handler uses the
     * looper of the thread that created the dialog. With no listener set, the message does nothing
     * and the dialog stays open.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mTimeOutListener != null) {
                mTimeOutListener.onTimeOut(SuperProgressDialog.this);
                try {
                    SuperProgressDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A null listener keeps any listener set earlier. The timer is not started here but when the
     * dialog next starts.
     */
    public void setTimeOut(long timeOut, OnTimeOutListener timeoutListener) {
        mTimeOut = timeOut;
        if (timeoutListener != null) {

            mTimeOutListener = timeoutListener;
        }
    }

    public void setTimeout(long timeOut){
        mTimeOut = timeOut;
        // The timer starts again: the one already running is cancelled first.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Calling onStart directly reschedules the timer with the new timeout while the dialog is
        // already showing.
        onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A timeout of 0 schedules nothing, so the dialog stays until it is dismissed.
        if (mTimeOut != 0) {
            mTimer = new Timer();
            TimerTask mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    Message msg;
                    msg = mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                }

            };
            mTimer.schedule(mTimerTask, mTimeOut);
        }

    }

    /**
     * A zero timeOut skips setTimeOut, so the listener is not stored either.
     */
    public static SuperProgressDialog createProgressDialog(Context context, long timeOut, OnTimeOutListener timeOutListener) {
        SuperProgressDialog proDialog = new SuperProgressDialog(context);
        if (timeOut != 0) {
            proDialog.setTimeOut(timeOut, timeOutListener);
        }
        return proDialog;
    }
}
