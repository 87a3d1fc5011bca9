/*
 * Dialog listener that calls the given activity's doSave for any button pressed, so confirming the
 * dialog saves the delay task.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;

class SaveConfirmClickListener implements DialogInterface.OnClickListener{
    final AddDelayTaskActivity activity;
    SaveConfirmClickListener(final AddDelayTaskActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.doSave();
    }
}
