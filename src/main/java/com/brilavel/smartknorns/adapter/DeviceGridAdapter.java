package com.brilavel.smartknorns.adapter;

import android.content.Context;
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
 * Grid adapter with two modes: type 0 renders the map list given to the first constructor, type 1
 * renders GridItems built from parallel arrays. Only those two values are ever assigned, so the
 * final else branches never run.
 */
public class DeviceGridAdapter extends BaseAdapter {

    private Context context;

    private List<Map<String, Object>> dataList;
    private List<GridItem> gridItemList;
    private LayoutInflater inflater;

    private Integer type = 0;

    public Integer isDeviceAll=0;
    public Integer getIsDeviceAll() {
        return isDeviceAll;
    }

    public void setIsDeviceAll(Integer isDeviceAll) {
        this.isDeviceAll = isDeviceAll;
    }

    /**
     * Map mode; dataList may be null, which getCount reports as zero rows.
     */
    public DeviceGridAdapter(List<Map<String, Object>> dataList, Context context) {
        this.context = context;
        this.dataList = dataList;
        gridItemList = new ArrayList<GridItem>();
        inflater = LayoutInflater.from(context);
        this.type = 0;
    }

    /**
     * Array mode; images.length sets the row count, so titles and times must be at least that long
     * or the loop throws ArrayIndexOutOfBoundsException.
     */
    public DeviceGridAdapter(String[] titles, int[] images, String[] times, Context context) {
        this.context = context;
        gridItemList = new ArrayList<GridItem>();
        inflater = LayoutInflater.from(context);
        for(int i=0; i<images.length; i++){
            GridItem item = new GridItem(titles[i], images[i], times[i]);
            gridItemList.add(item);
        }
        this.type = 1;
    }

    @Override
    public int getCount() {

        if(this.type == 0) {
            return null != dataList ? dataList.size() : 0;
        } else if(this.type == 1){
            return null != gridItemList ? gridItemList.size() : 0;
        } else {
            return null != gridItemList ? gridItemList.size() : 0;
        }

    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the active list.
     */
    @Override
    public Object getItem(int i) {
        if(this.type == 0) {
            return dataList.get(i);
        } else if(this.type == 1) {
            return gridItemList.get(i);
        } else {
            return gridItemList.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Rows are recycled: a new view is inflated only when convertView is null, and a reused
        // view carries its ViewHolder in its tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.device_grid_item_title);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.device_grid_item_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(this.type == 0) {
            Map<String, Object> map = dataList.get(position);
            viewHolder.title.setText("" + map.get("itemText"));
            // Concatenating with "" turns a null value into the text "null", which is why the null
            // check below resets it to empty.
            String countStr = "" + map.get("noscancount");
            // equals("0") only matches a String; an Integer 0 stored under noscancount still shows
            // a badge.
            if(null == map.get("noscancount") || map.get("noscancount").equals("0")){
                countStr = "";
            }

            // itemImage must hold an Integer resource id; a null or non-Integer value throws here
            // and the exception is not caught.
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                    (Integer) dataList.get(position).get("itemImage"));
            bm = generatorContactCountIcon(bm, countStr);

            viewHolder.image.setImageBitmap(bm);
        } else if(this.type == 1){
            viewHolder.title.setText(gridItemList.get(position).getTitle());
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
            // Array mode always draws the badge "1" on the same icon, whatever the item.
            bm = generatorContactCountIcon(bm, "1");
            viewHolder.image.setImageBitmap(bm);
        } else {
            viewHolder.title.setText(gridItemList.get(position).getTitle());
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);
            bm = generatorContactCountIcon(bm, "1");
            viewHolder.image.setImageBitmap(bm);
        }

        return convertView;
    }

    /**
     * 在icon上画上未读数字
     */
    private Bitmap generatorContactCountIcon(Bitmap icon, String unReadCount) {

        // 初始化画布
        int iconSize = (int) context.getResources().getDimension(
                android.R.dimen.app_icon_size);
        // The canvas is a fixed 72x72 pixels regardless of iconSize, so the badge offsets below
        // land inside it only when iconSize is under about 68.
        Bitmap contactIcon = Bitmap.createBitmap(72, 72,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contactIcon);

        // 拷贝图标
        Paint iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);

        // Scales the whole source icon into the 72x72 canvas.
        Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        Rect dst = new Rect(0, 0, 72, 72);
        canvas.drawBitmap(icon, src, dst, iconPaint);

        // 启用抗锯齿和使用设备的文本字距
        Paint countPain = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        countPain.setColor(Color.BLUE);
        countPain.setTextSize(20f);
        countPain.setTypeface(Typeface.DEFAULT_BOLD);
        //设置红点
        Paint redPain = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        redPain.setColor(Color.RED);
        redPain.setTextSize(20f);
        redPain.setTypeface(Typeface.DEFAULT_BOLD);
        //设置background
        Bitmap countbm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ab_bg_black);
        // Null or empty count skips the badge and returns only the scaled icon.
        if (null != unReadCount && !unReadCount.equals("")) {
            // One character gets one background tile; longer text gets a second tile 7 px further
            // left so the text has room, starting at iconSize - 1.
            if (unReadCount.length() == 1) {
                canvas.drawBitmap(countbm, iconSize + 4, 7,
                        redPain);
                canvas.drawText(unReadCount, iconSize + 7, 25,
                        countPain);
            } else {
                canvas.drawBitmap(countbm, iconSize + 4, 7,
                        redPain);
                canvas.drawBitmap(countbm, iconSize - 3, 7,
                        redPain);
                canvas.drawText(unReadCount, iconSize - 1, 25,
                        countPain);
            }
        }

        return contactIcon;
    }

    static class ViewHolder {
        public TextView title;
        public ImageView image;
    }

    /**
     * Inner, non-static class; getTime returns the description passed as the third constructor
     * argument.
     */
    class GridItem {
        private String title;
        private int imageId;
        private String description;

        public GridItem(){}

        public GridItem(String title, int imageId, String description){
            this.title = title;
            this.imageId = imageId;
            this.description = description;
        }

        public String getTime(){
            return description;
        }

        public String getTitle(){
            return title;
        }

        public int getImageId(){
            return imageId;
        }

    }

}
