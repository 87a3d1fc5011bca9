/*
 * Builds the camera rename dialog in code from the values gathered by its Builder. create keeps
 * the edit box in the Builder, and the screen's listener reads the typed name through
 * getTitlenameTv, so the Builder has to stay reachable after create. The heading is added only
 * when one was set, and each button only when its text was set; both share the row equally,
 * negative on the left.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

/**
 * Rename dialog of the camera screens, built through its Builder: a heading (setTitlename), an
 * edit box holding the current name (setTitle) and two buttons. The buttons only call their
 * listeners; the listener closes the dialog, so a name that fails the screen's checks leaves it
 * open.
 */
public class KCameraRenameDialog extends Dialog {

	/**
	 * The theme is a style resource id; the Builder passes R.style.KCameraConfirmDialog, the same
	 * style as the confirmation dialog.
	 */
	public KCameraRenameDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters store values and return the Builder for chaining; the only state create writes back
	 * is the edit box.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String titlename;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Replaced on every create, so after a second create the getter returns the newer dialog's
		 * box.
		 */
		private EditText titlenameTv;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The name the edit box starts with.
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Heading text above the edit box; left null, no heading view is added at all.
		 */
		public Builder setTitlename(String titlename) {
			this.titlename = titlename;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * The string is resolved at once through the Builder's context.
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
		 * The edit box with the name typed so far; null until create has run.
		 */
		public EditText getTitlenameTv() {
			return titlenameTv;
		}

		public KCameraRenameDialog create() {
			// Shares the confirmation dialog's style, so both dialogs look alike.
			final KCameraRenameDialog dialog = new KCameraRenameDialog(context, R.style.KCameraConfirmDialog);
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			// No bottom padding, so the button row reaches the lower edge of the dialog.
			layout.setPadding(padding, padding, padding, 0);
			if (titlename != null) {
				TextView heading = new TextView(context);
				heading.setText(titlename);
				heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				heading.setGravity(Gravity.CENTER);
				layout.addView(heading);
			}
			// Kept in the Builder field rather than a local, because the button listeners read the
			// name from it later.
			titlenameTv = new EditText(context);
			// Keeps the name on one line.
			titlenameTv.setSingleLine(true);
			titlenameTv.setText(title);
			// Puts the caret after the last character, e.g. at 7 for a seven-letter name, so
			// typing appends; skipped when there is no title to measure.
			if (title != null) {
				titlenameTv.setSelection(title.length());
			}
			layout.addView(titlenameTv);
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Appended in this order, so negative is on the left and positive on the right.
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			layout.addView(buttons);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		/**
		 * Skips the button when its text is null; otherwise the listener receives the dialog and
		 * the DialogInterface constant in which.
		 */
		private void addButton(final KCameraRenameDialog dialog, LinearLayout buttons, CharSequence text,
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
						// No dismiss follows, so with a null listener the button does nothing and
						// the dialog stays open.
						listener.onClick(dialog, which);
					}
				}
			});
			// Zero width with weight 1 gives each button present an equal share of the row.
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
