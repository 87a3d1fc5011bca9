/*
 * Supplies the views for a drag-reorderable grid of shortcuts, where each item is a map read by
 * the keys deviceId, deviceIcon, deviceName, shortcutId and flag. The constructor picks icon and
 * badge sizes once from the screen width and the widths of two drawables. The drag side calls
 * setHideItem to blank the dragged cell and reorderItems to move its map within the shared list.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartplugcronus.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ShortcutGridAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private List<Map<String, Object>> list;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no cell is hidden until setHideItem sets one.
     */
    private int mHidePosition = -1;
    private Context mContext;
    /**
     * size1 caps the icon and selection image, and size2 caps the badge, both in pixels.
     */
    private int size1 = 0;
    private int size2 = 0;


    public ShortcutGridAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);

        // Scales the drawable widths by screen width: 1.15 at 1080 or more, 0.6 below 720, else
        // 0.85. For example, a 100-pixel icon on a 720-wide screen gives size1 = 85.
        if (MainActivity.screenWidth >= 1080) {
            size1 = (int) (getSize1() * 1.15);
            size2 = (int) (getSize2() * 1.15);
        } else if (MainActivity.screenWidth < 720) {
            size1 = (int) (getSize1() * 0.6);
            size2 = (int) (getSize2() * 0.6);
        } else {
            size1 = (int) (getSize1() * 0.85);
            size2 = (int) (getSize2() * 0.85);
        }

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call rather than reusing convertView, so visibility set
        // by an earlier call does not carry over.
        convertView = mInflater.inflate(R.layout.shortcut_grid_item, null);
        ImageView img = (ImageView) convertView.findViewById(com.base.R.id.icon);
        ImageView selectimg = (ImageView) convertView.findViewById(R.id.selectimg);
        // Shows the selection mark only when shortcutId is set and is not the literal string
        // "null".
        if (list.get(position).get("shortcutId") != null && !list.get(position).get("shortcutId").equals("null")) {
            selectimg.setVisibility(View.VISIBLE);
        } else {
            selectimg.setVisibility(View.GONE);
        }
        TextView tv = (TextView) convertView.findViewById(com.base.R.id.title);
        TextView tv2 = (TextView) convertView.findViewById(R.id.shortcutid);
        TextView tv3 = (TextView) convertView.findViewById(R.id.deviceid);
        img.setAdjustViewBounds(true);
        img.setMaxHeight(size1);
        img.setMaxWidth(size1);
        selectimg.setAdjustViewBounds(true);
        selectimg.setMaxHeight(size1);
        selectimg.setMaxWidth(size1);
        tv3.setText(list.get(position).get("deviceId") + "");
        // deviceIcon must hold an Integer resource id, or this cast throws.
        img.setImageResource((Integer) list.get(position).get("deviceIcon"));
        tv.setText((CharSequence) list.get(position).get("deviceName"));
        tv2.setText(list.get(position).get("shortcutId") + "");
        // Leaves the dragged item's cell in place but invisible, so the grid keeps its gap.
        if (position == mHidePosition) {
            convertView.setVisibility(View.INVISIBLE);
        }
        ImageView item_badge = (ImageView) convertView.findViewById(R.id.item_badge);
        item_badge.setAdjustViewBounds(true);
        item_badge.setMaxHeight(size2);
        item_badge.setMaxWidth(size2);

        // Appending "" turns a missing flag into "null", which hides the badge.
        if ((list.get(position).get("flag") + "").equals("new")) {
            item_badge.setVisibility(View.VISIBLE);
        } else {
            item_badge.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Adjacent swaps shift every item between the two positions by one. For example, moving 1
        // to 3 in [A,B,C,D] gives [A,C,D,B].
        Map<String, Object> temp = list.get(oldPosition);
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
        // Redraws the grid so the newly hidden cell turns invisible.
        notifyDataSetChanged();
    }


    // 获取图片宽度
    public int getSize1() {
        // inJustDecodeBounds reads only the image size, so no pixels are loaded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_plug_generation3_icon, options);
        return options.outWidth;
    }

    // 获取图片宽度
    public int getSize2() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.addshortcut_newicon, options);
        return options.outWidth;
    }
}
