/*
 * Shows the home screen grid of shortcuts. The grid's first cell is always an "add" cell, and the
 * others are rows read from ShortcutDao into dataSourceList, which IndexGridAdapter renders. A tap
 * or long press on a device shortcut starts a status or auth request. The request goes by XMPPUtil
 * with minaHandler, by Smart1Thread or Smart2Thread, or by the UDP OperationThread. Replies come
 * back through receiveMsg, doWhenTimeOut, BaseReceiver broadcasts or Handler messages, and
 * handleMessage dispatches them by what code to open DeviceDetailActivity, ask for a password or
 * show the offline popup. Click handlers, reply callbacks and threads share the fields dm,
 * deviceMac, fV, longClickIndex, isLongclick, pDialog and isActivityOpen, so each request must set
 * them before its reply arrives.
 */
package com.brilavel.smartplugcronus.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.IndexGridAdapter;
import com.brilavel.smartplugcronus.adapter.MsgAdapter;
import com.brilavel.smartplugcronus.customview.IndexGridView;
import com.brilavel.smartplugcronus.customview.MipcaActivityCapture;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog.OnTimeOutListener;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.MessageDao;
import com.brilavel.smartplugcronus.dao.RemoteControlDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.jni.WifiAdmin;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.DevicePluginModel;
import com.brilavel.smartplugcronus.model.MessageModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.thread.Smart2Thread;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.DialogUtil;
import com.brilavel.smartplugcronus.util.EncryptUtil;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.brilavel.smartplugcronus.view.AddShortcutActivity;
import com.brilavel.smartplugcronus.view.AirControlActivity;
import com.brilavel.smartplugcronus.view.AppleTvControlActivity;
import com.brilavel.smartplugcronus.view.BodyInductionActivity;
import com.brilavel.smartplugcronus.view.ConfigHelpActivity;
import com.brilavel.smartplugcronus.view.CurtainControlActivity;
import com.brilavel.smartplugcronus.view.DeviceConfigureNewActivity;
import com.brilavel.smartplugcronus.view.DeviceDetailActivity;
import com.brilavel.smartplugcronus.view.GarageControlActivity;
import com.brilavel.smartplugcronus.view.GhControlActivity;
import com.brilavel.smartplugcronus.view.HumitureActivity;
import com.brilavel.smartplugcronus.view.MenuActivity;
import com.brilavel.smartplugcronus.view.MenuActivity.MyOntouchListener;
import com.brilavel.smartplugcronus.view.MiControlActivity;
import com.brilavel.smartplugcronus.view.RadioControlActivity;
import com.brilavel.smartplugcronus.view.RemoteControlListActivity;
import com.brilavel.smartplugcronus.view.RemoteControlPanelIRActivity;
import com.brilavel.smartplugcronus.view.RemoteControlPanelRFActivity;
import com.brilavel.smartplugcronus.view.SelectPlugActivity;
import com.brilavel.smartplugcronus.view.ShowMasterRCActivity;
import com.brilavel.smartplugcronus.view.TvControlActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

import smartplug.JniC;

