/*
 * Edits the camera's watermark text: onCreate injects the views, and the save button posts the
 * entered text as a sticky event for its subscribers.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.event.KCameraVisionSetWatermarkEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

public class KCameraWatermarkActivity extends Activity {
    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    RelativeLayout cameraheader;
    EditText watermarket;
    Button savebtn;

    public void doSave() {
        String res = "" + watermarket.getText();

        // Posting sticky keeps the last value, so a subscriber that registers later still receives
        // it; the screen stays open after saving.
        EventBus.getDefault().postSticky(new KCameraVisionSetWatermarkEvent(res));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_watermark_pannel);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);
        ButterKnife.inject(this);
    }


}
