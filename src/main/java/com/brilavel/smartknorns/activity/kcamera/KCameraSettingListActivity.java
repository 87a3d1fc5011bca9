/*
 * Shows a fixed list of camera settings screens and opens the tapped one. Row text and target
 * screen come from two parallel arrays indexed by row position. A row is added or moved by
 * changing both arrays at the same index. The header's right button is hidden, and its left button
 * closes the screen.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Camera settings list, opened from the player's setting button with the extras "mac" and
 * "FUN_DEVICE_ID". Each row opens one settings screen and hands both extras on.
 */
public class KCameraSettingListActivity extends RootActivity {

    // Row labels are the titles the target screens give themselves; same order as SETTING_SCREENS.
    private static final String[] SETTING_NAMES = {"设备信息", "图像设置", "移动侦测设置", "设备存储", "登录信息", "水印"};
    /**
     * Must keep the length and order of SETTING_NAMES, because row i opens SETTING_SCREENS[i]; for
     * example, row 2 opens KCameraLinkageActivity. A name without a matching screen would make
     * that row throw ArrayIndexOutOfBoundsException when tapped.
     */
    private static final Class<?>[] SETTING_SCREENS = {KCameraDeviceActivity.class, KCameraVisionSettingActivity.class,
            KCameraLinkageActivity.class, KCameraStoreSettingActivity.class, KCameraLoginInfoActivity.class,
            KCameraWatermarkActivity.class};

    private ListView selectionlistview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_selection_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader(getResources().getString(R.string.kcamera_set_up));
        commonheaderrightbtn.setVisibility(View.GONE);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectionlistview = (ListView) findViewById(R.id.selectionlistview);
        // The adapter shows the names in array order, so a list position equals the array index
        // used in the click handler.
        selectionlistview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SETTING_NAMES));
        selectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(KCameraSettingListActivity.this, SETTING_SCREENS[i]);
                // Read from this screen's own intent at click time; if no mac was passed, null is
                // forwarded.
                intent.putExtra("mac", getIntent().getStringExtra("mac"));
                // getIntExtra gives 0 when FUN_DEVICE_ID was not passed, and that 0 is forwarded
                // as is.
                intent.putExtra("FUN_DEVICE_ID", getIntent().getIntExtra("FUN_DEVICE_ID", 0));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent netconnectevent) {

    }

    @Override
    public void doReceive(Intent intent) {

    }
}
