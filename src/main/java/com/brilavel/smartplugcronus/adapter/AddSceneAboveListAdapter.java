/*
 * Builds one list row per scene map, showing its title and an icon picked by the integer "type",
 * and hides the direction arrow on the last row. The row whose position equals currentIndex also
 * slides in an operation panel with add, edit and delete buttons. The caller supplies
 * currentIndex, the slide distance, the image width and the count view through setters. Each
 * button sets currentIndex back to -1 or removes the row, then calls notifyDataSetChanged so the
 * panel closes when rows are rebuilt. The add and edit buttons cast the context to
 * AddSceneActivity. Each getView call also checks a shared-preference flag and opens the guide
 * screen until that flag is saved as "yes".
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.view.AddSceneActivity;
import com.brilavel.smartplugcronus.view.AddSceneDeviceListActivity;
import com.brilavel.smartplugcronus.view.AddSceneGuildActivity;

import java.util.List;
import java.util.Map;

/**
 * Item列表适配器 ITEM ADAPTER
 * 
 */
public class AddSceneAboveListAdapter extends BaseAdapter {
	
	/**
     * 上下文对象 CONTEXT
     */
    private Context context;

    /**
     * 图片文字列表 IMAGE TEXT LIST
     */
    private List<Map<String, Object>> map;

    

    /**
     * 布局管理器 INFLATER
     */
    private LayoutInflater mInflater;
    
    /**
     * 当前显示索引
     */
    private int currentIndex = -1;
    
	/**
	 * 标题数量 TITLE COUNT
	 */
	private TextView   countTextView;

