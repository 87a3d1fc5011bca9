/*
 * Backs a draggable grid of shortcut tiles, each entry a map of string keys to values. getView
 * builds a tile from one entry: its labels, an on/off badge, an offline overlay and a selection
 * mark. reorderItems and setHideItem serve the drag interface: they move an entry within the
 * private list and blank the tile at the dragged position. refreshData swaps in new entries.
 * getCount, getItem and getView all read the private copy made in the constructor, not the list
 * given to the superclass.
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IndexGridAdapter extends ArrayAdapter<Map<String, Object>>
		implements DragGridBaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;
	/**
	 * Position of the tile drawn invisible while it is dragged; INVALID_POSITION means no tile is
	 * hidden.
	 */
	private int mHidePosition = AdapterView.INVALID_POSITION;

	public IndexGridAdapter(Context context, List<Map<String, Object>> list) {
		super(context, 0, list);
		// Copies the entries, so later changes to the caller's list are not seen here and
		// reorderItems leaves that list untouched.
		this.list = new ArrayList<Map<String, Object>>(list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh tile is inflated on every call and convertView is not reused, so each tile
		// starts from the layout's defaults.
		View view = mInflater.inflate(R.layout.index_grid_item, null);

		// The tag holds the entry's id, so a tile view can be matched back to its entry.
		view.setTag(list.get(position).get("id"));
		ImageView mImageView = (ImageView) view.findViewById(R.id.item_image);
		TextView mTextView = (TextView) view.findViewById(R.id.item_text);
		TextView itemDeviceName = (TextView) view
				.findViewById(R.id.item_devicename);
		TextView idTv = (TextView) view.findViewById(R.id.id);
		TextView shortcutTv = (TextView) view.findViewById(R.id.shortcutType);

		ImageView item_badge = (ImageView) view.findViewById(R.id.item_badge);
		TextView deviceMacTv = (TextView) view.findViewById(R.id.devicemac);
		TextView pluginMacTv = (TextView) view.findViewById(R.id.pluginmac);
		ImageView offlineoverlay = (ImageView) view
				.findViewById(R.id.offlineoverlay);
		ImageView selectimg = (ImageView) view.findViewById(R.id.selectimg);
		TextView pluginTypeTv = (TextView) view.findViewById(R.id.plugintype);

		// item_image must hold an Integer resource id and id an Integer, or the casts throw
		// ClassCastException.
		mImageView
				.setImageResource((Integer) list.get(position).get("item_image"));
		mTextView.setText((CharSequence) list.get(position).get("item_text"));
		idTv.setText((Integer) list.get(position).get("id") + "");
		shortcutTv.setText((CharSequence) list.get(position).get(
				"shortcutType"));
		deviceMacTv.setText((CharSequence) list.get(position).get("deviceMac"));
		pluginMacTv.setText((CharSequence) list.get(position).get("pluginMac"));
		pluginTypeTv.setText((CharSequence) list.get(position).get("pluginType"));

		// The device title, in parentheses, is shown only when a plugin type was given.
		if (!pluginTypeTv.getText().equals("")) {
			itemDeviceName.setText("("
					+ (CharSequence) list.get(position).get("deviceTitle") + ")");
		}

		if (list.get(position).get("shortcutType") != null) {
			if (list.get(position).get("shortcutType").equals("device")) {
				// Appending an empty string turns a missing isOn into "null", which matches
				// neither state and hides the badge.
				String isOn = list.get(position).get("isOn") + "";
				if (isOn.equals("open")) {
					item_badge.setVisibility(View.VISIBLE);
					item_badge.setImageResource(R.drawable.index_light_badge_orange);
				} else if (isOn.equals("closed")) {
					item_badge.setVisibility(View.VISIBLE);
					item_badge.setImageResource(R.drawable.index_light_badge_black);
				} else {
					item_badge.setVisibility(View.GONE);
				}
			} else {
				item_badge.setVisibility(View.GONE);
			}

		} else {
			item_badge.setVisibility(View.GONE);
		}
		// Only the string "1" counts as online; a missing value shows the overlay.
		if ((list.get(position).get("isOnline") + "").equals("1")) {
			offlineoverlay.setVisibility(View.GONE);
		} else {
			offlineoverlay.setVisibility(View.VISIBLE);
		}

		// INVISIBLE rather than GONE keeps the grid cell's space, leaving a gap where the dragged
		// tile is.
		if (position == mHidePosition) {
			view.setVisibility(View.INVISIBLE);
		}

		if ((list.get(position).get("isselected") + "").equals("1")) {
			selectimg.setVisibility(View.VISIBLE);
		} else {
			selectimg.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		Map<String, Object> temp = list.get(oldPosition);
		// Adjacent swaps shift every entry between the two positions by one step and carry the
		// moved entry along; e.g. [A,B,C,D] from 1 to 3: swap(1,2) gives [A,C,B,D], then swap(2,3)
		// gives [A,C,D,B].
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(list, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(list, i, i - 1);
			}
		}
		list.set(newPosition, temp);
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();

	}

	public void refreshData(List<Map<String, Object>> newList) {
		list.clear();
		list.addAll(newList);
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}

}
