/*
 * Static helpers that build, show and dismiss progress dialogs. showDialog configures a plain
 * ProgressDialog. The SuperProgressDialog variants wrap the context in the NiceAlertDialog theme
 * and pass a timeout and a listener to the dialog's factory. showLoadingDialog builds on the
 * non-cancelable variant, filling it from string resources and adding a listener that closes the
 * dialog and shows a toast.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartplugcronus.R;

public class ShowDialogUtil {
    /**
     * Reuses the passed dialog if there is one, else creates a new one. The caller should keep the
     * returned instance and pass it back on later calls, so the same dialog is reshown instead of
     * new ones stacking up. The result is an indeterminate spinner that the back key and outside
     * touches cannot close, so the caller must dismiss it.
     */
    public static ProgressDialog showDialog(ProgressDialog pDialog,
                                            Context context, String title, String message) {

        if (pDialog == null)
            pDialog = new ProgressDialog(context);

        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        pDialog.setTitle(title);
        pDialog.setMessage(message);

        pDialog.setMax(100);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        pDialog.show();

        return pDialog;

    }

    /**
     * Builds the same themed dialog as showSuperProgressDiaglog, but with a title and cancelable
     * by the back key, so the user can leave before the timeout listener fires.
     */
    public static SuperProgressDialog showCancelAbleDialog(Context context, String title, String message,
                                                           int timeout, SuperProgressDialog.OnTimeOutListener listener) {

        Context ctx = new ContextThemeWrapper(context, R.style.NiceAlertDialog);

        SuperProgressDialog dialog = SuperProgressDialog.createProgressDialog(ctx, timeout, listener);

        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setCancelable(true);

        dialog.show();

        return dialog;

    }

    /**
     * Has no title and cannot be canceled by the user, so only a dismiss by the caller or the
     * timeout listener passed to the factory closes it.
     */
    public static SuperProgressDialog showSuperProgressDiaglog(Context context, String title, String message,
                                                               int timeout, SuperProgressDialog.OnTimeOutListener listener) {

        Context ctx = new ContextThemeWrapper(context, R.style.NiceAlertDialog);

        SuperProgressDialog dialog = SuperProgressDialog.createProgressDialog(ctx, timeout, listener);

        dialog.setMessage(message);

        dialog.setCancelable(false);

        dialog.show();

        return dialog;

    }

    /**
     * Accepts null and already hidden dialogs, so it can be called from every exit path of an
     * operation.
     */
    public static void closeSuperProgressDialog(SuperProgressDialog dialog) {
        if(dialog != null &&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static SuperProgressDialog showLoadingDialog(final Context context, int timeout) {
        return showSuperProgressDiaglog(context, context.getResources().getString(R.string.waiting),
                context.getResources().getString(R.string.loading),
                timeout, new SuperProgressDialog.OnTimeOutListener() {
                    // Runs when the timeout given to the factory elapses. It closes the dialog and
                    // tells the user with a short toast, using the outer context captured as
                    // final.
                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        dialog.dismiss();
                        ToastUtils.showShort(context, context.getResources().getString(R.string.timeout));
                    }
                });
    }
}
