/*
 * Lets the user mark a device as a door or a window by tapping one of two images, and saves the
 * choice at once. The launching intent picks the record. When the boolean extra "flag" is set, a
 * RemoteControlModel is built from the "mac" and "longmac" extras, and its model value is read
 * from the matching DeviceNodeModel. Otherwise a RemoteControlModel is loaded by the int extra
 * "id". Model 1 means door and model 2 means window; this value drives both the first highlight
 * and what each tap writes through FinalDb.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;

public class McIconSelectActivity extends SuperBaseActivity {

    @Override
    public void initCommonHeader(String headerTitle) {
        super.initCommonHeader(headerTitle);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commonheaderrightbtn.setVisibility(View.INVISIBLE);
    }

    ImageView doorImageView;
    ImageView windowImageView;
    /**
     * In flag mode this is a holder built in memory: history carries the long mac and mac carries
     * the mac. It serves only as lookup keys and is never saved in that mode.
     */
    RemoteControlModel controlModel;
    FinalDb db;
    /**
     * Decides whether taps update the device node record or the RemoteControlModel record.
     */
    boolean isFox = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_icon_select);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green), 77);

        db = FinalDb.create(this, false);

        doorImageView = (ImageView)findViewById(R.id.mc_door);
        windowImageView = (ImageView)findViewById(R.id.mc_window);
        // The intent must carry extras. A missing "flag" counts as false.
        isFox = getIntent().getExtras().getBoolean("flag",false);
        if( isFox){
            controlModel = new RemoteControlModel();
            controlModel.setHistory(getIntent().getExtras().getString("longmac"));
            controlModel.setMac(getIntent().getExtras().getString("mac"));

            // The node is found by mac plus long address, and its model is copied over so the
            // first highlight matches what is stored.
            DeviceNodeModel nodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(this,controlModel.getMac(),controlModel.getHistory());
            controlModel.setModel(nodeModel.getNodeModel());
        }
        else {
            controlModel = RemoteControlDao.getControlById(this, getIntent().getExtras().getInt("id"));
        }
        initCommonHeader(getResources().getString(R.string.location_place_681));

        // Only model 1 highlights the door. Any other value, including 0 or 2, highlights the
        // window.
        if(controlModel.getModel() == 1){
            doorImageView.setBackgroundResource(R.drawable.mc_door_press);
            windowImageView.setBackgroundResource(R.drawable.mc_window_normal);
        }
        else {
            doorImageView.setBackgroundResource(R.drawable.mc_door_normal);
            windowImageView.setBackgroundResource(R.drawable.mc_window_press);
        }

        doorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doorImageView.setBackgroundResource(R.drawable.mc_door_press);
                windowImageView.setBackgroundResource(R.drawable.mc_window_normal);

                // In flag mode the node is looked up again on every tap and then saved with model
                // 1. controlModel's own model is left unchanged in this branch.
                if (isFox) {
                    DeviceNodeModel nodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(McIconSelectActivity.this, controlModel.getMac(), controlModel.getHistory());
                    nodeModel.setNodeModel(1);
                    db.update(nodeModel);
                } else {
                    // Otherwise the loaded RemoteControlModel is changed in memory and saved, so
                    // its model stays in step with what is stored.
                    controlModel.setModel(1);
                    db.update(controlModel);

                }
            }
        });
        windowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doorImageView.setBackgroundResource(R.drawable.mc_door_normal);
                windowImageView.setBackgroundResource(R.drawable.mc_window_press);

                // The same flow as the door tap, writing 2 to mark a window.
                if (isFox) {
                    DeviceNodeModel nodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(McIconSelectActivity.this, controlModel.getMac(), controlModel.getHistory());
                    nodeModel.setNodeModel(2);
                    db.update(nodeModel);
                } else {
                    controlModel.setModel(2);
                    db.update(controlModel);

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page pause to the Umeng analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item counts as handled, but only home closes the screen.
        return true;
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }

    @Override
    public void doReceive(Intent intent) {

    }
    @Override
    public void initHongMiHeader(){
        TextView hearder_title = (TextView) findViewById(R.id.hongmi_header_title);
        hearder_title.setText(getResources().getString(R.string.remoteControlList));
        hearder_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton header_back = (ImageButton) findViewById(R.id.hongmi_header_back);

        header_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
    }
}
