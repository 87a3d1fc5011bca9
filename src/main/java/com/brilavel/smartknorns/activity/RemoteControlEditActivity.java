/*
 * Runs a drag panel. Pressing one tagged button puts a translucent floating image over the screen
 * through the WindowManager, the image follows the finger, and on release it snaps to a grid of
 * points. onCreate builds the grid first: it fills meshList with the points and adds a small
 * overlay for each, and onTouch later reads meshList to choose the snap target. createDragImage
 * and createSquareImage both overwrite the shared mDragImageView and mWindowLayoutParams fields,
 * and onTouch then moves whichever overlay was created last. onDestroy removes the grid overlays
 * from the window.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteControlEditActivity extends Activity implements View.OnTouchListener {

    public static final String BTNTYPE1 = "btntype1";
    public static final String BTNTYPE2 = "btntype2";
    public static final String BTNTYPE3 = "btntype3";
    public static final String BTNTYPE4 = "btntype4";
    public static final String BTNTYPE5 = "btntype5";
    public static final String BTNTYPE6 = "btntype6";
    public static final String BTNTYPE7 = "btntype7";
    public static final String BTNTYPE8 = "btntype8";

    /**
     * 用于拖动的ImageView
     */
    private ImageView mDragImageView;
    private AbsoluteLayout dragview;
    private Button okBtn;
    private Button okBtn1;
    private Button okBtn2;
    /**
     * 用于添加悬浮视图的WindowManager
     */
    private WindowManager mWindowManager;
    /**
     * ImageView的布局参数
     */
    private WindowManager.LayoutParams mWindowLayoutParams;
    /**
     * Absolute position of okBtn, 80 by 80 at (100, 200); during a move onTouch also writes the
     * finger's raw coordinates into its x and y.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * 保持Btn
     */
    private Map<String,Object> btnMap = new HashMap<String,Object>();
    private List<Integer> listX = new ArrayList<>();
    private List<Integer> listY = new ArrayList<>();
    /**
     * mesh
     */
    private List<Map<String, Integer>> meshList = new ArrayList<>();
    /**
     * Grid overlays added to the window; onDestroy removes each one and clears the list.
     */
    private List<View> meshViews = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // An exception from the analytics call is printed instead of stopping the resume.
        try {
            MobclickAgent.onResume(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the grid overlays that createSquareImage added, before the activity is
        // destroyed.
        for (View view : meshViews) {
            mWindowManager.removeView(view);
        }
        meshViews.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controldragpannel);
        okBtn = (Button) findViewById(R.id.ok);
        // Places okBtn at (100, 200) with a size of 80 by 80 inside the absolute layout.
        layoutParams = new AbsoluteLayout.LayoutParams(80, 80, 100, 200);
        okBtn.setLayoutParams(layoutParams);

        dragview = (AbsoluteLayout) findViewById(R.id.dragview);
        dragview.setOnTouchListener(this);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        okBtn1 = (Button) findViewById(R.id.ok1);
        // Tag "1000" marks this button as the one whose touches create and move the drag image in
        // onTouch, and it is also the btnMap key.
        okBtn1.setTag("1000");
        okBtn1.setOnTouchListener(this);

        // Builds 5 columns (x = 0, 250, 500, 750, 1000) by 7 rows (y = 300 to 1500 in steps of
        // 200), 35 points in all. The offset of 300 goes into both meshList and the overlay
        // position, so the two agree. The 5 by 5 bitmap is passed, but each overlay shows a
        // drawable.
        for (int i = 0; i <= 1000; i+=250) {
            for (int y = 0; y <= 1200; y+=200) {
                Map<String, Integer> map = new HashMap<>();
                map.put("x", i);
                map.put("y", y + 300);
                meshList.add(map);
                createSquareImage(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), i, y + 300, 20, 20);
            }
        }
    }

    /**
     * Returns a new 74 by 74 bitmap with "1" drawn in bold red at 20 px. The icon argument is not
     * drawn onto it.
     */
    private Bitmap generatorContactCountIcon(Bitmap icon) {
        final int iconSize = (int) this.getResources().getDimension(
                android.R.dimen.app_icon_size);

        int iconWidth = 74;
        int iconHeight = 74;
        Bitmap contactIcon = Bitmap.createBitmap(iconWidth, iconHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contactIcon);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, iconWidth, iconHeight);
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setColor(0xffff0000);
        textPaint.setTextSize(20f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        canvas.drawText("1", 0, 0, textPaint);
        return contactIcon;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 获取相对屏幕的坐标
        int action = event.getAction();
        float x, y;
            x = event.getRawX();
            y = event.getRawY();
            if (action == MotionEvent.ACTION_DOWN) {
                // Touches on a view without a tag are consumed with no effect.
                if (v.getTag() == null) return true;
                if (v.getTag().equals("1000")){
                    // x and y are screen coordinates and are used directly as window
                    // coordinates. The bitmap argument is not drawn; the image
                    // comes from a drawable.
                    createDragImage(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888),
                            (int) x,
                            (int) y,
                            "1000");

                }

            } else if (action == MotionEvent.ACTION_MOVE) {
                if (v.getTag() == null)  return true;
                if (v.getTag().equals("1000")){
                    // Also stores the position in okBtn's AbsoluteLayout params.
                    layoutParams.x = (int) x;
                    layoutParams.y = (int) y;
                    // 更新浮动窗口位置参数
                    mWindowLayoutParams.x = (int) x;
                    mWindowLayoutParams.y = (int) y;
                    // 手指移动的时候更新小悬浮窗的位置
                    if (mDragImageView != null) {
                        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
                    }
                }

            } else if (action == MotionEvent.ACTION_UP) {// 判断是否拖动到点，找出该点的X，Y轴坐标
                // Release checks only that a tag exists, not that it is "1000".
                if (v.getTag() == null) return true;
                // Both stay 0 when no grid point matches. A drop with y below 300 or x above 1000
                // ends at 0 on that axis.
                int finalX = 0,finalY = 0;
                // Example drop at (300, 420). For y, entry (0,500) has previous entry (0,300), and
                // 840 > 800, so y becomes 500. For x, entry (250,1500) is followed by (500,300),
                // and 600 <= 750, so x becomes 250. Entries inside a column have equal x
                // neighbours and never match 300. The image lands at (250, 500).
                for (int i = 0; i < meshList.size(); i++) {
                    Map<String, Integer> map = meshList.get(i);
                    int x_mesh = map.get("x");
                    int y_mesh = map.get("y");
                    Map<String, Integer> map1;
                    int x_mesh_before;
                    int y_mesh_before;
                    Map<String, Integer> map2;
                    int x_mesh_after;
                    int y_mesh_after;
                    // The first entry takes any value lying between it and the next entry. A later
                    // entry can still overwrite that result.
                    if (i == 0) {
                        map1 = meshList.get(i + 1);
                        x_mesh_before = map1.get("x");
                        y_mesh_before = map1.get("y");
                        if (x_mesh <= x && x <= x_mesh_before) finalX = x_mesh;
                        if (y_mesh <= y && y <= y_mesh_before) finalY = y_mesh;
                    } else if (i == meshList.size() - 1) {
                        map1 = meshList.get(i - 1);
                        x_mesh_before = map1.get("x");
                        y_mesh_before = map1.get("y");
                        // The last entry takes a value at or below it that lies past the midpoint
                        // with the previous entry.
                        if (x_mesh >= x && 2 * x > x_mesh + x_mesh_before) finalX = x_mesh;
                        if (y_mesh >= y && 2 * y > y_mesh + y_mesh_before) finalY = y_mesh;
                    } else {
                        map1 = meshList.get(i + 1);
                        x_mesh_before = map1.get("x");
                        y_mesh_before = map1.get("y");
                        map2 = meshList.get(i - 1);
                        x_mesh_after = map2.get("x");
                        y_mesh_after = map2.get("y");
                        // A value nearer this point than either neighbour, in either direction,
                        // snaps to this point; later entries overwrite earlier matches.
                        if (x_mesh >= x && 2 * x > x_mesh + x_mesh_after ||
                                x_mesh <= x && 2 * x <= x_mesh + x_mesh_before)
                            finalX = x_mesh;
                        if (y_mesh >= y && 2 * y > y_mesh + y_mesh_after ||
                                y_mesh <= y && 2 * y <= y_mesh + y_mesh_before)
                            finalY = y_mesh;
                    }
                }
                // Moves whichever overlay mDragImageView holds. Before any press, after onCreate,
                // this is the last grid square, at (1000, 1500).
                mWindowLayoutParams.x = finalX;
                mWindowLayoutParams.y = finalY;
                if (mDragImageView != null) {
                    mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
                }
            }

        return true;
    }

    /**
     * Each call adds a new overlay and replaces the btnMap entry for tag, so images from earlier
     * presses stay on screen but drop out of the map. The bitmap argument is not drawn.
     */
    private void createDragImage(Bitmap bitmap,int _x,int _y,String tag) {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他区域透明
        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowLayoutParams.x = _x;
        mWindowLayoutParams.y = _y;
        mWindowLayoutParams.alpha = 0.55f; // 透明度
        mWindowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // These flags keep the overlay from taking touches or focus, so finger events keep
        // reaching the pressed button.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mDragImageView = new ImageView(this);
        mDragImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowManager.removeView(v);
            }
        });
        mDragImageView.setImageDrawable(getResources().getDrawable(xm.com.xmuilibrary.R.drawable.ic_launcher));

        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
        btnMap.put(tag, mDragImageView);
    }

    /**
     * Adds one grid marker of the given size and records it in meshViews for onDestroy. It also
     * leaves the marker in mDragImageView and mWindowLayoutParams.
     */
    private void createSquareImage(Bitmap bitmap, int _x, int _y, int width, int height) {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他区域透明
        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowLayoutParams.x = _x;
        mWindowLayoutParams.y = _y;
        mWindowLayoutParams.alpha = 0.55f; // 透明度
        mWindowLayoutParams.width = width;
        mWindowLayoutParams.height = height;
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mDragImageView = new ImageView(this);
        mDragImageView.setImageDrawable(getResources().getDrawable(xm.com.xmuilibrary.R.drawable.ic_launcher));

        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
        meshViews.add(mDragImageView);

    }

}
