/*
 * Shows a three-page swipeable guide on first launch, or when the installed version name differs
 * from the stored one. Otherwise it goes straight to SplashActivity. onCreate calls isFirst, which
 * makes that decision from SharedPreferences values and sends a message to a Handler.
 * handleMessage then either starts SplashActivity and finishes, or inflates the pages and binds
 * the pager, dots and buttons. Page swipes and dot taps keep currentIndex, the disabled dot and
 * the skip/enter buttons in step. The skip and enter buttons both open SplashActivity and finish
 * this screen.
 */
package com.brilavel.smartknorns.activity.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.brilavel.smartknorns.activity.SplashActivity;
import com.brilavel.smartknorns.adapter.ViewPagerAdapter;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuideActivity extends Activity implements Handler.Callback,View.OnClickListener,ViewPager.OnPageChangeListener {

     private List<View> vList;
     private ViewPager vPager;
     private ViewPagerAdapter vAdapter;
     private LinearLayout dot_layout;
     private RelativeLayout past_layout;
     private FrameLayout in_main;
     private ImageView[] dots;
     /**
      * Zero-based index of the page shown, shared by the dot, page and button-visibility helpers.
      */
     private int currentIndex=0;
     private Context mContext;
     private static final String SHAREDPREFERENCES_NAME = "my_share";
     private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
     private static final String KEY_APP_VERSION = "app_version";


     private boolean isFirstRun;
     private String oldVersion,currentVersion;

     //显示引导页
     private static final int SWITCH_GUIDACTIVITY = 1001;
     //直接切换到启动页
     private static final int SWITCH_SPLASHACTIVITY = 1000;


    private Handler mHandler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext=this;
        // The Handler uses this activity as its callback on the main looper. Because sendMessage
        // only queues, the guide-or-splash decision runs after onCreate has returned.
        mHandler = new Handler(this);

        isFirst();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued switch so it cannot start an activity or call setContentView once this
        // activity is destroyed.
        mHandler.removeMessages(SWITCH_GUIDACTIVITY);
        mHandler.removeMessages(SWITCH_SPLASHACTIVITY);
        super.onDestroy();
    }

    /**
     * 布局绑定
     */
     private void initView() {
      vPager=(ViewPager)findViewById(R.id.viewpager);
      dot_layout=(LinearLayout)findViewById(R.id.dot_layout);
      past_layout=(RelativeLayout)findViewById(R.id.past_layout);
      in_main=(FrameLayout)findViewById(R.id.in_main);
      //使用适配器
      vAdapter = new ViewPagerAdapter(vList);
      vPager.setAdapter(vAdapter);

      vPager.addOnPageChangeListener(this);
      past_layout.setOnClickListener(this);
      in_main.setOnClickListener(this);
     }

    /**
     * 圆点设置
     */
    private void initDot() {
        // Assumes dot_layout holds at least layouts.length ImageView children in page order. Each
        // dot's tag is its page index, which onClick uses to jump to that page.
        dots = new ImageView[layouts.length];
        for (int i = 0 ; i < layouts.length ; i++) {
            dots[i] = (ImageView) dot_layout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);
        }
        // A disabled dot marks the current page; currentIndex is still 0 here.
        dots[currentIndex].setEnabled(false);
    }

    /**
     * 第一次判断
     */
    private void isFirst(){
     Message message=Message.obtain();
     if(isFirstEnter(mContext)){
         message.what=SWITCH_GUIDACTIVITY;
         // On the guide path, resets the stored "home_banner_ad_time" entry to an empty string.
         LocalInfoUtil.saveValue(this,"konke_ad","home_banner_ad_time","");
     }else {
      message.what=SWITCH_SPLASHACTIVITY;
     }
        mHandler.sendMessage(message);
    }


    /**
     * 判断是否是第一次启动
     * @return true 是，false 否
     */
    private boolean isFirstEnter(Context context) {
        // This method writes preferences as it decides, so a second call in the same launch
        // returns false.
        isFirstRun=LocalInfoUtil.getBooleanValueFromSP(context,SHAREDPREFERENCES_NAME,KEY_GUIDE_ACTIVITY);
        oldVersion=LocalInfoUtil.getValueFromSP(context,SHAREDPREFERENCES_NAME,KEY_APP_VERSION);
        currentVersion=getVersion();
        // The stored flag is read as "guide already shown"; when it is false the guide is due.
        if (!isFirstRun) {
            LocalInfoUtil.saveValue(context, SHAREDPREFERENCES_NAME, KEY_GUIDE_ACTIVITY, true);
            LocalInfoUtil.saveValue(context, SHAREDPREFERENCES_NAME, KEY_APP_VERSION, currentVersion);
            return true;
        } else {
            // 如果版本号为空，则保存版本号,并登入
            if ("".equals(oldVersion) || oldVersion == null) {
                LocalInfoUtil.saveValue(context, SHAREDPREFERENCES_NAME, KEY_APP_VERSION, currentVersion);
                return true;
            }
            //如果老版本和新版本不一致，则保存并登入
            if (oldVersion != currentVersion && !currentVersion.equals(oldVersion)) {
                LocalInfoUtil.saveValue(context, SHAREDPREFERENCES_NAME, KEY_APP_VERSION, currentVersion);
                return true;
            }
            //版本未变，不是第一次
            return false;
        }
    }


    /**
     * 获取当前版本号
     * @return currentVersion的版本号
     */
    public  String getVersion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Also stores the result in the field, so callers see the value either way.
            currentVersion = pi.versionName;
            return currentVersion;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 动态控制按钮
     */
    private void  setVisibility(){
        // Pages 0 and 1 show the skip button, and the last of the three pages shows the enter
        // button. This split is tied to the three-entry layouts array.
        if(currentIndex==0 || currentIndex==1){
            past_layout.setVisibility(View.VISIBLE);
             in_main.setVisibility(View.GONE);
        }else{
            past_layout.setVisibility(View.GONE);
            in_main.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置当前页面
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored, so a bad dot tag cannot move the pager.
        if (position < 0 || position >= layouts.length) {
            return;
        }
        vPager.setCurrentItem(position);
        currentIndex = position;
    }

    /**
     * 圆点设置
     */
    private void setCurDot(int position) {
        // currentIndex must still hold the old page when this runs, because that dot is the one
        // re-enabled. A call with the current page does nothing.
        if (position < 0 || position > layouts.length - 1 || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
        }


    /***
     * 页面设置
     */
    private static final int[] layouts=new int[]{R.layout.pager_guide_01,R.layout.pager_guide_02,R.layout.pager_guide_03};
    /**
     * 按钮事件的监听处理
     */
    @Override
    public void onClick(View v) {
        // Only dots carry tags, set in initDot. The two buttons have none, so they skip the page
        // jump and are handled by id below.
        if(!"".equals(v.getTag()) && v.getTag()!=null){
         int position=(Integer)v.getTag();
         setCurView(position);
         setCurDot(position);
         setVisibility();
         }
        int viewId=v.getId();
        switch (viewId){
            case R.id.in_main:
            case R.id.past_layout:
                Intent intent=new Intent(mContext, SplashActivity.class);
                mContext.startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs on swipes, keeping the disabled dot and the button visibility in line with the
        // shown page.
        setCurDot(position);
        setVisibility();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == SWITCH_SPLASHACTIVITY){
            Intent intent = new Intent(mContext, SplashActivity.class);
            mContext.startActivity(intent);
            finish();
        }
        if (msg.what==SWITCH_GUIDACTIVITY){
            // The guide layout is set only on this path; the splash path never shows a layout.
            setContentView(R.layout.guide_activity);
            //初始数据
            vList = new ArrayList<View>();
            // Inflates one view per layouts entry with no parent and hands the list to the adapter
            // in initView.
            for(int i=0;i<layouts.length;i++) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View view = layoutInflater.inflate(layouts[i], null);
                vList.add(view);
            }
            //布局绑定
            initView();
            setVisibility();
            initDot();
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
}
