package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Configuration assistance of DeviceConfigureNewActivity: when smart configuration does not find
 * the device, the user resets it and switches to AP configuration. Confirming returns RESULT_OK
 * with "flag" = "ap", which turns the configure screen to AP mode.
 */
public class HelpActivity extends RootActivity {
    private Button btn_next;
    private CheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AP help page's form: device picture, "ready" box, next button.
        setContentView(R.layout.activity_apconfig_help);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.configuration_assistance_260));
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.table_rapidly).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_slowly)).setText(getResources().getString(R.string.reset_description_270));
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setText(getResources().getString(R.string.ap_configuration_257));
        // Next is usable only while the user confirms the device was reset.
        btn_next.setEnabled(checkbox.isChecked());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btn_next.setEnabled(isChecked);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("flag", "ap");
                setResult(RESULT_OK, data);
                finish();
            }
        });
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