	/**
	 * The list is stored by reference, so deleteItemId removes entries from the caller's own list.
	 */
	public AddSceneAboveListAdapter(Context context, List<Map<String, Object>> map) {
		this.context = context;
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
	 * 标题数量
	 */
	public void setCountTextView(TextView countTextView){
		this.countTextView = countTextView;
	}
	
	
	/**
	 * 当前显示索引
	 */
	public void setCurrentIndex(int currentIndex){
		// -1 means no row shows the operation panel. A new value takes effect only when rows are
		// rebuilt, for example after notifyDataSetChanged.
		this.currentIndex = currentIndex;
	}
	
	/**
	 * 当前显示索引
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}
	
    
    /**
     * 列表项
     * 
     * @return null
     */
    public Object getItem(int position) {
        return null;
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
     * 菜单栏滑入距离
     */
    private int mLength=0;
    /**
     * mLength is the starting x offset, in pixels, of the panel's slide-in animation. With 0 the
     * panel appears in place without sliding.
     */
    public void setMLength(int length){
    	mLength = length;
    }
    
    /**
     * 图片布局宽度
     */
    private int imageLayoutWidth=0;
    /**
     * Applied as the layout width of each row's imageLayout. It stays 0 until this is set.
     */
    public void setImageLayoutWidth(int length){
    	imageLayoutWidth = length;
    }
    
    /**
     * 删除列表项
     * 
     * @param position 页索引
     * 
     */
    public void deleteItemId(int position){
    	// The open panel is closed before removing the row. For example, deleting row 2 of 5 would
    	// otherwise leave the panel open on the item that moves up into position 2. countTextView
    	// must already have been given through setCountTextView.
    	currentIndex = -1;
    	map.remove(position);
    	notifyDataSetChanged();
    	countTextView.setText(String.valueOf(map.size()));
    }
    
    /**
     * 列表视图
     * 
     * @return 视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A fresh row is inflated on every call and convertView is ignored, so listeners and
        // animation state never carry over from a recycled row.
        View view = mInflater.inflate(R.layout.add_scene_abovelist_item, null);
        View imageLayout = (View)view.findViewById(R.id.imageLayout);
        imageLayout.getLayoutParams().width = imageLayoutWidth;
        
        final View operationLayout = (View)view.findViewById(R.id.operationLayout);
        final int  index = position;
        final TextView title = (TextView)view.findViewById(R.id.abovetitle);
        final ImageView image = (ImageView) view.findViewById(R.id.deviceImage);
        final ImageView directionImageView = (ImageView) view.findViewById(R.id.directionImage);
        // 最后一项不显示方向箭头
        if( position == map.size()-1){
        	directionImageView.setVisibility(View.GONE);
        } 
        
        // "type" must hold an Integer and "title" must be non-null, or the cast or toString call
        // throws.
        int type = (Integer) map.get(position).get("type");   // 场景类型
        title.setText(map.get(position).get("title").toString());   // title 主题
        image.setBackgroundResource(getImage(type));
        
        if( position == currentIndex){
        	AnimationSet set = new AnimationSet(true);
            set.setFillAfter(true);
            set.setDuration(300);

            // Slides from mLength pixels to the right back to 0 over 300 ms. setFillAfter keeps
            // the panel at its end position.
            TranslateAnimation translateAnimation = new TranslateAnimation(mLength, 0, 0,0);
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.1f, 0.5f);
            set.addAnimation(translateAnimation);
            
            operationLayout.setVisibility(View.VISIBLE);
	
            set.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation) {
						
				}
				public void onAnimationRepeat(Animation animation) {
				}
				// When the slide ends, the animation is cleared, the panel stays visible and its
				// background is set to alpha 220 of 255.
				public void onAnimationEnd(Animation animation) {
					operationLayout.clearAnimation();
					operationLayout.setVisibility(View.VISIBLE);
					Drawable background = operationLayout.getBackground();
					background.setAlpha(220);
					operationLayout.setBackgroundDrawable(background);
				}
            });
			
			
            operationLayout.startAnimation(set);
            
            
            //操作按纽
            View addImage = view.findViewById(R.id.addImage);
            View editImage = view.findViewById(R.id.editImage);
            View deleteImage = view.findViewById(R.id.deleteImage);
            
            addImage.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					//添加情景
					AddSceneActivity activity = (AddSceneActivity)context;
					// Opens the device list in "add" mode with request code 1, so the result comes
					// back to the activity's onActivityResult.
					Intent intent = new Intent(activity,AddSceneDeviceListActivity.class);
					intent.putExtra("operationType", "add");
					activity.startActivityForResult(intent, 1);
					
					//隐藏打开的view
					currentIndex = -1;
					notifyDataSetChanged();
				}
            	
            });
            
            editImage.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					//编辑场景
					AddSceneActivity activity = (AddSceneActivity)context;
					activity.operationType = "edit";

					// currentIndex equals this row's index here, since only that row gets the
					// panel. It is read before being reset to -1 below.
					activity.operationIndex = currentIndex;
					Map<String,Object> m = map.get(currentIndex);
					activity.clickList(m);
					//隐藏打开的view
					currentIndex = -1;
					notifyDataSetChanged();
					
				}
            });
            
            // Uses the position captured when the row was built. deleteItemId then resets
            // currentIndex and refreshes the count text.
            deleteImage.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					//删除场景
					deleteItemId(index);
				}
            });
			
		}
        
        //检测是否第一次进入
        String protectFlag = LocalInfoUtil.getValueFromSP(context, "initInfo","addSceneFlag");
        // The guide screen is started here and the flag is saved right after, so later calls skip
        // this branch.
        if( !protectFlag.equals("yes")){
        	//弹出引导界面
			Intent pIntent = new Intent(context, AddSceneGuildActivity.class);
			context.startActivity(pIntent);
			LocalInfoUtil.saveValue(context, "initInfo","addSceneFlag", "yes");
        }
        return view;
    }

	//场景图像
    private int getImage(int type){
    	// Types 2 to 14 map to their matching drawable and type 15 reuses the type-14 drawable.
    	// Any other value, such as 1, 0 or 16, keeps the type-1 image.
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
