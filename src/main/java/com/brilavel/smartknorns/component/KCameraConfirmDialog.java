/*
 * Builds the camera confirmation dialog in code rather than from a layout file. The Builder
 * collects texts and listeners through chained setters, and create turns them into a white
 * vertical layout set as the content of a dialog styled with KCameraConfirmDialog. Buttons whose
 * text was never set are left out, and those present share the row in negative, neutral, positive
 * order from left to right.
 */
package com.brilavel.smartknorns.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

/**
 * Question dialog of the camera screens: a line of text over a row of up to three buttons, built
 * through its Builder. A button first calls its listener and then closes the dialog.
 */
public class KCameraConfirmDialog extends Dialog {

	/**
	 * The theme is a style resource id; the Builder always passes R.style.KCameraConfirmDialog.
	 */
	public KCameraConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters only store values and return the Builder for chaining; nothing is read until create,
	 * so calls made after create do not change a dialog already built.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private CharSequence neutralText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener neutralListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * The string is resolved at once through the Builder's context, so the id must be a string
		 * resource that context can load.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		/**
		 * The neutral button has only this resource-id form, and it appears only when this is
		 * called.
		 */
		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			this.neutralText = context.getString(textId);
			this.neutralListener = listener;
			return this;
		}

		public KCameraConfirmDialog create() {
			final KCameraConfirmDialog dialog = new KCameraConfirmDialog(context, R.style.KCameraConfirmDialog);
			// 16 dp in pixels; at density 2 this is 32, so the text gets 32 px at its sides and 64
			// px above and below.
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			TextView titleView = new TextView(context);
			// A null title leaves the text view empty but keeps its padding, so the button row
			// still sits below a blank band.
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(padding, padding * 2, padding, padding * 2);
			layout.addView(titleView);
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// The call order fixes the order on screen, since each button is appended to the
			// horizontal row.
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			layout.addView(buttons);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		/**
		 * Skips a button whose text is null, so a listener set with null text is never shown;
		 * otherwise the listener gets the dialog and the DialogInterface constant given in which.
		 */
		private void addButton(final KCameraConfirmDialog dialog, LinearLayout buttons, CharSequence text,
							   final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Runs whether or not a listener was set, so no listener can keep this dialog
					// open.
					dialog.dismiss();
				}
			});
			// Zero width with weight 1 splits the row evenly among the buttons present, e.g. two
			// buttons take half each.
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
