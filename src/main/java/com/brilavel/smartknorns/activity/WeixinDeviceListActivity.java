/*
 * Lists every device stored by DeviceDao by name and, on a tap, opens WeixinLinkQRActivity with
 * that device's mac. The names are copied from devices into a separate list in the same order, so
 * a row's position indexes the device directly. The header is tinted bamboo green and has only a
 * back button. The status bar gets the same color at alpha 77, and the base class hooks are empty.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown once the WeChat link is open: the user's devices, one a row. Picking one opens
 * WeixinLinkQRActivity with its "mac", which fetches the WeChat QR code for that device.
 */
public class WeixinDeviceListActivity extends RootActivity {
    /**
     * Kept for the whole screen so the click handler can map a row position back to its device.
     */
    private List<DeviceModel> devices = new ArrayList<DeviceModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_selection_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        // Hidden but still taking its space, since INVISIBLE is used rather than GONE.
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheadertitle.setText(getResources().getString(R.string.open_wechat_connection_1072));

        List<DeviceModel> list = DeviceDao.getDeviceList(this);
        // A null result leaves the list empty and shows an empty list view.
        if (list != null) {
            devices.addAll(list);
        }
        List<String> names = new ArrayList<String>();
        for (DeviceModel device : devices) {
            names.add(device.getName());
        }
        ListView listView = (ListView) findViewById(R.id.selectionlistview);
        // Each row shows a name in the R.id.name text view of dialog_list_item.
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_list_item, R.id.name, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WeixinDeviceListActivity.this, WeixinLinkQRActivity.class);
                // Position 2 picks devices.get(2), the third name shown, since both lists share
                // one order.
                intent.putExtra("mac", devices.get(position).getMac());
                startActivity(intent);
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
