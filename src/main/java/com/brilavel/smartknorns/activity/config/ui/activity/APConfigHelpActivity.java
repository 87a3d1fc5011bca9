/*
 * Shows the access-point preparation help for the device passed in the "device" extra and forwards
 * the user to the next configuration step. onCreate inflates the layout, injects views and sets up
 * the header, then reads the device. The device supplies the indicator animation, the checkbox
 * label, which instructions are visible and the reset text. The Next button follows the checkbox
 * state. doNext picks the Wi-Fi choice screen when the phone has a network connection and the
 * no-network help screen otherwise.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class APConfigHelpActivity extends RootActivity {

    Button btn_next;
    ImageView img_device;
    CheckBox checkbox;
    TableLayout table_rapidly;
    TextView text_slowly;

    private IDeviceConfig iDeviceConfig;

    /**
     * Target of the checkbox listener, so Next is enabled only while the ready checkbox is
     * checked.
     */
    public void onCheckChanged(boolean state){
        btn_next.setEnabled(state);
    }

    public void doNext(){

        if(NetUtil.isNetworkConnected(this)){
            Intent intent=new Intent(this,ConfigChooseWiFiActivity.class);
            intent.putExtra("device",getIntent().getSerializableExtra("device"));
            startActivity(intent);
        }else{
            Intent intent=new Intent(this,ConfigHelp2Activity.class);
            intent.putExtra("device", iDeviceConfig);
            startActivity(intent);
        }

    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apconfig_help);
        BaseApplication.getInstance().addActivity(this);
        // Injection must follow setContentView, since it looks the views up in the inflated
        // layout, and must precede init, which uses those fields.
        ButterKnife.inject(this);
        initCommonHeader(-1);
        initTopBar();
        init();
    }

    private void init(){

        // The screen needs a "device" extra of type IDeviceConfig; without one, iDeviceConfig is
        // null and the next call fails.
        iDeviceConfig= (IDeviceConfig) getIntent().getSerializableExtra("device");
        iDeviceConfig.showAPIndicatorAnimation(new Handler(),img_device,iDeviceConfig.getConfigHelpOnImage(),iDeviceConfig.getConfigHelpOffImage());

        //checkbox

        if(iDeviceConfig.getAPConfigPrepareReadyText()!=0){
            // A zero resource id means the device supplies no label, so the checkbox keeps the
            // text from the layout.
            checkbox.setText(iDeviceConfig.getAPConfigPrepareReadyText());
        }

        //表格
        if(iDeviceConfig.isAPModeIndicatorRapidly()){
            // INVISIBLE rather than GONE keeps the space of both views, so the layout does not
            // shift between fast-blink and slow-blink devices.
            table_rapidly.setVisibility(View.VISIBLE);
            text_slowly.setVisibility(View.INVISIBLE);
        }else {
            table_rapidly.setVisibility(View.INVISIBLE);
            text_slowly.setVisibility(View.VISIBLE);
        }

        // Set for every device, even when text_slowly is hidden above.
        text_slowly.setText(iDeviceConfig.getResetText());

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent e) {

    }

    private void initTopBar(){

        commonheadertitle.setText(R.string.ap_configuration_257);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setVisibility(View.INVISIBLE);


    }

}
