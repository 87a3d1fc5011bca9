/*
 * Shows a device's timer tasks and lets the user add, edit, toggle and delete them. The timers
 * come from the static DeviceDetailActivity.timeList, where each entry is a '#'-separated string
 * holding the timer id, the on/off state, the open and close times with their enable flags, and
 * the repeat days. loadData turns these entries into adapter rows. Adding or editing opens
 * TimerSetActivity with the timer passed in a Bundle, while toggling and deleting send command
 * strings over UDP, a socket thread or XMPP. Replies from the Mina listener, from broadcasts and
 * from the XMPP event all pass through doReceviMsg into the Handler, which updates the shared
 * timer array and redraws the list.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.TimerAdapt;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.RefreshTimerEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as its own Handler callback, so worker threads and event callbacks can hand their results
 * to the main thread, and as the Mina listener for socket replies and timeouts.
 */
public class TimerActivity extends RootActivity implements Handler.Callback,MinaListener,MinaResponseTimeOutListener{
	private ListView timerlistitem;
	private TextView timer_notimer;
	private String mac = "";
	private String pwd = "";
	/**
	 * Rows shown by the adapter. A row's "id" is its index in DeviceDetailActivity.timeList, which
	 * can differ from its list position because null entries and entries with id "1022" are
	 * skipped.
	 */
	private ArrayList<HashMap<String, Object>> listItem_task = new ArrayList<HashMap<String, Object>>();
	private TimerAdapt listItemAdapter_task;
	/**
	 * Switch state per timeList index, resized to timeLength on each reload; the slots of skipped
	 * entries stay false.
	 */
	private boolean[] isOpen;
	private Handler handler;
	/**
	 * Last reply handled. It is static, so it outlives this instance; a repeated identical reply
	 * is ignored.
	 */
	private static String same;
	/**
	 * Position of the pending switch toggle; the reply writes cmd into timeList at this index
	 * while isChanged is set.
	 */
	private int index;
	private String cmd;
	private boolean isChanged;
	private boolean isActivityOn;
	private String phoneMac;
	private MinaHandler minaHandler;
	/**
	 * Index into timeList of the timer being deleted, taken from the row's "id" value.
	 */
	private int deleteIndex = 0;
	private String timerid;
	private String relayType;
	private boolean isDirect;
	/**
	 * Set while a delete is pending, so the reply is treated as a deletion and bypasses the
	 * duplicate check.
	 */
	private boolean isDelete = false;
	private String fastFlag = "";
	private DeviceModel model;
	private ListView timerlistitems;
	private SuperProgressDialog myDialog;
	
	/**
	 * Opens TimerSetActivity in add mode unless the device's task limit is reached. Light and bulb
	 * groups allow one task. Versions 3, 4, 7 and 8 are blocked once timeLength or allTimerLength
	 * exceeds 31, and other versions are blocked once timeLength exceeds 7. For example, a version
	 * 2 device with 8 timers gets the 8-task toast.
	 */
	private void doAdd(){
		LogUtil.logMsg(TimerActivity.this,"==========Smart2GetInfoUtil.allTimerLength==========="+Smart2GetInfoUtil.allTimerLength);
		if(DeviceDetailActivity.timeLength > 0 && ("klightgroup".equals(relayType) || "kbulbgroup".equals(relayType))){
			Toast.makeText(TimerActivity.this, getResources().getString(R.string.support_1_time_task_1413), Toast.LENGTH_LONG).show();
			return;
		}
		if(model != null && (model.getVersion() == 3
				|| model.getVersion() == 4 || model.getVersion() == 7 || model.getVersion() == 8) 
				&& (DeviceDetailActivity.timeLength > 31 || Smart2GetInfoUtil.allTimerLength > 31)){
			Toast.makeText(TimerActivity.this, getResources().getString(R.string.support_32_time_task_1412), Toast.LENGTH_LONG).show();
			return;
		}		
		if(DeviceDetailActivity.timeLength > 7 && model.getVersion() != 3 && model.getVersion() != 7
				&& model.getVersion() != 8 && model.getVersion() != 4){
			Toast.makeText(TimerActivity.this, getResources().getString(R.string.support_8_time_task_1413), Toast.LENGTH_LONG).show();
			return;
			
		}
		// Empty times and an empty id mark a new timer; num tells the editor how many timers
		// already exist.
		Bundle b = new Bundle();
		b.putString("timerid", "");
		b.putString("openTime", "");
		b.putString("closetime", "");
		b.putString("repartDate", "");
		b.putString("flag", "add");
		b.putString("type", "timer");
		b.putString("relayType", relayType);
		b.putInt("num", DeviceDetailActivity.timeLength);
		b.putString("mac", mac);
		b.putString("pwd", pwd);
		b.putBoolean("isDirect", isDirect);
		b.putString("fastFlag", fastFlag);
		Intent it = new Intent();
		it.setClass(TimerActivity.this, TimerSetActivity.class);
		it.putExtras(b);
		startActivity(it);
	}

