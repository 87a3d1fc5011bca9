package com.elrovia.core.receive;

import android.util.Log;

import com.elrovia.R;
import com.elrovia.core.BLEConfig;
import com.elrovia.core.BLEInit;
import com.elrovia.core.BLEManage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks the task of one link: a receiver marks it finished when its answer is complete; a task
 * not finished within BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL fails with a timeout.
 */
public class BLEResponseManager {

    private final BLEManage bleManage;
    private volatile boolean taskFinishFlag = true;
    private Timer timer;

    public BLEResponseManager(BLEManage bleManage) {
        this.bleManage = bleManage;
    }

    public BLEManage getBleManage() {
        return bleManage;
    }

    public boolean isTaskFinish() {
        return taskFinishFlag;
    }

    public synchronized void setTaskFinishFlag(boolean taskFinishFlag) {
        this.taskFinishFlag = taskFinishFlag;
        if (taskFinishFlag && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Starts a task whose answer goes to onBLEResponse (null when no answer is awaited) */
    public synchronized void startTask(final OnBLEResponse onBLEResponse) {
        setTaskFinishFlag(true);
        if (onBLEResponse == null) {
            return;
        }
        onBLEResponse.setBleResponseManager(this);
        taskFinishFlag = false;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (BLEResponseManager.this) {
                    if (taskFinishFlag) {
                        return;
                    }
                    setTaskFinishFlag(true);
                }
                onBLEResponse.onError(BLEInit.application.getString(R.string.timeout), Log.ERROR);
            }
        }, BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL);
    }
}
