/*
 * Hosts the network-configuration screen, whose two tab buttons switch the fragment in
 * fragment_content between direct and wireless configuration with a 3D flip. onCreate builds the
 * views, starts MessageService and shows the wireless fragment first. A tab tap restyles both
 * buttons and calls applyRotation, which turns the frame edge-on. When that animation ends,
 * DisplayNextView posts SwapViews, which replaces the fragment and turns the frame back to face
 * the user.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.fragment.DirectConfigureFragment;
import com.brilavel.smartplugcronus.fragment.WirelessConfigureFragment;
import com.brilavel.smartplugcronus.service.MessageService;
import com.brilavel.smartplugcronus.util.BitmapUtil;
import com.brilavel.smartplugcronus.util.Util_Rotate3DAnimation;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends ActionBarActivity
{
    private FrameLayout framelayout;

    private Button directConfigureBtn;

    private Button wirelessConfigureBtn;


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initBg(){
        LinearLayout deviceconfigure_mainbg = (LinearLayout) findViewById(R.id.deviceconfigure_mainbg);
        Bitmap bitmap;
        if(Build.VERSION.SDK_INT > 11) {
            bitmap = BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
        }else{
            bitmap = BitmapUtil.makeBitMap(getResources(), R.drawable.half_mainbg);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            deviceconfigure_mainbg.setBackgroundDrawable(bd);
        }
    }


    /**
     * The buttons are wired here before onCreate assigns framelayout; applyRotation reads
     * framelayout only once a tab is tapped.
     */
    public void initView(){
        initBg();
        directConfigureBtn = (Button) findViewById(R.id.directconfigurebtn);
        directConfigureBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Button btn = (Button) v;
                btn.setTextColor(getResources().getColor(R.color.netconfigure_tabselected_color));
                btn.setBackgroundResource(R.drawable.netconfigure_rightboard);

                wirelessConfigureBtn.setTextColor(getResources().getColor(android.R.color.white));
                wirelessConfigureBtn.setBackgroundResource(R.drawable.netconfigure_tabbtn_transparent);
                // The direct tab turns the frame from 0 to 90 degrees; SwapViews then brings it
                // back from -90 to 0.
                Fragment newFragment = new DirectConfigureFragment();
                applyRotation(true,newFragment,0,90);


            }
        });
        wirelessConfigureBtn = (Button) findViewById(R.id.wirelessconfigurebtn);
        wirelessConfigureBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Button btn = (Button) v;
                btn.setTextColor(getResources().getColor(R.color.netconfigure_tabselected_color));
                directConfigureBtn.setTextColor(getResources().getColor(android.R.color.white));

                btn.setBackgroundResource(R.drawable.netconfigure_leftboard);
                directConfigureBtn.setBackgroundResource(R.drawable.netconfigure_tabbtn_transparent);
                WirelessConfigureFragment newFragment = new WirelessConfigureFragment();
                // The wireless tab turns the other way, from 0 to -90, and comes back from 90 to
                // 0.
                applyRotation(false,newFragment,0,-90);

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceconfigure);
        initView();
        Intent i = new Intent(this, MessageService.class);
        // MessageService is started each time this activity is created.
        startService(i);
        framelayout = (FrameLayout) findViewById(R.id.fragment_content);

        ReplaceFragmentMethod();
    }

    private void ReplaceFragmentMethod()
    {
        // The wireless configuration fragment is the one shown on start.
        WirelessConfigureFragment fragment = new WirelessConfigureFragment();
        FragmentTransaction tration = getSupportFragmentManager().beginTransaction();
        tration.replace(R.id.fragment_content, fragment);
        tration.commit();
    }


    /**
     * First half of the flip: rotates the frame about its centre from start to end degrees over
     * 500 ms, speeding up, and hands the new fragment to DisplayNextView for the second half. For
     * a 400x600 frame the centre is (200, 300).
     */
    public void applyRotation(boolean position,Fragment fragment,float start,float end)

    {
        final float centerX = framelayout.getWidth()/2.0f;
        final float centerY = framelayout.getHeight()/2.0f;

        Util_Rotate3DAnimation rotation = new Util_Rotate3DAnimation(start,end,centerX,centerY,310.0f,true);
        rotation.setDuration(500);
        // Holds the frame at its end angle, edge-on, until SwapViews starts the second animation.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position,fragment));
        framelayout.startAnimation(rotation);
    }




    /**
     * Carries the direction and the fragment from the first half of the flip to SwapViews.
     */
    private final class DisplayNextView implements Animation.AnimationListener{

        private final boolean mPosition;
        private final Fragment mfragment;

        private DisplayNextView(boolean position,Fragment fragment)
        {
            mPosition= position;
            mfragment = fragment;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Posting queues the swap on the frame's message queue, so it runs after this callback
            // returns rather than inside it.
            framelayout.post(new SwapViews(mPosition,mfragment));
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }


    /**
     * Second half of the flip: replaces the fragment while the frame is edge-on, then rotates it
     * from ±90 back to 0 over 500 ms, slowing down.
     */
    private final class SwapViews implements Runnable{
        private final boolean mPosition;
        private final Fragment mfragment;

        public SwapViews(boolean position,Fragment fragment)
        {
            mPosition = position;
            mfragment = fragment;
        }

        @Override
        public void run()
        {
            /**
             * 请在此处修改方向 + 可  -
             */
            final  float  centerX = framelayout.getWidth() /2.0f;
            final  float  centerY = framelayout.getHeight() / 2.0f;
            Util_Rotate3DAnimation rotation;
            FragmentTransaction tration = getSupportFragmentManager().beginTransaction();
            tration.replace(R.id.fragment_content, mfragment);
            // true (the direct tab) starts from -90 after the 0 to 90 turn, and false starts from
            // 90 after 0 to -90, so the frame keeps turning the same way.
            if(mPosition)

            {
                rotation = new Util_Rotate3DAnimation(-90,0,centerX,centerY,310.0f,false);
            }else{

                rotation = new Util_Rotate3DAnimation(90,0,centerX,centerY,310.0f,false);
            }
            tration.commit();
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            framelayout.startAnimation(rotation);

        }

    }



}
