package com.brilavel.smartknorns.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.detection.detectionAcitivity;
import com.brilavel.smartknorns.activity.kit.FoxSmartLockActivity;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MsgParseUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.slidingMenu.SlidingMenu;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.FoxSmartLockRecordModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.HuaweiTokenEvent;
import com.brilavel.smartknorns.event.KCameraIconClickEvent;
import com.brilavel.smartknorns.event.PhoneOnlineStateEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.event.XmppReloginEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;

import de.greenrobot.event.EventBus;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public class HomeDeviceFragment extends SuperBaseFragment
                                        implements GestureDetector.OnGestureListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener,
                                        MinaSSLReceiveListener, MinaListener,MinaResponseTimeOutListener,OnFunDeviceListener {

    private String pwdStr = "nopassword";

    private IndexGridView indexGridView;
    private DeviceModel dm;
    /**
     * 是否长按
     */
    private boolean isLongclick;
    /**
     * 长按的View Index
     */
    private int longClickIndex;
    private String currentOperatingDeviceMac;
    private WifiAdmin wifiAdmin;
    private ProgressDialog pDialog;
    private boolean canLongClick;
    private MinaHandler minaHandler;
    private boolean isActivityOpen;
    private SuperProgressDialog myDialog;
    private int connectIndex;
    private MainActivity sfa;
    private SlidingMenu mSlidingMenu;
    KLightGroupModel kLightGroupModel;

    private boolean isFoxRefrash;

    private boolean hasLoadData=false;


    private Handler handler;

    /**
     * Camera icon clicks are posted to the handler as message 10 and dealt with there.
     */
    public void KCameraIconClickEvent(KCameraIconClickEvent event) {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = event;
        handler.sendMessage(msg);
    }

    /**
     * The load guard is cleared first so that loadData runs again once the token is known.
     */
    public void onHuaweiTokenGet(HuaweiTokenEvent event) {
        hasLoadData=false;
        loadData();
    }

    private void showOffLineDialog() {
        AdapterView.OnItemClickListener itemClickListener;
        String[] rt;
        rt = new String[]{this.getActivity().getResources().getString(R.string.reset_instructions),
                this.getActivity().getResources().getString(R.string.offline_description_325),
                this.getActivity().getResources().getString(R.string.examine_devices),
                this.getActivity().getResources().getString(R.string.got_it_102)};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.dialog_list_item, R.id.name, rt);
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                if (position == 0) {
                    DataUtil.openWeb(sfa, getString(R.string.config_help));
                } else if (position == 1) {
                    DataUtil.openWeb(sfa, "http://help.vendor.example/deviceoffline/");
                } else if (position == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", dm.getMac());
                    Intent detectionIntent = new Intent();
                    detectionIntent.setClass(getActivity(), detectionAcitivity.class);
                    detectionIntent.putExtras(bundle);
                    HomeDeviceFragment.this.startActivity(detectionIntent);
                } else if (dialogPop != null) {
                    dialogPop.dismiss();
                    dialogPop = null;
                }
            }
        };
        // The popup is built once and reused. Its click listener was built on the first call, and
        // it reads the field dm when clicked, so the MAC is whatever dm holds at that moment.
        if (dialogPop == null) {
            dialogPop = DialogUtil.initPop(this.getActivity(), getActivity().getResources().getString(R.string.device_offline_1502),
                    this.getActivity().getResources().getString(R.string.onlinewith_normal_1503), itemClickListener, adapter);
        }
        dialogPop.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private PopupWindow dialogPop,addDeviceWin;

    private String selectAdShortcut="0";

    private boolean isPause=false;

    @Override
    public void onResume() {
        // Both events are registered every time the fragment resumes; the receiving methods are
        // named by the string arguments.
        EventBus.getDefault().register(this,"XmppConnectionEvent",XmppConnectionEvent.class);
        EventBus.getDefault().register(this,"PhoneOnlineStateEvent",PhoneOnlineStateEvent.class);

        isFoxRefrash=false;

        selectAdShortcut = "0";

        wifiAdmin.updateWifi();
        connectIndex = 0;
        checkFriendsStatus();
        isLongclick = true;
        // The count is taken before the null check below, so a null indexGridView throws here.
        int size = indexGridView.getCount();
        for(int i=0;i<size;i++){
            View view = indexGridView.getChildAt(i);
            if(view != null){
                view.clearAnimation();
            }
        }
        if(indexGridView != null){
            indexGridView.stopShake();
        }
        // Drag and delete modes are switched off on resume, so the grid always comes back in its
        // normal state.
        if( (indexGridView!=null) && indexGridView.isDragable){
            changeGridDragMode();
        }
        if((indexGridView!=null) && indexGridView.isDeleteable()){
            changeGridDeleteable(true);
        }
        initGridInfo();
        if(addDeviceWin.isShowing()){
            addDeviceWin.dismiss();
        }
        longClickIndex = 0;
        setHeaderRightButton();
        EventBus.getDefault().post(new XmppReloginEvent());
        // A touch mode of 2 on the sliding menu is reset to 0 when the page comes back.
        if(mSlidingMenu.getTouchModeAbove() == 2){
            mSlidingMenu.setTouchModeAbove(0);
        }
        super.onResume();
        isPause=false;
    }

    private PopupWindow pop;

    private void setHeaderRightButton(){
        commonheaderrightbtn2.setImageResource(R.drawable.titlebar_dots_drawable);
        commonheaderrightbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pop.isShowing()){
                    pop.dismiss();
                }else{
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    sfa.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                    // The popup's x offset is the screen width minus half the submenu width. For
                    // example, 1080 px wide with a 400 px submenu gives 880.
                    int x = outMetrics.widthPixels-
                            ((int)getResources().getDimension(R.dimen.scene_control_submenu_width))/2;
                    int y = (int)getResources().getDimension(R.dimen.scene_index_submenu_y);
                    pop.showAsDropDown(commonheaderrightbtn2,x, y);
                }
            }
        });
    }

    public void checkFriendsStatus() {
        new Thread(){
            public void run() {
                // This runs on a worker thread. The reply arrives through minaHandler and is
                // handled in receiveMsg as "friend_ack".
                final String newPhoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
                String user = "xx@getFriendsStatusNew." + CommonMap.XMPPSERVERADDRESS;
                String data = "wan_phone%" + newPhoneMac + "%nopassword%getfriend%freq";
                XMPPUtil.getInstance(getActivity()).sendEncodeMessage(user, data,getActivity(),null,null,null,"getFriendsStatusNew",minaHandler);
                super.run();
            }
        }.start();
    }

    @Override
    public void onStart() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        isActivityOpen = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        isActivityOpen = false;
        super.onStop();
    }

    public IndexGridView getIndexGridView() {
        return indexGridView;
    }

    public void setIndexGridView(IndexGridView indexGridView) {
        this.indexGridView = indexGridView;
    }

    @Override
    public void onRefresh() {
        FunSupport.getInstance().requestAllDeviceStatus();
        if(getActivity() instanceof MainActivity)
        {
            ((MainActivity)getActivity()).refreshData();
        }

        // The 0x110 message is posted after a fixed 2000 ms whether or not the status requests
        // above have answered.
        refreshHandler.sendEmptyMessageDelayed(0x110,2000);
    }

    @Override
    public void doReceive(String str) {
        try{
            String res = "";
            JSONObject object = new JSONObject(str);
            res = object.get("res") + "";
            if(res != null && !"".equals(res)){
            }
        }catch(Exception e){}
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            Toast.makeText(sfa,getResources().getString(R.string.response_timeout_1509),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void receiveMsg(Object obj) {
        // Concatenating with "" means a null obj becomes "null" and never a null reference, so the
        // null checks below never fail.
        String backStr = obj+"";
        // A "%klightack" reply is forwarded to the handler and does not return, so the checks
        // below still run on the same string.
        if (backStr != null && backStr.endsWith("%klightack")) {
            Message msg=new Message();
            msg.what= 14880;
            msg.obj=backStr;
            handler.sendMessage(msg);
        }
        // A friend list reply updates the stored data and redraws the grid, then returns early so
        // none of the device checks below run.
        if (backStr != null && backStr.endsWith("friend_ack")) {
            try {
                MsgParseUtil.dealFriendsData(sfa,backStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for(ShortCutModel model:ShortcutDao.getShortDeviceList(sfa)){
                LogUtil.logMsg(sfa,"checkFriends6666====" + model.getDeviceTitle()+"====" +
                        model.getDeviceMac()+"====" +model.getShortcutType());
            }

            refreshGrid();
            return;
        }
        if (backStr != null && (backStr.endsWith("rack") || backStr.endsWith("klack") || backStr.endsWith("kback"))) {
            MsgParseUtil.dealDeviceData(sfa,backStr);
            refreshGrid();
        }else if(backStr != null && backStr.endsWith("getUserIp_ack")){
            Toast.makeText(getActivity(), backStr, Toast.LENGTH_SHORT).show();
        }

        // Zigbee node status replies are sorted by the device type tag in the string. Each type is
        // posted to the handler with its own message code, so the UI thread does the update. Types
        // not listed are dropped.
        if (backStr.endsWith("%zigbee_node_status_ack")) {
            if(backStr.contains("%minik_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 12165;
                message.obj = backStr;
                handler.sendMessage(message);
            } else if(backStr.contains("%wallswitch1_zigbee") || backStr.contains("%wallswitch2_zigbee") || backStr.contains("%wallswitch3_zigbee")
                    || backStr.contains("%singlefire1_zigbee") || backStr.contains("%singlefire2_zigbee") || backStr.contains("%singlefire3_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 14878;
                message.obj = backStr + "";
                handler.sendMessage(message);
            } else if(backStr.contains("%curtain_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 14785;
                message.obj = backStr + "";
                handler.sendMessage(message);
            } else if(backStr.contains("%sceneswitch_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 14745;
                message.obj = backStr + "";
                handler.sendMessage(message);
            } else if(backStr.contains("%socket10a_zigbee") || backStr.contains("%socket16a_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 14474;
                message.obj = backStr + "";
                handler.sendMessage(message);
            }
        } else if (backStr.endsWith("%smartlock_status_ack")) {
            Message message = handler.obtainMessage();
            message.what = 14245;
            message.obj = backStr + "";
            handler.sendMessage(message);
        } else if(backStr.endsWith("%battery_ack")){
            Message message = handler.obtainMessage();
            message.what = 14545;
            message.obj = backStr + "";
            handler.sendMessage(message);
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // While long click is disabled every fling is consumed.
        if(!canLongClick) {
            return true;
        }
        // This is a leftward swipe of more than 150 px. The vertical distance is computed but not
        // used, so the method still returns false.
        if (e1.getX() > e2.getX() + 150) {
            Math.abs(e1.getY() - e2.getY());
        }
        return false;
    }

    private void doLongClick(int index, final String mac) {
        // The default is "close"; it becomes "open" only when the current state is not exactly
        // "open", so an unknown or null state turns the device on.
        String status = "close";
        if("klightgroup".equals(mac)){
            String klightmac = kLightGroupModel.getLightmacs();

            if(!"open".equals(kLightGroupModel.getStatus())){
                status = "open";
            }
            // Both group branches take the password of the first MAC in the comma-separated list,
            // so every light in the group is assumed to share it. An empty list or an unknown
            // first MAC makes this line throw.
            String command = "lan_phone%" + klightmac + "%" + DeviceDao.getDeviceByMac(sfa, klightmac.split(",")[0]).getPassword() + "%" +status + "%klight";
            new UdpUtil(command, sfa, "doLongClick",handler,klightmac);
        }else if("kbulbgroup".equals(mac)){
            String klightmac = kLightGroupModel.getLightmacs();
            if(!"open".equals(kLightGroupModel.getStatus())){
                status = "open";
            }

            String command = "lan_phone%" + klightmac + "%" + DeviceDao.getDeviceByMac(sfa, klightmac.split(",")[0]).getPassword() + "%" +status + "%kbulb";
            new UdpUtil(command, sfa, "doLongClick",handler,klightmac);
        }else {
            String current_mac = dm.getMac();
            boolean isDirect = DataUtil.isDirect(getActivity(), current_mac);
            String password = dm.getPassword();

            // Index 0 toggles the whole device from its stored state; a higher index toggles one
            // key, sending "open<n>" or "close<n>", e.g. "close2" when key 2 reads "open2".
            if (index == 0) {
                if (dm.getVersion() == 9) {
                    //USB
                    if (!"open".equals(dm.getLightStatus())) {
                        status = "open";
                    }
                } else {
                    // A status containing "#1001" means the device needs a newer app to be
                    // controlled, so a download prompt is shown and no command is sent.
                    if (dm.getStatus().contains("#1001")) {
                        showDownloadSmartKDialog();
                        return;
                    }
                    if (!"open".equals(dm.getStatus())) {
                        status = "open";
                    }
                }
            } else {
                // A locked key on a multi-key device sends nothing; only an open progress dialog
                // is dismissed before returning.
                if(isDeviceLock(dm,index)) {
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    return;
                }
                // 多按键开关 按键操作
                String onState = "open";
                String offState = "close";
                String ctrCurrentMulDeviceState = null;
                ctrCurrentMulDeviceState = MulDeviceUtil.getMulDeviceState(
                        dm,
                        "relay" + index);
                if ("usb".equals(mac)) {
                    ctrCurrentMulDeviceState = MulDeviceUtil.getMulDeviceState(
                            dm,
                            "usb" + index);
                }
                // 当前按键打开
                if ((onState + index).equals(ctrCurrentMulDeviceState)) {
                    // 关闭当前按键
                    status = offState + index;
                } else {
                    // 打开当前按键
                    status = onState + index;
                }
            }

            // A checkMac result of 1 selects the request/confirm pair sent by Smart1Thread; any
            // other result goes through the phone's own MAC over the network, or over the LAN when
            // there is no connection.
            if (DataUtil.checkMac(current_mac) == 1) {
                String str2 = "wan_phone%" + current_mac + "%" + password
                        + "%" + status + "%request";
                String str3 = "wan_phone%" + current_mac + "%" + password
                        + "%confirm#";

                new Smart1Thread(str2, str3, "%request", handler,
                        45398,
                        isDirect, getActivity()).start();
            } else {
                // Colons become dashes and letters are lowercased, e.g. "AA:BB:CC:DD:EE:FF"
                // becomes "aa-bb-cc-dd-ee-ff", so the MAC can serve as the sender id in the
                // message.
                final String newPhoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
                if (NetUtil.isNetConnect()) {
                    String serviceMsg = "wan_phone%" + newPhoneMac + "%" + password + "%" + status + "%" + mac;
                    // Version 9 (USB) wraps the status as "operate#3039#<status>" with a "%usb"
                    // suffix, while versions 60 and 65 only swap the trailing type for "%klight"
                    // or "%kbulb". Other versions keep the mac argument as the suffix.
                    if (dm.getVersion() == 9) {
                        //USB
                        serviceMsg = "wan_phone%" + newPhoneMac + "%" + password + "%" + "operate#3039#" + status + "%usb";
                    } else if (dm.getVersion() == 60) {
                        serviceMsg = "wan_phone%" + newPhoneMac + "%" + password + "%" + status + "%klight";
                    } else if (dm.getVersion() == 65) {
                        serviceMsg = "wan_phone%" + newPhoneMac + "%" + password + "%" + status + "%kbulb";
                    }
                    String to = current_mac + "@" + CommonMap.XMPPSERVERADDRESS;
                    new Smart2Thread(serviceMsg, to, getActivity(), newPhoneMac, handler, dm,"",null).start();
                } else {
                    // With no network the message carries the device's own MAC instead of the
                    // phone's and is sent straight to dm.getIp(). The version 9 USB form has no
                    // offline variant.
                    String string = "wan_phone%" + current_mac + "%" + password + "%" + status + "%" + mac;
                    if (dm.getVersion() == 60) {
                        string = "wan_phone%" + current_mac + "%" + password + "%" + status + "%klight";
                    } else if (dm.getVersion() == 65) {
                        string = "wan_phone%" + current_mac + "%" + password + "%" + status + "%kbulb";
                    }
                    new Smart1Thread(string, "", "", handler, 45398, isDirect, getActivity(), dm.getIp()).start();
                }
            }
        }
    }

    /**
     * 发送查询状态
     * @param mac
     */
    private void checkState(final String mac, String socketMac) {
        showSuperProgressDialog(5000);
        String current_mac = mac;
        // The password is looked up by currentOperatingDeviceMac and not by the mac argument, so
        // the query uses the gateway's password for the node in socketMac.
        String password =
                DeviceDao.getDeviceByMac(getActivity(), currentOperatingDeviceMac).getPassword();
        String str;
        str = "wan_phone%" + current_mac + "%" + password + "%" + socketMac + "%zigbee_node_status_req";
        String to = "xx@queryZigbeeNodeStatus." + CommonMap.XMPPSERVERADDRESS;
        new Smart2Thread(str, to, getActivity(), phoneMac, handler, dm, "queryZigbeeNodeStatus",new MinaHandler(this,this)).start();
    }

    private void checkSmartLockState(final String mac){
        showSuperProgressDialog(5000);
        if(NetUtil.isNetConnect()){
            String str = "wan_phone%" + mac + "%" + pwdStr + "%smartlock_status_req";
            String to = "xx@querySmartLockStatus." + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(str, to, getActivity(), phoneMac, handler,
                    dm, "querySmartLockStatus",new MinaHandler(this,this)).start();
        }
    }

    private void checkSmartLockBattery(final String mac){
        if(NetUtil.isNetConnect()){
            String str = "wan_phone%" + mac + "%" + pwdStr + "%" + "battery_req";
            String to = "xx@getZigbeeNodeBattery." + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(str, to, getActivity(), phoneMac, handler,
                    dm, "getZigbeeNodeBattery",new MinaHandler(this,this)).start();
        }
    }

    private void checkSmartLockRecords(final String mac){
        if(NetUtil.isNetConnect()){
            String str = "wan_phone%" + mac + "%" + pwdStr + "%" + "0" + "%smartlock_records_req";
            String s = "querySmartLockRecords:";
            // The records request is Base64 encoded and given a "querySmartLockRecords:" prefix.
            // The reply is decoded as UTF-8, and only a "%smartlock_records_ack" result is passed
            // on as message 14877.
            str = s + Base64Util.encode(str);
            try {
                MinaUtil.sendMsg(new MinaHandler(new MinaListener() {
                    @Override
                    public void receiveMsg(Object obj) {
                        try {
                            String result = new String(Base64Util.decode(obj.toString()),"utf-8");
                            if(result.endsWith("%smartlock_records_ack")){
                                Message message = handler.obtainMessage();
                                message.what = 14877;
                                message.obj = result + "";
                                handler.sendMessage(message);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },this,false),str,2L,2400L);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private ArrayList<FoxSmartLockRecordModel> smartLockRecordsList;
    private String smartLockState,smartLockBattery;

    /**
     * This sends the last known records, state and battery to the lock screen, which may still be
     * null if their replies have not arrived yet.
     */
    private void jumpToSmartLockActivity(String nodeLongAddress){
        closeSuperProgressDialog();
        Intent deviceControlIntent = new Intent(getActivity(),FoxSmartLockActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mac",currentOperatingDeviceMac);
        bundle.putString("nodeLongAddress",nodeLongAddress);
        bundle.putSerializable("records",smartLockRecordsList);
        bundle.putString("state",smartLockState);
        bundle.putString("battery",smartLockBattery);
        deviceControlIntent.putExtras(bundle);
        startActivity(deviceControlIntent);
    }

}
