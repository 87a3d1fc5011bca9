/*
 * Lists the stored smart-plug devices in a two-group expandable list and opens a device's detail
 * screen once its current status is confirmed. Group 0 holds version-2 devices and group 1 holds
 * version-1 devices, both rebuilt from the FinalDb tables by loadListData into the shared list
 * field. Tapping a child stores the selection in the mac, pwd, port and versionK fields and shows
 * a five-second progress dialog. It then sends a status query, either through Smart1Thread or
 * through XMPPUtil. Replies come back either to the Handler built in initHandler or through
 * receiveMsg and doReceive into doBack, which update device and shortcut rows before the list is
 * refreshed. The handler must exist before onCreateView runs, because that method and every
 * refresh path post message 1 to it.
 */
package com.brilavel.smartplugcronus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.DeviceListExpandableAdapter_bak;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.DevicePluginDao;
import com.brilavel.smartplugcronus.dao.RemoteControlDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.minautil.MinaUtil;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.DevicePluginModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.util.AlertUtil;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.EncryptUtil;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.brilavel.smartplugcronus.view.DeviceDetailActivity;
import com.brilavel.smartplugcronus.view.MenuActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

/**
 * Acts as the list's scroll listener, to drive the floating group header, and as the Mina reply,
 * timeout and SSL-receive listener for status queries.
 */
