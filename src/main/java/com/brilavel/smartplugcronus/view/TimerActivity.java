/*
 * Shows the timer tasks of one smart plug and lets the user add, edit or delete them, working on
 * the shared timer table held in DeviceDetailActivity's static timeList and timeLength. Each
 * resume re-reads the launch extras, parses every '#'-separated entry into a row map and binds a
 * fresh TimerAdapt. Adding and editing hand off to TimerSetActivity through a Bundle. Deleting
 * sends an "unset" command on a background thread, either directly or through the relay path.
 * Replies come back through doReceive or receiveMsg into the Handler, whose handleMessage shifts
 * the shared table and reloads the list.
 */
package com.brilavel.smartplugcronus.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.TimerAdapt;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.thread.Smart2Thread;
import com.brilavel.smartplugcronus.util.BitmapUtil;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.TimerUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

/**
 * The delete flow keeps its context in deleteIndex, timerid and isDelete between sending the
 * command and the asynchronous reply reaching handleMessage, so only one delete should be in
 * flight at a time.
 */
public class TimerActivity extends BaseActivity implements Handler.Callback, MinaListener, MinaResponseTimeOutListener {
	private TimerAdapt listItemAdapter_task;// 定时器列表适配器
	private ListView timerlistitem;// 定时器列表显示
	private TextView timer_notimer;
	/**
	 * The adapter holds this same list instance, so loadData clears and refills it in place and
	 * notifyDataSetChanged redraws the rows; replacing the list would leave the adapter on stale
	 * data.
	 */
	private ArrayList<HashMap<String, Object>> listItem_task = new ArrayList<HashMap<String, Object>>();
	/**
	 * Enabled flag per timeList slot, indexed by slot rather than by row, rebuilt with length
	 * timeLength on every loadData.
	 */
	private boolean isOpen[];
	private ImageView timer_title_clock;
	private String timerid;
	private int deleteIndex = 0;
	private String fastFlag = "";
	private String mac = "";
	private String pwd = "";
	private boolean isDirect = false;
	private boolean isDelete = false;
	/**
	 * Static, so the last reply text survives across messages and across instances of this screen;
	 * an identical reply is dropped even after reopening.
	 */
	private static String same;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_timer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The limit depends on firmware version: versions 3 and 4 refuse once 32 timers exist
	 * (timeLength > 31), others once 8 exist; e.g. version 2 with timeLength 8 shows the toast and
	 * opens nothing.
	 */
	private void doAdd() {
		if (model != null && (model.getVersion() == 3 || model.getVersion() == 4) && DeviceDetailActivity.timeLength > 31) {
			Toast.makeText(TimerActivity.this, "最多支持三十二个定时任务", Toast.LENGTH_LONG).show();
		} else if (DeviceDetailActivity.timeLength > 7 && model.getVersion() != 3 && model.getVersion() != 4) {
			Toast.makeText(TimerActivity.this, "最多支持八个定时任务", Toast.LENGTH_LONG).show();
		} else {
			// Empty timer fields with flag "add" and the current count as "num" start
			// TimerSetActivity on a blank task.
			Bundle bundle1 = new Bundle();
			bundle1.putString("timerid", "");
			bundle1.putString("openTime", "");
			bundle1.putString("closetime", "");
			bundle1.putString("repartDate", "");
			bundle1.putString("flag", "add");
			bundle1.putString("type", "timer");
			bundle1.putInt("num", DeviceDetailActivity.timeLength);
			bundle1.putString("mac", mac);
			bundle1.putString("pwd", pwd);
			bundle1.putBoolean("isDirect", isDirect);
			bundle1.putString("fastFlag", fastFlag);

			Intent intent = new Intent();
			intent.setClass(TimerActivity.this, TimerSetActivity.class);
			intent.putExtras(bundle1);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is the action-bar up arrow enabled in onCreate; any other menu item starts the add
		// flow.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			doAdd();
		}
		return true;
	}

