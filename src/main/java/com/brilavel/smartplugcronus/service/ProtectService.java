/*
 * Stops a smart plug from overcharging the phone. A battery broadcast receiver tracks the charge
 * level and, once the battery reaches 100 percent while charging or in unknown status, sends a
 * close command to the plug. Plugs whose MAC starts with "00:15" get UDP commands through
 * SmartThread, first via a relay host and then on the LAN. Other plugs get a relay command through
 * Smart2Thread, and a broadcast receiver waits for the device's reply. Worker threads and
 * receivers report to mHandler with arg1 codes, and a reply containing "rack" resets the protect
 * icon on DeviceDetailActivity and stops the service.
 */
package com.brilavel.smartplugcronus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.thread.Smart2Thread;
import com.brilavel.smartplugcronus.util.GetMobieIpUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.OldConnectUtil;
import com.brilavel.smartplugcronus.view.DeviceDetailActivity;
import com.brilavel.smartplugcronus.view.ShowDialogActivity;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.mina.core.session.IoSession;

public class ProtectService extends Service implements MinaListener,
		MinaResponseTimeOutListener {
	public static final String ACTION = "com.brilavel.smartplugcronus.service.ProtectService";
	private static final String TAG = "ServiceDemo";
	private MinaHandler minaHandler;
	private Handler mHandler = null;
	/**
	 * Set from the "mac" extra in onStart; its "00:15" prefix selects SmartThread over
	 * Smart2Thread.
	 */
	public static String dev_mac;
	private String pwd;
	private String userIp;
	private int port;
	private String cmd;
	private String confirmBeforeCmd;
	private String confirmAfterCmd;
	private DeviceModel deviceModel;
	/**
	 * Set when a close command goes out, so later battery broadcasts at full charge do not send it
	 * again; code 112 clears it so a later broadcast can retry.
	 */
	boolean cmdLock = false;
	boolean isDirectThread = false;
	private BaseReceiver br;
	/**
	 * From the "isDirect" extra; when true, SmartThread addresses the LAN from its first attempt.
	 */
	private boolean isDirect;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent carries no MAC or password, so the service stops instead of running
		// without a device.
		if (intent == null) {
			this.stopSelf();
		} else {
			minaHandler = new MinaHandler(this, this);
			// Built here on the main thread, so handleMessage can touch DeviceDetailActivity
			// views; 111 means SmartThread succeeded, 112 that it gave up, and 33 that the device
			// replied with "rack".
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// SmartThread sends 112 after its fifth failed attempt; clearing the lock lets
					// the next full-charge broadcast send the command again.
					if (msg.arg1 == 112) {
						cmdLock = false;
					}
					if (msg.arg1 == 33) {
						isProtect = false;
						Drawable br_icon = getResources().getDrawable(
								R.drawable.device_protect);
						br_icon.setBounds(0, 0,
								br_icon.getMinimumWidth(),
								br_icon.getMinimumHeight());
						DeviceDetailActivity.device_protect
								.setCompoundDrawables(null, br_icon, null,
										null);
						DeviceDetailActivity.device_btn
								.setBackgroundResource(R.drawable.device_off_btn);
						ProtectService.this.stopSelf();
					} else if (msg.arg1 != 111 && msg.arg1 != 112) {
						if (dev_mac.startsWith("00:15")) {
							SmartThread st = new SmartThread(cmd,
									confirmBeforeCmd, confirmAfterCmd, port);
							st.start();
						} else {
							String phoneMac = NetUtil
									.getMacAddress(ProtectService.this);
							phoneMac = phoneMac.replaceAll(":", "-")
									.toLowerCase();
							String cmd = "wan_phone%" + phoneMac + "%"
									+ pwd + "%close%relay";
							String userJID = "" + dev_mac + "@"
									+ "device-chat.example";
							Smart2Thread st = new Smart2Thread(cmd,
									userJID, ProtectService.this, phoneMac,
									mHandler, deviceModel, "", minaHandler);
							st.start();

							// The previous BaseReceiver is unregistered before a new one is
							// registered, so at most one listens at a time; on Android 13 and
							// later RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
							// app.
							IntentFilter intentFilter = new IntentFilter();
							intentFilter.addAction("norvoro.basebroadcast");
							if (br != null) unregisterReceiver(br);
							br = new BaseReceiver();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
							else registerReceiver(br, intentFilter);
						}
					}
				}
			};

			dev_mac = intent.getStringExtra("mac");
			pwd = intent.getStringExtra("pwd");
			userIp = intent.getStringExtra("userIp");
			isDirect = intent.getBooleanExtra("isDirect", false);

			deviceModel = DeviceDao.getDeviceByMac(ProtectService.this, dev_mac);
			// Example: MAC m and password p give "wan_phone%m%p%close%request"; confirmBeforeCmd
			// plus the device's token plus confirmAfterCmd later forms the confirm command.
			cmd = "wan_phone%" + dev_mac + "%" + pwd + "%close%request";
			confirmBeforeCmd = "wan_phone%" + dev_mac + "%" + pwd
					+ "%confirm#";
			confirmAfterCmd = "%request";
			super.onStart(intent, startId);
			// Runs after the extras are read, because the battery receiver uses dev_mac, pwd and
			// the command strings.
			protect_device();

		}
	}

	/**
	 * Registers the battery receiver, building it once and reusing it on later calls;
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state arrives right
	 * after registering.
	 */
	public void protect_device() {
		try {
			if (mbatteryReceiver == null) {
				mbatteryReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						int level = intent.getIntExtra("level", 0);
						int scale = intent.getIntExtra("scale", 100);
						// Integer division: level 199 on scale 200 gives 19900 / 200 = 99. A value
						// of exactly 99 matches neither the "> 99" nor the "< 99" branch below.
						electrictLV = (level * 100) / scale;
						int status = intent.getIntExtra("status",
								BatteryManager.BATTERY_STATUS_UNKNOWN);

						// The full-charge dialog appears once per service instance whatever the
						// charging status; isFirstShow also guards the early-unplug dialog, so
						// only one of the two is shown.
						if (electrictLV == 100) {
							if (isFirstShow) {
								isProtect = false;
								isFirstShow = false;

								Drawable br_icon = getResources().getDrawable(
										R.drawable.device_protect);
								br_icon.setBounds(0, 0,
										br_icon.getMinimumWidth(),
										br_icon.getMinimumHeight());
								DeviceDetailActivity.device_protect
										.setCompoundDrawables(null, br_icon,
												null, null);
								Intent i = new Intent();
								i.putExtra("img",
										getResources().getString(
												R.string.fullelectrict));
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setClass(ProtectService.this,
										ShowDialogActivity.class);
								startActivity(i);
							}
						}

						// Above 99 means 100 here; cmdLock keeps each following broadcast at 100
						// from sending the command again.
						if (electrictLV > 99 && !cmdLock) {
							if (status == BatteryManager.BATTERY_STATUS_UNKNOWN
									|| status == BatteryManager.BATTERY_STATUS_CHARGING) {
								cmdLock = true;
								if (dev_mac.startsWith("00:15")) {
									SmartThread st = new SmartThread(cmd,
											confirmBeforeCmd, confirmAfterCmd,
											port);
									st.start();
								} else {
									String phoneMac = NetUtil
											.getMacAddress(ProtectService.this);
									phoneMac = phoneMac.replaceAll(":", "-")
											.toLowerCase();
									String cmd = "wan_phone%" + phoneMac + "%"
											+ pwd + "%close%relay";
									String userJID = "" + dev_mac + "@"
											+ "device-chat.example";
									// Five Smart2Thread instances start at once for the same
									// command and JID.
									for (int i = 0; i < 5; i++) {
										Smart2Thread st = new Smart2Thread(
												cmd, userJID,
												ProtectService.this, phoneMac,
												mHandler, deviceModel, "",
												minaHandler);
										st.start();
									}

									IntentFilter intentFilter = new IntentFilter();
									intentFilter
											.addAction("norvoro.basebroadcast");
									if (br != null) unregisterReceiver(br);
									br = new BaseReceiver();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
									else registerReceiver(br, intentFilter);
								}
								Toast.makeText(
										ProtectService.this,
										getResources().getString(
												R.string.fullelectrict),
										Toast.LENGTH_LONG).show();
							}
						}

						// Below 99 while charging, protection counts as active; isFirst is static,
						// so this confirmation dialog appears once per process, not once per
						// service start.
						if (electrictLV < 99) {
							if (status == BatteryManager.BATTERY_STATUS_UNKNOWN
									|| status == BatteryManager.BATTERY_STATUS_CHARGING) {
								isProtect = true;
								if (isFirst) {
									Intent i = new Intent();
									i.putExtra("img",
											getResources().getString(
													R.string.openprotect_ok));
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.setClass(ProtectService.this,
											ShowDialogActivity.class);
									startActivity(i);
								}
								isFirst = false;

							}
						}

						// Not full and neither charging nor unknown means charging stopped before
						// 100; the service shows a notice and stops itself.
						if (electrictLV != 100) {
							if (status != BatteryManager.BATTERY_STATUS_UNKNOWN
									&& status != BatteryManager.BATTERY_STATUS_CHARGING) {
								if (isFirstShow) {
									isProtect = false;
									isFirstShow = false;
									Drawable br_icon = getResources()
											.getDrawable(R.drawable.device_protect);
									br_icon.setBounds(0, 0,
											br_icon.getMinimumWidth(),
											br_icon.getMinimumHeight());
									DeviceDetailActivity.device_protect
											.setCompoundDrawables(null,
													br_icon, null, null);
									Intent i = new Intent();
									i.putExtra(
											"img",
											getResources()
													.getString(
															R.string.chargeProtectionMessage));
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.setClass(ProtectService.this,
											ShowDialogActivity.class);
									startActivity(i);
									ProtectService.this.stopSelf();
								}
							}

						}


					}
				};
			}
			ProtectService.this.registerReceiver(mbatteryReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers are removed here because the service is their only owner; br is only
		// non-null after a Smart2Thread path has run.
		if (mbatteryReceiver != null)
			unregisterReceiver(mbatteryReceiver);
		if (br != null)
			unregisterReceiver(br);
	}

	/**
	 * Its port parameter is not stored; run writes the service's port field instead.
	 */
	class SmartThread extends Thread {
		private String cmd;
		private String confirmBeforeCmd;
		private String confirmAfterCmd;

		public SmartThread(String cmd, String confirmBeforeCmd,
				String confirmAfterCmd, int port) {
			this.cmd = cmd;
			this.confirmBeforeCmd = confirmBeforeCmd;
			this.confirmAfterCmd = confirmAfterCmd;
		}

		@Override
		public void run() {
			// Up to five attempts: success posts 111 and breaks out; a failure on the fifth
			// attempt posts 112.
			for (int i = 1; i <= 5; i++) {
				try {
					String hostIp;
					// the first two attempts go through the server, later ones address the device on the LAN
					if (isDirect || i > 2 || !NetUtil.isNetConnect()) {
						// With no network the host is userIp from the start intent, otherwise
						// GetMobieIpUtil supplies it; the lan_phone rewrite is stored in the
						// thread's fields, so it stays for the remaining attempts.
						if (!NetUtil.isNetConnect()) {
							hostIp = userIp;
						} else {
							hostIp = GetMobieIpUtil
									.getIP(ProtectService.this);
						}
						cmd = cmd.replace("wan_phone", "lan_phone");
						confirmBeforeCmd = confirmBeforeCmd.replace(
								"wan_phone", "lan_phone");
						port = 27431;
					} else {
						// A failed lookup of the relay host throws and counts as one failed
						// attempt.
						InetAddress address = InetAddress
								.getByName("relay-server.example");
						hostIp = address.getHostAddress();
						port = 45398;
					}
					DatagramSocket socket = new DatagramSocket();
					String backMsg;
					try {
						socket.setSoTimeout(5000);
						backMsg = OldConnectUtil.socketConnect(cmd, hostIp, socket,
								port);
					} finally {
						socket.close();
					}
					// Example: a reply containing "confirm#ab12%..." gives con "ab12" and the
					// command "wan_phone%m%p%confirm#ab12%request"; a reply without "confirm#"
					// throws on [1] and counts as a failed attempt.
					if (!"".equals(confirmBeforeCmd)) {
						String con = backMsg.split("confirm#")[1].split("%")[0];
						String conCmd = confirmBeforeCmd + con + confirmAfterCmd;
						DatagramSocket socket1 = new DatagramSocket();
						try {
							socket1.setSoTimeout(5000);
							OldConnectUtil.socketConnect(conCmd, hostIp, socket1,
									port);
						} finally {
							socket1.close();
						}
					}
					Message msg = new Message();
					msg.arg1 = 111;
					msg.obj = "ok";
					mHandler.sendMessage(msg);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					if (i > 4) {
						Message msg = new Message();
						msg.arg1 = 112;
						msg.obj = "tiem";
						mHandler.sendMessage(msg);
					}

				}
			}
		}
	}

	/**
	 * MinaListener callback; the reply becomes a string ("null" for null) and takes the same path
	 * as BaseReceiver.
	 */
	@Override
	public void receiveMsg(Object backMsg) {
		String bsgMsg = backMsg + "";
		doReceviMsg(bsgMsg);
	}

	private void doReceviMsg(String bsgMsg) {
		Message message = Message.obtain();
		// Only replies containing "rack" are handled; they become code 33, which ends protection
		// and stops the service.
		if (bsgMsg.contains("rack")) {
			message.arg1 = 33;
			message.obj = bsgMsg;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Receives "norvoro.basebroadcast" intents and reads the reply from the "msgBody" extra.
	 */
	private class BaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String bsgMsg = intent.getStringExtra("msgBody");
			Message message = Message.obtain();
			if (bsgMsg.contains("rack")) {
				message.arg1 = 33;
				message.obj = bsgMsg;
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void doWhenTimeOut(IoSession session) {

	}

	/**
	 * Static, so these values outlive a single service instance; electrictLV holds the last
	 * computed percentage.
	 */
	public static boolean isProtect;
	public static boolean isFirst = true;
	public static int electrictLV = 0;
	private final int fullElectrict = 100;
	private boolean isFirstShow = true;

	BroadcastReceiver mbatteryReceiver;

}
