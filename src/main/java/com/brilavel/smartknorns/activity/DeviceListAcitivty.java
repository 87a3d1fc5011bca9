/*
 * Hosts a three-page ViewPager of device lists with three tab buttons and a sliding indicator
 * image under them. Tapping a tab moves the pager to that page. Each page selection resets all
 * tabs to normal, then animates the indicator from the previous page's x offset to the new one,
 * and highlights the chosen tab and header title when the animation ends. The shared currIndex
 * holds the previously selected page, and begin/middle/end hold the indicator positions computed
 * in InitImageView, which must run before the first page change.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.DevicePagerAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import net.tsz.afinal.FinalDb;

/**
 * Implements Handler.Callback so its own handleMessage receives this activity's handler messages.
 */
public class DeviceListAcitivty extends SuperBaseActivity implements Handler.Callback {
    private TextView deviceList_title;
    //图片滚动
    private ImageView imageView;
    /**
     * Stays 0 here, so it only adds nothing to the listener's one value.
     */
    private int offset = 0;
    private ImageButton deviceButton, controlButton, infraredButton;
    private TextView deviceText, controlText, infraredText;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    //记录当前页面
    private int currIndex = 0;
    /**
     * Indicator x offsets in pixels for tabs 0, 1 and 2; begin is the layout position itself.
     */
    private int begin = 0;
    private int middle, end;
    private FinalDb db = null;
    private Handler handler;
    private MenuActivity ma;
    private RelativeLayout shadowlayer;

    /**
     * Pixel width of the indicator bitmap, used to center it under the middle tab and right-align
     * it under the last.
     */
    private int bmpW;

    /**
     * Does nothing while shadowlayer is null, which it stays unless assigned elsewhere.
     */
    public void showShadePopWindow() {
        if (null != shadowlayer) {
            shadowlayer.setVisibility(View.VISIBLE);
        }
    }

    public void hideShadePopWindow() {
        if (null != shadowlayer) {
            shadowlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {
    }

    @Override
    public void initCommonHeader(String title) {
        super.initCommonHeader(title);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE hides the right button but keeps its space in the header layout.
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.device);
        // The third argument is the status bar alpha on a 0 to 255 scale.
        StatusBarUtil.setColor(DeviceListAcitivty.this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader(getResources().getString(R.string.deviceList));
        db = FinalDb.create(this);

        final ImageButton imageButton = (ImageButton) findViewById(R.id.about_back);

        // Messages go to handleMessage below, which returns false so Handler's own handleMessage
        // still runs.
        handler = new Handler(this);
        // Tabs are found before the pager so resetImage and the listener find non-null views, and
        // InitImageView must finish before any page change reads middle and end.
        InitTextView();
        InitViewPager();
        InitImageView();
    }

    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        fragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new DevicePagerAdapter(fragmentManager));
        // Page 0 is set before the listener is attached, so no animation runs at start; the first
        // tab's pressed look comes from InitTextView instead.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new DevicePageChangeListener());
    }

    private void InitTextView() {
        deviceButton = (ImageButton) findViewById(R.id.deviceButton);
        controlButton = (ImageButton) findViewById(R.id.remoteControlButton);
        infraredButton = (ImageButton) findViewById(R.id.infraredButton);

        deviceText = (TextView) findViewById(R.id.deviceText);
        controlText = (TextView) findViewById(R.id.remoteControlText);
        infraredText = (TextView) findViewById(R.id.infraredText);

        deviceList_title = (TextView) findViewById(R.id.deviceList_title);

        // Each listener carries the pager page index its tab opens.
        deviceButton.setOnClickListener(new MyOnClickListener(0));
        controlButton.setOnClickListener(new MyOnClickListener(1));
        infraredButton.setOnClickListener(new MyOnClickListener(2));
        deviceButton.setBackgroundResource(R.drawable.devicelist_device_press);
        deviceText.setTextColor(getResources().getColor(R.color.device_text_press));
    }

