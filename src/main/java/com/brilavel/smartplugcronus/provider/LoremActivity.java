/*
 * Window-less toggle step started for a widget item: it reads a device MAC and its current state
 * from the intent and sends a command to flip that state. Depending on the MAC check and the
 * network, the command goes by local socket (Smart1Thread) or through a relay (Smart2Thread).
 * Replies arrive as "norvoro.basebroadcast" broadcasts, and BaseReceiver forwards those ending in
 * "rack" to handleMessage on this activity's Handler. handleMessage stores the new state in the
 * device and shortcut tables, refreshes the WidgetProvider list and finishes. Any other message,
 * including the empty one posted by the 12-second relay timer, just finishes the activity.
 */
package com.brilavel.smartplugcronus.provider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.service.MessageService;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.thread.Smart2Thread;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.WifiAdminUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoremActivity extends Activity implements Handler.Callback{
	private Handler handler;
	private BaseReceiver br;
	private DeviceModel model;
	private Timer mTimer = null;
	
	// 创建Activity
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so handleMessage runs there for thread replies, timer
		// messages and broadcasts.
		handler = new Handler(this);
		
		// 获取要控制的设备mac和当前状态
		Intent intent = getIntent();
		String mac = intent.getStringExtra(WidgetProvider.EXTRA_WORD);
		String state = intent.getStringExtra(WidgetProvider.DEVICE_STATE);
		if (mac != null) {
			String pwd = "nopassword";
			String cmd;
			model = DeviceDao.getDeviceByMac(this, mac);
			
			// Normalizes the phone's MAC, e.g. "AA:BB:CC" becomes "aa-bb-cc".
			String phoneMac = NetUtil.getMacAddress(LoremActivity.this).replaceAll(":", "-").toLowerCase();
			
				WifiAdminUtil wd = new WifiAdminUtil(LoremActivity.this);
				String ssid = wd.getSSID();
				boolean isDirect;
				// Direct mode is chosen when the SSID is missing, empty or lacks the fixed prefix.
				if (ssid == null || "".equals(ssid) || !ssid.startsWith("0K_SP3_")) {
					isDirect = true;						
				} else {
					isDirect = false;
				}
				
				// Flips the state: "open" becomes "close", and anything else, null included,
				// becomes "open".
				if ("open".equals(state)) {
					state = "close";
				} else {
					state = "open";
				}
				
				/**
				 * 如果设备mac是零售MAC,则局域网去控制，建好socket发送;
				 * 如果非零售MAC,继续按照原来的流程，发送给服务器，服务器转发接收
				 */
				if (DataUtil.checkMac(mac) == 1) {
					
					// With device MAC m and a current state of "open", this gives
					// "wan_phone%m%nopassword%close%request".
					cmd = "wan_phone%" + mac + "%" + pwd + "%" + state + "%request";
					String confirmBeforeCmd = "wan_phone%" + mac + "%" + pwd + "%confirm#";
					String confirmAfterCmd = "%request";
					Smart1Thread st = new Smart1Thread(cmd,
							confirmBeforeCmd, confirmAfterCmd, handler, 
							45398, isDirect, LoremActivity.this);
					st.start();
				} else {
					if (NetUtil.isNetConnect()) { // 有网络状态
												
						// The relay command carries the phone's MAC, while the recipient address
						// is built from the device MAC.
						cmd = "wan_phone%" + phoneMac + "%" + pwd + "%" + state + "%relay";
						String userJID = mac + "@" + "xmpp-relay.example";
						Smart2Thread st2 = new Smart2Thread(cmd, userJID, LoremActivity.this, phoneMac, handler, model, "", null);
						st2.start();
						
						mTimer = new Timer();
						TimerTask timerTast = new TimerTask(){		
							@Override
							public void run() {
				        		Message msg = handler.obtainMessage();
				        		handler.sendMessage(msg);		
							}
				        };
				        // After 12000 ms an empty message is posted. Its obj is null, so "" + null
				        // is "null", which does not end in "rack", and handleMessage only finishes
				        // the activity.
				        mTimer.schedule(timerTast, 12000);
					} else {
						
						// With no network, the relay-form command goes through Smart1Thread to the
						// IP stored in the device model.
						cmd = "wan_phone%" + mac + "%" + pwd + "%" + state + "%relay";
						String confirmBeforeCmd = "";
						String confirmAfterCmd = "";
						Smart1Thread st = new Smart1Thread(cmd,
								confirmBeforeCmd, confirmAfterCmd, handler, 
								45398, isDirect, LoremActivity.this, model.getIp());
						st.start();
						Toast.makeText(this, "22222cmd：" + cmd, Toast.LENGTH_LONG).show();
					}
				}
		}
	}
	
	@Override
	protected void onStart() {
		// MessageService is started only when there is no network, then the reply receiver is
		// registered.
		if (!NetUtil.isNetConnect()) {
			Intent messageService = new Intent(LoremActivity.this, MessageService.class);
			startService(messageService);
		}
		//注册广播
  		br = new BaseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("norvoro.basebroadcast");
		registerReceiver(br, intentFilter);
        super.onStart();
	}
	
	@Override
	protected void onStop() {
		if (br != null) {
			//注销广播
			unregisterReceiver(br);
		}
		// Cancels a pending relay timeout so it cannot fire after the activity stops.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onStop();
	}
	
	private class BaseReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
					Toast.makeText(LoremActivity.this, intent.getStringExtra("msgBody") + "brback", Toast.LENGTH_SHORT).show();
					if (intent.getStringExtra("msgBody") != null) {
						String msg = intent.getStringExtra("msgBody");
						Toast.makeText(LoremActivity.this, msg, Toast.LENGTH_SHORT).show();
						// Only replies ending in "rack" are passed to the handler; other
						// broadcasts just show toasts.
						if (msg.endsWith("rack")) {
							// 插座开关状态改变
							Message message = Message.obtain();
							message.obj = msg;
							handler.sendMessage(message);
						}
					}
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {
		boolean bl = true;
		
		// Reads the new state as the fourth %-separated field, e.g. "a%b%c%open%rack" gives
		// "open".
		if (("" + msg.obj).endsWith("rack")) {
			model.setStatus(("" + msg.obj).split("%")[3]);
			 DeviceDao.updateDevice(this,model);
			 ShortCutModel scm = ShortcutDao.getShortcutByMac(this, model.getMac());
			 scm.setIsOn(("" + msg.obj).split("%")[3]);
			 ShortcutDao.updateShortcut(this, scm);
			 AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(this);
		     int[] appWidgetIds=appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
		     // Tells the collection factory to rebuild the R.id.words list so it shows the new
		     // state.
		     appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.words);
		     finish();
		} else {			
			bl = false;
			finish();
		}
        return bl;
	}
}
