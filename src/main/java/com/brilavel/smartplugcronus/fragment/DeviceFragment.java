/*
 * Shows the locally stored smart plugs as a grouped list, checks a device's state before opening
 * its detail screen, and deletes a device on long press. loadListData rebuilds the shared list of
 * row maps from the database, and every refresh reaches the adapter through the Handler's message
 * 1. Tapping a row saves that row's mac, pwd, port and versionK in fields and shows a timed
 * progress dialog. It then sends a check command through Smart1Thread or XMPPUtil. Replies come
 * back through doReceive(Intent) or receiveMsg into doBack, which updates the database and posts
 * 400, 401 or arg1 111 for the handler to act on. initHandler must run before onCreateView,
 * because onCreateView posts to the handler straight away.
 */
package com.brilavel.smartplugcronus.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.DeviceListExpandableAdapter;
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
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.DialogUtil;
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
 * 设备列表
 */
public class DeviceFragment extends BaseFragment implements MinaListener, MinaResponseTimeOutListener, MinaSSLReceiveListener {

	private MinaUtil mu;
	/**
	 * Built with this fragment as both of its listeners and passed to every XMPPUtil send, so
	 * replies and timeouts come back to receiveMsg, doReceive and doWhenTimeOut.
	 */
	private MinaHandler minaHandler;//设备Handler
	private SharedPreferences sp;//本地存储对象
	/**
	 * Set in onStart and cleared in onStop; the handler's arg1 111 and 112 branches and showSwitch
	 * only act while it is true.
	 */
	private boolean isActivityOpen;//页面是否可见
	private SuperProgressDialog progressDialog;//进度
	
	/**
	 * Row maps with keys isNew, status, pwd, port, mac, title and versionK, shared with the
	 * adapter; it is cleared and refilled in place so the adapter keeps the same reference.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	List<String> groupList = new ArrayList<String>();
	private DeviceListExpandableAdapter deviceAdapter = null;// 显示设备列表的适配器
	private MenuActivity context = null;// 该Activity所在的上下文
	private Handler handler = null;// 接收来自socket的消息
	private FinalDb db = null;// 数据库ORM操作
	private int the_group_expand_position = -1;// 默认展开位置
	private int count_expand = 0;// 已经展开的位置
	private Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
	private ListView devicelist;
	private LinearLayout view_flotage = null;
	private int indicatorGroupHeight;
	private TextView topGroupText = null;

	/**
	 * Taken from the last tapped row and read again when its reply arrives, so a second tap before
	 * the reply overwrites what the first reply will use.
	 */
	String mac = "";
	String pwd = "";
	String port = "";
	String versionK ="";
	/**
	 * Looked up by mac on each tap; the timeout paths and the noauth reply change this object
	 * rather than loading the device again.
	 */
	private DeviceModel currentDeviceModel;// 当前的设备模型，正在设置中_正在操作的
	private UpdateUiThread updateUiThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		sp = getActivity().getSharedPreferences("userInfo",0);
		minaHandler = new MinaHandler(this,this);
		// Clearing first means the adapter gets exactly two group headings, the second generation
		// first.
		groupList.clear();
		groupList.add(getResources().getString(R.string.smartplugE2));
		groupList.add(getResources().getString(R.string.smartplugE));
		// The cast requires the fragment to be hosted by MenuActivity; the tap handler also calls
		// its setCurrentMenuNo.
		context = (MenuActivity) getActivity();
		db = FinalDb.create(context);
		// 为handler 分配任务队列
		initHandler();
		initSocketThread();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Fills list before the adapter is built, so the first layout already has rows.
		loadListData();

		// 找到所用到的控件
		View parent = inflater.inflate(R.layout.device_list, container, false);
		devicelist = (ListView) parent.findViewById(R.id.devicelist);
		
