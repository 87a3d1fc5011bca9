/*
 * Shows one image read from a local file, whose path is passed in the launching intent as "url".
 * The layout is set and the views are injected before the image view is used.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartplugcronus.R;

public class KCameraPhonePicPlayerActivity extends Activity{
    @InjectView(R.id.commonheaderleftbtn)
    Button commonheaderleftbtn;
    @InjectView(R.id.commonheadertitle)
    TextView commonheadertitle;
    @InjectView(R.id.commonheaderrightbtn)
    Button commonheaderrightbtn;
    @InjectView(R.id.cameraheader)
    RelativeLayout cameraheader;
    @InjectView(R.id.img)
    ImageView img;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_phone_pic_pannel);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.bamboo_green), 77);
        // Injection comes after setContentView, because the views are looked up in that layout.
        ButterKnife.inject(this);

        url = getIntent().getStringExtra("url");

        // The "url" extra is used as a file path here. If the file cannot be decoded, decodeFile
        // returns null and the image view is left empty.
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        img.setImageBitmap(bitmap);
    }
}
