/*
 * Binds a list of map-backed scene entries to grid cells and lets them be reordered by dragging
 * through the DragGridBaseAdapter methods. The constructor reads the theme setting once. For any
 * theme other than 1, it turns two drawables' widths into size caps that getView applies to every
 * cell. setHideItem blanks one cell, and reorderItems moves an entry within the same list the grid
 * reads from.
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

import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartplugcronus.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 主界面数据适配器和拖拽效果实现的关键代码
 */
public class SceneGridAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;
	private int mHidePosition = -1;
	private Context context;
	private int themeindex=0;
	private int size1 = 0;
	private int size2 = 0;

	public SceneGridAdapter(Context context, List<Map<String, Object>> list) {
		this.context=context;
		themeindex= LocalInfoUtil.getIntValueFromSP(context, "setinfo","theme_icon");
		if(themeindex!=1) {
			int width1 = getSize1();
			// The cap is 85% of the plug icon's width, so a width of 200 gives 170. Any theme
			// other than 1 uses it for both the image and the selection mark.
			size1 = (int) (width1 * 0.85);
			int width2 = getSize2();
			size2 = (int) (width2 * 0.85);
		}
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so a fresh cell is inflated on every call. A hidden or
		// changed margin state therefore cannot leak into another position.
		View view;
		if(themeindex==1) {
			view = mInflater.inflate(R.layout.index_scene_grid_item, null);
		}else{
			view = mInflater.inflate(R.layout.index_scene_grid_item_theme2, null);
		}

		// The entry's id is stored as the view tag, so code holding only the view can tell which
		// scene it shows.
		view.setTag(list.get(position).get("id"));
		ImageView item_image = (ImageView) view.findViewById(R.id.item_image);
		TextView item_text = (TextView) view.findViewById(R.id.item_text);
		ImageView sceneSelectimg = (ImageView) view.findViewById(R.id.sceneSelectimg);
		TextView idText = (TextView) view.findViewById(R.id.id);
		TextView countText = (TextView) view.findViewById(R.id.item_count);
		ImageView item_badge = (ImageView) view.findViewById(R.id.item_badge);
		
		item_image.setImageResource((Integer) list.get(position).get("item_image"));
		item_text.setText((CharSequence) list.get(position).get("item_text"));
		idText.setText((Integer) list.get(position).get("id")+"");
		countText.setText(list.get(position).get("count")+"");
		// INVISIBLE rather than GONE keeps the dragged cell's slot in the grid while it is blank.
		if(position == mHidePosition){  
        	view.setVisibility(View.INVISIBLE);
        }  
        // The first entry shows no badge or count. Every other entry gets a 10 px top margin on
        // its label instead.
        if(position == 0){ 
        	item_badge.setVisibility(View.GONE);
        	countText.setVisibility(View.GONE);
        } else {
        	ViewGroup.MarginLayoutParams cfg = (ViewGroup.MarginLayoutParams) item_text.getLayoutParams();
        	cfg.topMargin = 10;
        	item_text.setLayoutParams(cfg);
        }
        
        // Concatenating with an empty string lets an Integer 1 or a String "1" both match. A
        // missing key gives "null", which counts as unselected.
        if((list.get(position).get("isselected")+"").equals("1")){
        	sceneSelectimg.setVisibility(View.VISIBLE);
        }else{
        	sceneSelectimg.setVisibility(View.GONE);
        }
		if(themeindex!=1){
			item_image.setAdjustViewBounds(true);
			item_image.setMaxHeight(size1);
			item_image.setMaxWidth(size1);
			sceneSelectimg.setAdjustViewBounds(true);
			sceneSelectimg.setMaxHeight(size1);
			sceneSelectimg.setMaxWidth(size1);
			item_badge.setAdjustViewBounds(true);
			item_badge.setMaxHeight(size2);
			item_badge.setMaxWidth(size2);
		}
		
		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Adjacent swaps shift the entries between the two positions by one. With old 1 and new 3,
		// swapping (1,2) then (2,3) moves the old items 2 and 3 to 1 and 2. The saved entry ends
		// at 3, and equal positions change nothing.
		Map<String, Object> temp = list.get(oldPosition);
		if(oldPosition < newPosition){
			for(int i=oldPosition; i<newPosition; i++){
				Collections.swap(list, i, i+1);
			}
		}else if(oldPosition > newPosition){
			for(int i=oldPosition; i>newPosition; i--){
				Collections.swap(list, i, i-1);
			}
		}
		list.set(newPosition, temp);
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		// The redraw makes getView apply the new hidden position. A value of -1 matches no cell.
		notifyDataSetChanged();
	}

	// Reads only the bitmap bounds to get the intrinsic width of the icon
	public  int getSize1() {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),R.drawable.home_plug_generation3_icon,  options);
		return options.outWidth;
	}
	/**
	 * Same bounds-only read as getSize1, here for the count badge background.
	 */
	public  int getSize2() {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),R.drawable.scene_count_bg,  options);
		return options.outWidth;
	}

}
