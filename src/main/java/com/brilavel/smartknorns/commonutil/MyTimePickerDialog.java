/*
 * Puts a TimePicker for hours, minutes and seconds inside an AlertDialog. The ok button reads the
 * three picker values and passes them to the callback; cancel only closes the dialog.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brilavel.smartplugcronus.R;

/**
 * A dialog around TimePicker (hours, minutes, seconds); ok hands the picked time to the
 * listener.
 */
public class MyTimePickerDialog extends AlertDialog {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute, int second);
	}

	// is24HourView: the picker always shows 24 hours.
	public MyTimePickerDialog(Context context, final OnTimeSetListener callBack, int hourOfDay, int minute,
			int second, boolean is24HourView) {
		super(context);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setTime(hourOfDay, minute, second);
		setView(timePicker);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					// The values are read at click time, so they hold what the user scrolled to.
					// With a null callBack, ok just closes the dialog.
					callBack.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
							timePicker.getCurrentSecond());
				}
			}
		});
		// A null listener lets the negative button dismiss the dialog with no further action.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
	}
}