public class DeviceFragment_bak extends BaseFragment implements AbsListView.OnScrollListener,MinaListener,MinaResponseTimeOutListener, MinaSSLReceiveListener {
    private ExpandableListView devicelist;
    private DeviceListExpandableAdapter_bak deviceAdapter;
    /**
     * The outer index is the group: index 0 holds the version-2 device maps and index 1 the
     * version-1 maps, matching the order of groupList. Each map carries the keys isNew, status,
     * pwd, port, mac, title and versionK.
     */
    private List<List<Map<String, Object>>> list=new ArrayList<List<Map<String,Object>>>();
    /**
     * Group titles, in the same order as the outer list; onScroll indexes this list with a packed
     * group position.
     */
    List<String> groupList=new ArrayList<String>();
    private MenuActivity context=null;
    private Handler handler=null;
    private FinalDb db =null;
    /**
     * Stays -1 until a group expands; while it is -1, onScroll skips the header margin adjustment.
     */
    private int the_group_expand_position=-1;
    private int count_expand=0;
    /**
     * Used as a set of expanded group positions, with key and value equal; count_expand mirrors
     * its size.
     */
    private Map<Integer,Integer> ids = new HashMap<Integer, Integer>();
    /**
     * Height of a group row, measured in onScroll whenever a group row is at the top; while it is
     * 0, onScroll returns early.
     */
    private int indicatorGroupHeight;
    private LinearLayout view_flotage=null;
    private TextView topGroupText=null;
    /**
     * The mac, pwd, port and versionK fields hold the last tapped child. The handler's reply and
     * password-retry paths read them rather than the mac inside a reply.
     */
    String mac="";
    String pwd="";
    String port="";
    String versionK="";
    /**
     * Set in onStart and cleared in onStop; the handler's 111 and 112 branches act only while it
     * is true.
     */
    private boolean isActivityOpen;
    private UpdateUiThread updateUiThread=null;
    private SuperProgressDialog progressDialog;
    /**
     * Device of the last tap; the timeout paths mark it offline.
     */
    private DeviceModel currentDeviceModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Mina handler is created first so later status queries can pass it. initHandler must
        // run before onCreateView, which posts message 1. super.onCreate is called last.
        minaHandler=new MinaHandler(this, this);
        groupList.clear();
        // The first title labels version-2 devices and the second labels version-1 devices, as
        // loadListData orders the groups.
        groupList.add(getResources().getString(R.string.smartplugE2));
        groupList.add(getResources().getString(R.string.smartplugE));
        context=(MenuActivity)getActivity();
        db=FinalDb.create(context);
        initHandler();
        initSocketThread();
        super.onCreate(savedInstanceState);
    }

    private MinaHandler minaHandler;
    private MinaUtil mu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Filling the list before the adapter is built means the first layout already shows
        // devices; later refreshes refill this same list object and then notify the adapter.
        loadListData();
        View result=inflater.inflate(R.layout.device_list, container, false);
        devicelist=(ExpandableListView) result.findViewById(R.id.devicelist);
        deviceAdapter= new DeviceListExpandableAdapter_bak(context, groupList, list);
        List<DevicePluginModel> pluginModels= db.findAll(DevicePluginModel.class);
        deviceAdapter.setPlugModels(pluginModels);
        // Message 1 makes the handler call notifyDataSetChanged on the main thread.
        handler.sendEmptyMessage(1);

        // The blank header is added before setAdapter, which older platform versions require.
        View headerView = new View(context);
        devicelist.addHeaderView(headerView);
        devicelist.setAdapter(deviceAdapter);
        devicelist.setGroupIndicator(null);
        devicelist.setDivider(null);
        devicelist.setFocusable(true);
        devicelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View v, int groupPosition, int childPosition, long id) {
                // The mac, port and versionK values are read with toString, so a child map must
                // hold non-null values for them; a null pwd becomes an empty string.
                mac=list.get(groupPosition).get(childPosition).get("mac").toString();
                Object pwdValue=list.get(groupPosition).get(childPosition).get("pwd");
                pwd=pwdValue==null?"":pwdValue.toString();
                port=list.get(groupPosition).get(childPosition).get("port").toString();
                versionK=list.get(groupPosition).get(childPosition).get("versionK").toString();

                // The device row is used without a null check. Setting its flag to old makes the
                // next list load mark the row isNew false.
                currentDeviceModel= DeviceDao.getDeviceByMac(context, mac);
                currentDeviceModel.setFlag("old");
                db.update(currentDeviceModel);

                // Creates a home shortcut only when the device has none. The icon is picked by
                // version: 1, 2, or any other. orderNo is the current shortcut count, so with 4
                // shortcuts the new one gets 4 and sorts last.
                int count=ShortcutDao.getShortcutCountByDeviceid(context, currentDeviceModel.getId());
                if(0==count){
                    //如果当前Device没有快捷框，则自动建立快捷框
                    ShortCutModel model=new ShortCutModel();
                    if(currentDeviceModel.getVersion()==1){
                        model.setIcon(R.drawable.home_plug_online_icon);
                    }else if(currentDeviceModel.getVersion()==2){
                        model.setIcon(R.drawable.home_plug_generation2_icon);
                    }else{
                        model.setIcon(R.drawable.home_plug_generation3_icon);
                    }
                    model.setIsOn("open");
                    model.setIsOnline(1);
                    int orderNo=ShortcutDao.getShortcutCount(context);
                    model.setOrderNo(orderNo);
                    model.setRelatedid(currentDeviceModel.getId());
                    model.setShortcutType("device");
                    model.setDeviceMac(mac);
                    model.setTitle(currentDeviceModel.getName());
                    db.save(model);
                }
                // If no reply arrives within 5000 ms, the device and its shortcut are marked
                // offline, the list is reloaded and a timeout toast is shown.
                progressDialog= ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 5000,new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog superProgressDialog) {
                        currentDeviceModel.setIsOnline(0);
                        db.update(currentDeviceModel);
                        ShortCutModel cModel=ShortcutDao.getDeviceShortcut(getActivity(),mac);
                        if(cModel!=null){
                            cModel.setIsOnline(0);
                            db.update(cModel);
                        }
                        loadListData();
                        handler.sendEmptyMessage(1);
                        Toast.makeText(getActivity(), getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });

                // When checkMac returns 1, the query goes through Smart1Thread using the stored
                // password, or nopassword when it is null or empty. The command joins wan_phone,
                // mac, password, check and request with percent signs.
                if(DataUtil.checkMac(mac)==1){
                    DeviceModel dm=DeviceDao.getDeviceByMac(context, mac);
                    pwd=dm.getPassword();
                    if(pwd==null || pwd.equals("")){
                        pwd="nopassword";
                    }
                    String cmd1="wan_phone%"+mac+"%"+pwd+"%check%request";
                    boolean isIP=false;
                    // A device stored with isDirect 1 is queried by IP.
                    if(dm!=null && dm.getIsDirect()==1){
                        isIP=true;
                    }
                    // The thread gets this fragment's handler, whose arg1 111 and 112 branches
                    // handle status replies and timeouts.
                    Smart1Thread st =new Smart1Thread(cmd1, "","", handler,45398,isIP,context);
                    st.start();
                }else{
                    // Otherwise the check goes as an encoded message through XMPPUtil with
                    // minaHandler attached. Its reply reaches receiveMsg or doReceive and then
                    // doBack.
                    context.setCurrentMenuNo(1);
                    String address="xx@getDeviceStatus.kankun-smartplug.com";
                    String message="wan_phone%"+mac+"%nopassword%check%relay";
                    DeviceModel dm=DeviceDao.getDeviceByMac(context, mac);
                    XMPPUtil.getInstance(context).sendEncodeMessage(address, message,getActivity(), handler, "", dm, "getDeviceStatus", minaHandler);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        //长按事件
        devicelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The device mac comes from the row's content description; rows without one do
                // nothing. Returning true keeps the long press from also firing a click.
                if(view.getContentDescription()!=null )
                {
                    final String  mac =view.getContentDescription().toString();
                    new AlertDialog.Builder(context)
                            .setTitle("确认")
                            .setMessage("删除选中设备？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With an authenticated XMPP connection, a deleteFriends
                                    // message carrying the encoded phoneMac_deviceMac pair is
                                    // sent. If sending throws, or there is no connection,
                                    // needUpdateFriends is saved as yes in the initInfo store.
                                    XMPPConnection xcon=XMPPUtil.connection;
                                    if(xcon!=null && xcon.isAuthenticated()){
                                        // The phone MAC is normalised, so AA:BB:CC becomes
                                        // aa-bb-cc, using an English locale for lower-casing.
                                        String phoneMac=NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
                                        String msg=phoneMac+"_"+mac;
                                        try {
                                            MinaUtil.sendMsgWithNoResponse(new MinaHandler(), "deleteFriends:" + EncryptUtil.minaEncode(msg));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LocalInfoUtil.saveValue(getActivity(),"initInfo", "needUpdateFriends", "yes");
                                        }
                                    }else{
                                        LocalInfoUtil.saveValue(getActivity(),"initInfo", "needUpdateFriends", "yes");
                                    }
                                    // Removes everything stored for this mac — shortcuts, plugin
                                    // shortcuts, the device, plugin rows and remote controls —
                                    // then reloads and refreshes the list.
                                    ShortcutDao.deleteShortcutByDevicemac(context, mac);
                                    ShortcutDao.deletePluginByDeviceMac(context, mac);
                                    DeviceDao.deleteDeviceByMac(context,mac);
                                    DevicePluginDao.deleteAllByMac(getActivity(), mac);
                                    RemoteControlDao.deleteByMac(context,mac);
                                    loadListData();
                                    handler.sendEmptyMessage(1);

                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
                return true;
            }
        });
        //默认展开Group
        devicelist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Records each expanded group so onScroll knows whether any group is open.
                the_group_expand_position=groupPosition;
                ids.put(groupPosition, groupPosition);
                count_expand=ids.size();
            }
        });
        // Called after the expand listener is set, so the listener records group 0: ids becomes
        // {0} and count_expand becomes 1.
        devicelist.expandGroup(0);

        //设置不展开时的监听
        devicelist.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Drops the group from the expanded set and selects it so the collapsed group
                // stays in view.
                ids.remove(groupPosition);
                devicelist.setSelectedGroup(groupPosition);
                count_expand=ids.size();
            }
        });
        topGroupText=(TextView) result.findViewById(R.id.listgroupName);
        devicelist.setOnScrollListener(this);
        return result;
    }

    @Override
    public void onResume() {
        // Clears any progress dialog left from a query before returning to this screen.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // When online, a friends-status request is sent and its reply refreshes the list in
        // doBack; offline, the list is rebuilt from the database only.
        if(NetUtil.isNetConnect()){
            checkFriendsStatus();
        }else{
            loadListData();
            handler.sendEmptyMessage(1);
        }
        super.onResume();
    }

    class getStatusThread extends Thread{

        String mac="";
        public getStatusThread(String mac){
            this.mac=mac;
        }
        @Override
        public void run(){
        }
    }

    /**
     * Rebuilds the list from the device table, taking only version 1 and version 2 rows. Example:
     * v1 device A and v2 devices B and C give [[B, C], [A]]. A row is isNew true only when its
     * flag is new, and offline only when isOnline is 0.
     */
    private void loadListData() {
        long second=new Date().getTime();
        List<Map<String, Object>> templist1=new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> templist2=new ArrayList<Map<String,Object>>();
        List<DeviceModel> devicelist=db.findAll(DeviceModel.class);
        for(DeviceModel model : devicelist){
            long se = model.getTime();
            if(second-se > 10000 && "new".equals(model.getFlag())){
            }
        }
        LocalInfoUtil.getValueFromSP(getActivity(),"userinfo","userid");
        List<DeviceModel> devicelist1=db.findAllByWhere(DeviceModel.class,"version=1");
        List<DeviceModel> devicelist2=db.findAllByWhere(DeviceModel.class,"version=2");
        devicelist1.addAll(devicelist2);
        for(DeviceModel model : devicelist1){
            HashMap<String, Object> map=new HashMap<String, Object>();
            if("new".equals(model.getFlag())){
                map.put("isNew","true");
            }else{
                map.put("isNew","false");
            }
            if(model.getIsOnline()==0){
                map.put("status","offline");
            }else{
                map.put("status","online");
            }
            map.put("pwd", model.getPassword());
            map.put("port", model.getPort());
            map.put("mac", model.getMac());
            map.put("title", model.getName());
            map.put("versionK", model.getVersion());

            if(model.getVersion()==1){
                templist1.add(map);
            }else{
                templist2.add(map);
            }
        }

        //---------------创建组和子项列表-------------------
        list.clear();
        // Version-2 devices go first to match the first title in groupList.
        list.add(templist2);
        list.add(templist1);
    }

    private void initSocketThread() {
    }

    /**
     * One Bundle is shared by every reply, so each detail launch overwrites the same keys.
     */
    private void initHandler() {
        final Bundle bundle=new Bundle();
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                // Messages posted with sendEmptyMessage have arg1 0, so they never reach the 111
                // or 112 branches below.
                if(msg.what==1){
                    deviceAdapter.notifyDataSetChanged();
                }
                // Message 400 means a device reported offline: toast, reload, dismiss the dialog
                // and refresh.
                if(msg.what==400){
                    Toast.makeText(getActivity(), "设备离线", Toast.LENGTH_SHORT).show();
                    loadListData();
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    deviceAdapter.notifyDataSetChanged();
                }

                // arg1 111 carries a reply string in obj. A reply containing retry asks for a
                // password, saves it to the device row and reruns the check through Smart1Thread,
                // then returns without opening the detail screen.
                if(isActivityOpen && msg.arg1==111){
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    String backString=msg.obj.toString();
                    if(backString.contains("retry")){
                        final EditText inputPassword =new EditText(getActivity());
                        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                        builder.setTitle("请输入密码").setIcon(
                                android.R.drawable.ic_dialog_info).setView(
                                inputPassword).setNegativeButton("取消", null);
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String password = inputPassword.getText().toString();
                                        pwd=password;
                                        String cmd1="wan_phone%"+mac+"%"+password+"%check%request";
                                        DeviceModel model= DeviceDao.getDeviceByMac(context, mac);
                                        model.setPassword(password);
                                        db.update(model);
                                        boolean isIP=false;
                                        if(model!=null && model.getIsDirect()==1){
                                            isIP=true;
                                        }
                                        Smart1Thread st =new Smart1Thread(cmd1, "", "",handler,45398,isIP, context);
                                        st.start();
                                    }
                                });
                        builder.show();
                        return;
                    }
                    // Field 3 of the percent-split reply is the switch state; for a%b%c%open%rack
                    // it is open.
                    String status=backString.split("%")[3];
                    // The device row and its shortcut are marked online before the detail screen
                    // opens.
                    DeviceModel deviceModel= DeviceDao.getDeviceByMac(context, mac);
                    deviceModel.setIsOnline(1);
                    deviceModel.setStatus(status);
                    db.update(deviceModel);
                    ShortCutModel dModel=ShortcutDao.getDeviceShortcut(getActivity(),mac);
                    if(dModel!=null){
                        dModel.setIsOnline(1);
                        db.update(dModel);
                    }

                    bundle.putString("mac",mac);
                    if(deviceModel.getIsDirect()==1)
                    {
                        bundle.putBoolean("isDirect", true);
                    }else
                    {
                        bundle.putBoolean("isDirect", false);
                    }
                    bundle.putString("pwd", pwd);
                    bundle.putString("port", port);
                    bundle.putString("versionK", versionK);

                    // The status extra is true only for open; any other state opens the switch as
                    // off.
                    bundle.putBoolean("status", "open".equals(status)?true:false);
                    Intent modify=new Intent(context,DeviceDetailActivity.class);
                    modify.putExtras(bundle);
                    startActivity(modify);
                }

                // arg1 112 is a timeout. The toast shows only if the dialog was still visible. The
                // current device and its shortcut are then marked offline and its plugin records
                // are deleted.
                if(isActivityOpen && msg.arg1==112){
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                        Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    }
                    if(currentDeviceModel!=null){
                        currentDeviceModel.setIsOnline(0);
                        ShortCutModel shortCutModel =ShortcutDao.getDeviceShortcut(getActivity(), currentDeviceModel.getMac());
                        // The shortcut is updated without a null check.
                        shortCutModel.setIsOnline(0);
                        db.update(shortCutModel);
                        ShortcutDao.deletePluginByDeviceMac(getActivity(), currentDeviceModel.getMac());
                        DevicePluginDao.deleteAllByMac(getActivity(), currentDeviceModel.getMac());
                        db.update(currentDeviceModel);
                        loadListData();
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * Keeps a floating copy of the current group header pinned at the top of the list. It is
     * hidden when the first item is visible. The group row's height is measured whenever a group
     * row sits at y = 0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if(firstVisibleItem==0){
            view_flotage.setVisibility(View.GONE);
        }
        int npos=view.pointToPosition(0, 0);
        if(npos!=AbsListView.INVALID_POSITION){
            long pos=devicelist.getExpandableListPosition(npos);
            int childPos=ExpandableListView.getPackedPositionChild(pos);
            int groupPos=ExpandableListView.getPackedPositionGroup(pos);
            if(childPos==AdapterView.INVALID_POSITION){
                View groupView=devicelist.getChildAt(npos-devicelist.getFirstVisiblePosition());
                indicatorGroupHeight=groupView.getHeight();
            }
            if(indicatorGroupHeight==0){
                return;
            }
            //判断组显示隐藏
            if(count_expand>0){
                the_group_expand_position=groupPos;
                if(the_group_expand_position==0){
                    view_flotage.setBackgroundResource(R.color.device_list1);
                }else{
                    view_flotage.setBackgroundResource(R.color.device_list2);
                }
                topGroupText.setText(groupList.get(the_group_expand_position));
                if(the_group_expand_position==groupPos  && devicelist.isGroupExpanded(groupPos)){
                    view_flotage.setVisibility(View.VISIBLE);
                }else{
                    view_flotage.setVisibility(View.GONE);
                }
            }
            if(count_expand==0){
                view_flotage.setVisibility(View.GONE);
            }
        }


        // Shifts the header up as the next group's row arrives. With a height of 60 and the next
        // group's top at 40, topMargin becomes -20. With no next group in range, the margin stays
        // 0.
        if(the_group_expand_position!=-1){
            int showHeight=getHeight();

            ViewGroup.MarginLayoutParams layoutParams=(ViewGroup.MarginLayoutParams) view_flotage.getLayoutParams();
            layoutParams.topMargin=-(indicatorGroupHeight-showHeight);

            view_flotage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Looks at the row one header-height down; if it belongs to another group, that row's top is
     * returned, otherwise the full header height.
     */
    private int getHeight(){
        int showHeight=indicatorGroupHeight;
        int nEndPos=devicelist.pointToPosition(0, indicatorGroupHeight);
        if(nEndPos!=AbsListView.INVALID_POSITION){
            long pos=devicelist.getExpandableListPosition(nEndPos);
            int groupPos=ExpandableListView.getPackedPositionGroup(pos);
            if(groupPos!=the_group_expand_position){
                View viewNext=devicelist.getChildAt(nEndPos-devicelist.getFirstVisiblePosition());
                showHeight= viewNext.getTop();
            }
        }
        return showHeight;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the list every 3000 ms and posts message 1, the same way loadListData does, until
     * stopThread sets the flag.
     */
    class UpdateUiThread extends Thread{
        private boolean stop=false;
        public void stopThread(){
            this.stop=true;
        }
        @Override
        public void run(){
            while(!stop){
                List<Map<String, Object>> templist1=new ArrayList<Map<String,Object>>();
                List<Map<String, Object>> templist2=new ArrayList<Map<String,Object>>();
                List<DeviceModel> devicelist1=db.findAllByWhere(DeviceModel.class,"version=1");
                List<DeviceModel> devicelist2=db.findAllByWhere(DeviceModel.class,"version=2");
                devicelist1.addAll(devicelist2);
                for(DeviceModel model : devicelist1){
                    HashMap<String, Object> map=new HashMap<String, Object>();
                    // Unlike loadListData, this calls equals on the flag directly, so a null flag
                    // throws here.
                    if(model.getFlag().equals("new")){
                        map.put("isNew","true");
                    }else{
                        map.put("isNew","false");
                    }
                    if(model.getIsOnline()==0){
                        map.put("status","offline");
                    }else{
                        map.put("status","online");
                    }
                    map.put("pwd", model.getPassword());
                    map.put("port", model.getPort());
                    map.put("mac", model.getMac());
                    map.put("title", model.getName());
                    map.put("versionK", model.getVersion());

                    if(model.getVersion()==1){
                        templist1.add(map);
                    }else{
                        templist2.add(map);
                    }
                }

                // The list is cleared and refilled from this background thread while the adapter
                // reads it on the main thread.
                list.clear();
                list.add(templist2);
                list.add(templist1);
                handler.sendEmptyMessage(1);
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for the online state of every paired device; the reply, ending in friend_ack, is
     * handled by doBack. No handler or device is passed.
     */
    public void checkFriendsStatus(){
        String phoneMac=NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
        String address="xx@getFriendsStatus.kankun-smartplug.com";
        String message="wan_phone%"+phoneMac+"%nopassword%getfriend%freq";
        XMPPUtil.getInstance(context).sendEncodeMessage(address, message, context, null, null, null, "getFriendsStatus", minaHandler);
    }

    /**
     * Broadcast replies carry the text in the msgBody extra and take the same doBack path as Mina
     * replies.
     */
    @Override
    public void doReceive(Intent intent) {
        String body=intent.getStringExtra("msgBody");
        doBack(body);
    }

    /**
     * Dismisses the dialog, then opens the detail screen for an online device with its mac, state,
     * direct flag and password, or alerts that the device is offline.
     */
    @Override
    public void showSwitch(DeviceModel dm) {
        progressDialog.dismiss();
        if(isActivityOpen && dm.getIsOnline()==1){
            Intent switcherIntent=new Intent(context,DeviceDetailActivity.class);
            switcherIntent.putExtra("mac", dm.getMac());
            switcherIntent.putExtra("isOpen",dm.getStatus());
            switcherIntent.putExtra("isDirect",dm.getIsDirect()==0?false:true);
            switcherIntent.putExtra("pwd", dm.getPassword());
            context.startActivity(switcherIntent);
        }else{
            AlertUtil.nomalAlert("提示", "当前设备不在线",context);
        }
    }

    @Override
    public void onStart() {
        this.isActivityOpen=true;
        super.onStart();
    }

    @Override
    public void onStop() {
        this.isActivityOpen=false;
        super.onStop();
    }

    /**
     * Same offline handling as the handler's 112 branch, triggered by the Mina session timeout,
     * refreshing through message 1. Toast duration 1 is LENGTH_LONG.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        Toast.makeText(context, "请求超时", 1).show();

        if(currentDeviceModel!=null){
            currentDeviceModel.setIsOnline(0);
            ShortCutModel shortCutModel =ShortcutDao.getDeviceShortcut(getActivity(), currentDeviceModel.getMac());
            shortCutModel.setIsOnline(0);
            db.update(shortCutModel);
            ShortcutDao.deletePluginByDeviceMac(getActivity(), currentDeviceModel.getMac());
            DevicePluginDao.deleteAllByMac(getActivity(), currentDeviceModel.getMac());
            db.update(currentDeviceModel);
            loadListData();
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void receiveMsg(Object message) {
        // String concatenation turns a null message into the text null, which ends with neither
        // suffix and is ignored by doBack.
        String back=""+message;
        doBack(back);
    }
    /**
     * Dispatches on the reply suffix: friend_ack updates every device and reloads the plugin list,
     * while rack updates one device. The friend_ack test comes first.
     */
    private void doBack(String body){
        if(body!=null ){
            if(body.endsWith("friend_ack")){
                dealFriendsData(body);
                loadListData();
                List<DevicePluginModel> pluginModels= db.findAll(DevicePluginModel.class);
                deviceAdapter.setPlugModels(pluginModels);
                handler.sendEmptyMessage(1);
            }else if(body.endsWith("rack")){
                dealDeviceData(body);
                // Field 3 decides the path: offline posts message 400; anything else posts the
                // body with arg1 111 so the detail screen opens.
                if(!body.split("%")[3].equals("offline")){
                    Message m=new Message();
                    m.obj=body;
                    m.arg1=111;
                    handler.sendMessage(m);
                }else{
                    handler.sendEmptyMessage(400);
                }
            }
        }
    }
    /**
     * Requires at least four percent-separated fields: field 1 is the device mac and field 3 its
     * state. offline keeps the stored state, open sets open, and any other value sets closed. The
     * shortcut's online flag is copied from the device.
     */
    private void dealDeviceData(String body){
        String[] sArr=body.split("%");
        if(sArr.length>=4){
            DeviceModel model= DeviceDao.getDeviceByMac(getActivity(), sArr[1]);
            if(model!=null){
                String status=sArr[3];
                if(status.equals("offline")){
                    model.setIsOnline(0);
                }else{
                    if(status.equals("open")){
                        model.setIsOnline(1);
                        model.setStatus("open");
                    }else{
                        model.setIsOnline(1);
                        model.setStatus("closed");
                    }
                }
                db.update(model);
                ShortCutModel shortCutModel =ShortcutDao.getShortcutByDeviceid(getActivity(), model.getId());
                if(shortCutModel!=null){
                    shortCutModel.setIsOnline(model.getIsOnline());
                    db.update(shortCutModel);
                }
            }
        }
    }
    /**
     * Field 3 holds #-separated entries of mac&state&plugin&plugin... For each entry, the mac's
     * plugin rows are replaced by the listed plugins.
     */
    private void dealFriendsData(String body){
        String[] sArr=body.split("%");
        if(sArr.length>=4){
            String[] cArr=sArr[3].split("#");
            Map<String ,Object> map=new HashMap<String, Object>();
            List<RemoteControlModel> remoteList=RemoteControlDao.getAll(getActivity());
            String showRemoteIdx="";
            for (String str : cArr) {
                if(!str.trim().equals("")){
                    String[] cc=str.split("&");
                    // An entry such as aa&open&ir_module maps aa to open and stores one ir_module
                    // plugin for aa.
                    map.put(cc[0], cc[1]);
                    DevicePluginDao.deleteAllByMac(getActivity(), cc[0]);
                    if(cc.length>2){
                        for(int i=2; i<cc.length;i++){
                            if(!cc[i].equals("")){
                                DevicePluginModel devicePluginModel=new DevicePluginModel();
                                devicePluginModel.setMac(cc[0]);
                                devicePluginModel.setPluginName(cc[i]);
                                db.save(devicePluginModel);
                                // ir_module matches remote controls on port 3031 and rf_module on
                                // port 3035. Matching ids build a comma list such as 5,7, with a
                                // trailing comma.
                                if(cc[i].equals("ir_module") || cc[i].equals("rf_module")){
                                    int port=3031;
                                    if(cc[i].equals("rf_module")){
                                        port=3035;
                                    }
                                    for (RemoteControlModel controlModel : remoteList) {
                                        if(controlModel.getMac().equals(cc[0]) && controlModel.getPort()==port){
                                            showRemoteIdx+=controlModel.getId()+",";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This local list is separate from the list field. Every version-2 device is saved and
            // its shortcut synced, even if it is absent from the reply, in which case its stored
            // state is kept.
            List<DeviceModel> list=DeviceDao.getDeviceByVersion(getActivity(),2);
            for (DeviceModel model : list) {
                if(map.containsKey(model.getMac())){
                    String status=map.get(model.getMac()).toString();
                    if(status.equals("offline")){
                        model.setIsOnline(0);
                    }else{
                        if(status.equals("open")){
                            model.setIsOnline(1);
                            model.setStatus("open");
                        }else{
                            model.setIsOnline(1);
                            model.setStatus("closed");
                        }
                    }
                }
                db.update(model);
                ShortCutModel shortCutModel =ShortcutDao.getShortcutByDeviceid(getActivity(), model.getId());
                if(shortCutModel!=null){
                    shortCutModel.setIsOnline(model.getIsOnline());
                    db.update(shortCutModel);
                }
            }
            // The collected remote-control ids are passed on so those controls can be shown.
            ShortcutDao.showRemoteControl(getActivity(), showRemoteIdx);
        }
    }
    /**
     * Logs each raw message and reads its res field as JSON; any parse error is caught and
     * dropped.
     */
    @Override
    public void doReceive(String msg){
        try {
            LogUtil.logMsg(getActivity(), "=======msg========"+msg);
            JSONObject jsonObject=new JSONObject(msg);
            String string =""+jsonObject.get("res");
            if(string!=null){
                if("".equals(string)){
                }
            }
        } catch (Exception e) {
        }

    }
}
