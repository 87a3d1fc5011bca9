/*
 * Lets the user set a color and depth by dragging in one control area. Vertical movement slides
 * thumbbtn, and horizontal movement slides horizontalthumbbtn, which samples a hue from
 * seekcolorimg. onCreate picks the layout and reads the device, mode and angle extras;
 * onWindowFocusChanged reads the track sizes after layout. onTouch moves the thumbs, then
 * changeColor sends a set command and changeBgColor repaints the gradient, throttled to once per
 * 500 ms and repeated on release.
 */
package com.brilavel.smartknorns.activity.klight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class KLightSliderControlActivity extends SuperBaseActivity implements View.OnTouchListener,Handler.Callback, SurfaceHolder.Callback {


    private String sliderType;

    ImageButton thumbbtn;

    RelativeLayout verticalseekerrl;

    TextView testshow;

    RelativeLayout controlArea;

    ImageButton horizontalthumbbtn;

    RelativeLayout horizontalseekerrl;

    RelativeLayout bigvertical;

    Button commonheaderleftbtn;

    /**
     * Finger position at the previous touch event; moves are applied as deltas from it.
     */
    private float startX;
    private float startY;
    private int bigverticalHeight;
    private int bighorizontalWidth;
    /**
     * Thumb margins at the last release, reused by onWindowFocusChanged.
     */
    private int currentTopMargin;
    private int currentLeftMargin;
    private long lastChangeTime;


    RelativeLayout bighorizontal;

    ImageView verticalseekimg;

    ImageView seekcolorimg;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String deviceMac;

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public String devicePwd;

    class ColorModel {
        public int r,g,b;
        public ColorModel(int _r,int _g,int _b){
            r = _r;
            g = _g;
            b = _b;
        }
    }

    public void ClickLeft() {
        finish();
    }

    @Override
    public void initHongMiHeader() {

    }

    /**
     * Samples row 0 of seekcolorimg's bitmap at the given x column; callers pass the horizontal
     * thumb's leftMargin. The drawable must be a BitmapDrawable and x must lie within the bitmap,
     * or this throws, and both callers catch it.
     */
    public ColorModel getSeekColor(int currentTop) {
        Drawable d = seekcolorimg.getDrawable();
        Bitmap bt = ((BitmapDrawable) d).getBitmap();
        int pixel = bt.getPixel(currentTop, 0);
        int r = Color.red(pixel);
        int b = Color.blue(pixel);
        int g = Color.green(pixel);
        return new ColorModel(r,g,b);
    }

    SurfaceView sliderbg;

    private SurfaceHolder mHolder;
    private String phoneMac;
    private Handler handler;

    private Paint paint;

    private float angle = 0;
    private int Kmodel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sliderType = getIntent().getStringExtra("sliderType");
        String KmodelStr = getIntent().getStringExtra("Kmodel");

        // The Kmodel extra must hold an integer string; a missing one makes parseInt throw, so
        // onCreate fails.
        Kmodel = Integer.parseInt(KmodelStr);

        // Only "color" selects the color layout; any other value, or none, gives the day layout.
        // Both layouts need every id the injector binds.
        if (sliderType != null && sliderType.equals("color")) {
            setContentView(R.layout.klight_slider_control_pannel);
        }else{
            setContentView(R.layout.klight_slider_day_control_pannel);
        }
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        ButterKnife.inject(this);


        paint = new Paint();
        handler = new Handler(this);
        controlArea.setOnTouchListener(this);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_returnblack_drawable);

        deviceMac = getIntent().getStringExtra("deviceMac");
        devicePwd = getIntent().getStringExtra("devicePwd");

        // angle defaults to 0 and goes unchanged into every command.
        angle = getIntent().getFloatExtra("angle",0);
        Log.e("=======","====angle==="+angle);
    }

    @Override
    public void doReceive(Intent intent) {

    }


    @Override
    public void XmppConnectionEvent(XmppConnectionEvent evt) {

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.getWindowManager();
        // Measured sizes are 0 before layout, so they are read here rather than in onCreate. They
        // bound the thumb margins and scale depth and alpha.
        bigverticalHeight = verticalseekerrl.getMeasuredHeight();
        bighorizontalWidth = bighorizontal.getMeasuredWidth();
        // The background is repainted on every focus change, but the color is sent only on gaining
        // focus.
        this.changeBgColor(currentTopMargin, currentLeftMargin);

        if(hasFocus){
            changeColor(currentTopMargin,currentLeftMargin);
        }
    }

    private void changeColor(int topMargin,int leftMargin){
        try {
            // Depth falls from 100 at the top to 0 at the bottom. With bigverticalHeight 400 and
            // topMargin 100, it is 100 - 25 = 75.
            int depth = (int) (100-((float)topMargin / (float) bigverticalHeight * 100));
            System.out.println("depth~~:" + depth);
            String rgbstring;
            ColorModel colormodel = this.getSeekColor(leftMargin);
            if(sliderType != null && sliderType.equals("color")){
                // A channel within 1 of 255, with the other two at most 15, is snapped to a pure
                // primary: (255,10,3) becomes (255,0,0), while (253,10,3) stays as it is.
                if (colormodel.r >= 254 && colormodel.g <= 15 && colormodel.b <= 15) {
                    colormodel.g = 0;
                    colormodel.b = 0;
                } else if (colormodel.r <= 15 && colormodel.g >= 254 && colormodel.b <= 15) {
                    colormodel.r = 0;
                    colormodel.b = 0;
                } else if (colormodel.r <= 15 && colormodel.g <= 15 && colormodel.b >= 254) {
                    colormodel.r = 0;
                    colormodel.g = 0;
                }


                // Joins r, g, b and depth with '#', then adds Kmodel, a comma, angle and '#1'. Red
                // at depth 75 with Kmodel 4 and angle 0 gives 255#0#0#75#4,0.0#1.
                rgbstring = colormodel.r + "#" + colormodel.g + "#" + colormodel.b + "#" + depth +"#"+Kmodel+","+angle+"#1";
            }else{
                rgbstring = colormodel.r + "#" + colormodel.g + "#" + colormodel.b + "#" + depth +"#"+Kmodel+","+angle+"#1";
            }

            // A comma in deviceMac selects UDP, with the device MAC in the command. Otherwise the
            // phone's MAC, lower-cased with dashes, goes in the command, which Smart2Thread sends
            // to the XMPP user named after the device.
            if(deviceMac.contains(",")){
                String psString = "lan_phone%"+ deviceMac +"%"+devicePwd+"%set#"+rgbstring+"%klight";
                UdpUtil udpUtil = new UdpUtil(psString,this,"null",handler,deviceMac);
            }else{
                phoneMac = NetUtil.getMacAddress(this);
                phoneMac = phoneMac.replaceAll(":", "-");
                phoneMac = phoneMac.toLowerCase();
                String psString = "wan_phone%"+phoneMac+"%"+devicePwd+"%set#"+rgbstring+"%klight";
                String username = deviceMac +"@"+ CommonMap.XMPPSERVERADDRESS;
                Smart2Thread smartThread = new Smart2Thread(
                        psString,
                        username,
                        this,
                        phoneMac, handler,null,"",null);
                smartThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // One drag moves both thumbs: Y changes thumbbtn's topMargin and X changes
        // horizontalthumbbtn's leftMargin.
        RelativeLayout.LayoutParams verticalparam = (RelativeLayout.LayoutParams) thumbbtn.getLayoutParams();
        RelativeLayout.LayoutParams horizontalparam = (RelativeLayout.LayoutParams) horizontalthumbbtn.getLayoutParams();
        float x;  //触摸屏幕x坐标
        float y;  //触摸屏幕y坐标

        // ACTION_DOWN only records the point. MOVE applies the delta since the previous event. UP
        // stores the margins and always sends and repaints.
        switch (event.getAction())   //检测动作，注意这里是检测动作
        {
            //当触摸到屏幕时
            case MotionEvent.ACTION_DOWN:
                //取焦点坐标
                startX = event.getX();
                startY = event.getY();
                break;
            //当手指滑动时
            case MotionEvent.ACTION_MOVE:
                //取移动时的坐标
                x = event.getX();
                y = event.getY();

                float xchange = x - startX;  //偏移量
                float ychange = y - startY;
                // Compound assignment truncates to int: margin 100 plus 2.7 becomes 102, and
                // because startY is reset to y, the 0.7 is not carried over.
                verticalparam.topMargin += ychange;
                horizontalparam.leftMargin += xchange;


                testshow.setText(ychange +"-"+ verticalparam.topMargin+"-"+xchange +"-"+ horizontalparam.leftMargin);
                startX = x;
                startY = y;

                //边界处理
                if (verticalparam.topMargin < 0)
                    verticalparam.topMargin = 0;
                if (verticalparam.topMargin > bigverticalHeight)
                    verticalparam.topMargin = bigverticalHeight;


                if (horizontalparam.leftMargin <= 0)
                    horizontalparam.leftMargin = 0;
                if (horizontalparam.leftMargin > bighorizontalWidth)
                    horizontalparam.leftMargin = bighorizontalWidth;

                break;
            //当触摸离开屏幕时
            case MotionEvent.ACTION_UP:
                thumbbtn.setLayoutParams(verticalparam);
                horizontalthumbbtn.setLayoutParams(horizontalparam);


                // Saved so a later focus change can repaint and resend the same position.
                currentLeftMargin = horizontalparam.leftMargin;
                currentTopMargin = verticalparam.topMargin;

                changeColor(verticalparam.topMargin, horizontalparam.leftMargin);
                changeBgColor(verticalparam.topMargin, horizontalparam.leftMargin);
                break;
        }
        // The params are applied after every event so the thumbs follow the finger during a drag.
        thumbbtn.setLayoutParams(verticalparam);
        horizontalthumbbtn.setLayoutParams(horizontalparam);

        long currTime = System.currentTimeMillis();
        // While dragging there is at most one send and repaint per 500 ms. On release this can run
        // right after the unconditional send above.
        if (currTime - lastChangeTime > 500) {
            changeColor(verticalparam.topMargin, horizontalparam.leftMargin);
            lastChangeTime = currTime;

            changeBgColor(verticalparam.topMargin, horizontalparam.leftMargin);
        }


        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void changeBgColor(int topMargin, int leftMargin){
        try {
            // Alpha rises as the vertical thumb moves down: topMargin 100 of 400 gives 0.25 * 255
            // = 63.75, which is cast to 63.
            float alpha = ((float) topMargin / (float) bigverticalHeight) * 255;
             ColorModel colormodel = this.getSeekColor(leftMargin);

            mHolder = sliderbg.getHolder();// 取得holder
            // lockCanvas returns null while the surface is not ready; drawColor then throws and
            // the catch skips this repaint.
            Canvas c = mHolder.lockCanvas(); // 获取画布对象，开始对画布画画
            mHolder.addCallback(this);
            c.drawColor(Color.WHITE);//刷背景
            this.paint.setStrokeWidth(20);
            this.paint.setColor(getResources().getColor(R.color.blue));
            this.paint.setAntiAlias(true);

            int newargb = Color.argb((int)alpha,colormodel.r,colormodel.g,colormodel.b);
            // A vertical gradient from white near the top (y 10) to the sampled color at the
            // bottom; CLAMP holds the end colors beyond that range.
            LinearGradient lg=new LinearGradient(50,10,50,sliderbg.getHeight(),Color.WHITE ,
                    newargb,  Shader.TileMode.CLAMP);
            paint.setShader(lg);

            int width = sliderbg.getWidth();
            int height = sliderbg.getHeight();
            c.drawRect(width,height,0,0,paint);
            mHolder.unlockCanvasAndPost(c);// 解锁画布，提交画好的图像
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
