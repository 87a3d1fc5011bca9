package com.brilavel.smartplugcronus.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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

	public static PopupWindow initPop(Context context, String title,
			String message, AdapterView.OnItemClickListener listener, ListAdapter adapter) {
		View dialog_pw = LayoutInflater.from(context).inflate(
				R.layout.dialog_pop, null);
		PopupWindow dialog_pop = new PopupWindow(dialog_pw,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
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
}
