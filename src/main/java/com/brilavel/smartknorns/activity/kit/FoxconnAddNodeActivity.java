/*
 * Shows a list of ZigBee sub-device kinds and starts the matching pairing screen when one is
 * tapped. Some screens receive a "type" extra telling them which device variant to expect.
 * onCreate sets the layout, binds views, styles the header and fills the list. Incoming broadcasts
 * and XmppConnectionEvents are accepted and ignored.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.FoxconnAddNodeAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.component.CommonHeaderView;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

public class FoxconnAddNodeActivity extends RootActivity {
    CommonHeaderView commonheaderview;
    ListView armlistview;

    /**
     * Each label's position in this list is the key used by the click switch below. Reordering,
     * inserting or removing a label changes which screen and type extra each row opens.
     */
    private void initList() {
        List<String> listStr = new ArrayList<>();
        listStr.add(getResources().getString(R.string.doormagnet_sensing_90));
        listStr.add(getResources().getString(R.string.body_sensing_88));
        listStr.add(getResources().getString(R.string.huni_node_163));
        listStr.add(getResources().getString(R.string.smartlock_module));
        listStr.add(getResources().getString(R.string.mini_module));
        listStr.add(getResources().getString(R.string.socket_five_module));
        listStr.add(getResources().getString(R.string.socket_three_module));
        listStr.add(getResources().getString(R.string.wallswitch_sigle_module));
        listStr.add(getResources().getString(R.string.wallswitch_double_module));
        listStr.add(getResources().getString(R.string.wallswitch_triple_module));

        FoxconnAddNodeAdapter adapter = new FoxconnAddNodeAdapter(this, listStr);
        armlistview.setAdapter(adapter);
        armlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = null;
                // Rows 0 to 3 open dedicated activities with no extra. Row 4 opens
                // FoxconnAddMiniActivity with "mini_k". Rows 5 and 6 share the socket screen, told
                // apart by "socket10a_zigbee" and "socket16a_zigbee". Rows 7 to 9 share the
                // wall-switch screen with "wallswitch1_zigbee" to "wallswitch3_zigbee". Any other
                // position does nothing.
                switch (position) {
                    case 0:// 门磁
                        intent = new Intent(FoxconnAddNodeActivity.this, FoxconnAddMCNodeActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(
                                FoxconnAddNodeActivity.this,
                                FoxconnAddRTNodeActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(
                                FoxconnAddNodeActivity.this,
                                FoxconnAddTPNodeActivity.class);
                        startActivity(intent);
                        break;
                    case 3:// 门锁
                        intent = new Intent(FoxconnAddNodeActivity.this, FoxconnAddMSNodeActivity.class);
                        startActivity(intent);
                        break;
                    case 4:// 微绿mini
                        intent = new Intent(
                                FoxconnAddNodeActivity.this,
                                FoxconnAddMiniActivity.class);
                        intent.putExtra("type", "mini_k");
                        startActivity(intent);
                        break;
                    case 5:// 五孔插座
                        intent = new Intent(
                                FoxconnAddNodeActivity.this,
                                FoxconnAddSocketActivity.class);
                        intent.putExtra("type", "socket10a_zigbee");
                        startActivity(intent);
                        break;
                    case 6: //三孔插座
                        intent = new Intent(
                                FoxconnAddNodeActivity.this,
                                FoxconnAddSocketActivity.class);
                        intent.putExtra("type", "socket16a_zigbee");
                        startActivity(intent);
                        break;


                    case 7:  //单路开关
                        intent = new Intent(FoxconnAddNodeActivity.this, FoxconnAddWallSwitchActivity.class);
                        intent.putExtra("type", "wallswitch1_zigbee");
                        startActivity(intent);
                        break;
                    case 8:  //双路开关
                        intent = new Intent(FoxconnAddNodeActivity.this, FoxconnAddWallSwitchActivity.class);
                        intent.putExtra("type", "wallswitch2_zigbee");
                        startActivity(intent);
                        break;
                    case 9: //三路开关
                        intent = new Intent(FoxconnAddNodeActivity.this, FoxconnAddWallSwitchActivity.class);
                        intent.putExtra("type", "wallswitch3_zigbee");
                        startActivity(intent);
                        break;


                    default:
                        break;
                }

            }
        });
    }

    private void initView() {
        // The header fields used below are assigned by initCommonHeader, so it must run first.
        this.initCommonHeader();
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FoxconnAddNodeActivity.this.finish();
            }
        });

        // The right button gets an empty listener and is then hidden, so the header shows only the
        // back button and the title.
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        commonheaderrightbtn.setVisibility(View.GONE);
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.add_sub_note_1240));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and views are bound before initView and initList, which use the bound
        // list and the header.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.foxconn_addnode_pannel);
        ButterKnife.inject(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initView();
        initList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Broadcasts that reach this screen are ignored.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * XMPP messages are ignored here; only the pairing screens opened from this list react to
     * reports.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void initHongMiHeader() {

    }
}