	private Handler handler;
	private SuperProgressDialog myDialog;
	private MinaHandler minaHandler;
	private DeviceModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timerlist);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Created on the main thread, so replies posted from worker threads run handleMessage on
		// the UI thread.
		handler = new Handler(this);
		// Passed to Smart2Thread on the relay delete path; this activity receives its callbacks as
		// MinaListener and MinaResponseTimeOutListener.
		minaHandler = new MinaHandler(TimerActivity.this, this);

		// Must run before the listeners below, because it assigns timerlistitem.
		initView();

		timerlistitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
				updateTimerlist(view, index);
			}
		});

		timerlistitem.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long l) {
				deleteTimerlist(view, index);
				return true;
			}
		});
	}

	/**
	 * On API levels up to HONEYCOMB (11) the decoded R.drawable.half_mainbg becomes the root
	 * layout's background.
	 */
	private void initBg() {
		RelativeLayout timerset_mainbg = (RelativeLayout) findViewById(R.id.timerset_mainbg);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {//API_LEVEL > 11
			BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
		} else {
			Bitmap bitmap = BitmapUtil.makeBitMap(getResources(), R.drawable.half_mainbg);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
			timerset_mainbg.setBackgroundDrawable(bd);
		}
	}

	private void initView() {
		timerlistitem = (ListView) findViewById(R.id.timerlistitem);// 列表

		timer_title_clock = (ImageView) findViewById(R.id.timer_title_clock);
		timer_notimer = (TextView) findViewById(R.id.timer_notimer);
		initBg();
	}

	@Override
	protected void onResume() {
		// Runs on every resume so changes made in TimerSetActivity, or by a delete, show when the
		// user returns.
		initData();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Each non-null entry must have at least eight '#'-separated fields; fields 1 to 7 are id,
	 * enabled flag, open time, open flag, close time, close flag and repeat. E.g.
	 * "a#5#y#08:00#y#18:00#n#r" yields OnTime "08:00", offTime "--:--", timerid "5" and isOpen[i]
	 * true.
	 */
	private void loadData() {
		listItem_task.clear();// 清空内容
		isOpen = new boolean[DeviceDetailActivity.timeLength];// 初始化个数
		// No timers: only the empty-state text stays visible.
		if (DeviceDetailActivity.timeLength <= 0) {
			timer_notimer.setVisibility(View.VISIBLE);
			timer_title_clock.setVisibility(View.GONE);
			timerlistitem.setVisibility(View.GONE);
		} else {
			timer_notimer.setVisibility(View.GONE);
			timer_title_clock.setVisibility(View.VISIBLE);
			timerlistitem.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < DeviceDetailActivity.timeLength; i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			// Null slots are skipped, so the row list can be shorter than timeLength; "id" keeps
			// the slot index for mapping back.
			if (DeviceDetailActivity.timeList[i] != null) {
				LogUtil.logMsg(TimerActivity.this, DeviceDetailActivity.timeList[i] + "~~~!!");
				String[] itemInfo = DeviceDetailActivity.timeList[i].split("#");
				String itemInfo_id = itemInfo[1];
				String itemInfo_en = itemInfo[2];
				String itemInfo_opentime = itemInfo[3];
				String itemInfo_opentime_en = itemInfo[4];
				String itemInfo_closetime = itemInfo[5];
				String itemInfo_closetime_en = itemInfo[6];
				String itemInfo_repart = itemInfo[7];
				// Only the displayed repeat text is shortened here; TimerSetActivity receives the
				// raw entries through the Bundle.
				itemInfo_repart = TimerUtil.getMiniRepeat(itemInfo_repart);

				// An "n" flag shows a placeholder, while the real time still goes into
				// open_realtime/close_realtime for editing.
				if ("n".equals(itemInfo_opentime_en)) {
					map.put("OnTime", "--:--");
				} else {
					map.put("OnTime", itemInfo_opentime);
				}
				if ("n".equals(itemInfo_closetime_en)) {
					map.put("offTime", "--:--");
				} else {
					map.put("offTime", itemInfo_closetime);
				}

				map.put("id", i);
				map.put("timerid", itemInfo_id);
				map.put("close_realtime", itemInfo_closetime);
				map.put("open_realtime", itemInfo_opentime);
				map.put("itemInfo_opentime_en", itemInfo_opentime_en);
				map.put("itemInfo_closetime_en", itemInfo_closetime_en);
				if ("y".equals(itemInfo_en)) {
					isOpen[i] = true;
				} else {
					isOpen[i] = false;
				}
				map.put("repart_data", itemInfo_repart);
				listItem_task.add(map);
			}
		}
	}

	/**
	 * Needs the launch extras with "mac", "pwd", "isDirect" and "fastFlag", and a device stored
	 * for that MAC, since model.getIp() is read without a null check.
	 */
	private void initData() {
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		fastFlag = bundle.getString("fastFlag");
		mac = bundle.getString("mac");
		model = DeviceDao.getDeviceByMac(this, mac);
		pwd = bundle.getString("pwd");
		isDirect = bundle.getBoolean("isDirect");
		ListView timerlistitems = (ListView) findViewById(R.id.timerlistitem);

		loadData();
		// A new adapter is built on each resume, taking the isOpen array just created by loadData.
		listItemAdapter_task = new TimerAdapt(TimerActivity.this, listItem_task, timerlistitems, isOpen, mac, pwd, isDirect,
				model.getIp());// 创建适配器
		timerlistitem.setAdapter(listItemAdapter_task);// 应用适配器
	}

	// 修改定时器
	private void updateTimerlist(View view, int index) {
		TextView id = (TextView) view.findViewById(R.id.timerid);
		TextView ontime = (TextView) view.findViewById(R.id.open_realtime);
		TextView offtime = (TextView) view.findViewById(R.id.close_realtime);
		TextView reData = (TextView) view.findViewById(R.id.repeat_date);
		TextView openEn = (TextView) view.findViewById(R.id.openen);
		TextView clsoeEn = (TextView) view.findViewById(R.id.closeen);

		String opentime = ontime.getText().toString();

		if (!"".equals(opentime)) {
			String closetime = offtime.getText().toString();
			String repartDate = reData.getText().toString();
			String timerid = id.getText().toString();

			String open_En = openEn.getText().toString();
			String clsoe_En = clsoeEn.getText().toString();

			Bundle bundle1 = new Bundle();
			bundle1.putString("timerid", timerid);
			bundle1.putString("openTime", opentime);
			bundle1.putString("closetime", closetime);
			bundle1.putString("repartDate", repartDate);
			bundle1.putString("openEn", open_En);
			bundle1.putString("closeEn", clsoe_En);
			bundle1.putString("flag", "update");
			bundle1.putString("fastFlag", fastFlag);
			bundle1.putString("mac", mac);
			bundle1.putString("pwd", pwd);
			bundle1.putString("type", "timer");
			bundle1.putBoolean("direct", isDirect);
			bundle1.putInt("num", DeviceDetailActivity.timeLength);
			for (int i = 0; i < DeviceDetailActivity.timeLength; i++) {
				bundle1.putString(Integer.toString(i), DeviceDetailActivity.timeList[i]);
			}
			Intent intent = new Intent();
			intent.setClass(TimerActivity.this, TimerSetActivity.class);
			intent.putExtras(bundle1);
			startActivity(intent);

		}
	}

	// 删除定时器
	private void deleteTimerlist(final View view, final int index) {
		new AlertDialog.Builder(TimerActivity.this).setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.timer_isdelete))
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Reused if it already exists, including one handed in through
						// deleteTimer.
						if (myDialog == null) {
							myDialog = new SuperProgressDialog(TimerActivity.this);
						}
						myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
						myDialog.setTimeOut(12000L, new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
								Toast.makeText(TimerActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
							}
						});
						myDialog.setCanceledOnTouchOutside(false);
						myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						myDialog.setTitle(getResources().getString(R.string.waiting));
						myDialog.setMessage(getResources().getString(R.string.deleting));
						myDialog.setMax(100);
						myDialog.setIndeterminate(true);
						myDialog.setCancelable(false);
						myDialog.show();

						// Set before the command is sent, because handleMessage reads deleteIndex,
						// timerid and isDelete when the asynchronous reply arrives.
						deleteIndex = index;
						TextView id = (TextView) view.findViewById(R.id.timerid);
						timerid = id.getText().toString();
						// Only timerid is real in the alarm spec; the other '#' fields are literal
						// placeholders and "unset" is the action.
						String cmd = "wan_phone%" + mac + "%" + pwd + "%alarm#" + timerid + "#en#opentime#openEn#closetime#closeEn#repart#unset%timer%timer";
						String beforeCmd = "wan_phone%" + mac + "%" + pwd + "%confirm#";
						String afterCmd = "%timer";
						isDelete = true;
						// checkMac result 1 takes the direct path, on port 45398 with the confirm
						// prefix and "%timer" suffix; any other result goes through the relay.
						if (DataUtil.checkMac(mac) == 1) {
							Smart1Thread st = new Smart1Thread(cmd, beforeCmd, afterCmd, handler, 45398, isDirect, TimerActivity.this);
							st.start();
						} else {
							String userJID = mac + "@" + "device-relay.example";
							String phoneMac = NetUtil.getMacAddress(TimerActivity.this);
							// The phone's MAC becomes lowercase with dashes, e.g.
							// "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff", and replaces the
							// plug MAC in the relay command, which also gains "#relay".
							phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
							cmd = "wan_phone%" + phoneMac + "%" + pwd + "%alarm#" + timerid + "#en#opentime#openEn#closetime#closeEn#repart#unset#relay%timer%timer";
							new Smart2Thread(cmd, userJID, TimerActivity.this, phoneMac, handler, model, "", minaHandler).start();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Returns false in every case; all work happens before the return.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// ignore a response identical to the previous one
		if (!("" + msg.obj).equals(same)) {
			same = ("" + msg.obj);
			// After a switch toggle from the adapter, the reply itself replaces the timeList entry
			// with the same id. This needs at least four '%' fields in the reply and no null slot
			// below timeLength.
			if (TimerAdapt.isSwitchClick) {
				TimerAdapt.isSwitchClick = false;
				for (int i = 0; i < DeviceDetailActivity.timeLength; i++) {
					if (same.split("%")[3].split("#")[1].equals(DeviceDetailActivity.timeList[i].split("#")[1])) {
						DeviceDetailActivity.timeList[i] = same;
					}
				}
			}

			switch (msg.arg1) {
			// 111 is the success code set by doReceviMsg for replies containing "tack".
			case 111:
				if (myDialog != null) {
					myDialog.dismiss();
				}
				if (isDelete) {
					// Non-last slot: entries shift down one place; e.g. timeLength 4 and
					// deleteIndex 1 copy [2] to [1] and [3] to [2]. The count drops to 3 only if
					// an entry at or after deleteIndex carried the deleted id.
					if (deleteIndex != DeviceDetailActivity.timeLength - 1) {
						boolean isDeleteOk = false;
						for (int i = deleteIndex; i < DeviceDetailActivity.timeLength - 1; i++) {
							if (DeviceDetailActivity.timeList[i].split("#")[1].equals(timerid)) {
								isDeleteOk = true;
							}
							DeviceDetailActivity.timeList[i] = DeviceDetailActivity.timeList[i + 1];
						}
						if (isDeleteOk) {
							DeviceDetailActivity.timeLength--;
						}
					} else {
						// The last slot is simply cleared and the count reduced.
						DeviceDetailActivity.timeList[deleteIndex] = null;
						DeviceDetailActivity.timeLength--;
					}
					// Rebuilds rows and isOpen from the shifted table before redrawing.
					loadData();
					listItemAdapter_task.notifyDataSetChanged();

				}
				break;
			// 112 is handled the same way as a relay timeout: close the spinner and tell the user.
			case 112:
				if (myDialog != null) {
					myDialog.dismiss();
				}
				Toast.makeText(TimerActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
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

	/**
	 * Adopts the caller's progress dialog, so the reply or timeout path dismisses it, and clears
	 * isDelete so the next 111 reply is not taken as a deletion; the other parameters are not
	 * used.
	 */
	public void deleteTimer(String openTime, String closeTime, String timerid, String repart, boolean isOpen, String openen, String closeen, String userMac, SuperProgressDialog myDialog) {
		this.myDialog = myDialog;
		isDelete = false;
	}

	@Override
	public void doReceive(Intent intent) {
		// Replies delivered by intent carry their text in the "msgBody" extra.
		String bsgMsg = intent.getStringExtra("msgBody");
		doReceviMsg(bsgMsg);
	}

	/**
	 * Relay path timeout: closes the spinner, if any, and shows the same toast as code 112.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		Toast.makeText(TimerActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveMsg(Object backMsg) {
		String bsgMsg = backMsg + "";
		doReceviMsg(bsgMsg);
	}

	/**
	 * Only replies containing "tack" reach the Handler, with arg1 111; others are dropped. Posting
	 * moves work from callback threads to the main thread.
	 */
	private void doReceviMsg(String bsgMsg) {
		Message message = Message.obtain();
		if (bsgMsg.contains("tack")) {
			message.arg1 = 111;
			message.obj = bsgMsg;
			handler.sendMessage(message);

		}
	}

	@Override
	public void initHongMiHeader() {
		String title = getResources().getString(R.string.timer_name_title);
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(title);
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// Returning true from onTouch closes the screen on the first touch event, without waiting
		// for a completed click.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.timerlist_addtimer_selector);
		hongmi_header_rightbtn.setVisibility(View.VISIBLE);
		hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAdd();
			}
		});

	}

}