    /**
     * Clears every tab before an animation, and onAnimationEnd then sets only the selected tab
     * back to pressed.
     */
    private void resetImage() {
        deviceButton.setBackgroundResource(R.drawable.devicelist_device_normal);
        controlButton.setBackgroundResource(R.drawable.devicelist_remotecontrol_normal);
        infraredButton.setBackgroundResource(R.drawable.devicelist_other_normal);

        deviceText.setTextColor(getResources().getColor(R.color.device_text_normal));
        controlText.setTextColor(getResources().getColor(R.color.device_text_normal));
        infraredText.setTextColor(getResources().getColor(R.color.device_text_normal));
    }

    private void InitImageView() {
        imageView = (ImageView) findViewById(R.id.devicelist_move);
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.devicelist_move_bg).getWidth();
        int screenW = (int) getResources().getDimension(R.dimen.dimen_size_s250);
        // With screenW 500 and bmpW 100, middle is 200 (centered) and end is 400 (flush right).
        middle = screenW / 2 - bmpW / 2;
        end = screenW - bmpW;

    }

    @Override
    public void doReceive(Intent intent) {

    }

    public class DevicePageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once when the listener is built, from offset and bmpW as they are at that
         * moment.
         */
        int one = offset * 2 + bmpW;
        int two = one * 2;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Picks start b from the old page and end e from the new one; for example, going from page
         * 2 to page 0 gives b = end and e = begin.
         */
        @Override
        public void onPageSelected(final int index) {
            resetImage();
            Animation animation = null;
            int b = 0;
            int e = 0;
            if (index == 0) {
                // From page 1 the start is middle, from page 2 it is end.
                b = currIndex == 2 ? end : middle;
                e = begin;
            }
            if (index == 1) {
                if (currIndex == 0) {
                    b = begin;
                    e = middle;
                }
                if (currIndex == 2) {
                    b = end;
                    e = middle;
                }
            }
            if (index == 2) {
                b = currIndex == 0 ? begin : middle;
                e = end;
            }
            System.out.println("b :" + b + " e:" + e);
            // Moves only along x, as absolute offsets from the view's layout position.
            animation = new TranslateAnimation(b, e, 0, 0);
            // The indicator fades in from 0.1 to full opacity while growing vertically from 0 to
            // full height around its center.
            AlphaAnimation ta = new AlphaAnimation(0.1f, 1);
            ScaleAnimation sa = new ScaleAnimation(1.0f,1.0f,0.0f,1.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            // Set before the animation finishes so a quick second selection starts from this
            // page's position.
            currIndex = index;
            // The tab and title update only after the indicator arrives, not at selection time.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (index == 0) {
                        deviceText.setTextColor(getResources().getColor(R.color.device_text_press));
                        deviceButton.setBackgroundResource(R.drawable.devicelist_device_press);
                        commonheadertitle.setText(getResources().getString(R.string.deviceList));
                    }
                    if (index == 1) {
                        controlText.setTextColor(getResources().getColor(R.color.device_text_press));
                        controlButton.setBackgroundResource(R.drawable.devicelist_remotecontrol_press);
                        commonheadertitle.setText(getResources().getString(R.string.remoteControlList));
                    }
                    if (index == 2) {
                        infraredText.setTextColor(getResources().getColor(R.color.device_text_press));
                        infraredButton.setBackgroundResource(R.drawable.devicelist_infrared_press);
                        infraredButton.setBackgroundResource(R.drawable.devicelist_other_press);
                        commonheadertitle.setText(getResources().getString(R.string.others));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            // The shared interpolator and the 300 ms duration apply to all three children;
            // fillAfter keeps the indicator drawn at e, since its real layout position never
            // changes.
            AnimationSet set = new AnimationSet(true);//三种动画同时进行
            set.setDuration(300);
            set.setFillAfter(true);
            set.addAnimation(animation);
            set.addAnimation(ta);
            set.addAnimation(sa);
            imageView.startAnimation(set);
        }
    }
    /**
     * Tapping a tab only changes the pager page, and the pager's listener then does the restyling
     * and animation.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Returning false marks every message as not handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
