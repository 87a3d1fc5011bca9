/*
 * Shows a read-only list of scene rows, each with a title, an optional device name and an icon
 * chosen from the integer "type". The type-to-drawable mapping is the same one the row list above
 * uses.
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

/**
 * Item列表适配器 ITEM ADAPTER
 * 
 */
public class AddSceneBehindListAdapter extends BaseAdapter {

    /**
     * 图片文字列表 IMAGE TEXT LIST
     */
    private List<Map<String, Object>> map;

    /**
     * 布局管理器 INFLATER
     */
    private LayoutInflater mInflater;
    

	/**
	 * The context is used only to get the inflater. The list is kept by reference, so changes to
	 * it show up after notifyDataSetChanged.
	 */
	public AddSceneBehindListAdapter(Context context, List<Map<String, Object>> map) {
        this.mInflater = LayoutInflater.from(context);
        this.map = map;
    }
    
    /**
     * 列表数量
     * 
     * @return 列表长度
     */
    public int getCount() {
        return map.size();
    }

    
    /**
     * 列表项
     * 
     * @return 对应位置的数据
     */
    public Object getItem(int position) {
        return map.get(position);
    }
    
    /**
     * 列表项编号
     * 
     * @return 0
     */
    public long getItemId(int position) {
        return 0;
    }
    
    
    /**
     * 列表视图
     * 
     * @return 视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A new row is inflated on every call and convertView is not reused.
        View view = mInflater.inflate(R.layout.add_scene_behindlist_item, null);        

        TextView title = (TextView)view.findViewById(R.id.title);
        TextView deviceNameText = (TextView)view.findViewById(R.id.devicename);
        ImageView image = (ImageView)view.findViewById(R.id.deviceImage);
        
        // "type" must be an Integer and "title" must be non-null, or the cast or toString call
        // throws.
        int type = (Integer) map.get(position).get("type");   // 场景类型
        int imageId = getImage(type);
        
        title.setText(map.get(position).get("title").toString());   // title 主题
        // "devicename" is optional. When it is absent, the text view keeps whatever text the
        // layout gives it.
        Object deviceNameObject = map.get(position).get("devicename");
        if(deviceNameObject != null){
        	deviceNameText.setText(deviceNameObject.toString());
        }
        image.setBackgroundResource(imageId);
		

        return view;
    }

	//场景图像
    private int getImage(int type){
    	// Types 2 to 14 map to their own drawable and 15 reuses type 14. Any other value falls
    	// back to type 1.
    	int imageResId = R.drawable.addscene_type1;
    	switch (type){
		case 2:  	imageResId =  R.drawable.addscene_type2;		break;
		case 3:		imageResId =  R.drawable.addscene_type3;		break;
		case 4:		imageResId =  R.drawable.addscene_type4;		break;
		case 5:	 	imageResId =  R.drawable.addscene_type5;		break;
		case 6:  	imageResId =  R.drawable.addscene_type6;		break;
		case 7:  	imageResId =  R.drawable.addscene_type7;		break;
		case 8:  	imageResId =  R.drawable.addscene_type8;		break;
		case 9:  	imageResId =  R.drawable.addscene_type9;		break;
		case 10:  	imageResId =  R.drawable.addscene_type10;		break;
		case 11:  	imageResId =  R.drawable.addscene_type11;		break;
		case 12:  	imageResId =  R.drawable.addscene_type12;		break;
		case 13:  	imageResId =  R.drawable.addscene_type13;		break;
		case 14:  	imageResId =  R.drawable.addscene_type14;		break;
		case 15:  	imageResId =  R.drawable.addscene_type14;		break;
		}
    	return imageResId;
    }
}
