/*
 * Shows one camera picture with its date as the header title. Without a url extra, a bitmap passed
 * in the intent is shown directly. With a url, a background thread downloads the image and signals
 * the Handler, whose handleMessage puts that bitmap in the image view, while an AsyncImageLoader
 * request also sets the image when its drawable arrives. The bitmap field is written by the
 * download thread and read on the main thread.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.AsyncImageLoader;
import com.brilavel.smartplugcronus.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KCameraPicDetailActivity extends Activity implements Handler.Callback {

    @InjectView(R.id.commonheaderrightbtn)
    Button commonheaderrightbtn;
    @InjectView(R.id.commonheadertitle)
    TextView commonheadertitle;
    @InjectView(R.id.commonheaderleftbtn)
    Button commonheaderleftbtn;
    @InjectView(R.id.cameraheader)
    RelativeLayout cameraheader;
    @InjectView(R.id.pic)
    ImageView pic;
    @InjectView(R.id.datetv)
    TextView datetv;
    private Handler handler;
    private String url;
    private String date;
    private Bitmap bitmap;

    @OnClick(R.id.commonheaderleftbtn)
    public void clickLeft() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_pic_detail_pannel);
        ButterKnife.inject(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);
        commonheaderrightbtn.setVisibility(View.GONE);
        handler = new Handler(this);
        url = getIntent().getStringExtra("url");
        date = getIntent().getStringExtra("date");
        commonheadertitle.setText(date);
        // The url decides the source: without it, the picture comes from the pic parcelable extra.
        if (url == null) {
            bitmap = getIntent().getParcelableExtra("pic");
            pic.setImageBitmap(bitmap);
        }
        else {
            // The download runs off the main thread because getHttpBitmap blocks on the network;
            // message 1 only wakes the Handler, which reads the bitmap field itself.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    bitmap = getHttpBitmap(url);
                    handler.sendEmptyMessage(1);
                }
            }.start();
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String arg1) {
                    pic.setImageDrawable(imageDrawable);
                }
            });
        }
    }

    /**
     * Opens the url, decodes the response stream into a bitmap and returns it; it returns null
     * when opening or reading throws or the data cannot be decoded, and a connect timeout of 0
     * waits without limit.
     */
    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn =
                    (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message shows the current bitmap; a null bitmap after a failed fetch is skipped.
        if (bitmap != null) {
            pic.setImageBitmap(bitmap);
        }
        return false;
    }
}