	/**
	 * Called by EventBus. Posting 999 makes the list reload run on the main thread through
	 * handleMessage.
	 */
	public void RefreshTimerEvent(RefreshTimerEvent scr){
		handler.sendEmptyMessage(999);
	}
	 
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The phone's MAC is normalised to lowercase with dashes, so "AA:BB:CC" becomes
		// "aa-bb-cc"; it is used as the sender in XMPP commands.
		phoneMac = NetUtil.getMacAddress(TimerActivity.this);
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
		setContentView(R.layout.timerlist);
		StatusBarUtil.setColor(TimerActivity.this, getResources().getColor(R.color.bamboo_green), 77);
		// Registers only the method named RefreshTimerEvent, for RefreshTimerEvent posts.
		EventBus.getDefault().register(this,"RefreshTimerEvent",RefreshTimerEvent.class);
		initCommonHeader();
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(getResources().getString(R.string.timerlist_title_back));
		commonheaderrightbtn.setBackgroundResource(R.drawable.timerlist_addtimer_selector);
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAdd();
			}
		});
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The handler must exist before initData, because the switch listener and the worker
		// threads post to it.
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		initView();
		Bundle b = new Bundle();
		b = getIntent().getExtras();
		fastFlag = b.getString("fastFlag");
		mac = b.getString("mac");
		// mac may hold a comma-separated list. Only the first address is looked up in the
		// database, while the full string is still used in commands.
		if(mac.contains(",")){
			model = DeviceDao.getDeviceByMac(TimerActivity.this, mac.split(",")[0]);
		}else{
			model = DeviceDao.getDeviceByMac(TimerActivity.this, mac);
		}
		pwd = b.getString("pwd");
		isDirect = b.getBoolean("isDirect");
		relayType = b.getString("relayType");
		// initData needs model for its IP, so it must run after the device lookup.
		initData();
		
		timerlistitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				updateTimerlist(view, position);// 进入更新定时任务页面
			}
		});

		timerlistitem.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				deleteTimerlist(view, position);

				// Returning true consumes the long press, so no item click follows.
				return true;
			}

		});
	}
	
	
	private void initBg(){
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.timerset_mainbg);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			Bitmap mbitMap = BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
		}else{
			// On Honeycomb and older, this bitmap is set as the main layout's background.
			Bitmap bitMap = BitmapUtil.makeBitMap(getResources(), R.drawable.half_mainbg);
			mainLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMap));
		}
	}
	
	private void initView() {
		timerlistitem = (ListView) findViewById(R.id.timerlistitem);
		timer_notimer = (TextView) findViewById(R.id.timer_notimer);
		// Looks up the same view id as timerlistitem, so both fields reference one ListView; this
		// one is handed to the adapter.
		timerlistitems = (ListView) findViewById(R.id.timerlistitem); 
		initBg();
	}

	@Override
	protected void onResume() {
		// Rebuilds the rows and the adapter on every resume, so timers changed in TimerSetActivity
		// appear on return.
		initData();
		super.onResume();
		// isActivityOn decides whether a toggle acknowledgement updates timeList.
		isActivityOn = true;
		try{
			MobclickAgent.onResume(TimerActivity.this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isActivityOn = false;
		MobclickAgent.onPause(TimerActivity.this);
	}

	/**
	 * Rebuilds listItem_task and isOpen from the shared timer array by splitting each entry on
	 * '#'. For "x#5#y#08:00#y#18:00#n#d" the id is "5" and the state is "y". The on time shows
	 * "08:00", and the off time shows "--:--" because its flag is "n". Null entries and id "1022"
	 * produce no row.
	 */
	private void loadData(){
		listItem_task.clear();
		isOpen = new boolean[DeviceDetailActivity.timeLength];
		// A zero or negative timeLength shows the empty-list text instead of the list.
		if (DeviceDetailActivity.timeLength <= 0) {
			timer_notimer.setVisibility(View.VISIBLE);
			timerlistitem.setVisibility(View.GONE);
		} else {
			timer_notimer.setVisibility(View.GONE);
			timerlistitem.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < DeviceDetailActivity.timeLength; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (DeviceDetailActivity.timeList[i] != null) {
				LogUtil.logMsg(TimerActivity.this, DeviceDetailActivity.timeList[i]+"~~~!!");
				String bsgMsg = DeviceDetailActivity.timeList[i];
				LogUtil.logMsg(TimerActivity.this, "time== bsgMsg11 = " + bsgMsg);
				String[] arr = bsgMsg.split("#");
				if("1022".equals(arr[1])){
					continue;
				}
				String timerID = arr[1];
				String state = arr[2];
				String openTime = arr[3];
				String isOpenTime = arr[4];
				String closeTime = arr[5];
				String isCloseTime = arr[6];
				String days = arr[7];
				String repartData = TimerUtil.getMiniRepeat(days);
				if ("n".equals(isOpenTime)) {
					map.put("OnTime", "--:--");
				} else {
					map.put("OnTime", openTime);
				}
				if ("n".equals(isCloseTime)) {
					map.put("offTime", "--:--");
				} else {
					map.put("offTime", closeTime);
				}
				// The timeList index is kept in the row so a delete can find the entry.
				map.put("id", i);
				map.put("timerid", timerID);
				map.put("close_realtime", closeTime);
				map.put("open_realtime", openTime);
				map.put("itemInfo_opentime_en", isOpenTime);
				map.put("itemInfo_closetime_en", isCloseTime);
				if ("y".equals(state)){
					isOpen[i] = true;
				}else {
					isOpen[i] = false;
				}
				map.put("repart_data", repartData);
				listItem_task.add(map);
			}
		}		
	}
	
	/**
	 * Reloads the rows and installs a fresh TimerAdapt, whose switch listener sends a toggle for
	 * one timer over XMPP.
	 */
	private void initData() {
		loadData();
		listItemAdapter_task = new TimerAdapt(TimerActivity.this,
				listItem_task, timerlistitems, isOpen, mac, pwd, isDirect,model.getIp(),relayType);
		timerlistitem.setAdapter(listItemAdapter_task);
		listItemAdapter_task
		.setOnSwitchChangedListener(new TimerAdapt.OnSwitchChangedListener() {
			public void onChanged(String type, int position,
					String cmd) {
				// The progress dialog closes itself after 5000 ms if no reply dismisses it first.
				myDialog = ShowDialogUtil.showSuperProgressDiaglog(TimerActivity.this, "", getResources().getString(R.string.loading), 5000, new SuperProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog sProgressDialog) {
						sProgressDialog.dismiss();
					}
				});
				// Saved so that a 111 reply can write cmd into timeList[index].
				isChanged = true;
				TimerActivity.this.index = position;
				TimerActivity.this.cmd = cmd;
				DeviceModel dm = DeviceDao.getDeviceByMac(TimerActivity.this, mac);
				// The destination is the device MAC at the XMPP server address.
				String destJID = mac + "@" + CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(type, destJID,
				TimerActivity.this, phoneMac, handler,
				dm,"",null).start();
			}
		});
	}
	
	/**
	 * Opens TimerSetActivity in update mode with the tapped row's values, read back from the row's
	 * TextViews rather than from listItem_task.
	 */
	private void updateTimerlist(View view, int position) {

		TextView tv_timerid = (TextView) view.findViewById(R.id.timerid);
		TextView tv_opentime = (TextView) view
				.findViewById(R.id.open_realtime);
		TextView tv_closetime = (TextView) view
				.findViewById(R.id.close_realtime);
		TextView tv_repart_data = (TextView) view
				.findViewById(R.id.repeat_date);
		TextView tv_repart_data_index = (TextView) view
				.findViewById(R.id.repeat_date_index);

		TextView tv_openen = (TextView) view.findViewById(R.id.openen);
		TextView tv_closeen = (TextView) view.findViewById(R.id.closeen);

		String opentime = tv_opentime.getText().toString();
		// A row with no open-time text does not open the editor.
		if ("".equals(opentime)) {
			return;
		}
		String closetime = tv_closetime.getText().toString();
		String repartDate = tv_repart_data_index.getText().toString();
		String timerid = tv_timerid.getText().toString();
		String openen = tv_openen.getText().toString();
		String closeen = tv_closeen.getText().toString();

		Bundle b = new Bundle();
		b.putString("timerid", timerid);
		b.putString("openTime", opentime);
		b.putString("closetime", closetime);
		b.putString("repartDate", repartDate);
		b.putString("openEn", openen);
		b.putString("closeEn", closeen);
		b.putString("flag", "update");
		b.putString("fastFlag", fastFlag);
		b.putString("relayType", relayType);
		b.putString("mac", mac);
		b.putString("pwd", pwd);
		b.putString("type", "timer");
		b.putBoolean("isDirect", isDirect);
		b.putInt("num", DeviceDetailActivity.timeLength);
		// Every timer entry is passed under the keys "0" to num-1 for the editor.
		for (int i = 0; i < DeviceDetailActivity.timeLength; i++) {
			b.putString(Integer.toString(i), DeviceDetailActivity.timeList[i]);
		}
		Intent it = new Intent();
		it.setClass(TimerActivity.this, TimerSetActivity.class);
		it.putExtras(b);
		startActivity(it);

	}

	/**
	 * Asks for confirmation; the timer is deleted only when the yes button is pressed.
	 */
	private void deleteTimerlist(final View view, final int position) {
		DialogInterface.OnClickListener yesClickListener=
			new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteTimer(position, view);
					}
				};
				DialogInterface.OnClickListener NoClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};


		String title =getResources().getString(R.string.title_alert);
		String msg = getResources().getString(R.string.timer_isdelete);
		String yesBtn = getResources().getString(R.string.yes);
		String noBtn = getResources().getString(R.string.no);
		AlertUtil.showDialog(TimerActivity.this, title, msg, yesBtn, noBtn,yesClickListener,NoClickListener);

	}

	/**
	 * Sends an unset command for the chosen timer. Light and bulb groups use UDP. Devices for
	 * which DataUtil.checkMac returns 1 use Smart1Thread with a confirm read message. Other
	 * devices go over XMPP when the network is up and the connection isn't direct, and otherwise
	 * through Smart1Thread to the stored IP. The reply arrives in handleMessage as arg1 111 or
	 * 112.
	 */
	private void deleteTimer(int position, View view) {
		// A dialog left from an earlier action is closed and replaced by a new one.
		if(myDialog != null){
			myDialog.dismiss();
		}
		myDialog = ShowDialogUtil.showLoadingDialog(TimerActivity.this, 5 * 1000);
		// deleteIndex is the timeList index from the row map, not the list position.
		deleteIndex = (Integer) listItem_task.get(position).get("id");
		timerid = ((TextView) view.findViewById(R.id.timerid)).getText().toString();
		if("klightgroup".equals(relayType) || "kbulbgroup".equals(relayType)){
			String cmd = "lan_phone%" + mac + "%" + pwd + "%alarm#" + timerid
					+ "#en" + "#opentime#openEn#closetime#closeEn#repart"
					+ "#unset#relay%timer%timer";
			// The flag must be set before sending, so the reply is handled as a delete.
			isDelete = true;
			new UdpUtil(cmd, TimerActivity.this, "delete", handler,mac);
		}else{
			String cmd = "wan_phone%" + mac + "%" + pwd + "%alarm#" + timerid
					+ "#en" + "#opentime#openEn#closetime#closeEn#repart"
					+ "#unset%timer%timer";
			String readMsg =  "wan_phone%" + mac + "%" + pwd + "%confirm#"; 
			isDelete = true;
			if (DataUtil.checkMac(mac) == 1) {
				new Smart1Thread(cmd, readMsg, "%timer", handler, 45398, isDirect,TimerActivity.this).start();
			} else {
				LogUtil.logMsg(TimerActivity.this, "time== isDirect = " + isDirect);
				if (NetUtil.isNetConnect() && !isDirect) {
					String destJID = mac + "@" + CommonMap.XMPPSERVERADDRESS;
				    // Over XMPP the phone's MAC, not the device's, goes in the sender field. The
				    // target stays "relay" unless the type is fox_light or fox_usb.
				    cmd = "wan_phone%"+phoneMac+"%"+pwd+"%alarm#"+timerid
						+"#en"
						+"#opentime#openEn#closetime#closeEn#repart#unset#relay%timer%timer";
				    if("fox_light".equals(relayType)){
				    	cmd = cmd.replace("relay", "foxlight");
					}else if("fox_usb".equals(relayType)){
						cmd = cmd.replace("relay", "usb");
					}
				    LogUtil.logMsg(TimerActivity.this, "time== relayType = " + relayType + " cmd = " + cmd);
				    new Smart2Thread(cmd, destJID, TimerActivity.this, phoneMac,handler,model,"",minaHandler).start();
				} else {
					cmd = "wan_phone%"+mac+"%"+pwd+"%alarm#"+timerid
							+"#en"
							+"#opentime#openEn#closetime#closeEn#repart#unset#relay%timer%timer";
					LogUtil.logMsg(TimerActivity.this, " time== yesSC = cmd = " + cmd +" isDirect = " + isDirect);
					// Falls back to a direct send to the device's stored IP.
					new Smart1Thread(cmd, "", "", handler, 45398,isDirect, TimerActivity.this,model.getIp()).start();
				}
			}
		}

	}
	/**
	 * Sends nothing: it only adopts the given dialog, so later replies and timeouts dismiss it,
	 * and clears the delete flag.
	 */
	public void deleteTimer(String mac, String pwd, String timerid,
			String relayType, boolean isDirect, String phoneMac,
			String ip, String domin, SuperProgressDialog sProgressDialog) {
		myDialog = sProgressDialog;
		isDelete = false;
	}
	@Override
	public void doWhenTimeOut(IoSession session) {
		if(myDialog != null){
			myDialog.dismiss();
		}
		Toast.makeText(TimerActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}
	@Override
	public void receiveMsg(Object msg) {
		// String concatenation converts the object, so a null message becomes "null".
		doReceviMsg(""+msg);
	}
	
	/**
	 * Runs on the main thread for all replies. 999 reloads the list. Any other message is dropped
	 * when it equals the last one, unless a delete is pending; otherwise arg1 112 means timeout
	 * and 111 means the device acknowledged. Only the 999 case returns true.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 999){
			loadData();
			TimerAdapt.setIsOpen(isOpen);
			listItemAdapter_task.notifyDataSetChanged();
			if (listItem_task.size() == 0) {
				timer_notimer.setVisibility(View.VISIBLE);
				timerlistitem.setVisibility(View.GONE);
			} else {
				timer_notimer.setVisibility(View.GONE);
				timerlistitem.setVisibility(View.VISIBLE);
			}
			return true;
		}
		if (("" + msg.obj).equals(same)&&!isDelete) {
			return false;
		} else {
			same = "" + msg.obj;
			LogUtil.logMsg(TimerActivity.this, "time== same = " + same);
			if(TimerAdapt.isSwitchClick){
				TimerAdapt.isSwitchClick = false;
				for (int y = 0; y < DeviceDetailActivity.timeLength; y++) {
					// The reply's timer id is the second '#' field of its fourth '%' field, so
					// "wan_phone%m%p%alarm#5#y..." gives "5". The entry with the matching id is
					// replaced by the whole reply.
					if(same.split("%")[3].split("#")[1].equals(DeviceDetailActivity.timeList[y].split("#")[1])){
						DeviceDetailActivity.timeList[y] = same;
					}
				}
			}
			switch (msg.arg1) {
			case 112:
				if(myDialog != null){
					myDialog.dismiss();
				}
				Toast.makeText(TimerActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
				break;
			case 111:
				if(myDialog != null){
					myDialog.dismiss();
				}
				if (isDelete) {
					isDelete = false;
					// Deleting the last entry only clears its slot.
					if (deleteIndex == (DeviceDetailActivity.timeLength - 1)) {
						DeviceDetailActivity.timeList[deleteIndex] = null;
						DeviceDetailActivity.timeLength--;
						Smart2GetInfoUtil.allTimerLength--;
					} else {
						boolean isDelete_True = false;
						// Otherwise the later entries shift down by one: with timeLength 4 and
						// deleteIndex 1, slot 2 is copied to 1 and slot 3 to 2. The counts drop
						// only if the id matched one of slots deleteIndex to timeLength-2 before
						// they were overwritten.
						for (int j = deleteIndex; j < (DeviceDetailActivity.timeLength - 1); j++) {
							if (DeviceDetailActivity.timeList[j].split("#")[1].equals(timerid)){
								isDelete_True = true;
							}
							DeviceDetailActivity.timeList[j] = DeviceDetailActivity.timeList[j+ 1];
						}
						if(isDelete_True){
							DeviceDetailActivity.timeLength--;
							Smart2GetInfoUtil.allTimerLength--;							
						}						
					}
					// Groups hold at most one task, so their list is emptied instead of reloaded.
					if("klightgroup".equals(relayType) || "kbulbgroup".equals(relayType)){
						listItem_task.clear();
					}else{
						loadData();
					}
					TimerAdapt.setIsOpen(isOpen);
					listItemAdapter_task.notifyDataSetChanged();
					if (listItem_task.size() == 0) {
						timer_notimer.setVisibility(View.VISIBLE);
						timerlistitem.setVisibility(View.GONE);
					} else {
						timer_notimer.setVisibility(View.GONE);
						timerlistitem.setVisibility(View.VISIBLE);
					}
				} else {
					// A toggle acknowledgement stores the sent command as the new entry, but only
					// while the activity is resumed.
					if (isActivityOn) {
						if (isChanged) {
							DeviceDetailActivity.timeList[index] = cmd;
							isChanged = false;
						}
					}

				}
				break;
			default:
				break;
			}
		}
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void doReceive(Intent intent) {
		doReceviMsg(intent.getStringExtra("msgBody"));
	}
	
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent scr) {
		doReceviMsg(scr.msg);
	}
	
	/**
	 * Common entry for Mina, broadcast and XMPP replies. Only text containing "tack" is forwarded,
	 * as arg1 111 with the text as obj; anything else is dropped.
	 */
	private void doReceviMsg(String bsgMsg){
		LogUtil.logMsg(TimerActivity.this, "time== bsgMsg = " + bsgMsg);
		// Message.obtain reuses a pooled Message instead of allocating a new one.
		Message msg = Message.obtain();
		if (bsgMsg.contains("tack")) {
			msg.arg1 = 111;
			msg.obj = bsgMsg;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Sets up the alternate header: tapping the title or touching back closes the screen, and the
	 * right button starts an add.
	 */
	@Override
	public void initHongMiHeader() {
		String title = getResources().getString(R.string.timerlist_title_back);
		TextView headerTitle = (TextView) findViewById(R.id.hongmi_header_title);
		headerTitle.setText(title);
		headerTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton headerBack = (ImageButton) findViewById(R.id.hongmi_header_back);
		headerBack.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch event, including the first down event, finishes the activity;
				// returning true consumes it.
				finish();
				return true;
			}
		});
		ImageButton headerRight = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		headerRight.setImageResource(R.drawable.timerlist_addtimer_selector);
		headerRight.setVisibility(View.VISIBLE);
		headerRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAdd();
			}
		});
	}
}
