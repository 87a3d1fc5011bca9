/*
 * Splits the screen into a left menu strip one third of the display wide and a right panel that
 * takes the rest, and lets the user drag views inside their parent. Before normal dispatch,
 * dispatchTouchEvent writes the raw screen position of every touch into lx/ly. When the auto
 * button is clicked, a new ImageButton is dropped at that last point, converted into totalLayout
 * coordinates. menuLayout and every spawned button share onTouch, which moves a view by the
 * difference between successive raw positions kept in lastX/lastY. initWidth runs after the view
 * lookups in onCreate because it resizes those views.
 */
package com.brilavel.smartknorns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

public class UniversalControlActivity extends SuperBaseActivity implements View.OnTouchListener {

    View menuLayout;
    View panelLayout;
    View autoButton;

    AbsoluteLayout totalLayout;

    int screenWidth = 0;

    int screenHeight = 0;

    int leftWidth = 0;

    int rightWidth = 0;

    int cellWidth = 0;

    int titleHeight = 0;

    int imageHeight = 0;

    /**
     * Raw screen position of the previous event handled by onTouch; each ACTION_MOVE measures its
     * delta from here.
     */
    int lastX = 0;

    int lastY = 0;

    /**
     * Raw screen position of the latest event seen by dispatchTouchEvent, used as the drop point
     * for spawned buttons.
     */
    int lx = 0;

    int ly = 0;

    public void onResume() {
        super.onResume();
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.universal_control);
        menuLayout = findViewById(R.id.menuLayout);
        panelLayout = findViewById(R.id.panelLayout);
        totalLayout = (AbsoluteLayout)findViewById(R.id.totalLayout);

        menuLayout.setOnTouchListener(this);

        autoButton = (View)findViewById(R.id.autoButton);
        imageHeight = autoButton.getLayoutParams().width;
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imageButton = new ImageButton(UniversalControlActivity.this);
                imageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The new button gets its own copy of autoButton's background drawable.
                imageButton.setBackgroundDrawable(autoButton.getBackground().getConstantState().newDrawable());
                int[] location = new int[2];
                // getLocationOnScreen gives totalLayout's top-left corner in screen pixels, and
                // subtracting it turns the raw touch into layout coordinates; a touch at (500,
                // 800) with the layout at (0, 75) places the button at (500, 725).
                totalLayout.getLocationOnScreen(location);
                imageButton.setX(lx - location[0]);
                imageButton.setY(ly - location[1]);
                totalLayout.addView(imageButton);
                // Spawned buttons get the same drag handling as the menu.
                imageButton.setOnTouchListener(UniversalControlActivity.this);
            }
        });
        initWidth();
    }

    public void initWidth(){
        View titleLayout = (View)findViewById(xm.com.xmuilibrary.R.id.titleLayout);
        titleHeight = titleLayout.getLayoutParams().height;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // With a 1080 px wide display this gives leftWidth 360, rightWidth 720 and cellWidth 240;
        // integer division sends any remainder to rightWidth, so 1081 gives 360 and 721.
        leftWidth = screenWidth /3;
        rightWidth = screenWidth - leftWidth;
        cellWidth = rightWidth/3;
        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
        layoutParams.width = leftWidth;
        menuLayout.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams rightLayoutParams = panelLayout.getLayoutParams();
        rightLayoutParams.width = rightWidth;
        panelLayout.setLayoutParams(rightLayoutParams);
        panelLayout.setBackgroundResource(R.color.air_s0);
        // Moving the panel to x = leftWidth makes it start at the menu's right edge.
        panelLayout.setX(leftWidth);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                Toast.makeText(this, "Down...", Toast.LENGTH_SHORT).show();
                lastX = (int)motionEvent.getRawX();
                lastY = (int)motionEvent.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Raw coordinates do not shift as the view itself moves, so the delta reflects
                // only the finger's travel since the last event.
                int dx = (int)motionEvent.getRawX()-lastX;
                int dy = (int)motionEvent.getRawY()-lastY;
                int l = view.getLeft()+dx;
                int b = view.getBottom()+dy;
                int r = view.getRight()+dx;
                int t = view.getTop()+dy;
                // 下面判断移动是否超出屏幕
                if(l<0){
                    l = 0;
                    r = l + view.getWidth();
                }
                if(r>screenWidth){
                    r = screenWidth;
                    l = r - view.getWidth();
                }
                if(t < 0){
                    t = 0;
                    b = t + view.getHeight();
                }
                int parentHeight = ((View)view.getParent()).getHeight();
                if(b > parentHeight){
                    b = parentHeight;
                    t = b - view.getHeight();
                }
                view.layout(l, t, r, b);
                // layout() moves the view at once, but a later layout pass reads AbsoluteLayout
                // params, so updating x/y keeps the new position when the parent lays out again.
                if(view.getLayoutParams() instanceof AbsoluteLayout.LayoutParams){
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
                    params.x = l;
                    params.y = t;
                }
                // Resetting the origin means the next move adds only the new increment, not the
                // total distance since ACTION_DOWN.
                lastX = (int)motionEvent.getRawX();
                lastY = (int)motionEvent.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true consumes the event so the following move events reach this listener.
        return true;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The coordinates are recorded for every action, so a click, which fires on ACTION_UP,
        // sees the release point of the tap.
        lx = (int)event.getRawX();
        ly = (int)event.getRawY();
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            Toast.makeText(this, lx+": "+ly, Toast.LENGTH_SHORT).show();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void doReceive(Intent intent) {
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }
}
