/*
 * Draws the side menu's fixed rows, choosing each icon and label purely by position. It highlights
 * the row at current and adds a red dot to the find and settings rows when something new is
 * flagged. The list passed in only sets the row count; its entries are not read.
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.view.MenuActivity;

import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {

	private List<Map<String, Object>> map;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Index of the highlighted row; public, and also set through setCurrent.
	 */
	public int current = 0;

	public MenuAdapter(Context context, List<Map<String, Object>> map) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.map = map;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.menu_item, null);
		TextView textView = (TextView) view.findViewById(R.id.item_text);
		ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
		// Only the current row's background is set; the other rows keep the layout's default
		// because each row is freshly inflated.
		if (position == current) {
			view.setBackgroundResource(R.drawable.menu_select);
		}
		// One dot drawable is loaded per row and used by whichever of the two dotted rows this is.
		Drawable br_icon = context.getResources().getDrawable(
				R.drawable.fireware_red_point);
		// Positions past 6 match no branch and keep the layout's default icon and text.
		if (position == 0) {
			imageView.setBackgroundResource(R.drawable.icon_home1);
			textView.setText(context.getResources().getString(R.string.mainMenu));

		} else if (position == 1) {
			imageView.setBackgroundResource(R.drawable.icon_list);
			textView.setText(context.getResources().getString(R.string.deviceList));

		} else if (position == 2) {
			// The find row shows the dot while the stored preference value is "new"; any other
			// value, or none, clears it.
			String hasNotClickFound = LocalInfoUtil.getValueFromSP(context,
					"hasNewFound", "hasNewFoundClick");
			if ("new".equals(hasNotClickFound)) {
				// setCompoundDrawables draws nothing unless bounds are set, so the dot is sized to
				// its minimum width and height first.
				br_icon.setBounds(0, 0, br_icon.getMinimumWidth(),
						br_icon.getMinimumHeight());
				textView.setCompoundDrawables(null, null, br_icon, null);
			} else {
				br_icon.setBounds(0, 0, br_icon.getMinimumWidth(),
						br_icon.getMinimumHeight());
				textView.setCompoundDrawables(null, null, null, null);
			}
			imageView.setBackgroundResource(R.drawable.find);
			textView.setText(context.getResources().getString(R.string.find));
		} else if (position == 3) {
			imageView.setBackgroundResource(R.drawable.icon_message);
			textView.setText(context.getResources().getString(R.string.message));
		} else if (position == 4) {
			// The settings row shows the dot when either static flag on MenuActivity is set.
			if (MenuActivity.isUpdate || MenuActivity.canFirewareUpdata) {
				br_icon.setBounds(0, 0, br_icon.getMinimumWidth(),
						br_icon.getMinimumHeight());
				textView.setCompoundDrawables(null, null, br_icon, null);
			} else {
				br_icon.setBounds(0, 0, br_icon.getMinimumWidth(),
						br_icon.getMinimumHeight());
				textView.setCompoundDrawables(null, null, null, null);
			}
			imageView.setBackgroundResource(R.drawable.icon_setting);
			textView.setText(context.getResources().getString(R.string.setting));
		} else if (position == 5) {
			imageView.setBackgroundResource(R.drawable.icon_faq);
			textView.setText(context.getResources().getString(R.string.FAQ));
		} else if (position == 6) {
			imageView.setBackgroundResource(R.drawable.icon_about);
			textView.setText(context.getResources().getString(R.string.aboutUs));

		}

		return view;
	}

	/**
	 * Only stores the index; the highlight moves when rows are next drawn, such as after
	 * notifyDataSetChanged.
	 */
	public void setCurrent(int count) {
		this.current = count;
	}
}
