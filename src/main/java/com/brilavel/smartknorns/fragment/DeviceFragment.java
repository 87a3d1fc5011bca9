/*
 * Shows the devices stored in the local database as a list, and opens the right control screen for
 * a tapped device once the device or the server answers. A tap stores the row's values in fields,
 * adds a shortcut, shows a progress dialog and sends a check or auth request, either through
 * Smart1Thread or through XMPPUtil with minaHandler. Replies come back through receiveMsg,
 * doReceive or the XmppConnectionEvent method and are routed by doBack into handler messages. The
 * handler updates the database, keeps list and the adapter in step, and starts an activity chosen
 * by device version. onCreate must run initHandler before the view is built, because onCreateView
 * posts to handler at once.
 */
package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.DeviceDetailMulActivity;
import com.brilavel.smartknorns.activity.DeviceDetailPovosActivity;
import com.brilavel.smartknorns.activity.KlightActivity;
import com.brilavel.smartknorns.activity.PlcMainActivity;
import com.brilavel.smartknorns.activity.doorbell.DoorbellMainActivity;
import com.brilavel.smartknorns.activity.healthpot.HealthPotActivity;
import com.brilavel.smartknorns.activity.kit.FoxconnMainActivity;
import com.brilavel.smartknorns.activity.minik.MiniKMainActivity;
import com.brilavel.smartknorns.activity.snj.SNJMainActivity;
import com.brilavel.smartknorns.adapter.DeviceListExpandableAdapter;
import com.brilavel.smartknorns.base.BaseFragment;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MsgParseUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.RefreshFoxconnEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

/**
 * Implements the three MINA listener interfaces, so the MinaHandler built in onCreate with this
 * fragment as both arguments can hand received text, response timeouts and device-state results
 * (receiveMsg, doReceive, doWhenTimeOut, showSwitch) straight back here.
 */
