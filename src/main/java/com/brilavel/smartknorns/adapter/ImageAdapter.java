package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Mode pictures of a looping gallery. Positions run on without end and position % images.length
 * picks the picture, so the screens start in the middle (length * 50) and can turn either way.
 * The selected picture is shown at full size and the others at SCALESIZE of it.
 */
public class ImageAdapter extends BaseAdapter {
    private static final float SCALESIZE = 0.5f;
    private Context context;
    private int[] images;
    private int selectItem = 0;

    public ImageAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    /**
     * Index (0 to images.length - 1) of the picture to show at full size.
     */
    public void setSelectItem(int selectItem) {
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return images[position % images.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int index = position % images.length;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), images[index], options);
        float scale = index == selectItem ? 1 : SCALESIZE;
        imageView.setImageResource(images[index]);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new Gallery.LayoutParams((int) (options.outWidth * scale), (int) (options.outHeight * scale)));
        return imageView;
    }
}
