/*
 * Reads the phone's Wi-Fi scan results once in onCreate, keeps one row for each non-empty network
 * name, and shows them through WiFiListAdapter. wifiList is both the adapter's data and what a row
 * click reads by position, so the two stay in the same order. A pick passes devicetype on
 * unchanged and closes this screen, so going back from the configure screen skips the list.
 */
package com.brilavel.smartknorns.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.config.model.WiFiInfo;
import com.brilavel.smartknorns.activity.config.ui.adapter.WiFiListAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi list of the AP setup of ConfigHelpActivity: the networks the phone sees, one a row. The
 * user picks the device's own access point, and DeviceConfigureNewActivity starts with the
 * "devicetype" this screen was given and the picked name as "wifi".
 */
public class FengWifiListActivity extends RootActivity {
    /**
     * Filled only in onCreate, before the adapter gets it, in the order the names were first seen;
     * row positions index it directly.
     */
    private List<WiFiInfo> wifiList = new ArrayList<WiFiInfo>();
    /**
     * Stays null when the screen is started without extras, and is forwarded as null.
     */
    private String devicetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_selection_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        Bundle bundle = getIntent().getExtras();
        // Checking for a null bundle lets the list open without extras instead of failing.
        devicetype = bundle == null ? null : bundle.getString("devicetype");
        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderrightbtn.setVisibility(View.GONE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheadertitle.setText(getResources().getString(R.string.ap_configuration_257));

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without the Wi-Fi service the list is simply left empty and still shown.
        if (wifiManager != null) {
            // startScan only asks for a new scan, and getScanResults returns the last finished
            // results. The list can therefore show an earlier scan, and it is not rebuilt when
            // newer results arrive.
            wifiManager.startScan();
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                // Names already added, for example results "A", "B", "A" give the two rows "A" and
                // "B".
                List<String> seen = new ArrayList<String>();
                for (ScanResult result : results) {
                    // Hidden networks have no name, and one name can be seen on several bands.
                    if (result.SSID == null || "".equals(result.SSID) || seen.contains(result.SSID)) {
                        continue;
                    }
                    seen.add(result.SSID);
                    WiFiInfo info = new WiFiInfo();
                    info.setSsid(result.SSID);
                    wifiList.add(info);
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.selectionlistview);
        // The adapter gets the same list object that the click handler reads.
        listView.setAdapter(new WiFiListAdapter(this, wifiList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putString("devicetype", devicetype);
                // The clicked position is taken as an index into wifiList, and that name goes on
                // as "wifi".
                b.putString("wifi", wifiList.get(position).getSsid());
                Intent intent = new Intent(FengWifiListActivity.this, DeviceConfigureNewActivity.class);
                intent.putExtras(b);
                startActivity(intent);
                // Finishing after the start takes the list off the back stack.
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