		// 设置设备列表适配器（显示设备列表的适配器）
		deviceAdapter = new DeviceListExpandableAdapter(context, groupList, list);
		// Plugin rows saved by dealFriendsData let the adapter show each device's modules.
		List<DevicePluginModel> pluginModels = db.findAll(DevicePluginModel.class);
		deviceAdapter.setPlugModels(pluginModels);
		
		// 通知适配器更新
		handler.sendEmptyMessage(1);

		new View(context);
		devicelist.setAdapter(deviceAdapter);
		
		// 设置子项的单击事件（ListView子项点击事件）
		devicelist.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int item, long id) {
				// The click position indexes list directly, so rows must stay in loadListData
				// order; mac, port and versionK must be non-null, while a null pwd becomes an
				// empty string.
				mac = list.get(item).get("mac").toString();
				pwd = list.get(item).get("pwd") == null ? "" : list.get(item).get("pwd").toString();
				port =list.get(item).get("port").toString();
				versionK= list.get(item).get("versionK").toString();
				currentDeviceModel = DeviceDao.getDeviceByMac(context, mac);
				// Changing the flag to "old" clears the new-device badge, because loadListData
				// maps only flag "new" to isNew "true".
				currentDeviceModel.setFlag("old");
				
				db.update(currentDeviceModel);
				
				// A shortcut is created only when the device has none. The icon depends on the
				// version: 1 and 2 get their own icons, and any other version gets the third one.
				// orderNo equals the current shortcut count, so with 4 shortcuts the new one gets
				// 4 and goes last.
				int count = ShortcutDao.getShortcutCountByDeviceid(context, currentDeviceModel.getId());
				if(count==0){
					ShortCutModel cutModel = new ShortCutModel();
					if(currentDeviceModel.getVersion()==1){
						cutModel.setIcon(R.drawable.home_plug_online_icon);
					}else if(currentDeviceModel.getVersion()==2){
						cutModel.setIcon(R.drawable.home_plug_generation2_icon);
					}else{
						cutModel.setIcon(R.drawable.home_plug_generation3_icon);
					}
					cutModel.setIsOn("open");
					cutModel.setIsOnline(1);
					int orderNo = ShortcutDao.getShortcutCount(context);
					cutModel.setOrderNo(orderNo);
					cutModel.setRelatedid(currentDeviceModel.getId());
					cutModel.setShortcutType("device");
					cutModel.setDeviceMac(mac);
					cutModel.setTitle(currentDeviceModel.getName());
					db.save(cutModel);
				}

				// If no reply dismisses it within 5000 ms, the timeout marks the device and its
				// shortcut offline, rebuilds the rows and shows a toast.
				progressDialog = ShowDialogUtil.showSuperProgressDiaglog(
						getActivity(), getResources().getString(R.string.title_alert),
						getResources().getString(R.string.loading), 5000,
						new SuperProgressDialog.OnTimeOutListener() {

							@Override
							public void onTimeOut(SuperProgressDialog spd) {
								currentDeviceModel.setIsOnline(0);
								db.update(currentDeviceModel);
								ShortCutModel cModel = ShortcutDao.getDeviceShortcut(getActivity(), mac);
								if (cModel != null) {
									cModel.setIsOnline(0);
									db.update(cModel);
								}
								loadListData();
								// 通知刷新
								handler.sendEmptyMessage(1);
								Toast.makeText(getActivity(),getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
							}
						});
				
				
				// checkMac returning 1 selects the Smart1Thread path. Otherwise the check goes
				// over XMPP. An empty password is sent as "nopassword", so mac "aa" gives
				// "wan_phone%aa%nopassword%check%request".
				if(DataUtil.checkMac(mac)==1){
					DeviceModel model = DeviceDao.getDeviceByMac(context, mac);
					pwd = model.getPassword();
					if(pwd==null||pwd.equals("")){
						pwd = "nopassword";
					}
					String cmd = "wan_phone%"+mac+"%"+pwd+"%check%request";
					boolean b=false;
					if(DataUtil.isDirect(getActivity(),model.getMac())){
						b = true;
					}
					// The thread reports back through handler, with b telling it whether the
					// device is reached directly.
					Smart1Thread st = new Smart1Thread(cmd,"","",handler,45398, b, context);
					st.start();
				}else{
					String userid = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
					 context.setCurrentMenuNo(1);
					String address = "xx@getAuthState.vendor.example";
				    // Sends relay_auth_req with the user id by default. A direct device, or no
				    // network, sends the password-based check%relay form instead. A reply ending
				    // in relay_auth_rsp is handled by doBack.
				    String message = "wan_phone%" + mac + "%" + userid + "%relay_auth_req";
					 if(DataUtil.isDirect(getActivity(),mac)||!NetUtil.isNetConnect()){
						 message="wan_phone%"+mac+"%"+pwd+"%check%relay";
					 }
					DeviceModel model = DeviceDao.getDeviceByMac(context, mac);
					 XMPPUtil.getInstance(context).sendEncodeMessage(address, message,getActivity(), handler, "", model,"getAuthState", minaHandler);  
				}
			}
		});

		devicelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			
				// The row's content description is used as the device mac; rows without one skip
				// deletion.
				if(view.getContentDescription()!=null){
					final String mac = view.getContentDescription().toString();
					new AlertDialog.Builder(context).setTitle("确认").setMessage("删除选中设备？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							XMPPConnection connection  = XMPPUtil.connection;
							// With an authenticated XMPP connection the server is told to drop the
							// phone-device pairing. If that send throws, or there is no
							// connection, needUpdateFriends is saved as "yes" instead.
							if(connection!=null&&connection.isAuthenticated()){   
								// Colons become dashes and letters lower case, so "AA:BB" becomes
								// "aa-bb".
								String phoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
								String msg = phoneMac+"_"+mac;
								try{
									MinaUtil.sendMsgWithNoResponse(new MinaHandler(), "deleteFriends:"+EncryptUtil.minaEncode(msg));	
								}catch(Exception e){
									e.printStackTrace();
									LocalInfoUtil.saveValue(getActivity(), "initInfo", "needUpdateFriends", "yes");
								}
							}else{
								LocalInfoUtil.saveValue(getActivity(), "initInfo", "needUpdateFriends", "yes");
							}
							// Local rows are removed whether or not the server notice went out:
							// shortcuts, plugins, the device and its remote controls, then the
							// list is rebuilt.
							ShortcutDao.deleteShortcutByDevicemac(context, mac);
							ShortcutDao.deletePluginByDeviceMac(context, mac);
							DeviceDao.deleteDeviceByMac(context, mac);
							DevicePluginDao.deleteAllByMac(getActivity(), mac);
							RemoteControlDao.deleteByMac(context, mac);
							loadListData();
							
							handler.sendEmptyMessage(1);
						}
					})
					.setNegativeButton("取消", null).show();
				}
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
		
		return parent;
	}

	@Override
	public void onResume() {
		// Closes a progress dialog left open from a tap made before the user left this screen.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// When online, refreshed state arrives later as a friend_ack reply; offline, rows are
		// rebuilt at once from stored data.
		if(NetUtil.isNetConnect()){
			checkFriendsStatus();
		}else{
			loadListData();
			handler.sendEmptyMessage(1);
		}
		super.onResume();
	}
	
	private void loadListData() {
		List<Map<String, Object>> templist = new ArrayList<Map<String,Object>>();
		long second = new Date().getTime();
		List<DeviceModel> devicelist = db.findAll(DeviceModel.class);
		for (DeviceModel model : devicelist) {
			long se = model.getTime();
			if(second - se > 10000){
				if("new".equals(model.getFlag())){
				}else{
				}
			}
		}
		String userid = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
		
		// Rows are grouped by version: versions 3 and 4 first, then 2, then 1. Other versions do
		// not appear.
		List<DeviceModel> devicelist1 = db.findAllByWhere(DeviceModel.class, "version=3 or version=4");
		List<DeviceModel> devicelist2 = db.findAllByWhere(DeviceModel.class, "version=2");
		List<DeviceModel> devicelist3 = db.findAllByWhere(DeviceModel.class, "version=1");
		devicelist1.addAll(devicelist2);
		devicelist1.addAll(devicelist3);
		
		for (DeviceModel model : devicelist1) {
			HashMap<String, Object> map = new HashMap<String, Object>();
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
			map.put("pwd",model.getPassword());
			map.put("port",model.getPort());
			map.put("mac",model.getMac());
			map.put("title",model.getName());
			map.put("versionK",model.getVersion());
			templist.add(map);
		}
		// Rows are built in templist first, so list is only swapped at the end and the adapter
		// never sees it half filled.
		list.clear();
		list.addAll(templist);
	}

	private void initSocketThread() {
	}

	private void initHandler() {

		// One Bundle is shared by every arg1 111 message; each time its keys are overwritten
		// before the detail screen starts.
		final Bundle bundle = new Bundle();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// Message 1 is the common refresh: it redraws from list, which callers rebuild
				// first.
				if (msg.what == 1) {
					deviceAdapter.notifyDataSetChanged();
				}
				// 设备离线
				if (msg.what == 400) {
					showOffLineDialog();
					loadListData();
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					deviceAdapter.notifyDataSetChanged();
				}
				// 失去授权
				if(msg.what==401){
					loadListData();
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					deviceAdapter.notifyDataSetChanged();
					new AlertDialog.Builder(getActivity())
					.setTitle("控制权限")
					.setMessage("已失去对此设备的控制权限。")
					.setPositiveButton("了解更多", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Intent intent = new Intent();        
						        intent.setAction("android.intent.action.VIEW");    
						        Uri content_url = Uri.parse("https://support.vendor.example/kb/articles/761");   
						        intent.setData(content_url);   
						        startActivity(intent);
						}
					})
					.setNegativeButton("好的", null)
					.show();
				}

				// Messages with arg1 111 carry a reply body in obj. A body containing "retry" is
				// ignored. Field 2 is the on/off state, or for a direct device the part of field 3
				// before '#'. For "a%m%open%closed#1" that gives open, or closed when direct.
				if (isActivityOpen && msg.arg1 == 111) {
					if (progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}

					String backString = msg.obj.toString();
					if(backString.contains("retry")){
						return;
					}
					String[] arr = backString.split("%");
					String status = arr[2];
					if(DataUtil.isDirect(getActivity(),mac)){
						status = arr[3].split("#")[0];
					}
					// The device is marked online with the parsed state, and its shortcut too,
					// before the detail screen opens with the saved row fields.
					DeviceModel deviceModel = DeviceDao.getDeviceByMac(context,mac);
					deviceModel.setIsOnline(1);
					deviceModel.setStatus(status);
					db.update(deviceModel);
					
					ShortCutModel dModel= ShortcutDao.getDeviceShortcut(getActivity(), mac);
					if(dModel!=null){
						dModel.setIsOnline(1);
						db.update(dModel);
					}
					
					bundle.putString("mac", mac);
					if(deviceModel.getIsDirect()==1){
						bundle.putBoolean("isDirect", true);
					}else{
						bundle.putBoolean("isDirect", false);
					}
					bundle.putString("pwd", pwd);
					bundle.putString("port", port);
					bundle.putString("versionK", versionK);
					bundle.putBoolean("status", "open".equals(status) ? true : false);
					Intent intent = new Intent(context, DeviceDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				// arg1 112 marks the current device and its shortcut offline and removes its
				// plugin rows and plugin shortcuts. The toast only shows if the progress dialog
				// was still open.
				if (isActivityOpen && msg.arg1 == 112) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
					}
					if (currentDeviceModel != null) {
						currentDeviceModel.setIsOnline(0);
						ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(getActivity(),currentDeviceModel.getMac());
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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/*
	 * 初始化friends
	 * */
	@SuppressLint("DefaultLocale")
	public void checkFriendsStatus(){
		// Sends the phone's own mac with "nopassword" to ask for all paired devices' states; the
		// reply ending in friend_ack goes to dealFriendsData.
		String phoneMac = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
		String address = "xx@getFriendsStatus.vendor.example";
		String message = "wan_phone%"+phoneMac+"%nopassword%getfriend%freq";
		XMPPUtil.getInstance(context).sendEncodeMessage(address, message,context, null, null, null,"getFriendsStatus", minaHandler);
	}

	@Override
	public void doReceive(Intent intent) {
		//XMPP服务
		String body = intent.getStringExtra("msgBody");
		// XMPP replies carry their text in the msgBody extra and go through the same doBack
		// parsing as receiveMsg.
		doBack(body);
		
	}
	@Override
	public void showSwitch(DeviceModel dm) {
		
		// Closes the tap's progress dialog. The detail screen opens only while the fragment is
		// visible and the device is online; otherwise the offline popup shows.
		progressDialog.dismiss();
		if (isActivityOpen && dm.getIsOnline()==1) {
			Intent switcherIntent = new Intent(context,DeviceDetailActivity.class);
			switcherIntent.putExtra("mac",dm.getMac());
			switcherIntent.putExtra("isOpen",dm.getStatus());
			switcherIntent.putExtra("isDirect", dm.getIsDirect()==0?false:true);
			switcherIntent.putExtra("pwd", dm.getPassword());
			context.startActivity(switcherIntent);
		} else {
			showOffLineDialog();
		}
	}
	@Override
	public void onStart() {
		isActivityOpen = true;
		super.onStart();
	}
	@Override
	public void onStop() {
		isActivityOpen = false;
		super.onStop();
	}
	@Override
	public void doWhenTimeOut(IoSession session) {
		// Does the same as the handler's arg1 112 branch, then refreshes through message 1 instead
		// of calling the adapter directly.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		Toast.makeText(context, "请求超时", Toast.LENGTH_LONG).show();
		if (currentDeviceModel != null) {
			currentDeviceModel.setIsOnline(0);
			ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(getActivity(),currentDeviceModel.getMac());
			shortCutModel.setIsOnline(0);
			db.update(shortCutModel);
			ShortcutDao.deletePluginByDeviceMac(getActivity(), currentDeviceModel.getMac());
			DevicePluginDao.deleteAllByMac(getActivity(), currentDeviceModel.getMac());
			db.update(currentDeviceModel);
			loadListData();
		// 通知刷新
			handler.sendEmptyMessage(1);
		}
	}
	@Override
	public void receiveMsg(Object obj) {
		// String concatenation turns a null object into "null", which passes doBack's null check
		// but matches neither suffix.
		doBack(""+obj);
	}
	/*
	 * 获取relay服务器之后传回来的数据
	 * */
	private void doBack(String body){
		
		System.out.println("receive data==="+body);
		if(body!=null){
			// Replies are routed by their last field: friend_ack refreshes every device and plugin
			// list, and relay_auth_rsp answers the current tap.
			if(body.endsWith("friend_ack")){
				dealFriendsData(body);
				loadListData();
				List<DevicePluginModel> pluginModels = db.findAll(DevicePluginModel.class);
				deviceAdapter.setPlugModels(pluginModels);
				handler.sendEmptyMessage(1);
			}
			//外网使用--status查询
			else if(body.endsWith("relay_auth_rsp")){
				// The stored device is updated before field 2 picks the outcome: noauth posts 401,
				// offline posts 400, and anything else posts arg1 111 with the body.
				dealDeviceData(body);
				String[] arr = body.split("%");
				if(arr[2].equals("noauth")){
					currentDeviceModel.setIsAuth("n");
					DeviceDao.updateDevice(getActivity(), currentDeviceModel);
					handler.sendEmptyMessage(401);
				}else if(arr[2].equals("offline")){
					handler.sendEmptyMessage(400);
				}else{
					Message message = new Message();
					message.obj = body;
					message.arg1 = 111;
					handler.sendMessage(message);
					
				}
			}
		}
		
	}
	
	private void dealDeviceData(String body) {
		// Field 1 is the mac and field 2 the state. "offline" only clears isOnline. "open" sets
		// online and open. Any other value, including noauth, sets online and closed. So
		// "x%aa%noauth%relay_auth_rsp" leaves aa online and closed.
		String[] sArr = body.split("%");
		if(sArr.length>=3){
			DeviceModel model = DeviceDao.getDeviceByMac(getActivity(), sArr[1]);
			if(model!=null){
				String status = sArr[2];
				if(status.equals("offline")){
					model.setIsOnline(0);
				}else if(status.equals("open")){
					model.setIsOnline(1);
					model.setStatus("open");
				}else{
					model.setIsOnline(1);
					model.setStatus("closed");
				}
				db.update(model);
				ShortCutModel shortCutModel = ShortcutDao.getShortcutByDeviceid(getActivity(), model.getId());
				if(shortCutModel!=null){
					shortCutModel.setIsOnline(model.getIsOnline());
					db.update(shortCutModel);
				}
			}
		}
	}

	private void dealFriendsData(String body) {
		
		// Field 3 holds '#'-separated entries of the form mac&state&plugin&plugin..., for example
		// "aa&open&ir_module#bb&offline". Each entry needs at least a mac and a state.
		String[] sArr = body.split("%");
		if (sArr.length >= 4) {
			String[] cArr = sArr[3].split("#");
			Map<String, Object> map = new HashMap<String, Object>();
			List<RemoteControlModel> remoteList = RemoteControlDao.getAll(getActivity());
			String showRemoteIdx = "";
			for (String string : cArr) {
				if (!string.trim().equals("")) {
					String[] cc = string.split("&");
					map.put(cc[0], cc[1]);
					// Each listed device's plugin rows are replaced: the old ones are deleted,
					// then each non-empty plugin name is saved.
					DevicePluginDao.deleteAllByMac(getActivity(), cc[0]);
					if (cc.length > 2) {
						for (int i = 2; i < cc.length; i++) {
							if (!cc[i].equals("")) {
								DevicePluginModel devicePluginModel = new DevicePluginModel();
								devicePluginModel.setMac(cc[0]);
								devicePluginModel.setPluginName(cc[i]);
								db.save(devicePluginModel);
								// An ir_module maps to remote controls on port 3031 and an
								// rf_module to port 3035. Ids of this mac's matching controls are
								// collected as "id," pairs, for example "3,7,".
								if (cc[i].equals("ir_module") || cc[i].equals("rf_module")) {
									int port = 3031;
									if (cc[i].equals("rf_module")) {
										port = 3035;
									}
									for (RemoteControlModel controlModel : remoteList) {
										if (controlModel.getMac().equals(cc[0]) && controlModel.getPort()==port) {
											showRemoteIdx+=(controlModel.getId()+",");
										}
									}
								}
							}
						}
					}
				}
			}
			// Only version-2 devices take their state from this reply. Unlisted ones are still
			// saved unchanged and their shortcut's online flag is synced again.
			List<DeviceModel> deviceModels = DeviceDao.getDeviceByVersion(getActivity(), 2);
			for(DeviceModel model:deviceModels){
				if(map.containsKey(model.getMac())){
					String status = map.get(model.getMac()).toString();
					if(status.equals("offline")){
						model.setIsOnline(0);
					}else if(status.equals("open")){
						model.setIsOnline(1);
						model.setStatus("open");
					}else{
						model.setIsOnline(1);
						model.setStatus("closed");
					}
				}
				db.update(model);
				ShortCutModel shortCutModel = ShortcutDao.getShortcutByDeviceid(getActivity(), model.getId());
				if(shortCutModel!=null){
					shortCutModel.setIsOnline(model.getIsOnline());
					db.update(shortCutModel);
				} 
			}

			// Passes the collected control ids, possibly empty, so ShortcutDao can choose which
			// remote-control shortcuts to show.
			ShortcutDao.showRemoteControl(getActivity(), showRemoteIdx);
		}
	}
	@Override
	public void doReceive(String msg) {
		//收到返回值
		try {
			LogUtil.logMsg(getActivity(), "=======msg========"+msg);
			// Expects a JSON object with a "res" field holding more JSON; any parse error is
			// swallowed and nothing on screen changes.
			JSONObject jsonObject = new JSONObject(msg);
			String string = ""+jsonObject.get("res");//获取返回值

			if(string!=null&&!"".equals(string)){
				JSONObject data = new JSONObject(string);
			}
		} catch (Exception e) {
			
		}
		
	}

	// 显示设备离线dialog
	private PopupWindow dialogPop;
	private void showOffLineDialog() {
		// Positions 0 and 1 open help pages in the browser; position 2 closes the popup and clears
		// dialogPop.
		String[] strs = {"重置说明","离线说明","知道了"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item, R.id.name, strs);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				if(position==0){
					Intent intent = new Intent();        
				        intent.setAction("android.intent.action.VIEW");    
				        Uri content_url = Uri.parse("http://reset-help.vendor.example");   
				        intent.setData(content_url);   
				        startActivity(intent);
				}else if(position==1){
					Intent intent = new Intent();        
				        intent.setAction("android.intent.action.VIEW");    
				        Uri content_url = Uri.parse("http://offline-help.vendor.example");   
				        intent.setData(content_url);   
				        startActivity(intent);
				}else{
					if(dialogPop!=null){
						dialogPop.dismiss();
						dialogPop = null;
					}
				}
			}
			
		};
		// A new popup is built only when dialogPop is null, so repeated offline messages do not
		// stack popups.
		if(dialogPop==null){
			dialogPop = DialogUtil.initPop(getActivity(), "设备已离线", "请检查："+"1.手机是否稳定在线 2.wifi是否正常 3. 尝试刷新，插拔插座或重置设备", listener, adapter);
			dialogPop.showAtLocation(devicelist, Gravity.CENTER, 0, 0);
		}
		
	}

	class getStatusThread  extends Thread {

		String mac = "";
		public getStatusThread(String mac){
			this.mac = mac;
		}
		@Override
		public void run() {

		
		}
	}

	// UI线程 多设备多个插座更新不同的状态
	class UpdateUiThread extends Thread {
		/**
		 * Until stopThread sets stop, the loop rebuilds rows every 3000 ms from all stored devices
		 * in stored order, without version grouping. Unlike loadListData, it clears the shared
		 * list and fills it directly, then posts message 1 so the adapter is refreshed on the main
		 * thread.
		 */
		private boolean stop = false;
		public void stopThread(){
			stop = true;
		}
		@Override
		public void run() {

			while (!stop) {
				
				list.clear();
				List<DeviceModel> devicelist = db.findAll(DeviceModel.class);
				for (DeviceModel model : devicelist) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// A device with a null flag throws here, because equals is called on the flag
					// itself.
					if (model.getFlag().equals("new")) {
						map.put("isNew", "true");
					} else {
						map.put("isNew", "false");
					}

					if (model.getIsOnline() == 0) {
						map.put("status", "offline");
					} else {
						map.put("status", "online");
					}
					
					map.put("pwd",model.getPassword());
					map.put("port",model.getPort());
					map.put("mac", model.getMac());
					map.put("title", model.getName());
					map.put("versionK",model.getVersion());
					list.add(map);
				}
				handler.sendEmptyMessage(1);// 通知刷新

				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
