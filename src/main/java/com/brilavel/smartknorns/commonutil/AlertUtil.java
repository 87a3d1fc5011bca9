package com.brilavel.smartknorns.commonutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brilavel.smartplugcronus.R;

/**
 * Alert dialogs shared by the screens.
 */
public class AlertUtil {

	/**
	 * A message with a single ok button that only closes it.
	 */
	public static void nomalAlert(String title, String msg, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * A question: confirm runs the listener, cancel only closes the dialog.
	 */
	public static AlertDialog showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.confirm, listener)
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Two buttons with the given texts and listeners; an empty text leaves its button out.
	 */
	public static AlertDialog showDialog(Context context, String title, String msg,
			String positive, String negative, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
		if (positive != null && !positive.equals("")) {
			builder.setPositiveButton(positive, positiveListener);
		}
		if (negative != null && !negative.equals("")) {
			builder.setNegativeButton(negative, negativeListener);
		}
		return builder.show();
	}

	/**
	 * A dialog holding the given view; the view's own buttons act on it.
	 */
	public static AlertDialog showCustomDialog(Context context, String title, View view) {
		return new AlertDialog.Builder(context).setTitle(title).setView(view).show();
	}
}
