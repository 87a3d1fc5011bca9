/*
 * Shows a body-sensing module's screen. It loads the module's records into a pull-to-refresh list
 * and a bar chart, reads and toggles a push setting, and shows the push time window. For version-9
 * devices it also offers a popup to rename, inspect or delete the node. Requests go out as
 * %-separated strings through MinaUtil or Smart2Thread, each given minaHandler. receiveMsg parses
 * the replies and forwards list and timer updates as Message codes to handleMessage on the
 * UI-thread handler. onResume clears the readiness flags and sends the status queries again, so
 * the loading dialog closes only after both the push state and push timer replies come back.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.adapter.BodyListViewAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.component.AutoListView.OnLoadListener;
import com.brilavel.smartknorns.component.AutoListView.OnRefreshListener;
import com.brilavel.smartknorns.component.SuperBarChatView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * 人体感应设置页面
 */
public class BodyInductionActivity extends SuperBaseActivity implements OnClickListener,
		OnRefreshListener, OnLoadListener ,MinaListener,MinaResponseTimeOutListener,Handler.Callback{
	private HorizontalScrollView mainview;
	private SuperProgressDialog myDialog;
	private TextView body_timer;
	private SwitchButton body_push_en;
	/**
	 * Last push state from a push_ack reply. The toggle sends the opposite of this value, and any
	 * value other than "open" makes it send "open".
	 */
	private String pushState;
	private RelativeLayout body_timer_layout;
	private LinearLayout bodychat_layout;
	private SuperBarChatView body_bar;
	// ListView集合
	private List<String> list = new ArrayList<String>();
	/**
	 * Backed by the list field above. handleMessage changes that list and then calls
	 * notifyDataSetChanged.
	 */
	private AutoListView lstv;
	private BodyListViewAdapter adapter;

	private DeviceModel model;
	/**
	 * Address used in outgoing requests. For version-9 devices onCreate replaces it with the
	 * node's long address, while tempMac keeps the address passed in for database lookups, titles
	 * and the delete topic.
	 */
	private String mac;
	private String tempMac = "";
	private String pwd;
	private String nodeLongAddress;
	private String nodeShortAddress;
	private DeviceNodeModel deviceNode;
	private ImageButton scene_control_menu;
	private PopupWindow pop;
	private TextView scene_control_menu_advance,scene_control_menu_delete,scene_control_menu_edit,scene_control_menu_update;
	private SuperProgressDialog pDialog;
	private Handler handler;
	private ShortCutModel shortModel;
	/**
	 * Handler code for a removeNode acknowledgement. It is distinct from the codes 0, 1, 23 and
	 * 104 that handleMessage also checks.
	 */
	private static final int MSG_DELETE_NODE = 5258;
	private String softV;
	private String hardV;
	private MinaService minaService;
	/**
	 * Set once a what-104 message has filled softV and hardV. Until then the info menu asks for
	 * the version again instead of opening the detail page.
	 */
	private boolean isGetVersionOk;
	/**
	 * Set by the push_ack and check_push_timer_resp replies, and cleared in onResume. The toggle
	 * and timer row refuse to act until their flag is set, and receiveMsg keeps myDialog open
	 * until both are true.
	 */
	private boolean isOK = false,isGetPushTimeOK=false;
	private String phoneMac,openTime,closeTime,repeat;
	private MinaHandler minaHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Expects extras holding mac and pwd, plus nodeLongAddress and nodeShortAddress when the
		// device is version 9.
		Bundle bundle = new Bundle();
		// 接收传入的参数
		bundle = this.getIntent().getExtras();
		minaHandler=new MinaHandler(this,this);
		// Built on the main thread's looper with this activity as callback. Messages posted from
		// receiveMsg or from loadData's worker thread are therefore handled in handleMessage on
		// the UI thread.
		handler=new Handler(this);

		mac = bundle.getString("mac");
		tempMac = mac;
		model = DeviceDao.getDeviceByMac(this, this.mac);
		phoneMac = NetUtil.getMacAddress(this);
		// The phone's MAC is normalised to lower case with dashes, e.g. "AA:BB:CC:DD:EE:FF"
		// becomes "aa-bb-cc-dd-ee-ff". It is used as the sender in the delete request.
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
		pwd = bundle.getString("pwd");
		//判断方式,查看该设备是否是多合一,是则获取长网络地址,mac改成长网络地址
		DeviceModel device=DeviceDao.getDeviceByMac(BodyInductionActivity.this,mac);
		// Only a version-9 device gets node addresses and a MinaService. For other devices the
		// node fields and minaService stay null, so checkDeviceVersion does nothing and the header
		// button goes straight to renaming.
		if(device!=null&&device.getVersion()==9) {
			nodeLongAddress = bundle.getString("nodeLongAddress");
			deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
			nodeShortAddress = bundle.getString("nodeShortAddress");
			// From here on, every request built from mac targets the node rather than the device
			// that was passed in.
			mac = nodeLongAddress;
			minaService=new MinaService(this,handler,model,deviceNode);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.body_response);
		StatusBarUtil.setColor(this,this.getResources().getColor(R.color.bamboo_green),77);
		// 公共头部
		initCommonHeader();
		commonheadertitle.setText(this.getResources().getString(
				R.string.rt_module));
		commonheaderrightbtn
				.setBackgroundResource(R.drawable.titlebar_updatetitle_drawable);
		commonheaderrightbtn.setOnClickListener(this);
		commonheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(this);
		body_timer = (TextView) findViewById(R.id.body_timer);
		body_push_en = (SwitchButton) findViewById(R.id.body_push_en);
		body_timer_layout = (RelativeLayout) findViewById(R.id.body_timer_layout);
		body_timer_layout.setOnClickListener(this);

		bodychat_layout = (LinearLayout) findViewById(R.id.bodychat_layout);
		body_bar = (SuperBarChatView) findViewById(R.id.body_bar);
		mainview=(HorizontalScrollView)findViewById(R.id.mainview);

		// 实例化视图列表
		lstv = (AutoListView) findViewById(R.id.lstv);
		// 将上下文和数据传递到适配器
		adapter = new BodyListViewAdapter(this, list);
		// 将内容分配给适配器
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		//加载数据
		initData();
		initPopMenu();
		// Closed by the rt_ack branch of receiveMsg, by doWhenTimeOut, or once both readiness
		// flags are set. After 8000 ms its listener only shows a toast.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
				getResources().getString(R.string.title_alert),"loading...",8000, new SuperProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(BodyInductionActivity.this,getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
					}
				});
		body_push_en.setOnChangedListener(new SwitchButton.OnChangedListener() {
			@Override
			public void OnChanged(SwitchButton switchButton, boolean checkState) {
				// Until a push_ack has arrived the current state is unknown, so the change is
				// refused with a toast.
				if(!isOK){
					Toast.makeText(BodyInductionActivity.this,getResources().getString(R.string.ddinfo_get),Toast .LENGTH_LONG).show();
					return;
				}else{
					myDialog = ShowDialogUtil.showSuperProgressDiaglog(BodyInductionActivity.this,
							getResources().getString(R.string.title_alert),BodyInductionActivity.this.getResources().getString(R.string.loading), 40500, new SuperProgressDialog.OnTimeOutListener() {
								@Override
								public void onTimeOut(SuperProgressDialog dialog) {
									Toast.makeText(BodyInductionActivity.this,BodyInductionActivity.this.getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
								}
							});
					// Sends the inverse of the last reported state: pushState "open" gives
					// "close", and "close" or null gives "open".
					String stateFlag="open";
					if("open".equals(pushState)){
						stateFlag="close";
					}
					String msg="wan_phone%"+mac+"%"+pwd+"%"+stateFlag+"%push_request";
					//topic
					String topic = mac+"@"+"updateBaiduPushStatus"+"."+ CommonMap.XMPPSERVERADDRESS;
					Smart2Thread smart2Thread= new Smart2Thread(msg, topic,BodyInductionActivity.this,"",null,null,"updateBaiduPushStatus",minaHandler);
					smart2Thread.start();

				}
			}
		});
		// Starts the version query early so the node info page can open without waiting.
		checkDeviceVersion();
	}

	/**
	 * 初始化列表
	 */
	private void initData() {
		// Asks for rows with 0 after the # in get_rt_data; onLoad sends list.size() there instead.
		// The payload is encoded with EncryptUtil.minaEncode and prefixed with queryRtNew:. The
		// rt_new_ack reply is decoded in receiveMsg.
		String msg = "wan_phone%" + mac + "%"
				+ pwd + "%get_rt_data#0%rt_new_requst";
		try {
			MinaUtil.sendMsg(minaHandler, "queryRtNew:"+EncryptUtil.minaEncode(msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent msg) {
		// Only removeNode acknowledgements ending in %zigbeeack are used. They are passed to the
		// handler, so the toast, database deletes and finish run in handleMessage.
		String temp=msg.msg;
		if(temp.endsWith("%zigbeeack")&&temp.contains("%operate#removeNode")){
			Message message=handler.obtainMessage();
			message.what=MSG_DELETE_NODE;
			message.obj=temp;
			handler.sendMessage(message);
		}
	}
	/**
	 * 按下返回键,隐藏图表并关闭当前页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the chart before finishing; the key event still goes on to super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			body_bar.setVisibility(View.GONE);
			bodychat_layout.setVisibility(View.GONE);
			this.finish();
		}
		return  super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public void doWhenTimeOut(IoSession ioSession) {
		// A request timeout only closes the loading dialog. The flags stay as they were, so a
		// later reply can still set them.
		if(myDialog!=null){
			myDialog.dismiss();
		}
	}

	@Override
	public void doReceive(Intent intent) {
	}

	@Override
	public void receiveMsg(Object msg) {
		// Replies are told apart by their ending, or for chart data by containing rt_ack. In each
		// parsed reply the fourth %-separated field carries the payload.
		String text=""+msg;
		LogUtil.logMsg(this,"======backMsg====="+text);
		if((""+msg).contains("rt_ack")){
			int time=0;
			// Tries to draw the chart up to 5 times, sleeping 1 s after each failed try, and stops
			// at the first try where mDraw returns true. The dismiss below runs whatever the
			// result.
			while(time<5){
				time++;
				if(body_bar.mDraw(""+msg, "body")){
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(myDialog!=null){
				myDialog.dismiss();
			}
		}else if(text.endsWith("push_ack")){
			// The fourth %-field is the state; the switch is shown checked only for "open".
			String[] texts=text.split("%");
			pushState=texts[3];
			body_push_en.setChecked(pushState.equals("open"));
			isOK=true;
		}else if(text.endsWith("check_push_timer_resp")){
			// For a reply like "p%m%k%x#A#B#C%check_push_timer_resp", text2 is [x, A, B, C],
			// giving openTime A, closeTime B and repeat C. Message 23 then updates the timer label
			// on the UI thread.
			String text1[] = text.split("%");
			String text2[] = text1[3].split("#");
			openTime = text2[1];
			closeTime = text2[2];
			repeat = text2[3];
			isGetPushTimeOK = true;
			Message message = Message.obtain();
			message.what = 23;
			handler.sendMessage(message);

		}else if(text.endsWith("rt_new_ack")){
			// Unlike the other replies, this one is decoded with EncryptUtil first. The fourth
			// field is split on # and blank entries are dropped, so "#r1##r2" yields [r1, r2].
			// That list is sent as message 1 to be appended.
			String decode =  EncryptUtil.decode(msg.toString());
			String backMsgArray[] = decode.split("%");
			String[] str_rt;
			str_rt = backMsgArray[3].split("#");
			List<String> rowList = new ArrayList<String>();
			for (String item:Arrays.asList(str_rt)) {
				if (item.trim().equals("")){continue;}
				rowList.add(item);
			}
			Message message = new Message();
			message.what = 1;
			message.obj = rowList;
			handler.sendMessage(message);
		}
		// Every reply passes through here. The dialog closes only when both push state and push
		// timer have arrived, so either reply alone leaves it open.
		if(myDialog!=null){
			if(!isOK)
				return;
			if(!isGetPushTimeOK)
				return;
			myDialog.dismiss();
		}
	}
	/**
	 * 恢复数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, including the one modifyNodeName triggers. The toggle and timer
		// row stay locked until fresh replies arrive.
		isGetPushTimeOK=false;
		isOK=false;
		// The header title prefers the saved shortcut title. Otherwise it uses a version-9 node's
		// name, or a default string when that name is null.
		shortModel =ShortcutDao.getShortcutModelByMacAndPluginType(this,tempMac,"rt_module");
		if(shortModel!=null){
			commonheadertitle.setText(shortModel.getTitle());
		}else {
			DeviceModel device=DeviceDao.getDeviceByMac(BodyInductionActivity.this,tempMac);
			if(device!=null&&device.getVersion()==9){
				DeviceNodeModel deviceNode=DeviceNodeDao.findDeviceNodeByLongAddress(this,tempMac,nodeLongAddress);
				if(deviceNode!=null)
					commonheadertitle.setText(deviceNode.getNodeName()==null?getResources().getString(R.string.body_sensing_88):deviceNode.getNodeName());
			}
		}

		// 将消息发送到设备上获取数据
		String msg="wan_phone%"+mac+"%"+pwd+"%check%push_request";
		// Three separate threads send the push state, push timer and chart data queries.
		// receiveMsg handles their replies in whatever order they arrive.
		Smart2Thread smart2Thread= new Smart2Thread(msg, mac+"@"+"getBaiduPushStatus"+"."+CommonMap.XMPPSERVERADDRESS,this,"",null,null,"getBaiduPushStatus",minaHandler);
		smart2Thread.start();

		msg="wan_server%"+mac+"%"+pwd+"%body#check%check_push_timer_req";
		smart2Thread= new Smart2Thread(msg, mac+"@"+"getPushTimer"+"."+CommonMap.XMPPSERVERADDRESS,this,"",null,null,"getPushTimer",minaHandler);
		smart2Thread.start();

		msg="wan_phone%"+mac+"%"+pwd+"%get_rt_data%rt_requst";
		smart2Thread= new Smart2Thread(msg, mac+"@"+"queryRt"+"."+CommonMap.XMPPSERVERADDRESS,this,"",null,null,"queryRt",minaHandler);
		smart2Thread.start();
		// Posted so it runs after layout. Scrolling to x 5000 moves the chart as far right as its
		// content allows, because HorizontalScrollView clamps the offset.
		mainview.post(new Runnable() {

			@Override
			public void run() {
				mainview.scrollTo(5000, 0);
			}
		});
		try {
			MobclickAgent.onResume(this);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void initHongMiHeader() {

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// MSG_DELETE_NODE and 104 carry a String and return early. Every other code is treated as
		// a list update whose obj is a List or null.
		if(msg.what==MSG_DELETE_NODE){
			closeSuperProgressDialog();
			String temp=(String)msg.obj;
			String[] tempArray=null;
			String[] dataArray=temp.split("%");
			// For "...%operate#removeNode#S#L%zigbeeack", the fourth field splits into [operate,
			// removeNode, S, L]. Only when S and L equal this node's short and long addresses are
			// the shortcut and node records deleted and the page closed. Any other pair shows a
			// failure toast, and shorter replies are ignored.
			if(dataArray.length>3){
				String str=dataArray[3];
				tempArray=str.split("#");
				if(tempArray.length>3){
					if(nodeShortAddress.equals(tempArray[2])&&nodeLongAddress.equals(tempArray[3])){
						Toast.makeText(this, this.getResources().getString(R.string.deleted_successfully_1242), Toast.LENGTH_SHORT).show();
						// Shortcut rows are matched by the device's own MAC together with this
						// node's long address.
						ShortcutDao.deleteShortcutByWhere(this,"deviceMac='"+model.getMac()+"' and pluginMac='"+nodeLongAddress+"'");
						//删除这个节点
						DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(this,nodeLongAddress);
						finish();
					}else{
						Toast.makeText(this, getResources().getString(R.string.deletion_fails_1266), Toast.LENGTH_SHORT).show();
					}
				}
			}
			return false;
		}else if(msg.what==104){
			String temp=(String)msg.obj;
			// The fourth %-field holds "soft#hard". With fewer than two parts both versions become
			// empty strings, yet isGetVersionOk is still set, so the info page opens with blanks.
			String[] tempArray=temp.split("%")[3].split("#");
			if(tempArray.length>1){
				softV=tempArray[0];
				hardV=tempArray[1];
			}else{
				softV="";
				hardV="";
			}
			isGetVersionOk=true;
			return false;
		}
		List<String> rowList=(List<String>)msg.obj;
		switch (msg.what) {
			// Refresh: a list in obj replaces the contents. loadData's message has no obj, so the
			// list is kept and only the refresh indicator stops.
			case 0:
				lstv.onRefreshComplete();
				if (rowList != null) {
					list.clear();
					list.addAll(rowList);
				}
				break;
			// Load more: rows from an rt_new_ack reply are appended after the existing ones, in
			// line with the offset onLoad sent.
			case 1:
				lstv.onLoadComplete();
				if (rowList.size() > 0) {
					list.addAll(rowList);
				}
				break;
			case 23:
				// An openTime of "all", or none at all, shows the all-day label. Otherwise
				// TimerUtil formats both times as "open-close".
				if (openTime != null && !openTime.equals("all")) {
					body_timer.setText(TimerUtil.getTime(openTime) + "-" + TimerUtil.getTime(closeTime));
				} else {
					body_timer.setText(getResources().getString(R.string.all_day));
				}
				break;
			default:
				break;
		}
		// setResultSize gets this batch's size, and the adapter is refreshed only when a list came
		// with the message.
		if(rowList!=null){
			lstv.setResultSize(rowList.size());
			adapter.notifyDataSetChanged();
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.commonheaderleftbtn:
				body_bar.setVisibility(View.GONE);
				bodychat_layout.setVisibility(View.GONE);
				finish();
				finish();
				break;
			case R.id.commonheaderrightbtn:
				// Only version-9 devices get the popup menu; others go straight to renaming.
				if(model!=null&&model.getVersion()==9){
					showPopMenu();
				}else{
					modifyNodeName();
				}
				break;
			case R.id.body_timer_layout:// 跳转到定时界面
				// Opens the timer page only after the timer reply has arrived. It passes the shown
				// time text and the repeat value so the page starts from the current setting.
				if(!isGetPushTimeOK){
					Toast.makeText(this, getResources().getString(R.string.ddinfo_get),Toast.LENGTH_LONG).show();
					return;
				}
				Intent body_intent = new Intent();
				Bundle body_bundle = new Bundle();
				body_bundle.putString("mac", mac);
				body_bundle.putString("pwd", pwd);
				body_bundle.putString("type", "body");
				body_bundle.putString("bodyTimer", body_timer.getText()+"");
				body_bundle.putString("repeat", repeat);
				body_intent.setClass(this, SceneLinkageSetActivity.class);
				body_intent.putExtras(body_bundle);
				startActivity(body_intent);
				break;
		}
	}
	private void showPopMenu(){
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = (int) getResources().getDimension(
					R.dimen.scene_control_submenu_width) / 2;
			int x = width;
			int y = (int) getResources().getDimension(
					R.dimen.scene_control_submenu_y);
			// x is the screen width minus half the submenu width. On a 1080 px screen with a 300
			// px submenu dimension that gives 1080 - 150 = 930.
			x = metrics.widthPixels - x;
			pop.showAsDropDown(scene_control_menu, x, y);
		}
	}

	private void initPopMenu() {
		// Builds the popup once from mc_menu. The update entry and its divider are hidden, leaving
		// rename, node info and delete, and each of these closes the popup before acting.
		scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
		View view = this.getLayoutInflater().inflate(R.layout.mc_menu, null);
		scene_control_menu_update = (TextView) view.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_update.setVisibility(View.GONE);
		View view1=view.findViewById(com.base.R.id.line1);
		view1.setVisibility(View.GONE);
		scene_control_menu_edit = (TextView) view.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
		scene_control_menu_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pop!=null&&pop.isShowing()){
					pop.dismiss();
				}
				modifyNodeName();
			}
		});

		scene_control_menu_advance=(TextView)view.findViewById(R.id.scene_control_menu_advance);
		scene_control_menu_advance.setVisibility(View.VISIBLE);
		scene_control_menu_advance.setText(this.getResources().getString(R.string.ddinfo_name_title));
		scene_control_menu_advance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pop!=null&&pop.isShowing()){
					pop.dismiss();
				}
				showDeviceInfo();
			}
		});
		scene_control_menu_delete = (TextView) view.findViewById(R.id.scene_control_menu_delete);
		scene_control_menu_delete.setVisibility(View.VISIBLE);
		scene_control_menu_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pop!=null&&pop.isShowing()){
					pop.dismiss();
				}
				deleteDevice();
			}
		});

		Drawable adfa=getResources().getDrawable(R.drawable.zigbee_node_info);
		adfa.setBounds(0, 0,adfa.getMinimumWidth(),adfa.getMinimumHeight());
		scene_control_menu_advance.setCompoundDrawables(adfa, null,null,null );

		Drawable ddd=getResources().getDrawable(R.drawable.zigbee_node_edit);
		ddd.setBounds(0, 0,ddd.getMinimumWidth(),ddd.getMinimumHeight());
		scene_control_menu_edit.setCompoundDrawables(ddd, null,null,null );

		Drawable dddd=getResources().getDrawable(R.drawable.zigbee_node_delete);
		dddd.setBounds(0, 0,dddd.getMinimumWidth(),dddd.getMinimumHeight());
		scene_control_menu_delete.setCompoundDrawables(dddd, null,null,null );
		// Focusable, with a background drawable and outside touch enabled, so a tap outside the
		// popup dismisses it.
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}
	//显示设备信息页
	private void showDeviceInfo() {
		// Without versions yet, it sends the version request again and shows a wait alert, and the
		// user has to reopen the menu. Otherwise it opens the detail page with the device MAC,
		// node addresses, name, type and versions.
		if(!isGetVersionOk){
			checkDeviceVersion();
			String title_tips = getResources().getString(
					R.string.title_alert);
			String msg_tips = getResources().getString(
					R.string.ddinfo_get_wait);
			AlertUtil.nomalAlert(title_tips, msg_tips, this);
		}else{
			Bundle b=new Bundle();
			b.putString("mac", tempMac);
			b.putString("nodeLongAddress", nodeLongAddress);
			b.putString("nodeShortAddress", nodeShortAddress);
			b.putString("pwd", pwd);
			b.putString("ddinfo_name", deviceNode.getNodeName());
			b.putString("nodeType", deviceNode.getNodeType());
			b.putString("softV", softV);
			b.putString("hardV", hardV);
			b.putBoolean("hasBattery", true);
			b.putBoolean("isDirect", false);
			Intent i = new Intent(this, DeviceDetailInfoFoxActivity.class);
			i.putExtras(b);
			startActivity(i);
		}
	}
	private void checkDeviceVersion(){
		// Does nothing once versions are known, or when minaService is null, as it is for every
		// device that is not version 9.
		if(!isGetVersionOk&&minaService!=null){
			minaService.requestMina(4);
		}
	}
	//删除节点
	private void deleteDevice(){
		// Only the positive button sends the remove request; cancel does nothing.
		AlertUtil.showDialog(this, getResources().getString(R.string.prompt), getResources().getString(R.string.sure_to_delete_1241), getResources().getString(R.string.timerset_set_ok), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDelete();
			}
		},new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

	}
	private void doDelete(){
		// The 5 s dialog stays until a matching zigbeeack reaches handleMessage or its timeout
		// shows a toast. The request puts both node addresses after removeNode, and handleMessage
		// compares them with the acknowledgement. It is addressed to tempMac, not to the node.
		showSuperProgressDialog(5000);//显示进度条
		String msg="wan_phone%"+phoneMac+"%"+pwd+"%operate#removeNode#"+nodeShortAddress+"#"+nodeLongAddress+"%zigbee";
		String topic=tempMac+"@"+CommonMap.XMPPSERVERADDRESS;
		Smart2Thread smart2Thread=new Smart2Thread(msg,topic,this,phoneMac,null,model,null,null);
		smart2Thread.start();
	}
	private void showSuperProgressDialog(int timeOut){
		// Kept in pDialog, apart from myDialog, so closing this one leaves the loading dialog
		// alone.
		pDialog=ShowDialogUtil.showSuperProgressDiaglog(this,getResources().getString(R.string.waiting),getResources().getString(R.string.loading), timeOut, new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog dialog) {
				closeSuperProgressDialog();
				ToastUtils.showShort(BodyInductionActivity.this,getResources().getString(R.string.timeout));
			}
		});
	}
	private void closeSuperProgressDialog(){
		// Does nothing if no dialog was created or it is already closed.
		if(pDialog!=null){
			if(pDialog.isShowing())
				pDialog.dismiss();
		}
	}
	private void modifyNodeName(){
		// Passes the device MAC, node long address, type rt_plugs and, if known, the shortcut
		// title to RenameDialog. When the dialog closes, onResume is called directly to reload the
		// title and send the queries again.
		Bundle b=new Bundle();
		b.putString("title",tempMac);
		b.putString("longAddress",nodeLongAddress);
		b.putString("type","rt_plugs");
		if(shortModel!=null){
			if(shortModel.getTitle()!=null){
				b.putString("name",shortModel.getTitle());
			}
		}

		RenameDialog rDialog=new RenameDialog(this);
		rDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onResume();
			}
		});
		rDialog.setBundle(b);
		rDialog.show();
	}
	// 加载列表
	private void loadData(final int what) {
		// Waits 700 ms on a worker thread and then posts an empty message with the given code. No
		// data is fetched here, so a refresh only ends the refresh animation.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message resultMsg = handler.obtainMessage();
				resultMsg.what = what;
				handler.sendMessage(resultMsg);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		// With 20 rows shown the request carries get_rt_data#20, and the rows in the rt_new_ack
		// reply are appended after those 20 by handleMessage case 1.
		String msg = "wan_phone%" + mac + "%" + pwd + "%get_rt_data#"
				+ list.size() + "%rt_new_requst";
		try {
			MinaUtil.sendMsg(minaHandler, "queryRtNew:"+EncryptUtil.minaEncode(msg));
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
}
