/*
 * Fills a grid of icon cells in one of two modes, fixed by which constructor is used. Mode 0 reads
 * maps from a list. Mode 1 builds GridItem objects from parallel arrays. getCount, getItem and
 * getView all branch on the same type field to pick the source. Each cell's bitmap comes from
 * generatorContactCountIcon, which scales the icon onto a 72x72 canvas and may draw a count badge.
 * Cells reuse their views through a ViewHolder stored in the view tag.
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备列表适配器 ITEM ADAPTER
 * 
 */
public class DeviceGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> dataList;
	private List<GridItem> gridItemList;
	
	/**
	 * 0 selects dataList and 1 selects gridItemList. Only the constructors set it, and the else
	 * branches for any other value also read gridItemList.
	 */
	private Integer type;
	public Integer isDeviceAll =0;
		
	/**
	 * 构造函数
	 * @param dataList
	 * @param context
	 */
	public DeviceGridAdapter(List<Map<String, Object>> dataList,Context context) {
		this.context = context;
		this.dataList = dataList;
		this.gridItemList = new ArrayList<GridItem>();
		this.inflater = LayoutInflater.from(context);
		this.type = Integer.valueOf(0);
	}
	
	/**
	 * 构造函数
	 * @param titles
	 * @param imageIds
	 * @param description
	 * @param context
	 */
	public DeviceGridAdapter(String[] titles, int[] imageIds,String [] description,Context context) {
		this.context = context;
		this.gridItemList = new ArrayList<GridItem>();
		this.inflater = LayoutInflater.from(context);
		// The loop runs over imageIds.length, so titles and description must be at least that
		// long, or indexing throws.
		for (int i = 0; i < imageIds.length; i ++) {
			GridItem picture = new GridItem(titles[i], imageIds[i],description[i]);
			gridItemList.add(picture);
		}
		this.type = Integer.valueOf(1);
	}
	

	/**
	 * A null source list counts as 0 cells.
	 */
	public int getCount() {
		
		 int count;
		 if(type.intValue() == 0){
			 if(dataList != null){
				 count = dataList.size();
			 }else{
				 count = 0;
			 }
		 }else if(type.intValue() == 1){
			 if(gridItemList != null){
				 count = gridItemList.size();
			 }else{
				 count = 0;
			 }
		 }else{
			 if(gridItemList != null){
				 count = gridItemList.size();
			 }else{
				 count = 0;
			 }
		 }
		 return count;
	}

	
	public Object getItem(int position) {
		Object object;
		if(type.intValue() == 0){
			 object = dataList.get(position);
		 }else if(type.intValue() == 1){
			 object = gridItemList.get(position);
		 }else{
			 object = gridItemList.get(position);
		 }
	     return object;
	}
	

	/**
	 * The position itself is used as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A view is inflated only when none is recycled. Later calls fetch the cached title and
		// image views from the tag instead of searching again.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.device_grid_item,null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.device_grid_item_title);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.device_grid_item_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(type.intValue() == 0){
			Map<String, Object> map = dataList.get(position);
			
		    // String concatenation turns a missing "itemText" into the text "null".
		    viewHolder.title.setText(""+map.get("itemText"));
		    String countTxt =""+map.get("noscancount");
		    // The badge is left blank when "noscancount" is absent or equals the String "0". A
		    // stored Integer 0 is not equal to "0", so it would be drawn as "0".
		    if(map.get("noscancount")==null || map.get("noscancount").equals("0")){
		    	countTxt = "";
		    }
		    
		    Resources res = context.getResources();
	        // "itemImage" must be an Integer drawable id, or the cast throws.
	        int pic = (Integer) dataList.get(position).get("itemImage");
	        Bitmap icon = BitmapFactory.decodeResource(res,pic);
	        Bitmap countIcon = generatorContactCountIcon(icon,countTxt);
			viewHolder.image.setImageBitmap(countIcon);	
		      
			}else if(type.intValue() == 1){
				  viewHolder.title.setText(gridItemList.get(position).getTitle());
				 
				  Resources res = context.getResources();
			      Bitmap icon = BitmapFactory.decodeResource(res,gridItemList.get(position).getImageId());
			      // In array mode every cell gets the badge "1".
			      Bitmap countIcon = generatorContactCountIcon(icon,"1");
				  viewHolder.image.setImageBitmap(countIcon);
				  
			}else{
				  viewHolder.title.setText(gridItemList.get(position).getTitle());
				  
				  Resources res = context.getResources();
			      // In any other mode the cell always uses the icon drawable and the badge "1".
			      Bitmap icon = BitmapFactory.decodeResource(res,R.drawable.icon);
			      Bitmap countIcon = generatorContactCountIcon(icon,"1");
				  viewHolder.image.setImageBitmap(countIcon); 
		      
			}

		return convertView;
	}
	
	// 在图标上绘制数字角标
	private Bitmap generatorContactCountIcon(Bitmap icon,String txt){

        // getDimension returns pixels and dividing by density gives the value in dp. If that is
        // 48, a one-character badge draws its background at x 52, y 7 and its text at x 55 with
        // baseline 25. Longer text adds a second background at x 45 and starts the text at x 47.
        int iconSize = (int) (context.getResources().getDimension(android.R.dimen.app_icon_size)
                / context.getResources().getDisplayMetrics().density);
        // Draws on a fixed 72x72 pixel canvas that ignores screen density, and the badge
        // position comes from the app icon size in dp, so it is the same on every screen.
        Bitmap contactIcon = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contactIcon);

        Paint iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        Rect dst = new Rect(0,0,72,72);
        // The whole source icon is scaled into the full 72x72 canvas, whatever its size.
        canvas.drawBitmap(icon, src, dst, iconPaint);

        Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        countPaint.setColor(Color.BLUE);
        countPaint.setTextSize(20f);
        countPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        Paint bgcountPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        bgcountPaint.setColor(Color.RED);
        bgcountPaint.setTextSize(20f);
        bgcountPaint.setTypeface(Typeface.DEFAULT_BOLD);

        Bitmap roundbmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.ab_bg_black);
        // A null or empty txt leaves only the scaled icon.
        if(txt !=null && !txt.equals("")){
            if(txt.length()== 1){
            	canvas.drawBitmap(roundbmp, iconSize+4, 7, bgcountPaint);
                canvas.drawText(txt, iconSize+7, 25, countPaint);
            }else{
            	canvas.drawBitmap(roundbmp, iconSize+4, 7, bgcountPaint);
            	canvas.drawBitmap(roundbmp, iconSize-3, 7, bgcountPaint);
                canvas.drawText(txt, iconSize-1, 25, countPaint);
            }
        }
        
        return contactIcon;
        
    }
	public Integer getIsDeviceAll() {
		return isDeviceAll;
	}

	public void setIsDeviceAll(Integer isDeviceAll) {
		this.isDeviceAll = isDeviceAll;
	}
	
	
	/**
	 * 内置类，页面实体
	 * 
	 */
	class GridItem {

		/**
		 * description holds the constructor's third argument, which getTime returns.
		 */
		private String title;
		private int imageId;
		private String description;
		
		public GridItem() {
		}
		
		public GridItem(String title, int imageId,String time) {
			this.title = title;
			this.imageId = imageId;
			this.description = time;
		}
		
		public String getTime() {
			return this.description;
		}
		
		public String getTitle() {
			return this.title;
		}
		
		public int getImageId() {
			return this.imageId;
		}
	}
	
	/**
	 * Item列表页项
	 * 
	 */
	static class ViewHolder {
		
		public TextView title;
		public ImageView image;
	}
	
}