public class IndexFragment extends Fragment implements OnGestureListener,Callback,OnRefreshListener,
	MinaSSLReceiveListener,MinaListener,MinaResponseTimeOutListener{
	
	/**
	 * Posted by onRefresh with a 2000 ms delay; mRefreshHandler matches it to stop the spinner and
	 * reset the grid.
	 */
	private static final int REFRESH_COMPLETE = 0X110 ;
	/**
	 * Gate for initGridInfo; nothing in this class sets it false, so every initGridInfo call
	 * reloads the grid.
	 */
	private boolean refreshAble=true;
	private IndexGridView indexGridView;
	private PopupWindow dialogPop;
	/**
	 * Host activity, assigned in onCreateView before initView runs, because initView registers
	 * receivers on it; most DAO calls use it as the Context.
	 */
	private MenuActivity sfa;
	private WifiAdmin wifiAdmin;
	private SharedPreferences sharep;		//记录是否已经登录过的
	/**
	 * Read from the "KSmartLoginInfo" preferences; loadData clears it on its first run and writes
	 * ISLOGIN=false into the "userInfo" preferences held in sp.
	 */
	private boolean isLogin;
	/**
	 * Built with this fragment as its Callback, so messages from worker threads, sendMsg replies
	 * and BaseReceiver arrive in handleMessage on the thread that ran onCreateView.
	 */
	private Handler handler;
	private RelativeLayout msgbg;
	private RelativeLayout msgVBar;
	private ListView msgListView;
    private ImageButton msgBtn;
    /**
     * Grid position of the device being toggled by long press; handleMessage drops every
     * non-"rack" message while it is not 0, and clicks and onResume reset it to 0.
     */
    private int longClickIndex;
    /**
     * True while a long-press toggle is in progress; it stops replies from opening
     * DeviceDetailActivity. onResume sets it true and a normal device click sets it false.
     */
    private boolean isLongclick;
    private RelativeLayout parentRL;			//整个界面的相对布局
	private PopupWindow addDeviceWin; 			// 添加设备弹出窗口
	private TextView add_erwm;
	private ProgressDialog pDialog;
	private PopupWindow shadeWindow;			//添加设备弹出窗口的遮罩层
	/**
	 * Progress dialog of the long-press flow, closed by the "rack" branch of handleMessage.
	 */
	private SuperProgressDialog myDialog;
	private SwipeRefreshLayout mSwipeLayout;
	private LinearLayout shadeLL;				//遮罩层的线性布局
	private RelativeLayout addDeviceWinBg;
	/**
	 * Set in onStart and cleared in onStop; handleMessage returns false for every message while it
	 * is false.
	 */
	private boolean isActivityOpen;			//主页是否开启
	/**
	 * Device of the last click or long press; doLongClick, the "rack" branch of handleMessage and
	 * the timeout listeners all read it, so it must be set before those run.
	 */
	private DeviceModel dm;
	/**
	 * Replaced on every click of a device whose version is not 2, 3 or 4; Smart1Thread replies for
	 * that click go here instead of to handler.
	 */
	private Handler mHandler;					//处理设备charge的消息，如果设备未登记密码，弹出密码框
	private IndexGridAdapter mDragAdapter;
    private boolean isMsgPannelShowing=false;//消息面板是否可见
    private boolean canLongClick;				//是否可以长按
	/**
	 * Flat list for MsgAdapter that mixes date header rows (key "groupLable") with message rows.
	 */
	private List<Map<String, String>> msgDataList=new ArrayList<Map<String,String>>(); //从数据库中读取的消息数据
	/**
	 * Index 0 is always the add cell, and list positions equal grid positions; the click listeners
	 * and updateData index this list with the grid position.
	 */
	private List<Map<String, Object>> dataSourceList = new ArrayList<Map<String, Object>>();//宫格数据源
	private View rootView ;   					//代表主界面布局的View对象
	private GestureDetector mGestureDetector;
    private SharedPreferences sp;
    /**
     * Set just before an auth request is sent from a click; showSwitch copies the new status into
     * it.
     */
    private DeviceModel currentOperatingDevice;
    /**
     * br is registered in initView or onStart and unregistered in onStop; miniReceiver exists only
     * in mini direct mode and is unregistered in onDestroyView.
     */
    private BaseReceiver br;
    private BaseReceiver miniReceiver;
    private MyOntouchListener listener;
    private MinaHandler minaHandler;
    private DatagramSocket cmdSocket;

	/**
	 * MAC of the device the last auth request targets; receiveMsg looks the device up by this
	 * value, so sendMsg and the long-press listener set it first.
	 */
	private String deviceMac;
	/**
	 * Password typed into a dialog; OperationThread sends it instead of the stored one whenever it
	 * is non-empty, and it starts as "nopassword".
	 */
	private String pwdStr="nopassword";
	/**
	 * Grid cell view of the last sendMsg call; receiveMsg sends it as obj with codes 5 and 55 so
	 * handleMessage can mark the cell offline.
	 */
	private View fV;
	/**
	 * Creates the add popup at full screen; because the field is then non-null, showPopWindow
	 * never inflates its own layout and looks up its buttons in this content view. A background
	 * drawable is set so the outside-touch setting takes effect.
	 */
	public void initAddDevicePopWin() {
		  View addDeviceWinContentView = LayoutInflater.from(getActivity()).inflate(R.layout.adddevice_popwin, null);
		  addDeviceWin = new PopupWindow(addDeviceWinContentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, false);
		  addDeviceWin.setBackgroundDrawable(new BitmapDrawable());
		  addDeviceWin.setOutsideTouchable(true);
		  addDeviceWin.setFocusable(true);
	}
	public void refreshGrid(){
		// Waits 100 ms, then sends code 6, which handleMessage turns into initGridInfo; the reload
		// is skipped when the fragment is stopped or longClickIndex is not 0.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				//发送刷新完成的消息  
                Message msg = new Message();
		        msg.what = 6;
		        handler.sendMessage(msg);
			}
      }, 100);
	}  
	
	public void initGridInfo(){
		//实例化data数据源
		if (refreshAble){
			// Rebuilds dataSourceList, then hands it to the adapter currently on the grid;
			// invalidateViews redraws the cells already on screen.
			loadData();
			mDragAdapter=(IndexGridAdapter)indexGridView.getAdapter();
			mDragAdapter.refreshData(dataSourceList);
			indexGridView.invalidateViews();
		}
	}
	  
	private void initMsgData() {
		msgDataList.clear();
		List<MessageModel> msgList=MessageDao.getAllMsg(sfa);
		// Dates are compared as strings, so messages are sorted in lexicographic date order.
		Collections.sort(msgList, new Comparator<MessageModel>() {
			@Override
			public int compare(MessageModel o1, MessageModel o2) {
				return o1.getMsgDate().compareTo(o2.getMsgDate());
			}
			
		});
		String tempDate="";
		for(int i=0;i<msgList.size();i++){
			MessageModel mm=msgList.get(i);
			// On a new date, a header row is added and i is decremented, so the same message is
			// handled again by the else branch. For dates A, A, B the list becomes header A, A1,
			// A2, header B, B1. A message whose date equals the initial empty string gets no
			// header.
			if(!tempDate.equals(mm.getMsgDate())){
				Map<String, String> groupMap1 = new HashMap<String, String>();
				groupMap1.put("groupLable", mm.getMsgDate());
				msgDataList.add(groupMap1);
				tempDate=mm.getMsgDate();
				i--;
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("level", mm.getMsgType());
				map.put("msgAlertDay", mm.getMsgDate());
				map.put("msgAlertHour", mm.getMsgDate());
				map.put("msgAlertTxt", mm.getMsgContent());
				msgDataList.add(map);
			}
		}
		
	}
	  private void initView() {
		  // Listens for "norvoro.basebroadcast"; onStart registers br again only if onStop has
		  // nulled it, so the receiver is not registered twice.
		  br = new BaseReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("norvoro.basebroadcast");
			sfa.registerReceiver(br, intentFilter);
			// The "miniDirect" receiver is registered only in mini direct mode and is kept in
			// miniReceiver so onDestroyView can unregister it.
			if (DataUtil.isMiniDirect(getActivity())){
				BaseReceiver broadcastReceiver = new BaseReceiver();
				IntentFilter intentFilter2 = new IntentFilter();
				intentFilter2.addAction("miniDirect");
				sfa.registerReceiver(broadcastReceiver, intentFilter2);
				miniReceiver = broadcastReceiver;
			}
				mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
				mSwipeLayout.setOnRefreshListener(this);
				mSwipeLayout.setColorScheme(R.color.gray,R.color.timerlist_dark, R.color.blue,R.color.red);
				initMsgData();	
				msgVBar=(RelativeLayout)rootView.findViewById(R.id.msgvbar);
				msgListView=(ListView)rootView.findViewById(R.id.msglistview);
				MsgAdapter ma=new MsgAdapter(getActivity(), msgDataList,  msgListView);
				msgListView.setAdapter(ma);
				indexGridView = (IndexGridView) rootView.findViewById(R.id.indexgridview);
				indexGridView.setIndexFragment(this);
				indexGridView.setNumColumns(3);
				indexGridView.setOnItemLongClickListener(gridLongClickListener);
				indexGridView.setOnItemClickListener(gridClickListener);
				msgbg=(RelativeLayout)rootView.findViewById(R.id.msgbg);
				msgBtn = (ImageButton)rootView.findViewById(R.id.msgbtn);
				// The message button only reloads the grid; it does not change the message panel.
				msgBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						
						initGridInfo( );
					}
				});
			}
	
	//		保存重新排列的快捷键
	private void reorderShortcut(){
		// Only the cells currently created as grid children are visited, which can be fewer than
		// dataSourceList.
		int gridItemCount = indexGridView.getChildCount();
		for (int i=0;i<gridItemCount;i++){
			//拿到adapter中的id,保存id的TextView是隐藏的，仅作存储作用
			TextView idTv = (TextView) indexGridView.getChildAt(i).findViewById(R.id.id);
			String  id = ""+idTv.getText();
			ShortCutModel scm = ShortcutDao.getShortcutModelById(sfa,Integer.parseInt(id));
			if (scm!=null){
				// The order number comes from ShortcutDao.getShortcutCount, read again for each
				// cell before that cell is updated.
				int orderNo = ShortcutDao.getShortcutCount(sfa);
				scm.setOrderNo(orderNo);
				ShortcutDao.updateShortcut(sfa, scm);
			}
		}
	}
	public void loadData() {

		// Clears the list and deletes faulty shortcuts before rebuilding, so repeated calls do not
		// duplicate rows.
		if (dataSourceList != null) {
			dataSourceList.clear();
			ShortcutDao.deleteErrShortcut(sfa);
		}
		// 加号图标
		HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
		// The add cell uses id 0 and an Integer isOnline; the other rows store isOnline as a
		// String.
		itemHashMap.put("item_image", R.drawable.index_adddevice_icon);
		itemHashMap.put("item_text", "添加");
		itemHashMap.put("isOnline", 1);
		itemHashMap.put("id", 0);
		dataSourceList.add(itemHashMap);
		List<ShortCutModel> shortcutList = ShortcutDao.getAllShortcut(sfa);
		for (ShortCutModel shortcutModel : shortcutList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("item_image", shortcutModel.getIcon());
			map.put("item_text", shortcutModel.getTitle());
			map.put("id", shortcutModel.getId());
			map.put("shortcutType", shortcutModel.getShortcutType());
			map.put("relatedid", shortcutModel.getRelatedid());
			map.put("isOn", shortcutModel.getIsOn());
			// Values are joined with "" so a null field is stored as the text "null".
			map.put("deviceMac", "" + shortcutModel.getDeviceMac());
			map.put("pluginMac", "" + shortcutModel.getPluginMac());
			map.put("pluginType", "" + shortcutModel.getPluginType());
			map.put("isOnline", "" + shortcutModel.getIsOnline());
			map.put("deviceTitle", "" + shortcutModel.getDeviceTitle());
			map.put("isselected", "0");// 是否选中
			// Remote-control shortcuts switched "off" are left out of the grid; the map is built
			// first and then skipped by continue.
			if (shortcutModel.getShortcutType().contains("RemoteControl")) {
				if (shortcutModel.getIsOn().equals("off")) {
					continue;
				}
			}

			dataSourceList.add(map);
		}
		// Runs once after login: the flag is cleared here and in preferences, so later reloads
		// skip this.
		if (isLogin) {
			isLogin = false;
			sp.edit().putBoolean("ISLOGIN", false).commit();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Touch events reach the detector through the listener registered with MenuActivity; the
		// detector calls onFling for the swipe to the scene screen.
		mGestureDetector=new GestureDetector(getActivity(),IndexFragment.this);
        listener = new MyOntouchListener() {

            @Override
            public void onTouchEvent(MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
            }
        };
        //注册listener
        ((MenuActivity) getActivity()).registerListener(listener);
		minaHandler=new MinaHandler(this, this);
		sharep = getActivity().getSharedPreferences("KSmartLoginInfo", 0);
		isLogin = sharep.getBoolean("ISLOGIN", false);
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp.getString("shortcutdevicelist", "none");
		ShortcutDao.getDeviceAll(getActivity());
		canLongClick=true;
		handler = new Handler(this);
		sfa=(MenuActivity)getActivity();
		wifiAdmin=new WifiAdmin(sfa);
		// sfa and handler are set before initView runs, because initView registers receivers on
		// sfa.
		rootView = inflater.inflate(R.layout.index_fragment, container,false);
		parentRL=(RelativeLayout)rootView.findViewById(R.id.parentRL);
		initAddDevicePopWin();
		initView();
		// loadData runs before the adapter is created, so the grid starts with data; initGridInfo
		// needs this adapter and cannot run before this line.
		loadData();
		mDragAdapter = new IndexGridAdapter(sfa, dataSourceList);
		indexGridView.setAdapter(mDragAdapter);
		return rootView;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void shadePopWindow(View anchor) {
		// The shade popup is built once and reused; tapping it dismisses the add popup, whose
		// dismiss listener closes the shade again.
		if (shadeWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupWindowLayout = inflater.inflate(R.layout.shadewindow, null);
			shadeWindow =new PopupWindow(popupWindowLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			shadeLL=(LinearLayout)popupWindowLayout
					.findViewById(R.id.pop_layout);
			shadeLL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					addDeviceWin.dismiss();
				}
			});
		}
		shadeWindow.setFocusable(true);
		// ARGB color 0xB0000000: black with alpha 0xB0 (176 of 255), about 69 percent opaque.
		shadeWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000)); 
		shadeWindow.showAtLocation(parentRL,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
	}
	private void showPopWindow(View anchor){
		if (addDeviceWin == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupWindowLayout = inflater.inflate(R.layout.popwindow, null);
			addDeviceWin =
					new PopupWindow(popupWindowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Listeners are attached again on each show, replacing those from earlier shows.
		View popupWindowLayout=addDeviceWin.getContentView();
		addDeviceWinBg=(RelativeLayout)popupWindowLayout.findViewById(R.id.pop_layout);
		//设置点击空白处退出PopuWindow的事件处理
		addDeviceWinBg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addDeviceWin.dismiss();
			}
			
		});
		//设置二维码扫描按钮的响应事件
		add_erwm=(TextView)popupWindowLayout.findViewById(R.id.add_erwm);
		add_erwm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addDeviceWin.dismiss();
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						MipcaActivityCapture.class);
				// Request code 1 marks the scan result that onActivityResult handles.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 这里的1是回调的标识
				startActivityForResult(intent, 1);
			}
		});
		TextView add_yk=(TextView)popupWindowLayout.findViewById(R.id.add_yk);
		add_yk.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				addDeviceWin.dismiss();
				FinalDb db = FinalDb.create(getActivity());
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				List<ShortCutModel> ddd = ShortcutDao
						.getDeviceAll(getActivity());
				List<DevicePluginModel> pluginlist=db.findAll(DevicePluginModel.class);
				//判断插件所属设备是否在快捷方式中
				for(DevicePluginModel plugin:pluginlist){
					boolean flag = false;
					if (ddd != null) {
						for (ShortCutModel dmm : ddd) {
							if (dmm.getDeviceMac()!=null){
								if (dmm.getDeviceMac().equals(plugin.getMac()) ) {
									flag = true;
									break;
								}
							} 
						}
					}
					if (flag){
						String mac=plugin.getMac();
						String pluginName=plugin.getPluginName();
						DeviceModel device_m=DeviceDao.getDeviceByMac(getActivity(),mac);
						if (device_m!=null){
							if (!pluginName.equals("rt_module")&&!pluginName.equals("tp_module")){
									HashMap<String, Object> map = new HashMap<String, Object>();  
						            map.put("text", device_m.getName());  
						            map.put("mac", mac);
						            map.put("pluginName",pluginName);
						            if (pluginName.equals("ir_module")){
										map.put("image", R.drawable.home_remotecontrol_icon); 
									}else{
										map.put("image", R.drawable.home_rfid_icon); 
									}
						            list.add(map);
									 
								}
						} 
					}
				}
				// No match shows a toast; exactly one match opens its IR or RF panel directly;
				// more than one opens SelectPlugActivity to choose. A duration of 0 is
				// Toast.LENGTH_SHORT.
				if (list.size()==0){
					Toast.makeText(getActivity(), "设备无相应插件或不具备相应功能", 0).show();
				}else if(list.size()==1){
					Map<String,Object> map=list.get(0);
					String mac=map.get("mac").toString();
					String pluginName=map.get("pluginName").toString();
					if (pluginName.equals("ir_module")){
						if (pDialog!=null&&pDialog.isShowing()){
							pDialog.dismiss();
						}
						Intent intent = new Intent(getActivity(), RemoteControlPanelIRActivity.class);
						intent.putExtra("mac", mac);//将相关数据传入跳转的界面
						startActivity(intent);
					}else{
						if (pDialog!=null&&pDialog.isShowing()){
							pDialog.dismiss();
						}
						Intent intent = new Intent(getActivity(), RemoteControlPanelRFActivity.class);
						intent.putExtra("mac", mac);//将相关数据传入跳转的界面
						startActivity(intent);
					}
				}else{
					if (pDialog!=null&&pDialog.isShowing()){
						pDialog.dismiss();
					}
					Intent i = new Intent(getActivity(),SelectPlugActivity.class);
					getActivity().startActivity(i);
				}
			}
		});
		//设置右侧按钮的响应事件
		TextView rightBtn=(TextView)popupWindowLayout.findViewById(R.id.add_search);
		rightBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				addDeviceWin.dismiss();
				if (pDialog!=null&&pDialog.isShowing()){
					pDialog.dismiss();
				}
				Intent intent = new Intent(sfa,AddShortcutActivity.class);
				sfa.startActivity(intent);				
			}
		});
		//设置配置mini设备的响应事件
		TextView add_mini=(TextView)popupWindowLayout.findViewById(R.id.add_mini);
		add_mini.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(pDialog!=null&&pDialog.isShowing()){
					pDialog.dismiss();
				}
				Bundle bundle=new Bundle();
				bundle.putString("devicetype", "mini");
				Intent i=new Intent(getActivity(),ConfigHelpActivity.class);
				i.putExtras(bundle);
				getActivity().startActivity(i);
				addDeviceWin.dismiss();
			}
		});
		//设置配置k2设备的响应事件
		TextView add_k2=(TextView)popupWindowLayout.findViewById(R.id.add_k2);
		add_k2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pDialog!=null&&pDialog.isShowing()){
					pDialog.dismiss();
				}
				Bundle bundle=new Bundle();
				bundle.putString("devicetype", "k2");
				Intent i=new Intent(getActivity(),ConfigHelpActivity.class);
				i.putExtras(bundle);
				getActivity().startActivity(i);
				addDeviceWin.dismiss();
			
			}
		});
		//设置配置K1响应事件
		TextView add_k1=(TextView) popupWindowLayout.findViewById(R.id.add_k1);
		add_k1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pDialog!=null&&pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				Bundle bundle=new Bundle();
				bundle.putString("devicetype", "k1");
				Intent i=new Intent(getActivity(),DeviceConfigureNewActivity.class);
				i.putExtras(bundle);
				getActivity().startActivity(i);
				addDeviceWin.dismiss();
			}
		});
		addDeviceWin.setFocusable(true);
		// Consumes the back key so it only closes the popup.
		popupWindowLayout.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				boolean result = false;
				switch (arg1) {
				case KeyEvent.KEYCODE_BACK:
					addDeviceWin.dismiss();
					result = true;
					break;
				}
				return result;
			}
		});
		addDeviceWin.showAtLocation(parentRL, Gravity.CENTER, 0, 0);
		// Attached after the show; the shade window must already exist, which holds because both
		// callers run shadePopWindow first.
		addDeviceWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				shadeWindow.dismiss();
			}
		});
	}
	public void changeGridDragMode(){
		// canLongClick stays false while the grid is in drag mode and becomes true again only when
		// drag mode ends.
		canLongClick=false;
	//切换拖拽模式
		if (indexGridView.isDragable){
			// Leaving drag mode restores the click listeners, turns swipe refresh back on and
			// reloads the grid so it shows the saved order.
			canLongClick=true;
			indexGridView.setDragable(false);
			mSwipeLayout.setEnabled(true);
			indexGridView.stopShake();
			indexGridView.setOnItemLongClickListener(gridLongClickListener);
			indexGridView.setOnItemClickListener(gridClickListener);
			initGridInfo();
		}else{
			indexGridView.setDragable(true);
			// Entering drag mode turns off pull-to-refresh and removes both item listeners, so
			// touches move cells instead of opening them.
			mSwipeLayout.setEnabled(false);
			indexGridView.startShake();
			indexGridView.setOnItemLongClickListener(null);
			indexGridView.setOnItemClickListener(null);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		case 1:
			// Shows the scan result as a long toast (1 is Toast.LENGTH_LONG); a missing result is
			// shown as "null".
			if (resultCode == getActivity().RESULT_OK) {
				Bundle bundle = data.getExtras();
				Toast.makeText(getActivity(),
						new StringBuilder(String.valueOf(bundle.getString("result"))).toString(), 1).show();
			}
			break;
		}
	}
	 @Override
		public void doReceive(String msg) {
			try {
				JSONObject jsonObject = new JSONObject(msg);
				String string=""+jsonObject.get("res");
				if(string==null||"".equals(string)){
				}else{
					
						
				}
			} catch (Exception e) {
			}
		}
		@Override
		public void doWhenTimeOut(IoSession arg0) { 
			
			// Only acts while a progress dialog is showing, so a timeout after the user has moved
			// on stays silent.
			if(pDialog!=null&&pDialog.isShowing()){
	    		pDialog.dismiss();
	    		Toast.makeText(sfa, "响应超时", Toast.LENGTH_SHORT).show();
	    	}
		}
		@Override
		public void receiveMsg(Object message) {
			String msg=""+message;
			// The reply is split on '%': field 2 is the device state and field 3 the reply type.
			// For "x%y%noauth%relay_auth_rsp" the state is "noauth". A reply with fewer than four
			// fields makes this throw.
			String deviceState = new StringBuilder(String.valueOf(msg)).toString().split("%")[2];
			String isRack =new StringBuilder(String.valueOf(msg)).toString().split("%")[3]; 
			DeviceModel dm =DeviceDao.getDeviceByMac(sfa, deviceMac);
			// Only "relay_auth_rsp" replies for a known device are handled; the device comes from
			// deviceMac, which the request set.
			if (dm!=null&&isRack.equals("relay_auth_rsp")){
				// "noauth" marks the device closed and unauthorised, updates its shortcuts,
				// removes its plugins and sends code 55, the lost-permission dialog.
				if (deviceState.equals("noauth")) {
						dm.setStatus("closed");
						dm.setIsAuth("n");
						DeviceDao.updateDevice(sfa, dm);
						ShortcutDao.updateShortcutByDeviceMac(sfa,deviceMac, deviceState,0);
						ShortcutDao.deletePluginByDeviceMac(sfa, deviceMac);
						Message messagge=new Message();
						messagge.what=55;
						messagge.obj=fV;
						handler.sendMessage(messagge);
					} else if(deviceState.equals("offline")){
						dm.setIsOnline(0);
						dm.setStatus("closed");
						DeviceDao.updateDevice(sfa, dm);
						ShortcutDao.updateShortcutByDeviceMac(sfa, deviceMac, deviceState,0);
						ShortcutDao.deletePluginByDeviceMac(sfa, deviceMac);
						Message messagge=new Message();
						messagge.what=5;
						messagge.obj=fV;
						handler.sendMessage(messagge);
					}else{ 
				// Any other state means the device is reachable: a long press goes on to toggle
				// it, and a tap stores the state and opens the detail screen.
				if (isLongclick){
					doLongClick();
				}else{
					if(pDialog!=null && pDialog.isShowing()){
						pDialog.dismiss();
					}
					dm.setStatus(deviceState);
					dm.setIsOnline(1);
					DeviceDao.updateDevice(sfa, dm);
					ShortcutDao.updateShortcutByDeviceMac(sfa, deviceMac, deviceState,1);
					if (!isLongclick &&isActivityOpen){
						Intent switchintent = new Intent(sfa,DeviceDetailActivity.class);
						switchintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						switchintent.putExtra("mac", dm.getMac());
						switchintent.putExtra("isOpen",dm.getStatus());
						switchintent.putExtra("isDirect", (dm.getIsDirect()==0?false:true));
						switchintent.putExtra("pwd", dm.getPassword());
						sfa.startActivity(switchintent);
					}
				}
			} 
		}
		}
	/**
	 * Joins the device's own Wi-Fi network and reports the result to handler. Code 2 with the
	 * device opens the detail screen; code 3 shows the offline popup.
	 */
	private class DirectConnectThread extends Thread{
		String ssidStr;
		boolean backOk;
		boolean configBack;
		int number;
		String deviceMac;
		DirectConnectThread(String cmd,String deviceMac){
			this.ssidStr=cmd;
			this.deviceMac=deviceMac;
		}
		@Override
		public void run() {
			wifiAdmin.openWifi();
			try {
				// Gives the radio about one second to turn on before the network is added.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			backOk=false;
			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidStr, "", 1,0));			//连接设备
			final ConnectivityManager connManager=(ConnectivityManager)sfa.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				number=0;
				Thread.sleep(1000);
				// configBack is checked between waits; once it is true, the thread stops and
				// backOk is set.
				if(configBack){
					backOk=true;
					return;
				}
				Thread.sleep(1000);
				if(configBack){
					backOk=true;
					return;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			outer1:while (true) {
				final NetworkInfo.State state_direct=connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				// A null or disconnected Wi-Fi state adds the network again, with a different last
				// argument to CreateWifiInfo.
				if ((state_direct == null)
						|| ("disconnected".equals(state_direct.toString()) || ("DISCONNECTED".equals(state_direct.toString())))) {
					wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidStr, "", 1,1));
				}
				wifiAdmin.updateWifi();
				String netname=wifiAdmin.getSSID();
				int rep=0;
				// Polls the SSID once a second; after more than 20 empty reads (about 21 seconds)
				// it sends code 3 and stops.
				while (netname==null || netname.equals("")) {
					wifiAdmin.updateWifi();
					netname=wifiAdmin.getSSID();
					if(configBack){
						break outer1;
					}
					if (rep>20){
						Message devicetimeout = new Message();
						devicetimeout.obj="deviceTimeOut";
						devicetimeout.what=3;
						handler.sendMessage(devicetimeout);
						backOk=true;
						break outer1;
					}
					try {
						Thread.sleep(1000);
						rep++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// state_direct was read before the SSID poll; the thread continues only if that
				// state was CONNECTED and the SSID equals ssidStr.
				if (NetworkInfo.State.CONNECTED == state_direct && netname.equals(ssidStr)) {               //如果连接了 自动认证
					wifiAdmin.updateWifi();
					String myip=DataUtil.intToIp255(wifiAdmin.getIPAddress());
					rep=0;
					while (true) {
						// Waits for a non-zero IP for up to about 21 polls; if none comes, the
						// loop ends and the thread stops without sending a message.
						if(myip==null||myip.equals("0.0.0.0")){
							wifiAdmin.updateWifi();
							myip=DataUtil.intToIp255(wifiAdmin.getIPAddress());
							if(configBack||rep>20){
								break;
							}
							try {
								Thread.sleep(1000);
								rep++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							// Once an IP exists, the stored device is marked online, open and
							// "old", and sent with code 2.
							DeviceModel dm =DeviceDao.getDeviceByMac(sfa, deviceMac);
							dm.setIsOnline(1);
							dm.setStatus("open");
							dm.setFlag("old");
							Message msg=new Message();
							msg.what=2;
							msg.obj=dm;
							handler.sendMessage(msg);
							break outer1;
						}
					}
					backOk=true;
					break;
				} else {
					try {
						Thread.sleep(1000);
						if(configBack){
							backOk=true;
							break;
						}
						number++;
						// Each pass without a connection waits one second. At number 20 it sends
						// code 3 and stops. At 3, 6, 9 and so on up to 18 it adds the network
						// again.
						if (number == 20) {	
							Message devicetimeout = new Message();
							devicetimeout.obj="timeout";
							devicetimeout.what=3;
							handler.sendMessage(devicetimeout);
							backOk=true;
							break;
						} else if (number % 3 == 0) {					//如果超过三秒 则尝试重连
							wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidStr, "", 1,0));
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	 /**
		 * 发数据给设备
		 * @param dMac
		 * @param msg
		 * @param v
		 */
		public void sendMsg(String dMac,String msg ,View v){
			// receiveMsg reads these fields, so they are stored before sending; the reply returns
			// through minaHandler under the "getAuthState" tag. Any exception shows a network
			// error toast.
			deviceMac=dMac;
			fV=v;
			
			try {
					String address = "xx@getAuthState.smartplug.example";
					DeviceModel model = DeviceDao.getDeviceByMac(sfa, dMac);
					XMPPUtil.getInstance(sfa).sendEncodeMessage(address, msg, getActivity(), handler, "", model, "getAuthState", minaHandler);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(sfa, "网络连接错误", Toast.LENGTH_SHORT).show();
				}
				
		}
		/**
		 * 更新开关状态的ui按钮
		 * @param dm
		 */
		public void showSwitch(DeviceModel dm) {
			// Online devices reuse currentOperatingDevice with the new status, so it must be
			// non-null; code 2 then opens the detail screen.
			if (dm.getIsOnline()==1){
				currentOperatingDevice.setStatus(dm.getStatus());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = currentOperatingDevice;
				handler.sendMessage(msg);
			}else{
				if(pDialog!=null&&pDialog.isShowing()){
					pDialog.dismiss();
				}
				showOffLineDialog();
			}
		}
	public void changeGridDeleteable(boolean isCancel) {
		// Leaving delete mode without cancelling sets canLongClick true again; after a cancel it
		// stays false.
		canLongClick=false;
		//切换删除模式
		final boolean fIsCancel=isCancel;
		if (indexGridView.isDeleteable()){
			indexGridView.setDeleteable(false);
			mSwipeLayout.setEnabled(true);
	    	// Deletes the rows whose isselected is "1". A device shortcut also removes its plugin
	    	// shortcuts. Other shortcuts delete their remote control locally and on the device.
	    	if (!fIsCancel){
	    		canLongClick=true;
				int itemCount = dataSourceList.size();
	    		for (int i=0;i<itemCount;i++){
	    			Map<String, Object> map = dataSourceList.get(i);
	    			String s = ""+map.get("deviceMac");
	    			int id = Integer.parseInt(""+map.get("id"));
	    			String shortcutType = ""+map.get("shortcutType");
	    			String isselected = ""+map.get("isselected");
	    			if ((isselected != null)&&(isselected.equals("1"))){
	    				ShortCutModel shortCutModel = ShortcutDao.getShortcutModelById(sfa, id);
	    				if (shortcutType.equals("device")){
	    					if (shortCutModel!=null){
	    						ShortcutDao.deleteShortCutPluginAll(sfa, shortCutModel.getDeviceMac());
	    					}
	    				}
	    				ShortcutDao.deleteShortcut(sfa, id);
	    				if (!shortcutType.equals("device")){
	    					if (shortCutModel!=null){
	    						// The remote control is loaded before deleteById, because
	    						// emitDelete needs its MAC, port and name.
	    						RemoteControlModel controlModel=RemoteControlDao.getControlById(sfa, shortCutModel.getRelatedid());
	    						emitDelete(controlModel);
		    					RemoteControlDao.deleteById(sfa, shortCutModel.getRelatedid());
							}
	    				}
	    			}
	    		} 
			}
			// Reloads from the database so deleted rows disappear and selection marks reset, then
			// puts back the normal listeners.
			initGridInfo();
			indexGridView.setOnItemLongClickListener(gridLongClickListener);
			indexGridView.setOnItemClickListener(gridClickListener);
		}else{
			indexGridView.setDeleteable(true);
			mSwipeLayout.setEnabled(false);
			indexGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0,
						View v, int arg2, long arg3) {
					TextView shortcutTypeTv = (TextView) v.findViewById(R.id.shortcutType);
					// Position 0 (the add cell) and shortcut types containing '_' (plugin modules)
					// cannot be selected.
					if (arg2!=0&&(!(""+shortcutTypeTv.getText()).contains("_"))){
						ImageView iv = (ImageView)v.findViewById(R.id.selectimg);
						// A hidden select mark means the cell is unselected, so the tap selects
						// it, and the reverse. When delete mode was entered with isCancel true,
						// taps only redraw.
						if (iv.getVisibility()==View.GONE){
							if (fIsCancel){
								IndexGridAdapter sga = (IndexGridAdapter) indexGridView.getAdapter();
								sga.notifyDataSetChanged();
							}else{
								updateData(arg2,"1");
							}
						}else{
							if (fIsCancel){
								IndexGridAdapter sga = (IndexGridAdapter) indexGridView.getAdapter();
								sga.notifyDataSetChanged();
							}else{
								updateData(arg2,"0");
							}
						}
					}
				}
			});
		}
	}
	
	public void stopDrag() {
		// Calls startShake, so the cells keep shaking after a drag ends.
		indexGridView.startShake();
	}
	private void updateData(int position, String isselected) 
	{
		// The same map is taken out and put back at the same position with the new flag; notifying
		// the adapter redraws the select mark.
		Map<String, Object> newMap = dataSourceList.get(position);
		dataSourceList.remove(position);
		newMap.put("isselected", isselected);
		dataSourceList.add(position, newMap);
    	IndexGridAdapter sga = (IndexGridAdapter) indexGridView.getAdapter();
    	sga.notifyDataSetChanged();
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Every message is dropped while the fragment is stopped, including replies from threads
		// still running.
		if(isActivityOpen==false){
			return false;
		}
		// Status replies end in "rack", and field 3 is the state: for "a%b%c%open%rack" it is
		// "open". These come from BaseReceiver or the toggle threads and apply to dm and the cell
		// at longClickIndex.
		if((""+msg.obj).endsWith("rack")){
			if (myDialog!=null){
				myDialog.dismiss();
			}
			if (dm==null){
				return false;
			}
			ShortCutModel sm = ShortcutDao.getDevicesShortcut(getActivity(), dm.getMac());
			boolean light_state_isOpen = false;
			if ("open".equals((""+msg.obj).split("%")[3])){
				light_state_isOpen = true;
			}
			// Any state other than "open" is shown and stored as "closed" on the cell and
			// shortcut, but dm gets the raw field 3.
			if (light_state_isOpen){
				Map<String, Object> newMap = dataSourceList.get(longClickIndex);
				dataSourceList.remove(longClickIndex);
				newMap.put("isOn", "open");
				dataSourceList.add(longClickIndex, newMap);
		    	IndexGridAdapter sga = (IndexGridAdapter) indexGridView.getAdapter();
		    	sga.notifyDataSetChanged();
				sm.setIsOn("open");
			}else{
				Map<String, Object> newMap = dataSourceList.get(longClickIndex);
				dataSourceList.remove(longClickIndex);
				newMap.put("isOn", "closed");
				dataSourceList.add(longClickIndex, newMap);
		    	IndexGridAdapter sga = (IndexGridAdapter) indexGridView.getAdapter();
		    	sga.notifyDataSetChanged();
				sm.setIsOn("closed");
			}
			ShortcutDao.updateShortcut(getActivity(), sm);
			dm.setStatus(("" + msg.obj).split("%")[3]);
			DeviceDao.updateDevice(getActivity(),dm);
			// A toggle started by long press only refreshes the cell; a normal request opens the
			// detail screen.
			if(!isLongclick &&isActivityOpen)
			{
				Intent intent=new Intent(sfa,DeviceDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("mac", dm.getMac());
				intent.putExtra("isOpen",dm.getStatus());
				intent.putExtra("isDirect", (dm.getIsDirect()==0?false:true));
				intent.putExtra("pwd", dm.getPassword());
				sfa.startActivity(intent);
			}
			return true;
		}
		// While a long-pressed cell is pending, every code below is ignored, including codes 3, 4
		// and 6.
		if (longClickIndex!=0){
			return false;
		}
		switch (msg.what) {
		// Codes 1 and 2 carry a DeviceModel in obj and open its detail screen unless a long press
		// is in progress.
		case 1:
			if(pDialog!=null&&pDialog.isShowing()){
				pDialog.dismiss();
			}
			if (!isLongclick &&isActivityOpen){
				DeviceModel dm=(DeviceModel)msg.obj;
				Intent intent=new Intent(sfa,DeviceDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("mac", dm.getMac());
				intent.putExtra("isOpen",dm.getStatus());
				intent.putExtra("isDirect", (dm.getIsDirect()==0?false:true));
				intent.putExtra("pwd", dm.getPassword());
				sfa.startActivity(intent);
			}
			break;
		case 2:
			if(pDialog!=null&&pDialog.isShowing()){
				pDialog.dismiss();
			}
			if (!isLongclick &&isActivityOpen){
				DeviceModel dm =(DeviceModel) msg.obj;
				dm.getMac();
				Intent intent=new Intent(sfa,DeviceDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("mac", dm.getMac());
				intent.putExtra("isOpen",dm.getStatus());
				intent.putExtra("isDirect", (dm.getIsDirect()==0?false:true));
				intent.putExtra("pwd", dm.getPassword());
				sfa.startActivity(intent);
			}
			
			break;
		case 3:
			showOffLineDialog();
			break;
		// Code 4 means the device asked for a password; obj is the device and the answer is stored
		// in pwdStr.
		case 4:{ 
			if(pDialog!=null&&pDialog.isShowing()){
				pDialog.dismiss();
			}
			final DeviceModel dm4 =(DeviceModel) msg.obj;
			final String deviceMac4 = dm4.getMac();//获取当前设备的MAC
			final EditText pwdInput = new EditText(sfa);
				AlertDialog.Builder builder = new AlertDialog.Builder(sfa);
			builder.setTitle("请输入设备密码").setIcon(android.R.drawable.ic_dialog_info).setView(pwdInput).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0,int arg1) {
				   if(pDialog!=null&&pDialog.isShowing()){
					   pDialog.dismiss();
				   }
				}
				});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog,int which) {
				 	pwdStr=pwdInput.getText().toString();
				 	if(pDialog!=null&&pDialog.isShowing()){
				 		pDialog.dismiss();
				 	}
				 	// Direct devices are reached over their own Wi-Fi, whose SSID is the fixed
				 	// prefix plus the last three MAC octets in upper case: "aa:bb:cc:dd:ee:ff"
				 	// gives the prefix followed by "DDEEFF". The MAC must have six ':'-separated
				 	// parts.
				 	if (dm4.getIsDirect()==1){
						String[] macStr = deviceMac4.split(":");
						String ssidDirect = "0K_SP3_"+macStr[3].toUpperCase(Locale.ENGLISH) + macStr[4].toUpperCase(Locale.ENGLISH) + macStr[5].toUpperCase(Locale.ENGLISH);
						DirectConnectThread dcThread = new  DirectConnectThread(ssidDirect, deviceMac4);
						dcThread.start();
					} else {
						// Other devices are checked again over UDP by OperationThread with the new
						// password.
						String cmd = "check%request";
						OperationThread operationThread = new OperationThread(cmd,deviceMac4);
						operationThread.start();
                    }
				 	}
			});
			builder.show();
			break;
		}
		// Code 55 follows a "noauth" reply; the positive button opens a help page in the browser.
		case 55:
			{
				if(pDialog!=null&&pDialog.isShowing()){
					pDialog.dismiss();
				}
				
				View  obj=(View)msg.obj;
	            new AlertDialog.Builder(getActivity())
                .setTitle("控制权限")
                .setMessage("已失去对此设备的控制权限。")

                .setPositiveButton("了解更多",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                Intent intent1 = new Intent();
					            intent1.setAction("android.intent.action.VIEW");
					            Uri content_url = Uri.parse("https://support.plughelp.example/kb/articles/761");
					            intent1.setData(content_url);
					            startActivity(intent1);
                            }

                        }).setNegativeButton("好的",null)
                .show();
			}
			break;
		// Code 5 needs the cell view in obj: it shows the offline overlay, hides the badge and
		// opens the offline popup.
		case 5:
		
			if(pDialog!=null&&pDialog.isShowing()){
				pDialog.dismiss();
			}
			View  obj=(View)msg.obj;
			ImageView fOfflineoverlay=(ImageView)obj.findViewById( R.id.offlineoverlay);
			ImageView item_badge =(ImageView)obj.findViewById( R.id.item_badge);
			fOfflineoverlay.setVisibility(View.VISIBLE);
			item_badge.setVisibility(View.GONE);
			showOffLineDialog();
			break;
		// Code 6 comes from refreshGrid.
		case 6:
			//更新完成
			initGridInfo();
		
			break;
		}
		return false;
	}
	 /**
	  * Position 0 opens the add popups. A device cell starts a toggle. Other shortcut types do
	  * nothing on long press. Returning true stops the click listener from also firing.
	  */
	 private AdapterView.OnItemLongClickListener gridLongClickListener = new AdapterView.OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> arg0, View v,
	                int arg2, long arg3) {
	        	if (canLongClick){
	        		if (arg2==0){
	        			shadePopWindow(v);
			    		showPopWindow(v);
	        		}else{
	           
	            // The index and isLongclick must be set before any reply arrives, because
	            // handleMessage and receiveMsg use them to update this cell and skip the detail
	            // screen.
	            longClickIndex = arg2;
				final Map<String, Object> map = dataSourceList.get(arg2);
				String shortType = map.get("shortcutType").toString();
	            if (shortType.equals("device")){
	            	isLongclick=true;
	            	myDialog = ShowDialogUtil
							.showSuperProgressDiaglog(getActivity(),
									getResources().getString(R.string.title_alert),
									"loading",12000,new OnTimeOutListener() {
										
										@Override
										public void onTimeOut(SuperProgressDialog dialog) {
											Toast.makeText(getActivity(), getResources().getString(R.string.timeout), 1).show();
											
										}
									});
					String userid=LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
					int deviceid = Integer.parseInt(""+map.get("relatedid"));
					DeviceDao.updateDeviceFlagByDeviceId(sfa, deviceid, "old");
					dm = DeviceDao.getDeviceById(sfa, deviceid);
					String mac = dm.getMac();
					deviceMac=mac;
					String address="xx@getAuthState.smartplug.example";
					String message="wan_phone%" + mac + "%"+ userid + "%relay_auth_req";
					// Direct devices, no internet and version 1 devices skip the auth check and
					// toggle at once; otherwise the auth reply reaches receiveMsg, which calls
					// doLongClick.
					if (DataUtil.isDirect(getActivity(), mac)||!NetUtil.isNetConnect() ||dm.getVersion()==1){
						doLongClick();
					} else {
						DeviceModel model = DeviceDao.getDeviceByMac(getActivity(), mac);
						XMPPUtil.getInstance(getActivity()).sendEncodeMessage(address, message, getActivity(), handler, "", model, "getAuthState", minaHandler);
					}  
	            }
		        	}
	        	}
	        	
	            return true;
	        }
	    };
	    
	    /**
	     * 网格点击事件监听器(非拖动模式下)
	     */
	    private OnItemClickListener gridClickListener = new OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> arg0, View v, int arg2,
	                long arg3) {
	        	// Position 0 opens the add popups. Device cells check the device before opening
	        	// details. Other types map to a control activity that gets the controlId extra.
	        	TextView view=(TextView)v.findViewById(R.id.shortcutType);
		    	if(arg2==0)
		    	{
		    		shadePopWindow(v);
		    		showPopWindow(v);
		    	}else{
					Intent intent = null;
					Map<String, Object> map = dataSourceList.get(arg2);
					String shortType = map.get("shortcutType").toString();
					if (shortType.equals("device")) {
						// Clears the long-press state so handleMessage processes this click's
						// replies.
						isLongclick=false;
						longClickIndex=0;
						int deviceid = Integer.parseInt(""+map.get("relatedid"));
						DeviceDao.updateDeviceFlagByDeviceId(sfa, deviceid, "old");
						dm = DeviceDao.getDeviceById(sfa, deviceid);
						String pwd=dm.getPassword();
						String deviceMac=dm.getMac();
						ImageView offlineoverlay =(ImageView)v.findViewById( R.id.offlineoverlay);
						// Versions 2 to 4 open the detail screen at once on a direct link.
						// Otherwise they show an 11.5 s progress dialog and send an auth request
						// with the user id, or a status query with the password when there is no
						// internet.
						if (dm.getVersion()==2||dm.getVersion()==3||dm.getVersion() == 4){
							if (DataUtil.isDirect(sfa, dm.getMac())){
								if(pDialog!=null&&pDialog.isShowing()){
									pDialog.dismiss();
						        }
							    Intent it = new Intent(sfa,DeviceDetailActivity.class);
							    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    				it.putExtra("mac",dm.getMac());
			    				it.putExtra("isOpen",dm.getStatus());
			    				it.putExtra("isDirect", dm.getIsDirect()!=0);
			    				it.putExtra("pwd", dm.getPassword());
			    				sfa.startActivity(it);
					   		}else {
    							String userid=LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
	    						if (DataUtil.isDirect(sfa, dm.getMac())){
	    							dm.setIsDirect(1);
	    							if(pDialog!=null&&pDialog.isShowing()){
	    								pDialog.dismiss();
	    							}
				    				Intent it = new Intent(sfa,DeviceDetailActivity.class);
				    				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    				it.putExtra("mac",dm.getMac());
				    				it.putExtra("isOpen",dm.getStatus());
				    				it.putExtra("isDirect", 1);
				    				it.putExtra("pwd", dm.getPassword());
				    				sfa.startActivity(it);
				    			}else{
				    				// 0 is View.VISIBLE, so this branch runs when the cell has no
				    				// offline overlay; both branches send the same requests.
				    				if (offlineoverlay.getVisibility()!=0){
				    					pDialog = ShowDialogUtil
				    							.showSuperProgressDiaglog(sfa,
				    									getResources().getString(R.string.waiting),
				    									getResources().getString(R.string.loading),
				    									11500,new OnTimeOutListener() {
				    										
				    										@Override
				    										public void onTimeOut(SuperProgressDialog dialog) {
				    											// On timeout the shortcut is marked offline and the
				    											// grid reloads, so the cell shows the overlay next
				    											// time.
				    											if(pDialog!=null&&pDialog.isShowing()){
				    												pDialog.dismiss();
				    												ShortCutModel sModel =ShortcutDao.getDeviceShortcut(getActivity(),dm.getMac());
				    												if (sModel!=null){
				    													sModel.setIsOnline(0);
				    													ShortcutDao.updateShortcut(getActivity(), sModel);
				    													initGridInfo();
				    												}
				    												Toast.makeText(sfa, getResources().getString(R.string.timeout),Toast.LENGTH_SHORT).show();
				    											}
				    										}
				    									});
				    					if (NetUtil.isNetConnect()){
				    						String cmd="wan_phone%" + deviceMac+ "%" + userid + "%relay_auth_req";
				    						sendMsg(deviceMac, cmd,v);
				    						currentOperatingDevice=dm;
				    						sfa.setCurrentMenuNo(0);
					        			}else {
					        				String address="xx@getDeviceStatus.smartplug.example";
					    					String message="wan_phone%" + deviceMac + "%"+ pwd + "%check%relay";
					    					LogUtil.logMsg(sfa, new StringBuilder(String.valueOf(message)).append("======722").toString());
					    					DeviceModel model = DeviceDao.getDeviceByMac(sfa, deviceMac);
					    					XMPPUtil.getInstance(sfa).sendEncodeMessage(address, message, sfa, handler, "", model, "getDeviceStatus", minaHandler);
					        			} 
				    				}else{
				    					pDialog = ShowDialogUtil
				    							.showSuperProgressDiaglog(sfa,
				    									getResources().getString(R.string.waiting),
				    									getResources().getString(R.string.loading),
				    									11500,new OnTimeOutListener() {
				    										
				    										@Override
				    										public void onTimeOut(SuperProgressDialog dialog) {
				    											if(pDialog!=null&&pDialog.isShowing()){
				    												pDialog.dismiss();
				    												ShortCutModel sModel =ShortcutDao.getDeviceShortcut(getActivity(),dm.getMac());
				    												if (sModel!=null){
				    													sModel.setIsOnline(0);
				    													ShortcutDao.updateShortcut(getActivity(), sModel);
				    													initGridInfo();
				    												}
				    												Toast.makeText(sfa, getResources().getString(R.string.timeout),Toast.LENGTH_SHORT).show();
				    											}
				    										}
				    									});
				    					if (NetUtil.isNetConnect()){
				    							String cmd="wan_phone%" + deviceMac+ "%" + userid + "%relay_auth_req";
				    							sendMsg(deviceMac, cmd,v);
				    							currentOperatingDevice=dm;
				    							sfa.setCurrentMenuNo(0);
					        			}else {
					        				String address="xx@getDeviceStatus.smartplug.example";
					    					String message="wan_phone%" + deviceMac + "%"+ pwd + "%check%relay";
					    					LogUtil.logMsg(sfa, new StringBuilder(String.valueOf(message)).append("======722").toString());
					    					DeviceModel model = DeviceDao.getDeviceByMac(sfa, deviceMac);
					    					XMPPUtil.getInstance(sfa).sendEncodeMessage(address, message, sfa, handler, "", model, "getDeviceStatus", minaHandler);
					        			} 
				    				}
			    				}
					   		}
						} else {
							pDialog = ShowDialogUtil
									.showSuperProgressDiaglog(sfa,
											getResources().getString(R.string.waiting),
											getResources().getString(R.string.loading),
											11500,new OnTimeOutListener() {
												
												@Override
												public void onTimeOut(SuperProgressDialog dialog) {
													if(pDialog!=null&&pDialog.isShowing()){
														pDialog.dismiss();
														Toast.makeText(sfa, getResources().getString(R.string.timeout),Toast.LENGTH_SHORT).show();
													}
												}
											});
							// Other versions check over Smart1Thread on port 45398; the reply goes
							// to mHandler below.
							String s="wan_phone%" + deviceMac + "%" + pwd + "%check%request";
							DeviceModel model = DeviceDao.getDeviceByMac(sfa, deviceMac);
							final DeviceModel fModel = model;
							// 处理设备check的应答，设备要求密码时弹出密码框
							mHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Code 400 only reloads the grid; arg1 111 carries the reply
									// text.
									if (msg.what==400){
										initGridInfo();
										if(pDialog!=null&&pDialog.isShowing()){
											pDialog.dismiss();
										}
									}
									if (isActivityOpen && msg.arg1==111){
										if(pDialog!=null&&pDialog.isShowing()){
											pDialog.dismiss();
										}
										String backString = msg.obj.toString();
										// A "retry" reply asks for the password, saves it on the
										// device and sends the check again with the same mHandler.
										if (backString.contains("retry")){
											final EditText inputPassword = new EditText(getActivity());
											AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
											builder.setTitle("请输入密码").setIcon(android.R.drawable.ic_dialog_info).setView(inputPassword).setNegativeButton("取消", null);
											builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													pwdStr=inputPassword.getText().toString();
													String cmd="wan_phone%" + fModel.getMac() + "%" + pwdStr + "%check%request";
													DeviceModel model = DeviceDao.getDeviceByMac(sfa, fModel.getMac());
													model.setPassword(pwdStr);
													DeviceDao.updateDevice(sfa, model);
													boolean b = false;
													if (model!=null&&model.getIsDirect()==1){
														b = true;
													}
													Smart1Thread st=new Smart1Thread(cmd, "", "", mHandler, 45398, b, sfa);
													st.start();
												}
											});
											builder.show();
										}else{
											// Otherwise field 3 of the reply is the state; the
											// shortcut and device are marked online and the detail
											// screen gets port, version and status as well.
											String status = backString.split("%")[3];
											ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(sfa, fModel.getId());
											scm.setIsOnline(1);
											ShortcutDao.updateShortcut(sfa, scm);
											DeviceModel deviceModel = DeviceDao.getDeviceByMac(sfa, fModel.getMac());
											deviceModel.setIsOnline(1);
											deviceModel.setStatus(status);
											DeviceDao.updateDevice(sfa, deviceModel);
											if (!isLongclick &&isActivityOpen){
												Bundle bundle=new Bundle();
												bundle.putString("mac", deviceModel.getMac());
												if (deviceModel.getIsDirect()==1){
													bundle.putBoolean("isDirect", true);
												}else{
													bundle.putBoolean("isDirect", false);
												}
												bundle.putString("pwd", deviceModel.getPassword());
												bundle.putString("port", fModel.getPort());
												bundle.putString("versionK", ""+fModel.getVersion());
												bundle.putBoolean("status", "open".equals(status));
												Intent intent=new Intent(sfa,DeviceDetailActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									}
								}
							};
							pwd = model.getPassword();
							String cmd="wan_phone%" + model.getMac() + "%" + pwd + "%check%request";
							boolean b = false;
							if (DataUtil.isDirect(getActivity(), model.getMac())){
								b = true;
							}
							new Smart1Thread(cmd, "", "", mHandler, 45398, b, sfa).start();
						}
					} else if (shortType.equals("airRemoteControl")) {
						intent = new Intent(getActivity(),
								AirControlActivity.class);
					} else if (shortType.equals("tvRemoteControl")) {
						intent = new Intent(getActivity(), TvControlActivity.class);
					} else if (shortType.equals("curtainRemoteControl")) {
						intent = new Intent(getActivity(),CurtainControlActivity.class);
					} else if (shortType.equals("universalRemoteControl")) {
						intent = new Intent(getActivity(),ShowMasterRCActivity.class);
					} else if (shortType.equals("appleRemoteControl")) {
						intent = new Intent(getActivity(),
								AppleTvControlActivity.class);
					} else if (shortType.equals("miRemoteControl")) {
						intent = new Intent(getActivity(), MiControlActivity.class);
					} else if (shortType.equals("radioRemoteControl")) {
						intent = new Intent(getActivity(),RadioControlActivity.class);
					} else if (shortType.equals("garageRemoteControl")) {
						intent = new Intent(getActivity(),GarageControlActivity.class);
					} else if (shortType.equals("ghRemoteControl")) {
						intent = new Intent(getActivity(),GhControlActivity.class);
					}else if(shortType.equals("tp_module")){
						// Sensor module shortcuts pass the owning device's password, direct flag
						// and MAC; the device is found by the row's deviceMac.
						intent = new Intent(getActivity(), HumitureActivity.class);
						String devicemac=map.get("deviceMac").toString();
						DeviceModel dm =DeviceDao.getDeviceByMac(sfa, devicemac);
						intent.putExtra("pwd", dm.getPassword());
						intent.putExtra("isDirect", dm.getIsDirect());
						intent.putExtra("mac", dm.getMac());
					}
				 	else if (shortType.equals("rt_module")){
						intent = new Intent(getActivity(), BodyInductionActivity.class);
						String devicemac=map.get("deviceMac").toString();
						DeviceModel dm =DeviceDao.getDeviceByMac(sfa, devicemac);
						intent.putExtra("pwd", dm.getPassword());
						intent.putExtra("isDirect", dm.getIsDirect());
						intent.putExtra("mac", dm.getMac());
                    }
					else if (shortType.equals("rf_module")){
						String devicemac=map.get("deviceMac").toString();
						DeviceModel dm =DeviceDao.getDeviceByMac(sfa, devicemac);
						List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(getActivity(), dm.getMac(), "rf_module");
						// With no saved remote for this module, the empty RF or IR panel opens and
						// the listener returns, skipping the controlId step.
						if (list==null||list.size()==0){
							if (pDialog!=null&&pDialog.isShowing()){
								pDialog.dismiss();
							}
							Intent intent1 = new Intent(getActivity(), RemoteControlPanelRFActivity.class);
							intent1.putExtra("mac", dm.getMac());//将相关数据传入跳转的界面
							getActivity().startActivity(intent1);
							return;
						}
						intent = new Intent(getActivity(),RemoteControlListActivity.class);
						intent.putExtra("pwd", dm.getPassword());
						intent.putExtra("isDirect", dm.getIsDirect());
						intent.putExtra("mac", dm.getMac());
						intent.putExtra("flag", "rf_module");
					}else if (shortType.equals("ir_module")){
						String devicemac=map.get("deviceMac").toString();
						DeviceModel dm =DeviceDao.getDeviceByMac(sfa, devicemac);
						List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(getActivity(), dm.getMac(), "ir_module");
						if (list==null||list.size()==0){
							if (pDialog!=null&&pDialog.isShowing()){
								pDialog.dismiss();
							}
							Intent intent1 = new Intent(getActivity(), RemoteControlPanelIRActivity.class);
							intent1.putExtra("mac", dm.getMac());//将相关数据传入跳转的界面
							getActivity().startActivity(intent1);
							return;
						}
						intent = new Intent(getActivity(),RemoteControlListActivity.class);
						intent.putExtra("pwd", dm.getPassword());
						intent.putExtra("isDirect", dm.getIsDirect());
						intent.putExtra("mac", dm.getMac());
						intent.putExtra("flag", "ir_module");
					}
					else if(shortType.equals("vd_module"))
					{
						((MenuActivity)getActivity()).ShowDialog();
						String devicemac=map.get("deviceMac").toString();
						// Video module cells open no activity; they show the host's dialog and
						// send an encoded "getUserIp" request naming the device MAC.
						String msg ="wan_phone%"+"mac"+"%"+"nopassword"+"%"+devicemac+"%"+"getUserIp";
						XMPPUtil.getInstance(getActivity()).sendMessage(
								"xx@getUserIp.smartplug.example",
								EncryptUtil.encode(msg));
						
					}
					// Every type that set an intent closes any progress dialog and passes
					// relatedid as controlId.
					if (intent != null) {
						if (pDialog!=null&&pDialog.isShowing()){
							pDialog.dismiss();
						}
						intent.putExtra("controlId", map.get("relatedid").toString());
						getActivity().startActivity(intent);
					}
				}	
	
	        }
	    };
	private void showOffLineDialog(){
		// Items: reset help, offline help, dismiss. The first two open a help page and leave the
		// popup open.
		String[] strs = {"重置说明","离线说明","知道了"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item, R.id.name, strs);
		OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            	if (arg2==0){
            		Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://reset.plughelp.example");
                    intent.setData(content_url);
                    startActivity(intent);
            	}else if (arg2==1) {
            		  Intent intent = new Intent();
                      intent.setAction("android.intent.action.VIEW");
                      Uri content_url = Uri.parse("http://offline.plughelp.example");
                      intent.setData(content_url);
                      startActivity(intent);
				}else if(dialogPop!=null){
					dialogPop.dismiss();
					dialogPop=null;
				}
            }
        };
        // Only one popup exists at a time; dialogPop is cleared only by the third item, so until
        // then later calls show nothing new.
        if (dialogPop==null){
        	dialogPop = DialogUtil.initPop(getActivity(), "设备已离线", "请检查：1.手机是否稳定在线 2.wifi是否正常 3. 尝试刷新，插拔插座或重置设备", listener, adapter);
        	dialogPop.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
		
	}
    @Override
    public void onResume() {
    		// Set true so replies to requests sent before pausing do not open the detail screen;
    		// the next device click sets it false.
    		isLongclick=true;
    		int vCount = indexGridView.getCount();

    		for (int i=0;i<vCount;i++){
    			View v = indexGridView.getChildAt(i);
    			if ( v != null)
    			v.clearAnimation();
    			}
    		if (indexGridView!=null){
    			indexGridView.stopShake();
    		}
    		// Leaves drag mode and leaves delete mode as a cancel, so returning to the screen
    		// never deletes selected shortcuts.
    		if (indexGridView!=null&&indexGridView.isDragable){
    			changeGridDragMode();
    		}
    		if (indexGridView!=null&&indexGridView.isDeleteable()){
    			changeGridDeleteable(true);
    		}
    		initGridInfo();
		if(addDeviceWin.isShowing()){
			addDeviceWin.dismiss();
		}
		// Reset so handleMessage stops dropping messages for an old long press.
		longClickIndex=0;
        super.onResume();
    }
    @Override
    public void onStart() {
    	// Closes a progress dialog left from before the fragment stopped.
    	if(pDialog!=null&&pDialog.isShowing()){
    		pDialog.dismiss();
    	}
    	if (br == null) {
    	br = new BaseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("norvoro.basebroadcast");		//注册intent
		sfa.registerReceiver(br, intentFilter);
    	}
    	isActivityOpen=true;
    	super.onStart();
    }

    @Override
    public void onStop() {
		// Unregistering and nulling br lets onStart register a fresh one; isActivityOpen false
		// makes handleMessage ignore late replies.
		if (br != null) {
			getActivity().unregisterReceiver(br);
			br = null;
		}
    	isActivityOpen=false;
    	super.onStop();
    }

    @Override
    public void onDestroyView() {
		// The mini receiver lives as long as the view, unlike br, which follows start and stop.
		if (miniReceiver != null) {
			sfa.unregisterReceiver(miniReceiver);
			miniReceiver = null;
		}
    	super.onDestroyView();
    }
    
    /**
     * Toggles dm: "open" sends "close" and any other status sends "open". dm must be set. Each
     * thread reports to handler, whose "rack" branch updates the long-pressed cell.
     */
    private void doLongClick(){
		String mac = dm.getMac();
		boolean isDirect = false;
		if (DataUtil.isDirect(getActivity(), mac)){
			isDirect = true;
		}
		
		String pwd = dm.getPassword();
		String state = "";
		if ("open".equals(dm.getStatus())) {
			state = "close";
		} else {
			state = "open";
		}
		// When checkMac returns 1, the command is sent by Smart1Thread on port 45398 along with
		// the two confirm parts.
		if (DataUtil.checkMac(mac)==1){		//如果当前是新合成设备
			String cmd="wan_phone%" + mac + "%" + pwd+ "%"   + state+"%request";
			String confirmBeforeCmd="wan_phone%"+mac+"%"+pwd+"%"+"confirm#";
			String confirmAfterCmd="%request";
			Smart1Thread st=new Smart1Thread(cmd, confirmBeforeCmd, confirmAfterCmd, handler, 45398, isDirect, getActivity());
			st.start();
			return ;
		} else {
			// The phone MAC is sent with dashes and in lower case: "AA:BB:CC:DD:EE:FF" becomes
			// "aa-bb-cc-dd-ee-ff".
			String phoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-")
					.toLowerCase();
			// With internet, Smart2Thread sends a relay command to the device's own address.
			// Without it, Smart1Thread sends to the device's stored IP.
			if (NetUtil.isNetConnect ()){						//如果有外网
				String cmd="wan_phone%" + phoneMac + "%" + pwd+ "%"   + state +"%relay";
				String userJID = mac +"@" + "smartplug.example";
				Smart2Thread st2=new Smart2Thread
				  (cmd, userJID, getActivity(), phoneMac, handler, dm, "",null);
				st2.start();
				return ;
			} else{
				String cmd="wan_phone%" + mac + "%" + pwd+ "%"+state+"%relay";
				String confirmBeforeCmd="";
				String confirmAfterCmd="";
				Smart1Thread st=new Smart1Thread(cmd, confirmBeforeCmd, confirmAfterCmd, handler, 45398, isDirect, getActivity(),dm.getIp());
				st.start();
			}
		}
	}
	public IndexGridView getIndexGridView() {
		return indexGridView;
	}
	public void setIndexGridView(IndexGridView indexGridView) {
		this.indexGridView = indexGridView;
	}
	@Override
	public void onRefresh() {
		
		// The reload is deferred 2 s to mRefreshHandler; the pull only starts the spinner.
		mRefreshHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);   	
	}
	
	private Handler mRefreshHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case REFRESH_COMPLETE:
				
				// Stops the spinner, then makes the same reset as onResume: animations, drag mode,
				// delete mode as a cancel, reload and add popup. longClickIndex and isLongclick
				// are left unchanged.
				mSwipeLayout.setRefreshing(false);
				int vCount = indexGridView.getCount();
	    		for (int i=0;i<vCount;i++){
	    			View v = indexGridView.getChildAt(i);
	    			if ( v != null)
	    			v.clearAnimation();
	    			}
	    		if (indexGridView!=null){
	    			indexGridView.stopShake();
	    		}
	    		if (indexGridView!=null&&indexGridView.isDragable){
	    			changeGridDragMode();
	    		}
	    		if (indexGridView!=null&&indexGridView.isDeleteable()){
	    			changeGridDeleteable(true);
	    		}
	    		initGridInfo();
				if(addDeviceWin.isShowing()){
					addDeviceWin.dismiss();
				}
	    		break;
			}
		}
	};
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	@Override
	public boolean onFling(
			MotionEvent arg0/** 滑动开始的点 **/
			, MotionEvent arg1/** 滑动结束的点 **/
			, float arg2/** X轴每秒像素的移动速度 **/
			, float arg3 /** Y轴每秒像素的移动速度 **/) {
		
		// While drag or delete mode is on, flings are consumed and do not switch screens.
		if (!canLongClick){
			return true;
		}
		//手指左滑动，显示场景界面
        if(arg0.getX()>arg1.getX()+150 && Math.abs(arg0.getY()-arg1.getY())<150)
        {
        //开始滑动的位置的X坐标比结束位置大150以上，并且
        //Y坐标相差小于150
        HomeFragment.sceneBtn.performClick();
        }
		 return false;
	}
	
	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	private class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "miniDirect" reloads the grid directly, without the refreshAble check in
			// initGridInfo.
			if(intent.getAction().equals("miniDirect")){
				loadData();
				mDragAdapter = (IndexGridAdapter) indexGridView.getAdapter();
				mDragAdapter.refreshData(dataSourceList);
				indexGridView.invalidateViews();
			}else{
				if (intent.getStringExtra("msgBody") != null) {
					String msg = intent.getStringExtra("msgBody");
					// "refreshPlug" reloads the grid; bodies ending in "rack" go to handler with
					// arg1 111, which handleMessage treats as a status reply.
					if (msg.equals("refreshPlug")){
							initGridInfo();
					}
					if ((""+msg).endsWith("rack")) {
						Message message=Message.obtain();
						message.arg1=111;
						message.obj = msg;
						handler.sendMessage(message);
					}
				}
			}
		}
	}
	/**
	 * Sends one UDP command and waits for a "rack" reply. It tries the relay host first, then the
	 * device's LAN address, then stores the result on the device. A "retry" reply sends code 4 for
	 * a password prompt.
	 */
	private class OperationThread extends Thread {
		String sendcmd;
		boolean dev_isInet;
		String dev_mac;
		String host_ip;//作为UDP发送数据的地址
		public OperationThread(String cmd,String dev_mac) {
			this.sendcmd=cmd;
			this.dev_mac=dev_mac;
		}
		public void run() {
			try {
				JniC sj = new JniC();
				DeviceModel dm =DeviceDao.getDeviceByMac(sfa, dev_mac);
				if (dm!=null){	
					String deviceip = dm.getIp();
					String dev_word = dm.getPassword();
						// The stored password is replaced by pwdStr when the stored one is empty
						// or pwdStr is non-empty; pwdStr starts as "nopassword".
						if (dev_word == null||dev_word.equals("")||!pwdStr.equals("")) {
							dev_word = pwdStr;
							dm.setPassword(pwdStr);
						}
					String dev_state = dm.getStatus();
					String dev_port = dm.getPort();
		            boolean getAck = false;
		            int repeat_time = 0;
					cmdSocket = new DatagramSocket();
					// Each receive waits 5 s, so each stage takes at most three timeouts, about 15
					// s.
					cmdSocket.setSoTimeout(5000);
					try
					{        
					    InetAddress x = InetAddress.getByName("udp.relay.example");
					    host_ip = x.getHostAddress();	
					}
					catch (UnknownHostException e){
						e.printStackTrace();
					}
					while (!getAck) {
						try {
							DatagramPacket datapacket;
							InetAddress address = InetAddress.getByName(host_ip);
							String udp_cmd ="wan_phone%"+dev_mac+"%"+dev_word+"%"+sendcmd;
							byte[] cmd_buf = sj.PackageSendData(udp_cmd, udp_cmd.length());
							datapacket = new DatagramPacket(cmd_buf,cmd_buf.length, address, 45398);
							cmdSocket.send(datapacket);
						} catch (IOException e) {
							e.printStackTrace();
						}
						byte[] backbuf = new byte[1024];
						DatagramPacket backPacket = new DatagramPacket(backbuf, backbuf.length);
						try {
							cmdSocket.receive(backPacket);
							int len = backPacket.getLength();
							String backMsg = sj.AnalyzeRecvData(backbuf,len);
							String[] back_data = backMsg.split("%");
							// A reply counts only with at least five '%' fields and field 4
							// "rack"; field 3 is the new state.
							if(back_data.length>4&&back_data[4].equals("rack")){
								dev_state = back_data[3];
								getAck = true;
								break;
							}
						} catch (IOException e) {
							repeat_time++;
							// After the third relay timeout, the thread moves on to the LAN
							// address.
							if (repeat_time > 2) {
							   break;
							}
						} 
					}
					repeat_time = 0;
					dev_isInet = false;
					while (!getAck) {
						try {
							DatagramPacket datapacket ;
							InetAddress address = InetAddress.getByName(deviceip);

							String udp_cmd = "lan_phone%"+dev_mac+"%"+dev_word+"%"+sendcmd;
							byte[] cmd_buf = sj.PackageSendData(udp_cmd, udp_cmd.length());
							// A non-numeric port throws NumberFormatException, which the inner
							// catch does not take, so the thread ends in the outer catch without
							// saving the device.
							datapacket = new DatagramPacket(cmd_buf,cmd_buf.length,address,Integer.valueOf(dev_port));
							cmdSocket.send(datapacket);
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							byte[] backbuf=new byte[1024];
							DatagramPacket datapacket1 = new DatagramPacket(
									backbuf, backbuf.length);
			                
							cmdSocket.receive(datapacket1);
							int len = datapacket1.getLength();
							String backMsg =sj.AnalyzeRecvData(backbuf, len);
							String[] back_data = backMsg.split("%");	
							if(back_data.length>4&&back_data[4].equals("rack")){
								dev_state = back_data[3];
								getAck = true;
								break;
							}
						} catch (IOException e) {
							repeat_time++;
			                if (repeat_time>2) {
			                	dev_isInet = true;
			                	break;
							}
						} 
					}
					// A "retry" state returns before anything is saved; code 4 asks for the
					// password and starts a new OperationThread.
					if (dev_state.equals("retry")){
						Message msg=new Message();
						msg.what=4;
						msg.obj=dm;
						handler.sendMessage(msg);
						return ;
					} 
					dm.setStatus(dev_state);
					// Only an acknowledged "open" sends code 1 to open the detail screen; other
					// acknowledged states just mark the device online.
					if (getAck){
						if(dev_state.equals("open"))
						{
							dm.setIsOnline(1);
							Message msg=new Message();
							msg.obj=dm;
							msg.what=1;
							handler.sendMessage(msg);
						}
						else {
							dm.setIsOnline(1);
						}
						dm.setStatus(dev_state);
						dm.setFlag("old");
					}else {
						dm.setIsOnline(0);
						dm.setFlag("off");
						dm.setStatus("closed");
					}
					DeviceDao.updateDevice(sfa, dm);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The socket is closed even when the send loop throws.
				if (cmdSocket != null) {
					cmdSocket.close();
				}
			}
		}
	}
	
	public void emitDelete(RemoteControlModel model){
		DeviceModel deviceModel=DeviceDao.getDeviceByMac(getActivity(),model.getMac());
		// Sent from the phone MAC in dashed lower case, with "nopassword", as an
		// operate#port#delete#name command for the device's uart. A fresh Handler and MinaHandler
		// mean no reply reaches this fragment.
		String phoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
		String address = model.getMac() + "@" + "smartplug.example";
		String message = "wan_phone%" + phoneMac + "%"+"nopassword"+"%operate#"+model.getPort()+"#delete"+"#"+model.getDname() +"%uart";
		XMPPUtil.getInstance(getActivity()).sendEncodeMessage(address, 
				message, getActivity(), new Handler(), phoneMac, deviceModel, "",new MinaHandler() );
	}
}
