/*
 * Draws a grid of shortcut tiles from rows that are maps of string keys to values, each tile with
 * an icon, labels, an on/off badge, an offline overlay and a selection mark. The constructor reads
 * the saved icon theme once. For every theme except 1 it also derives icon and badge size caps
 * from the screen width, and getView applies those caps to each tile it inflates. The adapter
 * keeps its own copy of the rows, which reorderItems, setHideItem and refreshData change. It also
 * owns an optional advertisement bitmap, which recycleBitMap frees.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IndexGridAdapter extends ArrayAdapter<Map<String, Object>> implements DragGridBaseAdapter {
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater;
	/**
	 * Position set by setHideItem whose tile is drawn invisible but still takes its cell; -1
	 * matches no position, so no tile is hidden.
	 */
	private int mHidePosition = -1;
	/**
	 * Saved icon theme: 1 selects the plain layout with no size caps, and any other value selects
	 * the second layout with caps from size1 and size2.
	 */
	private int themeindex = 0;
	/**
	 * Pixel cap for the main icon, overlay and selection mark; it stays 0 when themeindex is 1,
	 * where it is never applied.
	 */
	private int size1=0;
	/**
	 * Pixel cap for the badge, derived the same way from the badge drawable's width.
	 */
	private int size2=0;
		
    /**
     * Supplies the advertisement image; getView keeps its scaled copy in this field, so later
     * calls start from that copy.
     */
    public void setAdIconBitmap(Bitmap adIconBitmap)
    {
    	this.adIconBitmap = adIconBitmap;
    }
    
    private Bitmap adIconBitmap;
    
    private Context context;
    
    /**
     * The rows are copied, so later changes to the caller's list do not reach getCount or getItem,
     * and only refreshData replaces them. Note that super still receives the original list, so
     * inherited ArrayAdapter methods that edit items act on that list and not on this copy.
     */
    public IndexGridAdapter(Context context, List<Map<String, Object>> list) {
    	super(context, 0, list);
    	this.context = context;
    	
    	themeindex = LocalInfoUtil.getIntValueFromSP(context, "setinfo", "theme_icon");
    	
    	if (!(themeindex==1)) {
    		
    		// Example: if the icon drawable decodes 100 pixels wide, size1 is 130 on a screen 1080
    		// or more wide, 85 from 720 to 1079, and 60 below 720; the int cast drops any
    		// fraction.
    		if(MainActivity.screenWidth>=1080){
        		size1 = (int)(getSize1()*1.3);
        		size2 = (int)(getSize2()*1.3);
        	}
        	else if (MainActivity.screenWidth<720) {
        		size1 = (int)(getSize1()*0.6);
        		size2 = (int)(getSize2()*0.6);
        	}
        	else {
        		size1 = (int)(getSize1()*0.85);
        		size2 = (int)(getSize2()*0.85);
        	}
		}
    	
        this.list = new ArrayList<Map<String,Object>>(list);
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
    
    /**
     * Holds the tile's child views; it is filled on every call and never stored on the view.
     */
    public class ViewHolder{
    	ImageView mImageView;
        TextView mTextView;
        TextView itemDeviceName;
        TextView idTv;
        TextView shortcutTv;
		TextView deviceMacTv;
		TextView pluginMacTv;
		TextView pluginTypeTv;
		ImageView offlineoverlay;
		ImageView selectimg;
		ImageView item_badge;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        	if (!(themeindex==1)) {
                convertView = mInflater.inflate(R.layout.index_grid_item_theme2, null);
			}
        	else {
                convertView = mInflater.inflate(R.layout.index_grid_item, null);
    		}
        
        holder = new ViewHolder();
        holder.mImageView =(ImageView) convertView.findViewById(R.id.item_image);
        holder.mTextView = (TextView) convertView.findViewById(R.id.item_text);
        holder.itemDeviceName = (TextView) convertView.findViewById(R.id.item_devicename);
        holder.idTv = (TextView) convertView.findViewById(R.id.id);
        holder.shortcutTv = (TextView) convertView.findViewById(R.id.shortcutType);
        holder.item_badge = (ImageView) convertView.findViewById(R.id.item_badge);
        holder.deviceMacTv = (TextView)convertView.findViewById(R.id.devicemac);
        holder.pluginMacTv =(TextView) convertView.findViewById(R.id.pluginmac);
        holder.offlineoverlay = (ImageView) convertView.findViewById(R.id.offlineoverlay);
        holder.selectimg = (ImageView) convertView.findViewById(R.id.selectimg);
        holder.pluginTypeTv = (TextView)convertView.findViewById(R.id.plugintype);
        
        if (!(themeindex==1)) {
	        // setMaxHeight and setMaxWidth only take effect when adjustViewBounds is true, so it
	        // is turned on first for each view.
	        holder.offlineoverlay.setAdjustViewBounds(true);
	        holder.offlineoverlay.setMaxHeight(size1);
	        holder.offlineoverlay.setMaxWidth(size1);
	        
	        holder.selectimg.setAdjustViewBounds(true);
	        holder.selectimg.setMaxHeight(size1);
	        holder.selectimg.setMaxWidth(size1);
	        
	        holder.mImageView.setAdjustViewBounds(true);
	        holder.mImageView.setMaxHeight(size1);
	        holder.mImageView.setMaxWidth(size1);
	        
            holder.item_badge.setAdjustViewBounds(true);
            holder.item_badge.setMaxHeight(size2);
            holder.item_badge.setMaxWidth(size2);
		}
        
        holder.offlineoverlay.setImageResource(R.drawable.home_offline_overlay);
        holder.selectimg.setImageResource(R.drawable.icon_selected_img);
        // Ad rows get only image, title, type and id, and with no ad bitmap set they keep the
        // layout defaults. Device fields, badge logic, overlay visibility and mHidePosition are
        // applied only to non-ad rows.
        if("ad".equals(list.get(position).get("shortcutType")))
        {
	        if (adIconBitmap!=null) {
	        	int width = adIconBitmap.getWidth();
	            int height=adIconBitmap.getHeight();
	        	int newwidth;
	        	int newheight;
	        	
	        	if (!(themeindex==1)) {
					newwidth = size1;
					// The ad image is stretched to a fixed 181:195 width-to-height shape; for
					// example, size1 130 gives a height of 130*195/181 = 140 after integer
					// division.
					newheight = newwidth*195/181;
				}
	        	else {
	        		// Theme 1 has no cap, so the width comes from the icon drawable decoded in
	        		// full by getBitmapWidth.
	        		newwidth = getBitmapWidth(R.drawable.home_plug_generation3_icon);
					newheight = newwidth*195/181;
				}
	        	
	        	// Separate x and y factors let the image reach the target shape whatever its own
	        	// aspect ratio.
	        	float scaleWidth=(float)newwidth/width;
	        	float scaleHeight=(float)newheight/height;
	        	
	        	Matrix matrix=new Matrix();
	        	matrix.postScale(scaleWidth, scaleHeight);
	        	adIconBitmap=Bitmap.createBitmap(adIconBitmap, 0, 0, width, height, matrix, true);
	        	holder.mImageView.setImageBitmap(adIconBitmap);
	        	holder.mTextView.setText((CharSequence)list.get(position).get("item_text"));
	        	holder.shortcutTv.setText((CharSequence)list.get(position).get("shortcutType"));
	        	// Concatenating with "" turns the id into text, so a missing id shows as "null".
	        	holder.idTv.setText(list.get(position).get("id")+"");
	        	holder.item_badge.setVisibility(View.GONE);
	        }
        }
        else {
        	holder.mImageView.setImageResource((Integer)list.get(position).get("item_image"));
            holder.mTextView.setText((CharSequence)list.get(position).get("item_text"));
        	holder.idTv.setText((Integer)list.get(position).get("id")+"");
        	holder.shortcutTv.setText((CharSequence)list.get(position).get("shortcutType"));
        	holder.deviceMacTv.setText((CharSequence)list.get(position).get("deviceMac"));
        	holder.pluginMacTv.setText((CharSequence)list.get(position).get("pluginMac"));
        	holder.pluginTypeTv.setText((CharSequence)list.get(position).get("pluginType"));
            // The device title is shown in parentheses only when some plugin type text is present.
            if(!holder.pluginTypeTv.getText().equals("")){
            	holder.itemDeviceName.setText("("+list.get(position).get("deviceTitle")+")");
            }
            Integer item_img = (Integer)list.get(position).get("item_image");
            
          if (list.get(position).get("shortcutType")==null) {
        	  holder.item_badge.setVisibility(View.GONE);
		  }
        	else if(list.get(position).get("shortcutType").equals("device")
                    ||list.get(position).get("shortcutType").equals("klightgroup"))
            {
                // For device and klightgroup rows, "open" gives the orange badge and "closed" or
                // "close" gives the black one; any other value, including a missing key read as
                // "null", hides the badge.
                String isOn=list.get(position).get("isOn")+"";
                if(isOn.equals("open")){
                    holder.item_badge.setVisibility(View.VISIBLE);
                    holder.item_badge.setImageResource(R.drawable.index_light_badge_orange);
                }else if(isOn.equals("closed")  || isOn.equals("close"))
                {
                    holder.item_badge.setVisibility(View.VISIBLE);
                    holder.item_badge.setImageResource(R.drawable.index_light_badge_black);
                }else{
                    holder.item_badge.setVisibility(View.GONE);
                }

                // These icons never show a badge, whatever their state, because this check runs
                // after the state check and overrides it.
                if(item_img==R.drawable.home_plc || item_img==R.drawable.home_mul|| item_img==R.drawable.home_mic_muldevice||item_img==R.drawable.home_fox||
                        item_img==R.drawable.home_klight_group_icon||item_img==R.drawable.home_kbulb_group_icon||
                        item_img==R.drawable.home_snj||item_img==R.drawable.home_doorbell||item_img==R.drawable.home_bottle){
                    holder.item_badge.setVisibility(View.GONE);
                }
            }else if((list.get(position).get("shortcutType")+"").startsWith("shortCut_")){
                // shortcutType needs at least three "_"-separated parts with a numeric third part,
                // which is a 1-based index into the comma-separated "isOn" states. Example:
                // "shortCut_x_2" with isOn "open1,close2" picks index 1, "close2", which equals
                // "close"+"2" and shows the black badge.
                String shortcutNumber = ((list.get(position).get("shortcutType")+"").split("_"))[2];
                String states ="";
                if((list.get(position).get("isOn")+"").split(",").length>1)
                    states	= (list.get(position).get("isOn")+"").split(",")[Integer.parseInt(shortcutNumber)-1];
                else
                    states = list.get(position).get("isOn")+"";
                // If the state matches neither form, the badge keeps the visibility given by the
                // inflated layout.
                if(states.equals("open"+shortcutNumber)){
                    holder.item_badge.setVisibility(View.VISIBLE);
                    holder.item_badge.setImageResource(R.drawable.index_light_badge_orange);
                }else if(states.equals("close"+shortcutNumber)){
                    holder.item_badge.setVisibility(View.VISIBLE);
                    holder.item_badge.setImageResource(R.drawable.index_light_badge_black);
                }
            }else if((list.get(position).get("shortcutType")+"").equals("fox_nl_module")){
                String isOn=list.get(position).get("isOn")+"";
                if(isOn.equals("open")){
                    holder.item_badge.setVisibility(View.VISIBLE);
                    holder.item_badge.setImageResource(R.drawable.index_light_badge_orange);
                }
                else if(isOn.equals("closed")  || isOn.equals("close"))
                {
                    holder.item_badge.setVisibility(View.VISIBLE);
                    holder.item_badge.setImageResource(R.drawable.index_light_badge_black);
                }else{
                    holder.item_badge.setVisibility(View.GONE);
                }
            }else{
                holder.item_badge.setVisibility(View.GONE);
            }



            // Only "1" counts as online; any other value, or a missing key, shows the overlay.
            String isOnline = list.get(position).get("isOnline")+"";
            if(isOnline.equals("1")){
                holder.offlineoverlay.setVisibility(View.GONE);
            }else{
                holder.offlineoverlay.setVisibility(View.VISIBLE);
            }

            // Door tiles never show the offline overlay, whatever isOnline says.
            if(item_img==R.drawable.home_door){
                holder.offlineoverlay.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE, so the hidden tile's grid cell keeps its place.
            if (position==mHidePosition) {
            	convertView.setVisibility(View.INVISIBLE);
			}
        }
        
        // This applies to every row, ad rows included; only "1" shows the selection mark.
        String isselected= list.get(position).get("isselected")+"";

        if(isselected.equals("1")){
            holder.selectimg.setVisibility(View.VISIBLE);
        }else{
            holder.selectimg.setVisibility(View.GONE);
        }

        convertView.setBackgroundColor(getContext().getResources().getColor(xm.com.xmuilibrary.R.color.white));
        return convertView;
    }	
 
    @Override
    public void reorderItems(int oldPosition, int newPosition) {
    	// Moves one row by a chain of adjacent swaps, shifting the rows between the two positions
    	// by one. Example: [A,B,C,D] moved from 1 to 3 swaps 1-2 then 2-3 to give [A,C,D,B], and
    	// the final set writes B where it already is. Equal positions leave the list unchanged,
    	// and no redraw is requested here.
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
    public void setHideItem(int position) {
    	// The redraw shows the chosen tile hidden, or none for -1.
    	this.mHidePosition = position;
        notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's own copy in place and does not keep a reference to data; the second
     * notification tells the grid its current views are no longer valid.
     */
    public void refreshData(List<Map<String, Object>> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public int getBitmapWidth(int rid)
    {
    	// The local name shadows the field, so this full decode and recycle leave the ad image
    	// untouched.
    	Bitmap adIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), rid);
    	int width = adIconBitmap.getWidth();
    	adIconBitmap.recycle();
    	return width ;
    }


    public int getSize1()
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; //不去真的解析图片，只是获取图片的头部信息，包含宽高

        BitmapFactory.decodeResource(getContext().getResources(),R.drawable.home_plug_generation3_icon, opts);
        //获取图片的原始宽高
        int width = opts.outWidth;

        return width;
    }


    public int getSize2()
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; //不去真的解析图片，只是获取图片的头部信息，包含宽高

        BitmapFactory.decodeResource(getContext().getResources(),R.drawable.index_light_badge_orange, opts);
        //获取图片的原始宽高
        int width = opts.outWidth;

        return width;
    }

    public void recycleBitMap()
    {
        // After this call, ad rows draw no image until setAdIconBitmap supplies a new one.
        if (adIconBitmap != null)
        {
            adIconBitmap.recycle();
            adIconBitmap = null;
        }
    }

}
