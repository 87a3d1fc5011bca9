/*
 * Lists the user's devices with their firmware versions and opens the matching update screen when
 * a row is tapped. onResume asks FirewareService.checkAllDeviceVersion to fill its static list,
 * and message 222 binds that list to the ListView. A tap looks up the device by MAC and starts a
 * version check whose answer comes back as message 10006. For devices whose version is not 9, the
 * prepared intent to UpdateFirewareDetailActivity is started with the reported hardware version.
 * For version 9, the software fields are stored and a second query is sent through Smart2Thread.
 * Its "version_ack" reply may arrive from Mina, a broadcast or an XMPP event, passes through
 * doBack and becomes message 223. That message parses the reply and opens
 * UpdateKitFirewareDetailActivity.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.FirewareListAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HMTitleUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class UpdateFirewaresActivity extends RootActivity implements MinaListener, MinaResponseTimeOutListener, Handler.Callback {
    private SuperProgressDialog dialgo;
    private MinaHandler minaHandler;
    private Handler hanlder;
    private DeviceModel modelClick;
    /**
     * True only for the first onResume, so checkAllDeviceVersion can tell the first load from
     * later refreshes.
     */
    private boolean isCreate = true;
    private ListView firewarelist;
    /**
     * Replaced in handleMessage by FirewareService.allDeviceFirewareList, so row positions index
     * that shared list.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private SuperProgressDialog myDialog;
    private String doorbell;
    private String sm;
    private String zgbNewVersion;
    private String sgebell;
    private String povosSm;
    private String kit;
    private String snj;
    private String healthpot;
    private String mulSm;
    private String miniSm;
    private String klightSm;
    private String zcbSoftV;
    private String mDeviceSoftInfo;
    /**
     * Set on a version-9 tap and refined by message 10006; doBack ignores replies while it is
     * still null.
     */
    private String softV;

    private String softNew;
    private String newHardV;
    private String mDeviceSoftVersionNew;
    private String newSoftV;
    FirewareService firewareService;
    private String miniBlackSm;
    private String micMulSm;
    private String k2proSm;
    private String plcSm;
    /**
     * Built on a tap of a device whose version is not 9 and started by message 10006.
     */
    private Intent detailIntent;
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is refreshed each time the screen returns; results
        // arrive as message 222.
        FirewareService.checkAllDeviceVersion(UpdateFirewaresActivity.this, true, isCreate, hanlder);
        isCreate = false;
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 　程序在创建时调用
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatefirewares);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.updatefireware_tite));
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateFirewaresActivity.this.finish();
            }
        });
        hanlder = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        list = new ArrayList<Map<String, Object>>();

        firewarelist = (ListView) findViewById(R.id.firewarelist);

        firewarelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String isNewest = "" + list.get(position).get("isNewest");

                modelClick = DeviceDao.getDeviceByMac(UpdateFirewaresActivity.this, list.get(position).get("fireware_mac").toString());

                // Version-9 devices need the extra query; the dialog shows a timeout toast if
                // nothing answers within 10000 ms.
                if (modelClick.getVersion() == 9) {
                    myDialog = ShowDialogUtil.showSuperProgressDiaglog(UpdateFirewaresActivity.this, getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.loading), 10000, new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    Toast.makeText(UpdateFirewaresActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });
                    softV = list.get(position).get("firewareold").toString();
                    softNew = list.get(position).get("firewarenew").toString();

                    firewareService = new FirewareService(UpdateFirewaresActivity.this, modelClick, phoneMac, hanlder);

                    checkDeviceVersion();
                } else {
                    // Copies the tapped row's title, versions, MAC and "sm" value into the extras
                    // for the detail screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("firewaretitle", list.get(position).get("firewaretitle").toString());
                    bundle.putString("firewareold", list.get(position).get("firewareold").toString());
                    bundle.putString("firewarenew", list.get(position).get("firewarenew").toString());
                    bundle.putString("mac", list.get(position).get("fireware_mac").toString());
                    bundle.putString("sm", list.get(position).get("sm").toString());
                    bundle.putBoolean("isShowIgnore", false);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(UpdateFirewaresActivity.this, UpdateFirewareDetailActivity.class);
                    // opened once the device's version answer gives its hardware version (handleMessage)
                    detailIntent = intent;
                    firewareService = new FirewareService(UpdateFirewaresActivity.this, modelClick, phoneMac, hanlder);
                    checkDeviceVersion();
                }
            }
        });
    }

    /**
     * Does nothing when the network is down or no service has been created yet.
     */
    private void checkDeviceVersion() {
        if ((NetUtil.isNetConnect()) && (firewareService != null)) {
            firewareService.checkDeviceVersion();

        }
    }

    private void checkZGBVersion(DeviceModel model) {
        if (model == null) {
            return;
        }

        if (NetUtil.isNetConnect()) {
            String deviceMac = model.getMac();
            // Sends "wan_phone%<mac>%<password>%check#version%request" to
            // "<mac>@getZigbeeInfo.<server>", with the reply routed back through minaHandler or
            // hanlder.
            String sendMsg = "wan_phone%" + deviceMac + "%" + model.getPassword() + "%" + "check#version%request";

            String to = deviceMac + "@getZigbeeInfo." + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread retrieve = new Smart2Thread(sendMsg, to, UpdateFirewaresActivity.this, phoneMac, hanlder,
                    model, "getZigbeeInfo", minaHandler);
            retrieve.start();
        }
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        Toast.makeText(UpdateFirewaresActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void receiveMsg(Object obj) {
        doBack(obj.toString());
    }

    @Override
    public void initHongMiHeader() {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        HMTitleUtil.setTitle(getResources().getString(R.string.updatefireware_tite), null, null, this);
    }


    @Override
    public void doReceive(Intent intentBroadcast) {
        // Broadcast replies carry their text in the "msgBody" extra.
        String msgbroadcast = intentBroadcast.getStringExtra("msgBody");
        doBack(msgbroadcast);
    }

    private void doBack(String msgbroadcast) {
        // Accepts only replies that end with "version_ack", contain both "ZCB_SW" and "ZCB_HW",
        // and arrive after a version-9 tap has set softV.
        if ((msgbroadcast.endsWith("version_ack")) && (msgbroadcast.contains("ZCB_SW")) && (msgbroadcast.contains("ZCB_HW")) && (softV != null)) {
            Message msg = Message.obtain();
            msg.what = 223;
            msg.obj = msgbroadcast;
            hanlder.sendMessage(msg);

        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 222) {
            // The service sends the string "null" when there are no devices; any other value means
            // its static list is ready.
            if ("null".equals(msg.obj.toString())) {
                Toast.makeText(UpdateFirewaresActivity.this, R.string.device_isnull, Toast.LENGTH_SHORT).show();
            } else {
                list = FirewareService.allDeviceFirewareList;

                FirewareListAdapter adapter = new FirewareListAdapter(this, list);

                firewarelist.setAdapter(adapter);
            }
        }

        // Message 10006 answers checkDeviceVersion; modelClick is set by the tap that started that
        // check.
        if (msg.what == 10006 && modelClick.getVersion() != 9) {
            startActivity(detailIntent.putExtra("hardV", ((Map) msg.obj).get("hardware").toString()));
        } else if (msg.what == 10006) {
            Map strOrJson = (Map) msg.obj;
            // Keeps the part before the first '-', e.g. "1.2.3-beta" gives "1.2.3"; the new
            // version keeps the part before the first ','.
            softV = strOrJson.get("softwareolde").toString().split("-")[0];
            zgbNewVersion = strOrJson.get("zgbNewVersion").toString();
            mDeviceSoftVersionNew = strOrJson.get("softwarenew").toString().split(",")[0];
            mDeviceSoftInfo = strOrJson.get("versioncontent").toString();
            checkZGBVersion(modelClick);
        }

        if (msg.what == 223) {
            if (myDialog != null) {
                myDialog.dismiss();
            }

            String msgbroadcast = msg.obj.toString();
            zcbSoftV = msgbroadcast.split("%")[3].split("#")[0];

            newSoftV = softV + "." + zcbSoftV.split("ZCB_SW")[1].replace(".", "");
            // The device's password and title are taken from the record matching the MAC in field
            // 1 of the reply.
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(UpdateFirewaresActivity.this, msgbroadcast.split("%")[1]);

            Bundle bunde = new Bundle();
            bunde.putString("new_softV", newSoftV);
            bunde.putString("zcb_softV", zcbSoftV);
            bunde.putString("zgbNewVersion", zgbNewVersion);
            bunde.putString("softV", softV);
            bunde.putString("softNew", mDeviceSoftVersionNew);
            bunde.putString("softInfo", mDeviceSoftInfo);
            bunde.putString("mac", modelClick.getMac());
            bunde.putString("pwd", deviceModel.getPassword());
            bunde.putString("ddinfo_name", MulDeviceUtil.getMulDeviceTitle(deviceModel, ""));
            bunde.putBoolean("isDirect", (deviceModel.getIsDirect() == CommonMap.DEVICEISDIRECT_YES ?true:false));
            bunde.putBoolean("isShowIgnore", false);
            Intent intent = new Intent();

            intent.setClass(UpdateFirewaresActivity.this, UpdateKitFirewareDetailActivity.class);
            intent.putExtras(bunde);
            startActivityForResult(intent, 2020);
        }

        return false;
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

        // XMPP events go through the same doBack filter as Mina and broadcast replies.
        if (event.msg != null) {
            doBack(event.msg);
        }
    }
}
