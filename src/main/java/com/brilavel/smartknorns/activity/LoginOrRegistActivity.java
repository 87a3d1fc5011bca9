/*
 * Entry screen offering login and registration, with a slowly panning background image. If saved
 * preferences mark auto-login, it forwards at once to password login or gesture verification,
 * depending on the stored flag, and closes itself. Both buttons open their screens with request
 * code 0.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.AppUtil;
import com.brilavel.smartplugcronus.R;

public class LoginOrRegistActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the most recently created instance of this screen.
     */
    public static LoginOrRegistActivity lra;
    private ImageView imageView;
    private TextView login_btn;
    private TextView regist_btn;
    private int imageWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        lra = this;
        StatusBarUtil.setTranslucent(this, 112);
        // For non-Chinese locales, hides the red-packet icon and its text.
        if(!AppUtil.isChinese(this)){
            ImageView bao = (ImageView) this.findViewById(R.id.hongbao_ico);
            bao.setVisibility(View.GONE);
            TextView text = (TextView) this.findViewById(R.id.hongbao_textview);
            text.setVisibility(View.GONE);
        }
        SharedPreferences pref = getSharedPreferences("KSmartLoginInfo",
                Context.MODE_PRIVATE);

        // Auto-login is chosen only when "AUTO_ISCHECK" is true. Then "hasPwd" chooses gesture
        // verification (true) or password login (false).
        if (pref.getBoolean("AUTO_ISCHECK", false)) {
            boolean hasPwd = pref.getBoolean("hasPwd", false);
            if (!hasPwd) {

                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;

            } else {
                // This branch has no return, so `initView` still runs before the activity closes.
                startActivity(new Intent(this, GestureVerifyActivity.class));// 跳转到手势登录
                finish();
            }
        }
        initView();
    }

    protected void initView() {

        regist_btn = (TextView) findViewById(R.id.regist_btn);
        login_btn = (TextView) findViewById(R.id.login_btn);
        imageView = (ImageView) findViewById(R.id.bg);
        regist_btn.setOnClickListener(this);
        login_btn.setOnClickListener(this);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        imageWidth = getBgSize();

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Sets the view to the bitmap's own width, so the image is not squeezed to the screen
        // width.
        params.width = imageWidth;
        imageView.setLayoutParams(params);
        // Pans the image horizontally over 20 seconds and holds the end position. With a 1080 px
        // screen and a 1600 px image, it moves from 0 to -520, revealing the image's right edge.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,
                screenWidth - imageWidth, 0, 0);
        translateAnimation.setDuration(20000);
        translateAnimation.setFillAfter(true);
        imageView.setAnimation(translateAnimation);
        translateAnimation.startNow();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, 0);
                break;
            case R.id.regist_btn:
                Intent intent2 = new Intent(this, RegisterStep1Activity.class);
                startActivityForResult(intent2, 0);
                break;

        }

    }

    /**
     * Reads the background bitmap's width without allocating its pixels, because
     * `inJustDecodeBounds` decodes only the dimensions into `options`.
     */
    public int getBgSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.login_bg,
                options);
        return options.outWidth;
    }

}
