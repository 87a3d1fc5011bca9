/*
 * Builds popup prompts and an alert dialog. initPop inflates a full-screen layout that holds a
 * title, a message and a list, initPop2 builds a small card in code with an optional icon, title
 * and message above an ok button, and showDialog shows a notice at once. The two popup builders
 * return their window without showing it, so the caller places and dismisses it.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

/**
 * 自定义列表弹出框
 *
 */
public class DialogUtil {

	/**
	 * The adapter fills the list and listener handles item taps; the layout must contain the
	 * title, message and list ids, or the lookups below return null.
	 */
	public static PopupWindow initPop(Context context, String title,
			String message, AdapterView.OnItemClickListener listener, ListAdapter adapter) {
		View dialog_pw = LayoutInflater.from(context).inflate(
				R.layout.dialog_pop, null);
		PopupWindow dialog_pop = new PopupWindow(dialog_pw,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		// PopupWindow needs a background drawable so that touches outside it can dismiss it.
		dialog_pop.setBackgroundDrawable(new BitmapDrawable());
		dialog_pop.setOutsideTouchable(true);
		dialog_pop.setFocusable(true);

		TextView mTitle = (TextView) dialog_pw.findViewById(R.id.dialog_title);
		TextView mMessage = (TextView) dialog_pw
				.findViewById(R.id.dialog_message);

		ListView dialog_list = (ListView) dialog_pw
				.findViewById(R.id.dialog_list);
		dialog_list.setAdapter(adapter);

		mTitle.setText(title);
		mMessage.setText(message);

		// ===========listview的点击事件=================================
		dialog_list.setOnItemClickListener(listener);
		return dialog_pop;
	}

	/**
	 * A prompt with an optional icon (-1 for none), title and message (null for none) and one ok
	 * button that runs listener; the caller shows it and dismisses it from listener.
	 */
	public static PopupWindow initPop2(Context context, String title, String message,
			View.OnClickListener listener, int iconRes) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);
		// Turns 20 dp into pixels for the current screen, e.g. a density of 2.0 gives 40 px on
		// each side.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		// Views are added in order: icon, title, message, button. Any part left out simply leaves
		// no gap.
		if (iconRes != -1) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconRes);
			layout.addView(icon);
		}
		if (title != null) {
			TextView mTitle = new TextView(context);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setText(title);
			layout.addView(mTitle);
		}
		if (message != null) {
			TextView mMessage = new TextView(context);
			mMessage.setGravity(Gravity.CENTER);
			mMessage.setText(message);
			layout.addView(mMessage);
		}
		Button ok = new Button(context);
		ok.setText(R.string.ok);
		ok.setOnClickListener(listener);
		layout.addView(ok);
		PopupWindow dialog_pop = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// A transparent window background lets the white layout show as the card, while keeping
		// the drawable the window needs.
		dialog_pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog_pop.setFocusable(true);
		return dialog_pop;
	}

	/**
	 * The charge protection notice (ShowDialogEvent): "img" is the message; with type "showMore"
	 * a second button opens "url".
	 */
	public static void showDialog(final Context context, Bundle data) {
		// The positive button has no listener, so it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(data.getString("img")).setPositiveButton(R.string.ok, null);
		final String url = data.getString("url");
		// The second button is added only when type is "showMore" and a url is present; otherwise
		// the notice has just the ok button.
		if ("showMore".equals(data.getString("type")) && url != null) {
			builder.setNeutralButton(R.string.learn_more_93, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DataUtil.openWeb(context, url);
				}
			});
		}
		builder.show();
	}
}
