package com.brilavel.smartknorns.activity.kcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Side step of camera setup, opened from step 1 when the camera's voice prompt was not heard: it
 * tells how to reset the camera, then goes on to step 2 like step 1 does. Step 1 stays on the
 * stack, so cancel returns there.
 */
public class KCameraConfigureStep3Activity extends RootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same page form as step 1.
        setContentView(R.layout.kcamera_config_step1_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bg_gray), 77);
        ((TextView) findViewById(R.id.txt1)).setText(getResources().getString(R.string.please_reset_1296));
        ((TextView) findViewById(R.id.txt2)).setText(getResources().getString(R.string.reset_description_270));
        findViewById(R.id.txt).setVisibility(View.GONE);
        findViewById(R.id.txt5).setVisibility(View.GONE);
        findViewById(R.id.img_config_help).setVisibility(View.GONE);
        findViewById(R.id.cancelbtn).setOnClickListener(this);
        findViewById(R.id.nextbtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelbtn:
                finish();
                break;
            case R.id.nextbtn:
                // Without Wi-Fi the help screen is shown with "tips", as from step 1.
                if (!NetUtil.isWifiConnected(this)) {
                    Intent intent = new Intent(this, ConfigHelp2Activity.class);
                    intent.putExtra("tips", true);
                    startActivity(intent);
                    return;
                }
                startActivity(new Intent(this, KCameraConfigureStep2Activity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }
}