public class DeviceFragment extends BaseFragment implements
        MinaListener, MinaResponseTimeOutListener,
        MinaSSLReceiveListener {

    /**
     * Handler message code posted by doBack when a reply ends with getDoorbellNode_resp. It is
     * kept apart from the other what codes the handler tests: 1, 400, 401, 32131 and 32132.
     */
    private static final int DOORBELL_NODE_CHECK = 8956;
    private MinaUtil mu;
    /**
     * Row data shared with the adapter, which is built on this same list object. Each map holds
     * isNew, status, pwd, shareFlag, port, mac, title and versionK. A refresh must clear and
     * refill this list in place, not assign a new one, and must then notify the adapter.
     */
    private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    private ListView devicelist = null;
    /**
     * Holds two string resources added in onCreate. The list is cleared first, so a re-created
     * fragment does not end up with duplicate group names.
     */
    List<String> groupList = new ArrayList<String>();  //用来保存组名
    private DeviceListExpandableAdapter deviceAdapter=null;

    private FragmentActivity context=null;
    private SharedPreferences sp;
    private Handler handler=null;
    private FinalDb db=null;
    private int the_group_expand_position=-1; 		 //当前展开的group  as -1 for not opened
    private int count_expand=0;
    private int indicatorGroupHeight;
    private Map<Integer, Integer> ids=new HashMap<Integer, Integer>();
    private LinearLayout view_flotage=null;
    /**
     * Passed with every MINA and XMPP send from this fragment, so replies and timeouts come back
     * through this fragment's listener methods.
     */
    private MinaHandler minaHandler;
    /**
     * The phone's MAC address in lowercase with dashes instead of colons. It forms the phone half
     * of the friend key phoneMac_mac and is the sender id in the friend-status and trans_req
     * messages.
     */
    private String phoneMac;
    private TextView topGroupText = null;
    /**
     * mac, pwd, port and versionK hold the values of the row tapped last. The handler's arg1 111
     * branch reads them when the reply arrives, so a second tap before that reply overwrites what
     * the first reply will use.
     */
    String mac = "";
    String pwd="";
    String port="";
    String versionK="";
    private UpdateUiThread updateUiThread = null;

    /**
     * Set true in onStart and false in onStop. Auth replies and timeouts (arg1 111 and 112) are
     * acted on only while it is true, so no screen is launched from a stopped fragment.
     */
    private boolean isActivityOpen;//判断当前activity是否处于前台开启状态
    /**
     * Non-null while the offline popup is showing. showOffLineDialog checks it, so repeated
     * offline results do not stack popups.
     */
    private PopupWindow dialogPop;
    private SuperProgressDialog progressDialog;
    /**
     * Device of the last tap, re-read from the database on each tap and on each relay_auth_rsp.
     * The timeout paths and the 32131, 32132, 401 and doorbell branches act on it.
     */
    private DeviceModel currentDeviceModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: context and phoneMac are needed by the MinaHandler and by
        // requests, and db, groupList and handler must all exist before onCreateView builds the
        // adapter and posts to handler.
        sp=getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        context=getActivity();
        // For example, "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
        phoneMac=NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
        minaHandler=new MinaHandler(this,this);
        groupList.clear();
        groupList.add(getResources().getString(R.string.smartplugE2));
        groupList.add(getResources().getString(R.string.smartplugE));
        db = FinalDb.create(context);
        initHandler();
        initSocketThread();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the EventBus register form that names the subscriber method, so XmppConnectionEvent
        // events go to the method of that same name below. The registration is removed in
        // onDestroyView and again in onDestroy.
        EventBus.getDefault().register(this ,"XmppConnectionEvent",XmppConnectionEvent.class);
        View view = inflater.inflate(R.layout.device_list,
                container, false);
        devicelist = (ListView)view.findViewById(R.id.devicelist);
        deviceAdapter=new DeviceListExpandableAdapter(context, groupList, list);
        // Gives the adapter every stored plugin row. doBack replaces them with a fresh query after
        // each friend list update.
        List<DevicePluginModel> plugModels = db.findAll(DevicePluginModel.class);
        deviceAdapter.setPlugModels(plugModels);
        // What 1 only notifies the adapter. The rows themselves are loaded by the delayed runnable
        // at the end of this method.
        handler.sendEmptyMessage(1);
        new View(context);
        devicelist.setAdapter(deviceAdapter);
        //单击具体某一项
        devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Copies the tapped row's values into fields for the reply handler. versionK is
                // the device version that loadListData stored in the map.
                mac = list.get(position).get("mac").toString();
                pwd = (String) list.get(position).get("pwd");
                port = list.get(position).get("port").toString();
                versionK=list.get(position).get("versionK").toString();
                currentDeviceModel=DeviceDao.getDeviceByMac(context, mac);
                // The flag "old" makes loadListData map isNew to false, so the tapped device loses
                // its new marker on the next reload.
                currentDeviceModel.setFlag("old");
                db.update(currentDeviceModel);
                //如果快捷方式里不存在此设备就添加进快捷方式
                if(ShortcutDao.getShortcutCountByDeviceid(context,currentDeviceModel.getId())==0){
                    ShortCutModel sc=new ShortCutModel();
                    sc.setIcon(DataUtil.getIcon(currentDeviceModel.getVersion()));
                    sc.setIsOn("open");
                    sc.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                    sc.setOrderNo(ShortcutDao.getShortcutCount(context));
                    sc.setRelatedid(currentDeviceModel.getId());
                    sc.setShortcutType("device");
                    sc.setDeviceMac(mac);
                    //设置快捷方式标题
                    sc.setTitle(MulDeviceUtil.getMulDeviceTitle(currentDeviceModel,""));
                    db.save(sc);
                    LocalInfoUtil.saveValue(context, "addNewDevice", "addNewDevice", false);
                }

                // Gives the reply five seconds. If the dialog is not dismissed by a reply branch
                // first, its timeout marks the device and its shortcut offline, reloads the list
                // and shows a timeout toast.
                progressDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources()
                        .getString(R.string.title_alert), getResources()
                        .getString(R.string.loading), 5 * 1000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog superProgressDialog) {
                        currentDeviceModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                        db.update(currentDeviceModel);
                        ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(getActivity(), mac);
                        if (shortCutModel != null) {
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                            db.update(shortCutModel);
                        }
                        loadListData();
                        handler.sendEmptyMessage(1);
                        Toast.makeText(getActivity(), getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                });
                // Re-read so the stored password and version drive the choice of request below.
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, mac);
                // When checkMac returns 1, a check request goes through Smart1Thread with the
                // stored password, or "nopassword" when none is stored, for example
                // "wan_phone%<mac>%nopassword%check%request". The reply reaches handler as an arg1
                // 111 message. The 45398 argument is passed as it stands.
                if (DataUtil.checkMac(mac) == 1) {
                    pwd = deviceModel.getPassword();
                    if (pwd == null || pwd.equals(""))
                        pwd = "nopassword";
                    String sendMessage = "wan_phone" + "%" + mac + "%" + pwd
                            + "%" + "check" + "%" + "request";
                    boolean isDirectModel = DataUtil.isDirect(getActivity(), deviceModel.getMac());
                    new Smart1Thread(sendMessage, "", "", handler,
                            45398, isDirectModel, context).start();

                } else {
                    // For the other devices, the phone-device pair is first sent to the server as
                    // friend key phoneMac_mac, encoded by EncryptUtil.minaEncode, without waiting
                    // for an answer. A send failure is only printed, and the auth request below
                    // still goes out.
                    String friend = phoneMac + "_" + mac;
                    try {
                        MinaUtil.sendMsgWithNoResponse(minaHandler,
                                "saveFriends:" + EncryptUtil.minaEncode(friend));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The auth request is addressed to the getAuthState service on the XMPP server
                    // and carries the logged-in user id. Version 9 devices use relay_kit_req in
                    // place of relay_auth_req. Either reply ends with relay_auth_rsp and is parsed
                    // in doBack.
                    String userName = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
                    String appname = "xx@getAuthState." + CommonMap.XMPPSERVERADDRESS;
                    String appMessage = "wan_phone" + "%" + mac + "%" + userName + "%" + "relay_auth_req";
                    if (deviceModel.getVersion() == 9)
                        appMessage = "wan_phone" + "%" + mac + "%" + userName + "%" + "relay_kit_req";

                    boolean isD = DataUtil.isDirect(getActivity(), mac);
                    // When the device is reached directly, or NetUtil reports no network, the
                    // request becomes a check relay carrying the password. Version 70 instead
                    // sends a trans_req from phoneMac with its stored password, and its trans_rsp
                    // reply is picked up by the handler's 32132 branch.
                    if (isD || !NetUtil.isNetConnect()) {


                        appMessage = "wan_phone" + "%" + mac + "%" + pwd
                                + "%" + "check" + "%" + "relay";

                        if (deviceModel.getVersion() == 70) {
                            appMessage = "wan_phone" + "%" + phoneMac + "%" + deviceModel.getPassword()
                                    + "%" + "F1D101E2A5FA" + "%" + "trans_req";
                        }

                    }

                    // Gives handler, deviceModel and minaHandler to XMPPUtil, so the answer can
                    // come back whichever transport carries it.
                    XMPPUtil.getInstance(context).sendEncodeMessage(appname,
                            appMessage, getActivity(), handler, "", deviceModel, "getAuthState", minaHandler);
                }
            }
        });

        //长按删除选项
        devicelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row view's content description holds the device MAC. A row without one still
                // consumes the long press but shows no dialog.
                if (null == view.getContentDescription()) {
                    return true;
                }
                final String mac = view.getContentDescription().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MaterialDesign));
                builder.setTitle(getActivity().getResources().getString(R.string.confirm_title));
                builder.setMessage(getActivity().getResources().getString(R.string.delete_selected_devices_1312))
                        .setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // With a network, the server friend entry is deleted at once.
                                // Without one, needUpdateFriends=yes is stored under initInfo, so
                                // the friend list can be synced later. Local deletion goes ahead
                                // in both cases.
                                if (NetUtil.isNetConnect()) {
                                    String friend = phoneMac + "_" + mac;
                                    try {
                                        MinaUtil.sendMsgWithNoResponse(new MinaHandler(),
                                                "deleteFriends:" + EncryptUtil.minaEncode(friend));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    LocalInfoUtil.saveValue(getActivity(), "initInfo", "needUpdateFriends", "yes");//当不连通网络时，数据存在本地就行了
                                }
                                // Removes every local record tied to this MAC: device and plugin
                                // shortcuts, the device row, its plugins, nodes and remote
                                // controls. It then reloads the list, resets the addNewDevice flag
                                // and refreshes the adapter.
                                ShortcutDao.deleteShortcutByDevicemac(context, mac);
                                ShortcutDao.deletePluginByDeviceMac(context, mac);
                                DeviceDao.deleteDeviceByMac(context, mac);
                                DevicePluginDao.deleteAllByMac(getActivity(), mac);
                                DeviceNodeDao.deleteDeviceNodeByDeviceMac(context, mac);
                                RemoteControlDao.deleteByMac(context, mac);
                                loadListData();
                                LocalInfoUtil.saveValue(context, "addNewDevice", "addNewDevice", false);
                                handler.sendEmptyMessage(1);

                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null).show();

                return true;
            }
        });

        // Fills the list 100 ms after the view is created, notifies the adapter, and dismisses a
        // progress dialog if one is still showing.
        handler.postDelayed(new Runnable() {
            public void run() {
                loadListData();//初始化列表数据
                deviceAdapter.notifyDataSetChanged();
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }},100);
        return view;
    }

    /**
     * With a network, asks the server for friend status; its friend_ack reply reloads the list in
     * doBack. Without a network, it shows the database content at once.
     */
    public void onResume() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
            }
        }

        if (NetUtil.isNetConnect()) {//判断是否有网，在网络没断开时通过数据库和服务器同步数据
            checkFriendsStatus();
        } else {
            loadListData();//初始化列表数据
            handler.sendEmptyMessage(1);
        }

        super.onResume();
    }



    /**
     * Sorts the given list in place with ComparatorUser and then copies it into a new list in that
     * order. The caller's list is therefore reordered as well.
     */
    private List<DeviceModel> sort(List<DeviceModel> devices) {
        List<DeviceModel> devicelist = new ArrayList<DeviceModel>();
        Collections.sort(devices, new ComparatorUser());
        Iterator<DeviceModel> it = devices.iterator();
        while (it.hasNext()) {
            DeviceModel cur = it.next();
            devicelist.add(cur);
        }
        return devicelist;

    }

    /**
     * Rebuilds all rows from DeviceDao.getDeviceList, sorted by version text and then name, and
     * swaps them into list with a single clear and addAll, so the adapter keeps its reference. It
     * does not notify the adapter: callers send what 1 or call notifyDataSetChanged. It needs an
     * attached activity, because it calls getActivity().
     */
    private void loadListData() {
        List<Map<String, Object>> listnew = new ArrayList<Map<String, Object>>();
        long curTime = new Date().getTime();//获取当前时间
        List<DeviceModel> list_old = DeviceDao.getDeviceList(getActivity());
        for (DeviceModel dm : list_old) {
            long modelTime = dm.getTime();
            if (curTime - modelTime > 10000L) {
                if ("new".equals(dm.getFlag())) {
                }
            }
        }

        String username = LocalInfoUtil.getValueFromSP(getActivity(),"userinfo","userid");
        List<DeviceModel> sort = sort(list_old);
        for (DeviceModel dm : sort) {
            Map<String, Object> map = new HashMap<String, Object>();//循环添加至map
            // The flag "new" gives isNew "true". The offline constant gives status "offline", and
            // every other online value gives "online".
            if ("new".equals(dm.getFlag())) {
                map.put("isNew", "true");
            } else {
                map.put("isNew", "false");
            }
            if (dm.getIsOnline()==CommonMap.DEVICEISONLINE_OFFLINE) {
                map.put("status","offline");
            }else{
                map.put("status","online");
            }
            map.put("pwd", dm.getPassword());
            map.put("shareFlag",dm.getShareFlag());

            map.put("port", dm.getPort());
            map.put("mac", dm.getMac());
            map.put("title",MulDeviceUtil.getMulDeviceTitle(dm,""));
            map.put("versionK", dm.getVersion());
            listnew.add(map);
        }
        list.clear();
        list.addAll(listnew);
    }

    /**
     * The handler is created in onCreate on the main thread, so all branches below run on the main
     * looper. The first two branches return. The later tests are independent ifs, so a message is
     * checked against each what code and each arg1 code in turn.
     */
    private void initHandler() {
        // One Bundle is shared by every arg1 111 reply, which puts its keys into it each time. A
        // key set on only one path, such as backMsg for version 70, stays in the bundle for later
        // launches.
        final Bundle bundle = new Bundle();
        handler=new Handler(){
            public void handleMessage(Message msg) {
                // What 32131 is posted by XmppConnectionEvent for messages ending in "wack". It
                // opens PlcMainActivity for the device tapped last.
                if(msg.what == 32131){
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Intent intent = new Intent(getActivity(), PlcMainActivity.class);
                    intent.putExtra("mac", currentDeviceModel.getMac());
                    getActivity().startActivity(intent);
                    return;

                }else if(msg.what==32132 || ( ""+msg.obj).endsWith("trans_rsp")) {
                    Intent intent = null;
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    String mobj=""+msg.obj;
                    // A reply containing "retry" removes the tapped device's shortcut, if it has
                    // one, and shows the device-reset toast without opening a screen.
                    if(mobj.contains("retry")){

                        if(ShortcutDao.getShortcutCountByDeviceid(context,currentDeviceModel.getId())!=0){
                            ShortcutDao.deleteShortcutByDevicemac(context,currentDeviceModel.getMac());
                        }
                        Toast.makeText(getActivity(), R.string.device_has_been_reset_248, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Bundle transBundle = new Bundle();
                    transBundle.putString("mac",  currentDeviceModel.getMac());
                    transBundle.putString("backMsg",  mobj);

                    // The screen is chosen by the marker in the reply: D101 opens SNJMainActivity
                    // and D102 opens HealthPotActivity. Each gets the MAC and the raw reply as
                    // backMsg.
                    if (mobj.contains("D101")) {
                        intent = new Intent(context, SNJMainActivity.class);
                    }else if(mobj.contains("D102")){
                        intent = new Intent(context, HealthPotActivity.class);
                    }

                    intent.putExtras(transBundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    return;

                }

                else if(msg.what == DOORBELL_NODE_CHECK) {
                    // The reply is split on "%". Field 3 holds node ids split on "#", entries
                    // "ffffffff" are skipped, and a missing field counts as no nodes. For example,
                    // "a%b%c%0001#ffffffff#0002%getDoorbellNode_resp" yields models for mac+"0001"
                    // and mac+"0002". The activity is started in every case, with extras only when
                    // the suffix matches.
                    Intent intent = new Intent(getActivity(), DoorbellMainActivity.class);
                    String backmsg = msg.obj + "";
                    String backJson = (String) msg.obj;
                    if(backJson.endsWith("getDoorbellNode_resp")){
                        String[] backParts = backJson.split("%");
                        String node_left_side = backParts.length > 3 ? backParts[3] : "no_node";
                        ArrayList<DoorbellNodeModel> doorbellNodes = new ArrayList<DoorbellNodeModel>();
                        if(!"no_node".equals(node_left_side)){
                            for (int i = 0; i < node_left_side.split("#").length; i++) {
                                if("ffffffff".equals(node_left_side.split("#")[i])){
                                    continue;
                                }
                                DoorbellNodeModel model = new DoorbellNodeModel(currentDeviceModel.getMac() + node_left_side.split("#")[i], false);
                                doorbellNodes.add(model);
                            }
                        }
                        intent.putExtra("doorbell_nodes", doorbellNodes);
                        intent.putExtra("mac", currentDeviceModel.getMac());
                    }


                    startActivity(intent);
                }
                // What 1 tells the adapter that list has changed; several other paths reuse it
                // after loadListData.
                if(msg.what==1){
                    deviceAdapter.notifyDataSetChanged();
                }
                // What 400 is posted by doBack when relay_auth_rsp reports the device offline. It
                // shows the offline popup, reloads the rows, closes the dialog and refreshes.
                if(msg.what==400){
                    showOffLineDialog();

                    loadListData();
                    if(progressDialog!=null)
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();
                    deviceAdapter.notifyDataSetChanged();

                }
                // What 401 is posted by doBack for a noauth reply. It reloads the rows, removes
                // the device's shortcut, and shows the control-permission dialog whose positive
                // button opens a help page.
                if(msg.what==401){
                    loadListData();
                    if(progressDialog!=null)
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();

                    deviceAdapter.notifyDataSetChanged();
                    if (ShortcutDao.getShortcutCountByDeviceid(context,currentDeviceModel.getId())!=0) {
                        ShortcutDao.deleteShortcutByDevicemac(context,currentDeviceModel.getMac());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new android.view.ContextThemeWrapper(getActivity(), R.style.MaterialDesign));
                    builder.setTitle(getActivity().getResources().getString(R.string.control_authority_313));
                    builder.setMessage(context.getResources().getString(R.string.unauthorized_access_to_device_314))
                            .setPositiveButton(getActivity().getResources().getString(R.string.learn_more_93),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DataUtil.openWeb(getActivity(), "http://help.vendor.example/auth/");
                                        }
                                    })
                            .setNegativeButton(context.getResources().getString(R.string.auto_ok), null)
                            .show();

                }
                // Arg1 111 carries the text of a check or auth reply. It is handled only while the
                // fragment is started.
                if (isActivityOpen && msg.arg1 == 111) {
                    if (progressDialog != null)
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();
                    String backmsg = msg.obj.toString();

                    // A "retry" from a device on the checkMac path asks for a password, stores it
                    // on the device, and resends the check request with it through Smart1Thread.
                    // The direct flag is taken from the stored device.
                    if (backmsg.contains("retry") && (DataUtil.checkMac(mac) == 1)) {
                        final EditText et = new EditText(getActivity());
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MaterialDesign));
                        builder.setTitle(getActivity().getResources().getString(R.string.enter_password_96))
                                .setIcon(android.R.drawable.ic_dialog_info).setView(et)
                                .setNegativeButton(getResources().getString(R.string.cancel), null);
                        builder.setPositiveButton(getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String newpwd = "";
                                        newpwd = et.getText().toString();
                                        pwd = newpwd;
                                        String msg = "wan_phone" + "%" + mac
                                                + "%" + newpwd + "%" + "check"
                                                + "%" + "request";
                                        DeviceModel dm = DeviceDao
                                                .getDeviceByMac(context, mac);
                                        dm.setPassword(newpwd);
                                        db.update(dm);
                                        boolean isDirect = false;
                                        if(dm != null){
                                            isDirect = dm.getIsDirect() == CommonMap.DEVICEISDIRECT_YES;
                                        }
                                        new Smart1Thread(msg, "", "", handler,
                                                45398, isDirect, context).start();
                                    }
                                });
                        builder.show();
                    } else {
                        // Replies with fewer than four "%" fields are ignored. isOpen is field 2,
                        // or for a direct device the first "#" segment of field 3. For example,
                        // "p%m%1%a#b%x" gives "1", or "a" when direct.
                        String[] backmsglist = backmsg.split("%");
                        if (backmsglist.length < 4)
                            return;
                        String isOpen = backmsglist[2];
                        boolean isDirect = DataUtil.isDirect(getActivity(), mac);
                        if (isDirect) {
                            isOpen = backmsglist[3].split("#")[0];
                        }

                        // Marks the device and its device shortcut online before branching by
                        // version.
                        final DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, mac);
                        deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                        deviceModel.setStatus(isOpen);
                        db.update(deviceModel);
                        //同时更新快捷方式
                        ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(getActivity(), mac);
                        if (shortCutModel != null) {
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            db.update(shortCutModel);
                        }
                        // For version 9, isOpen lists modules and nodes. These are synced into
                        // DeviceNodeDao and the shortcut table, and then a sticky refresh event is
                        // posted, so a screen opened afterwards still receives it.
                        if(deviceModel.getVersion() == 9){
                            Context context = DeviceFragment.this.context;
                            // 状态串以#分隔：首段为模块列表，其后每段为一个节点
                            String[] nodes = isOpen.split("#");
                            String deviceMac = mac;
                            List<DeviceNodeModel> list = DeviceNodeDao.findDeviceNodeByMac(context, deviceMac);
                            // Each flag starts true and is cleared when its module appears in
                            // segment 0. Modules still flagged that exist as stored nodes get
                            // their shortcut marked offline below, not deleted.
                            boolean needDeleteNLModule = true;
                            boolean needDeleteRFModule = true;
                            boolean needDeleteIRModuel = true;
                            // A string starting with "#" has an empty module segment, so all three
                            // flags stay true.
                            if (!isOpen.startsWith("#")) {
                                String[] arr = nodes[0].split("&");
                                for (int j = 0; j < arr.length; j++) {
                                    // An nl_module is stored as a node whose type and both
                                    // addresses are the module name, shown in shortcuts, with a
                                    // default name. Its fox_nl_module shortcut is set online, or
                                    // created with orderNo equal to the shortcut count.
                                    if("nl_module".equals(arr[j])){
                                        needDeleteNLModule = false;
                                        DeviceNodeModel model = DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, deviceMac, arr[j]);
                                        if(model==null){
                                            model = new DeviceNodeModel();
                                            model.setMac(deviceMac);
                                            model.setNodeType(arr[j]);
                                            model.setNodeLongAdress(arr[j]);
                                            model.setNodeShortAdress(arr[j]);
                                            model.setIsShowInShortcut(true);
                                            model.setNodeName(context.getResources().getString(R.string.colorful_light_1263));
                                            DeviceNodeDao.saveDeviceNode(context, model);
                                        }

                                        List<ShortCutModel> shortcutModels = ShortcutDao.getShortcutByWhere(context, "deviceMac='"+deviceMac+"' and shortcutType='fox_nl_module'");
                                        if(shortcutModels!=null && shortcutModels.size()>0){
                                            ShortCutModel scm = shortcutModels.get(0);
                                            scm.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                            ShortcutDao.updateShortcut(context, scm);
                                        }else {
                                            ShortCutModel model1 = new ShortCutModel();
                                            model1.setDeviceMac(deviceMac);
                                            model1.setIcon(R.drawable.home_fox_light);
                                            model1.setIsOnline(deviceModel.getIsOnline());
                                            model1.setOrderNo(ShortcutDao.getShortcutCount(context));
                                            model1.setPluginMac("nl_module");
                                            model1.setPluginType("fox_nl_");
                                            model1.setShortcutType("fox_nl_module");
                                            model1.setDeviceTitle(deviceModel.getName());
                                            model1.setTitle(DeviceFragment.this.getResources().getString(R.string.sensor_light_1264));
                                            model1.setRelatedid(deviceModel.getId());
                                            ShortcutDao.saveShortcutForFox(context, model1);
                                        }

                                    }
                                    // An ir_module node is created, or has its firmware URL
                                    // refreshed. Its shortcut, found by MAC and plugin type, is
                                    // set online or saved with the remote-control icon.
                                    if("ir_module".equals(arr[j])){
                                        needDeleteIRModuel = false;
                                        DeviceNodeModel model = DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, deviceMac, arr[j]);
                                        if(model==null){
                                            model = new DeviceNodeModel();
                                            model.setMac(deviceMac);
                                            model.setNodeType(arr[j]);
                                            model.setNodeLongAdress(arr[j]);
                                            model.setNodeShortAdress(arr[j]);
                                            model.setNodeName(context.getResources().getString(R.string.ir_plug_158));
                                            model.setUrl(DeviceFragment.this.getResources().getString(R.string.url_firmware_upgrade_plug_ir));
                                            DeviceNodeDao.saveDeviceNode(context, model);
                                        }else{
                                            model.setUrl(DeviceFragment.this.getResources().getString(R.string.url_firmware_upgrade_plug_ir));
                                            DeviceNodeDao.updateDeviceNode(context, model);
                                        }

                                        //Ir 即RemoteControl
                                        ShortCutModel moduleShortcut = ShortcutDao.getShortcutModelByMacAndPluginType(context, deviceMac, "ir_module");
                                        if(moduleShortcut != null){
                                            moduleShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                            ShortcutDao.updateShortcut(context, moduleShortcut);
                                        }else {
                                            ShortcutDao.saveShortcutForFox(context, model, R.drawable.home_remotecontrol_icon, "fox_ir_", "ir_module");
                                        }

                                    }
                                    // An rf_module goes through the same steps as ir_module, using
                                    // the rf firmware URL, the rfid icon and the fox_rf_ plugin
                                    // type.
                                    if("rf_module".equals(arr[j])){
                                        needDeleteRFModule = false;
                                        DeviceNodeModel model = DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, deviceMac, arr[j]);
                                        if(model == null){
                                            model = new DeviceNodeModel();
                                            model.setMac(deviceMac);
                                            model.setNodeType(arr[j]);
                                            model.setNodeLongAdress(arr[j]);
                                            model.setNodeShortAdress(arr[j]);
                                            model.setNodeName(context.getResources().getString(R.string.rf_remote_control_159));
                                            model.setUrl(DeviceFragment.this.getResources().getString(R.string.url_firmware_upgrade_plug_rf));
                                            DeviceNodeDao.saveDeviceNode(context, model);
                                        }else{
                                            model.setUrl(DeviceFragment.this.getResources().getString(R.string.url_firmware_upgrade_plug_rf));
                                            DeviceNodeDao.updateDeviceNode(context, model);
                                        }

                                        ShortCutModel moduleShortcut = ShortcutDao.getShortcutModelByMacAndPluginType(context, deviceMac, "rf_module");
                                        if(moduleShortcut != null){
                                            moduleShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                            ShortcutDao.updateShortcut(context, moduleShortcut);
                                        }else {
                                            ShortcutDao.saveShortcutForFox(context, model, R.drawable.home_rfid_icon, "fox_rf_", "rf_module");
                                        }

                                    }
                                }
                            }
                            // Only modules that exist as stored nodes are touched here. The nl
                            // shortcut also gets isOn "offline"; the rf and ir shortcuts only
                            // change their online state.
                            if(needDeleteNLModule && DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, deviceMac, "nl_module") != null){
                                List<ShortCutModel> shortcutModels = ShortcutDao.getShortcutByWhere(context, "deviceMac='"+deviceMac+"' and shortcutType='fox_nl_module'");
                                if(shortcutModels!=null && shortcutModels.size()>0){
                                    ShortCutModel scm = shortcutModels.get(0);
                                    scm.setIsOn("offline");
                                    scm.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                    ShortcutDao.updateShortcut(context, scm);
                                }
                            }
                            if(needDeleteRFModule && DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, deviceMac, "rf_module") != null){
                                ShortCutModel moduleShortcut = ShortcutDao.getShortcutModelByMacAndPluginType(context, deviceMac, "rf_module");
                                if (moduleShortcut != null) {
                                    moduleShortcut.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                    ShortcutDao.updateShortcut(context, moduleShortcut);
                                }

                            }
                            if(needDeleteIRModuel && DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, deviceMac, "ir_module") != null){
                                ShortCutModel moduleShortcut = ShortcutDao.getShortcutModelByMacAndPluginType(context, deviceMac, "ir_module");
                                if(moduleShortcut != null){
                                    moduleShortcut.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                    ShortcutDao.updateShortcut(context, moduleShortcut);
                                }

                            }
                            // Node segments are processed unless the string ends with "#". Each
                            // segment is type&long&short&state, optionally followed by a Base64
                            // name and a maindisplay marker, and segments with fewer than four
                            // fields are skipped. Stored nodes are matched by long address within
                            // this MAC.
                            if (!isOpen.endsWith("#")) {
                                boolean shouldNotDeleteTpZigbed = false;
                                for (int i = 1; i < nodes.length; i++) {
                                    String[] split = nodes[i].split("&");
                                    if (split.length < 4) {
                                        continue;
                                    }
                                    String nodeType = split[0];
                                    String nodeLongAdress = split[1];
                                    String nodeShortAdress = split[2];
                                    String nodeState = split[3];

                                    DeviceNodeModel dnm = DeviceNodeDao.findDeviceNodeByLongAddress(context, deviceMac, nodeLongAdress);
                                    if (dnm == null) {
                                        dnm = new DeviceNodeModel();
                                        dnm.setMac(deviceMac);
                                        dnm.setNodeType(nodeType);
                                        dnm.setNodeLongAdress(nodeLongAdress);
                                        dnm.setNodeShortAdress(nodeShortAdress);
                                        dnm.setState(nodeState);
                                        //如果名字是空则使用默认名
                                        if (split.length > 4 && !"".equals(split[4])) {
                                            if (split.length > 4) {
                                                dnm.setNodeName(new String(Base64Util.decode(split[4])));
                                            }
                                        } else {
                                            DataUtil.setFoxNodeDefaultName(context, dnm);
                                        }
                                        // A tp_zigbee node is primary only when its sixth field is
                                        // "maindisplay", which also records that this reply named
                                        // a primary node.
                                        if ("tp_zigbee".equals(dnm.getNodeType())) {
                                            if (split.length > 5) {
                                                if ("maindisplay".equals(split[5])) {
                                                    dnm.setPrimary(true);
                                                    shouldNotDeleteTpZigbed = true;
                                                } else {
                                                    dnm.setPrimary(false);
                                                }
                                            }else{
                                                dnm.setPrimary(false);
                                            }
                                        }
                                        DeviceNodeDao.saveDeviceNode(context, dnm);
                                    } else {
                                        // For a known node, the short address and state are
                                        // refreshed every time. The name changes only when a
                                        // non-empty encoded name arrives, and a name that decodes
                                        // to empty is reset to the default.
                                        dnm.setNodeShortAdress(nodeShortAdress);
                                        dnm.setState(nodeState);
                                        if (nodes[i].split("&").length > 4 && !"".equals(nodes[i].split("&")[4])) {
                                            String name = new String(Base64Util.decode(nodes[i].split("&")[4]));
                                            if (!"".equals(name)) {
                                                dnm.setNodeName(name);
                                            } else {
                                                DataUtil.setFoxNodeDefaultName(context, dnm);
                                            }
                                        }
                                        if ("tp_zigbee".equals(dnm.getNodeType())) {
                                            if (split.length > 5) {
                                                if ("maindisplay".equals(split[5])) {
                                                    dnm.setPrimary(true);
                                                    shouldNotDeleteTpZigbed = true;
                                                } else {
                                                    dnm.setPrimary(false);
                                                }
                                            }else{
                                                dnm.setPrimary(false);
                                            }
                                        }
                                        DeviceNodeDao.updateDeviceNode(DeviceFragment.this.getActivity(), dnm);
                                    }
                                }
                                // When no tp_zigbee segment in this reply carried maindisplay, the
                                // tp_zigbee node returned by findDeviceNodeByMacAndNodeType is
                                // made primary instead.
                                if(!shouldNotDeleteTpZigbed){
                                    DeviceNodeModel tp_zigbee_node = DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, deviceMac, "tp_zigbee");
                                    if(tp_zigbee_node!=null){
                                        tp_zigbee_node.setPrimary(true);
                                        DeviceNodeDao.updateDeviceNode(context, tp_zigbee_node);
                                    }
                                }
                                for (int i = 0; i < list.size(); i++) {
                                    DeviceNodeModel deviceNode = list.get(i);
                                    if("nl_module".equals(deviceNode.getNodeType())
                                            || "ir_module".equals(deviceNode.getNodeType())
                                            || "rf_module".equals(deviceNode.getNodeType())){
                                        continue;
                                    }
                                    for (int j = 1; j < nodes.length; j++) {
                                        String[] split = nodes[j].split("&");
                                        if (split.length > 1 && deviceNode.getNodeLongAdress()!=null && deviceNode.getNodeLongAdress().equals(split[1])) {
                                            break;
                                        }
                                    }
                                }
                            }
                            EventBus.getDefault().postSticky(new RefreshFoxconnEvent());
                        }
                        else {
                            // Versions 70, 61/62 and 71 open no screen here. Each sends a
                            // follow-up request and returns; 70 and 71 send trans_req with
                            // different codes, and their trans_rsp replies reach the 32132 branch.
                            if (deviceModel.getVersion() == 70) {
                                String plugmessage = "wan_phone" + "%" + phoneMac + "%"
                                        + deviceModel.getPassword()
                                        + "%" + "F1D101E2A5FA" + "%" + "trans_req";
                                String appname11 = deviceModel.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
                                Smart2Thread smart2Thread = new Smart2Thread(plugmessage,
                                        appname11, context, phoneMac, handler, deviceModel, "", minaHandler);
                                // run() is called directly, so Smart2Thread's work runs on this
                                // handler's thread before the return, unlike the start() used for
                                // the doorbell request.
                                smart2Thread.run();
                                return;
                            }else if(deviceModel.getVersion() == 61 || deviceModel.getVersion() == 62){
                                // Doorbell versions send getDoorbellNode_req on a new thread. The
                                // reply goes through doBack to DOORBELL_NODE_CHECK, which opens
                                // the doorbell screen.
                                String plugmessage = "wan_phone" + "%" + mac + "%"
                                        + deviceModel.getPassword()
                                        + "%" + "getNode" + "%" + "getDoorbellNode_req";
                                String appname11 = deviceModel.getMac() + "@getDoorbellNode" + CommonMap.XMPPSERVERADDRESS;
                                Smart2Thread smart2Thread = new Smart2Thread(plugmessage,
                                        appname11, getActivity(), phoneMac, handler, deviceModel, "getDoorbellNode", minaHandler);
                                smart2Thread.start();
                                return;
                            }else if(deviceModel.getVersion() == 71){
                                String plugmessage = "wan_phone" + "%" + phoneMac + "%"
                                        + deviceModel.getPassword()
                                        + "%" + "F1D102E2A6FA" + "%" + "trans_req";
                                String appname11 = deviceModel.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
                                Smart2Thread smart2Thread = new Smart2Thread(plugmessage,
                                        appname11, context, phoneMac, handler, deviceModel, "", minaHandler);
                                smart2Thread.run();
                                return;
                            }
                        }

                        // Fills the bundle from the values saved at tap time plus isOpen and the
                        // stored direct flag.
                        bundle.putString("mac", mac);
                        if (deviceModel.getIsDirect() == CommonMap.DEVICEISDIRECT_YES)
                            bundle.putBoolean("isDirect", true);
                        else
                            bundle.putBoolean("isDirect", false);
                        bundle.putString("pwd", pwd);
                        bundle.putString("port", port);
                        bundle.putString("versionK", versionK);
                        bundle.putString("isOpen", isOpen);
                        Intent intent;
                        // Version to screen: 3/4 MiniKMainActivity, 6 PlcMainActivity, 7/8
                        // DeviceDetailMulActivity, 9 FoxconnMainActivity, 50/51
                        // DeviceDetailPovosActivity, 60 KlightActivity, 70 SNJMainActivity with
                        // the raw reply as backMsg, and every other version DeviceDetailActivity.
                        if (deviceModel.getVersion() == 3
                                || deviceModel.getVersion() == 4) {
                            intent = new Intent(context,
                                    MiniKMainActivity.class);
                        } else if (deviceModel.getVersion() == 6) {
                            intent = new Intent(context,
                                    PlcMainActivity.class);
                        } else if (deviceModel.getVersion() == 7 || deviceModel.getVersion() == 8) {
                            intent = new Intent(context,DeviceDetailMulActivity.class);
                        }else if(deviceModel.getVersion() == 9){
                            intent = new Intent(context, FoxconnMainActivity.class);
                        }
                        else if(deviceModel.getVersion() == 50 || deviceModel.getVersion() == 51){
                            intent = new Intent(context, DeviceDetailPovosActivity.class);
                        }
                        else if(deviceModel.getVersion() == 60){
                            intent = new Intent(context, KlightActivity.class);
                        }
                        else if(deviceModel.getVersion() == 70){
                            bundle.putString("backMsg",  msg.obj + "");
                            intent = new Intent(context, SNJMainActivity.class);
                        }
                        else {
                            intent = new Intent(context, DeviceDetailActivity.class);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                // Arg1 112 is a request timeout. The toast shows only if the dialog was still up.
                // The device and its shortcut then go offline, plugin shortcuts and plugins are
                // deleted, and the list reloads, as in doWhenTimeOut.
                if (isActivityOpen && msg.arg1 == 112) {
                    if (progressDialog != null)
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            Toast.makeText(context, getActivity().getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_SHORT).show();
                        }
                    if (currentDeviceModel == null) {
                        return;
                    }
                    currentDeviceModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                    ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(getActivity(), currentDeviceModel.getMac());
                    if (shortCutModel != null) {
                        shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                        db.update(shortCutModel);
                    }
                    ShortcutDao.deletePluginByDeviceMac(getActivity(),currentDeviceModel.getMac());
                    DevicePluginDao.deleteAllByMac(getActivity(),currentDeviceModel.getMac());
                    db.update(currentDeviceModel);
                    loadListData();
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        };


    }


    /**
     * Dropping the EventBus registration here matches onCreateView, which registers again each
     * time a view is built.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Asks the getFriendsStatusNew service for this phone's friend list, with "nopassword" and no
     * UI handler. The friend_ack reply is parsed in doBack, which reloads the rows and plugins.
     */
    public void checkFriendsStatus() {
        String receiver = "xx@getFriendsStatusNew." + CommonMap.XMPPSERVERADDRESS;
        String sendMessage = "wan_phone" + "%" + phoneMac + "%" + "nopassword" + "%" +
                "getfriend" + "%" + "freq";
        XMPPUtil.getInstance(context).sendEncodeMessage(receiver, sendMessage, context, null, null, null, "getFriendsStatusNew", minaHandler);
    }


    @Override
    public void doReceive(Intent intent) {
        String msgBody = intent.getStringExtra("msgBody");
        doBack(msgBody);
    }

    @Override
    public void showSwitch(DeviceModel deviceModel) {
        progressDialog.dismiss();
        if(!isActivityOpen){
            showOffLineDialog();
            return;
        }
        if(deviceModel.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE){
            Intent intent;
            if(deviceModel.getVersion() == 3
                    || deviceModel.getVersion() == 4){
                intent = new Intent(context, MiniKMainActivity.class);
            }else if(deviceModel.getVersion() == 6){
                intent = new Intent(context, PlcMainActivity.class);
            }else if(deviceModel.getVersion() == 7 || deviceModel.getVersion() == 8){
                intent = new Intent(context, DeviceDetailMulActivity.class);
            }else if(deviceModel.getVersion() == 9){
                intent = new Intent(context, FoxconnMainActivity.class);
            }else if(deviceModel.getVersion() == 60){
                intent = new Intent(context, KlightActivity.class);
            }else if(deviceModel.getVersion() == 10){
                intent = new Intent(context, DeviceDetailPovosActivity.class);
            }
            else if(deviceModel.getVersion() == 70){
                intent = new Intent(context, SNJMainActivity.class);
            }else if(deviceModel.getVersion() == 61 || deviceModel.getVersion() == 62){
                intent = new Intent(context, DoorbellMainActivity.class);
            }else if(deviceModel.getVersion() == 71){
                intent = new Intent(context, HealthPotActivity.class);
            }
            else {
                intent = new Intent(context, DeviceDetailActivity.class);
            }
            intent.putExtra("mac", deviceModel.getMac());
            intent.putExtra("isOpen", deviceModel.getStatus());
            // isDirect is true for any stored value other than DEVICEISDIRECT_NO.
            intent.putExtra("isDirect", deviceModel.getIsDirect() == CommonMap.DEVICEISDIRECT_NO ? false:true);
            intent.putExtra("pwd", deviceModel.getPassword());
            context.startActivity(intent);
        }else{
            showOffLineDialog();
        }
    }

    public void onStart(){
        // Set before super.onStart so handler replies arriving from here on are acted on.
        isActivityOpen = true;
        super.onStart();
    }

    public void onStop(){
        // Cleared so replies arriving after the fragment stops do not open screens.
        isActivityOpen = false;
        super.onStop();
    }
    @Override
    public void doWhenTimeOut(IoSession session) {
        if (progressDialog != null)
            progressDialog.dismiss();
        Toast.makeText(context, getActivity().getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();
        if (currentDeviceModel == null) {
            return;
        }
        currentDeviceModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
        //同时更新快捷方式
        ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(getActivity(), currentDeviceModel.getMac());
        if (shortCutModel != null) {
            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
            db.update(shortCutModel);
        }
        //同时更新他的子功能shortCutModel
        ShortcutDao.deletePluginByDeviceMac(getActivity(),currentDeviceModel.getMac());
        DevicePluginDao.deleteAllByMac(getActivity(),currentDeviceModel.getMac());
        db.update(currentDeviceModel);
        loadListData();
        handler.sendEmptyMessage(1);
    }

    @Override
    public void receiveMsg(Object message) {
        doBack( ""+ message);
    }

    /**
     * Dispatches a reply by its suffix. friend_ack is handled directly; the other two are turned
     * into handler messages, so their UI work and activity starts run on the main looper.
     */
    private void doBack(String backmsg ) {
        if(backmsg == null) return;

        if (backmsg.endsWith("friend_ack")) {

            try {
                MsgParseUtil.dealFriendsData(context, backmsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadListData();
            List<DevicePluginModel> plugModels = db.findAll(DevicePluginModel.class);
            deviceAdapter.setPlugModels(plugModels);
            handler.sendEmptyMessage(1);
        } else if (backmsg.endsWith("relay_auth_rsp")) {
            MsgParseUtil.dealDeviceData(context, backmsg);
            // Re-read through the mac field set at tap time, after dealDeviceData has stored the
            // reply's data.
            currentDeviceModel = DeviceDao.getDeviceByMac(getActivity(), mac);
            String[] splitBackmsg = backmsg.split("%");
            if (splitBackmsg[2].equals("noauth")) {
                currentDeviceModel.setIsAuth("n");//change auth status
                DeviceDao.updateDevice(getActivity(), currentDeviceModel);
                handler.sendEmptyMessage(401);
                return;
            } else if (splitBackmsg[2].equals("offline")) {
                currentDeviceModel.setIsAuth("y");//change auth status
                DeviceDao.updateDevice(getActivity(), currentDeviceModel);
                handler.sendEmptyMessage(400);
                return;
            }
            currentDeviceModel.setIsAuth("y");//change auth status
            DeviceDao.updateDevice(getActivity(), currentDeviceModel);
            Message msg = new Message();
            msg.obj = backmsg;
            msg.arg1 = 111;
            handler.sendMessage(msg);
        } else if (backmsg.endsWith("getDoorbellNode_resp")){
            Message msg = new Message();
            msg.what = DOORBELL_NODE_CHECK;
            msg.obj = backmsg;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void doReceive(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String data = json.get("res") + "";
            if (data != null && !"".equals(data)) {
                JSONObject datajson = new JSONObject(data);


            }
        } catch (Exception e) {
        }
    }
    private void showOffLineDialog(){
        // Items, by position: 0 opens the configuration help page, 1 opens the offline help page,
        // and 2 closes the popup and clears dialogPop so a later call can show it again.
        String itemsStrs[] = {
                getActivity().getResources().getString(R.string.reset_description_270), getActivity().getResources().getString(R.string.offline_description_325),
                getActivity().getResources().getString(R.string.got_it_102)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item, R.id.name, itemsStrs);

        AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, final int position, long id) {
                if (position == 0) {
                    DataUtil.openWeb(getActivity(), getString(R.string.config_help));
                } else if (position == 1) {
                    DataUtil.openWeb(getActivity(), "http://help.vendor.example/deviceoffline/");
                } else {
                    if(dialogPop!=null){
                        dialogPop.dismiss();
                        dialogPop = null;
                    }
                }

            }
        };

        // The popup is built and centred over the list only when none is showing.
        if(dialogPop==null){
            dialogPop = DialogUtil.initPop(getActivity(), getActivity().getResources().getString(R.string.device_offline_1502), getActivity().getResources().getString(R.string.onlinewith_normal_1503), itemsOnClick, adapter);
            dialogPop.showAtLocation(devicelist, Gravity.CENTER, 0, 0);
        }
    }
    //fxn消息处理
    public void XmppConnectionEvent(XmppConnectionEvent event)
    {
        if(event.msg != null)
        {
            String msgBody = event.msg;
            if(msgBody != null && msgBody.endsWith("wack"))
            {
                Message msg=Message.obtain();
                msg.obj=msgBody;
                msg.what= 32131;
                handler.sendMessage(msg);
            }
            else if(msgBody != null && msgBody.endsWith("trans_rsp"))
            {
                Message msg=Message.obtain();
                msg.obj=msgBody;
                msg.what=32132 ;
                handler.sendMessage(msg);
            }

        }
    }
    private void initSocketThread(){
    }

    /**
     * Orders devices by version compared as text, then by name. For example, versions 10 and 9
     * compare "10" with "9"; since '1' is less than '9', version 10 sorts first.
     */
    class ComparatorUser implements Comparator {

        public int compare(Object o1, Object o2) {
            DeviceModel device1 = (DeviceModel) o1;
            DeviceModel device2 = (DeviceModel) o2;
            int flag = (device1.getVersion() + "").compareTo(device2.getVersion() + "");
            if (flag == 0) {
                return device1.getName().compareTo(
                        device2.getName());
            } else {
                return flag;
            }
        }

    }

    /**
     * When started, it rebuilds list every three seconds from all DeviceModel rows, unsorted and
     * without shareFlag, and posts what 1. stopThread ends the loop before its next pass.
     */
    class UpdateUiThread extends Thread {
        private boolean stop = false;

        public void stopThread() {
            this.stop = true;
        }

        @Override
        public void run() {
            while (!stop) {
                list.clear();
                List<DeviceModel> datas = db.findAll(DeviceModel.class);
                for (DeviceModel dm : datas) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (dm.getFlag().equals("new")) {
                        map.put("isNew", "true");
                    } else {
                        map.put("isNew", "false");
                    }
                    if (dm.getIsOnline()==CommonMap.DEVICEISONLINE_OFFLINE) {
                        map.put("status","offline");
                    }else{
                        map.put("status","online");
                    }
                    map.put("pwd", dm.getPassword());
                    map.put("port", dm.getPort());
                    map.put("mac", dm.getMac());
                    map.put("title",MulDeviceUtil.getMulDeviceTitle(dm,""));
                    map.put("versionK", dm.getVersion());
                    list.add(map);
                }
                handler.sendEmptyMessage(1);
                try {
                    Thread.sleep(3 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
