/*
 * Background service that finds smart plugs on the local Wi-Fi network over UDP and keeps the
 * local device, plugin and shortcut tables in step with what the plugs report. One socket is
 * shared by two threads. UdpBroadcast sends a timed heartbeat while Wi-Fi is connected, and
 * ReceiveThread reads each reply, parses it and saves or updates the device. It also asks for
 * friend and bind links through MinaUtil and keeps BindFailRecordModel rows until a reply clears
 * them. Settings such as ip, isdirect and currentConfigureMac arrive through SwitchReceiver
 * broadcasts on the main thread and are read by the worker threads.
 */
package com.brilavel.smartplugcronus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.DevicePluginDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.fragment.WirelessConfigureNewFragment;
import com.brilavel.smartplugcronus.jni.WifiAdmin;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaUtil;
import com.brilavel.smartplugcronus.model.BindFailRecordModel;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.DevicePluginModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.DateUtil;
import com.brilavel.smartplugcronus.util.EncryptUtil;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import smartplug.JniC;

/**
 * Started, never bound: onCreate builds the socket, both threads and both receivers, and onDestroy
 * tears them down by unregistering and closing the socket.
 */
public class BaseUdpBroadcastService extends Service implements Handler.Callback {
	/**
	 * One socket is used for sending heartbeats and for receiving replies, so replies come back to
	 * the port the heartbeats left from.
	 */
	private DatagramSocket udpSocket;
	private SwitchReceiver switchReceiver;
	private NetStatReceiver netStatReceiver;
	/**
	 * Written by SwitchReceiver and also rewritten by UdpBroadcast before each send, so a value
	 * set by broadcast lasts only until the next heartbeat on Wi-Fi.
	 */
	private String ip;
	private FinalDb db;
	/**
	 * Same action string that onCreate registers NetStatReceiver for.
	 */
	public static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public WifiAdmin wifiAdmin;
	private JniC sj = new JniC();
	/**
	 * Kept from the "isUDPOn" extra; the previous value stays when the extra is absent.
	 */
	private boolean isUDPOn = false;
	/**
	 * Pause in milliseconds between heartbeat rounds; it is static and public, so a change applies
	 * from the next sleep of any running UdpBroadcast.
	 */
	public static int configSleepTime = 5000;

	private ReceiveThread receiveThread;
	private UdpBroadcast udpBroadcast;

	/**
	 * Restarts MessageService whenever a connectivity change finds Wi-Fi connected.
	 */
	public class NetStatReceiver extends BroadcastReceiver {
		private int flag = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(netACTION)) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState();
				NetworkInfo mobileInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobile = mobileInfo == null ? null
						: mobileInfo.getState();
				// Whatever the mobile state, the action runs exactly when the Wi-Fi state is
				// CONNECTED, because that case passes both enclosing tests.
				if (wifi == null || mobile == null
						|| NetworkInfo.State.CONNECTED == wifi
						|| NetworkInfo.State.CONNECTED != mobile) {
					if (wifi == null || mobile == null
							|| NetworkInfo.State.CONNECTED == wifi
							|| NetworkInfo.State.CONNECTED == mobile) {
						if (wifi != null
								&& NetworkInfo.State.CONNECTED == wifi) {
							// Refreshes the Wi-Fi data before MessageService starts; startService
							// on an already running service only delivers another start request.
							wifiAdmin.updateWifi();
							Intent intent1 = new Intent(context,
									MessageService.class);
							startService(intent1);
						}
					}
				}
			}
		}
	};

	/**
	 * Returning null means clients can only start this service, not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		db = FinalDb.create(this);
		wifiAdmin = new WifiAdmin(this);
		try {
			udpSocket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		// send heartbeat broadcasts
		udpBroadcast = new UdpBroadcast(udpSocket);
		// The sender starts before the receiver, both on the same socket; a second heartbeat loop
		// is created later by SwitchReceiver on "startScan".
		udpBroadcast.start();

		// receiver
		receiveThread = new ReceiveThread(udpSocket);
		// This thread keeps going until the socket is closed in onDestroy.
		receiveThread.start();

		// restart the message service when wifi gets connected
		netStatReceiver = new NetStatReceiver();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netStatReceiver, intentFilter1);

		super.onCreate();
		// Receives "norvoro.udpbroadcast" broadcasts that carry settings and the start and stop
		// scan signals.
		switchReceiver = new SwitchReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("norvoro.udpbroadcast");
		registerReceiver(switchReceiver, intentFilter);
		super.onCreate();
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(switchReceiver);
		unregisterReceiver(netStatReceiver);
		// stopThread sets the exit flag and interrupt wakes the thread from its sleep so it can
		// see the flag.
		udpBroadcast.stopThread();
		udpBroadcast.interrupt();
		if (udpSocket != null) {
			// Closing the socket makes a blocked receive in ReceiveThread throw, and the loop test
			// on isClosed then ends that thread.
			udpSocket.close();
		}
		super.onDestroy();
	}

	/**
	 * Copies each extra that is present into the service fields; an absent extra leaves the old
	 * value, so a sender can change one setting alone.
	 */
	public class SwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isUDPOn = intent.getBooleanExtra("isUDPOn", isUDPOn);
			String ipStr = intent.getStringExtra("ip");
			if (ipStr != null) {
				ip = ipStr;
			}
			String currentConfigureMacStr = intent
					.getStringExtra("currentConfigureMac");
			if (currentConfigureMacStr != null) {
				currentConfigureMac = currentConfigureMacStr;
			}
			String isdirectStr = intent.getStringExtra("isdirect");
			if (isdirectStr != null) {
				isdirect = isdirectStr;
			}
			String scanSignal = intent.getStringExtra("msgBody");
			if (scanSignal != null) {
				// Ends the current heartbeat loop; no new one runs until "startScan" arrives.
				if (scanSignal.equals("stopScan")) {
					System.out.println("udpStopScan");
					udpBroadcast.stopThread();
					udpBroadcast.interrupt();
				}
				// A Thread cannot be started twice, so a scan restart stops the old loop and
				// starts a fresh UdpBroadcast on the same socket.
				if (scanSignal.equals("startScan")) {
					System.out.println("udpStartScan");
					udpBroadcast.stopThread();
					udpBroadcast.interrupt();
					udpBroadcast = new UdpBroadcast(udpSocket);
					udpBroadcast.start();
				}
			}
		}
	}

	/**
	 * Heartbeat sender: each round sends one packet when Wi-Fi is connected, then sleeps
	 * configSleepTime whether it sent or not.
	 */
	private class UdpBroadcast extends Thread {

		/**
		 * Set by stopThread from another thread; the loop ends after the current round.
		 */
		private boolean isStop = false;
		private DatagramSocket udpSocket;

		UdpBroadcast(DatagramSocket udpSocket) {
			this.udpSocket = udpSocket;
		}

		public void stopThread() {
			isStop = true;
		}

		@Override
		public void run() {
			// A send failure is printed and the loop goes on to the next round; an interrupt only
			// cuts the sleep short.
			while (!isStop) {
				try {
					boolean isWifiConnected = NetUtil
							.isWifiConnected(getApplicationContext());
					if (isWifiConnected) {
						int wifiIp = wifiAdmin.getIPAddress();
						// The target address is computed from the phone's Wi-Fi address by
						// DataUtil.intToIp255.
						ip = DataUtil.intToIp255(wifiIp);
						if (DataUtil.isMiniDirect(BaseUdpBroadcastService.this)) {
							// In mini-direct mode a fixed address replaces the computed one.
							ip = "192.168.145.253";
						}
						InetAddress broadcastAddr = InetAddress.getByName(ip);
						// The packet text is "lan_phone%mac%nopassword%", then a timestamp in the
						// yyyy-MM-dd-HH:mm:ss pattern, then "%heart".
						String cmd = "lan_phone%mac%nopassword%";
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd-HH:mm:ss", Locale.ENGLISH);
						Date curDate = new Date(System.currentTimeMillis());
						String secTime = formatter.format(curDate);
						cmd = cmd + secTime + "%heart";
						LogUtil.logMsg(BaseUdpBroadcastService.this, cmd
								+ "---send");
						// The text goes through the JNI packer before sending, and ReceiveThread
						// runs replies back through AnalyzeRecvData.
						byte[] cmd_buf = sj.PackageSendData(cmd, cmd.length());
						DatagramPacket datapacket = new DatagramPacket(cmd_buf,
								cmd_buf.length, broadcastAddr, 27431);

						udpSocket.send(datapacket);

					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(configSleepTime);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads device replies, parses the '%' separated fields and updates devices, plugin lists,
	 * shortcuts and bind state for each.
	 */
	private class ReceiveThread extends Thread {
		private byte[] buf;
		private DatagramSocket udpSocket;
		/**
		 * Plugin names accepted in status slots; any other name is treated as an empty slot.
		 */
		List<String> plugStringList = new ArrayList<String>();

		ReceiveThread(DatagramSocket udpSocket) {
			this.udpSocket = udpSocket;
			plugStringList.add("ir_module");
			plugStringList.add("rt_module");
			plugStringList.add("rf_module");
			plugStringList.add("tp_module");
		}

		/**
		 * Builds the list of attached plugins from two slots, where a "usb" first slot or a "uart"
		 * second slot means that slot is empty. Example: ("rf_module", "uart_module") gives
		 * [rf_module].
		 */
		public List<String> getOnList(String plug1, String plug2) {
			List<String> list = new ArrayList<String>();
			if (!plug1.startsWith("usb")) {
				list.add(plug1);
			}
			if (!plug2.startsWith("uart")) {
				list.add(plug2);
			}
			return list;
		}

		/**
		 * Lists plugins known to be absent: an empty first slot rules out rf_module and tp_module,
		 * and a filled one rules out the other of that pair; the second slot does the same for
		 * ir_module and rt_module. Example: ("rf_module", "uart_module") gives [tp_module,
		 * ir_module, rt_module].
		 */
		public List<String> getOffList(String plug1, String plug2) {
			List<String> list = new ArrayList<String>();
			if (plug1.startsWith("usb")) {
				list.add("rf_module");
				list.add("tp_module");
			} else {
				if (plug1.equals("rf_module")) {
					list.add("tp_module");
				} else if (plug1.equals("tp_module")) {
					list.add("rf_module");
				}
			}

			if (plug2.startsWith("uart")) {
				list.add("ir_module");
				list.add("rt_module");
			} else {
				if (plug2.equals("ir_module")) {
					list.add("rt_module");
				} else if (plug2.equals("rt_module")) {
					list.add("ir_module");
				}
			}
			return list;
		}

		/**
		 * True when either list holds an element the other lacks, so order and duplicates are
		 * ignored. Example: [ir_module] and [ir_module, rt_module] gives true; two empty lists
		 * give false.
		 */
		public boolean isChange(List<String> list1, List<String> list2) {
			boolean result = true;
			for (String str : list1) {
				if (!list2.contains(str)) {
					return result;
				}
			}

			for (String str1 : list2) {
				if (!list1.contains(str1)) {
					return result;
				}
			}

			return false;
		}

		public boolean iscorrect(String plugName) {
			return plugStringList.contains(plugName);
		}

		@Override
		public void run() {
			// The loop also runs while the socket is null; it ends only once the socket is closed.
			while (udpSocket == null || !udpSocket.isClosed()) {
				try {
					boolean isWifiConnected = NetUtil
							.isWifiConnected(getApplicationContext());
					if (isWifiConnected) {
						LocalInfoUtil.getValueFromSP(BaseUdpBroadcastService.this,
								"initInfo", "isFriendInit");
						LocalInfoUtil.getValueFromSP(BaseUdpBroadcastService.this,
								"initInfo", "needUpdateFriends");

						buf = new byte[1024];
						DatagramPacket packet = new DatagramPacket(buf,
								buf.length);
						// Blocks until a packet arrives and reads at most 1024 bytes; a fresh
						// buffer is made for each packet.
						udpSocket.receive(packet);

						int len = packet.getLength();
						// Only the received length is passed, so bytes left from the buffer beyond
						// it are not decoded.
						String backMsg = sj.AnalyzeRecvData(buf, len);
						LogUtil.logMsg(BaseUdpBroadcastService.this, backMsg
								+ "---back");
						String[] data = backMsg.split("%");
						String deviceMac;
						String devicePwd;
						String ip_addr_o = packet.getAddress().toString();
						// Drops the first character, the slash that InetAddress.toString puts
						// before a literal address when no host name is set.
						String ip_addr = ip_addr_o.substring(1,
								ip_addr_o.length());
						String port = Integer.toString(packet.getPort());
						// Expected reply fields after splitting on '%': index 1 MAC, 2 password, 3
						// status with '#' separated parts, and optionally 4 the marker "hack"; a
						// reply with four fields or fewer is ignored.
						if (data.length > 3) {
							deviceMac = data[1];
							devicePwd = data[2];
							String status = data[3];
							String[] statusArr = status.split("#");

							// Plugin sync runs only for status with several parts, no "hv", the
							// "hack" marker and XMPPUtil.isNetConnect false.
							if (statusArr.length > 1
									&& !status.toLowerCase().contains("hv")
									&& data.length > 4
									&& data[4].equals("hack")) {
								if (!XMPPUtil.isNetConnect) {

									// Plugins are read from status parts 1 and 3; fewer than four
									// parts skips the whole packet, including the device update
									// below.
									if (statusArr.length < 4) {
										continue;
									}
									String plug1 = statusArr[1];
									String plug2 = statusArr[3];

									// An unknown name is mapped to the empty-slot marker, so
									// getOnList leaves it out and getOffList counts that pair as
									// absent.
									if (!iscorrect(plug1)) {
										plug1 = "usb_module";
									}

									if (!iscorrect(plug2)) {
										plug2 = "uart_module";
									}
									List<String> list1 = getOnList(plug1, plug2);
									List<String> list2 = getOffList(plug1,
											plug2);
									List<String> plugsList = DevicePluginDao
											.getPlugList(
													BaseUdpBroadcastService.this,
													deviceMac);
									List<String> shortList = ShortcutDao
											.getShortList(
													BaseUdpBroadcastService.this,
													deviceMac);

									// The stored plugin rows are replaced, not merged, once the
									// reported set differs from them.
									if (isChange(list1, plugsList)) {
										DevicePluginDao.deleteAllByMac(
												BaseUdpBroadcastService.this,
												deviceMac);
										for (String plug : list1) {
											DevicePluginModel dpm = new DevicePluginModel();
											dpm.setMac(deviceMac);
											dpm.setPluginName(plug);
											DevicePluginDao.saveDevicePlug(
													BaseUdpBroadcastService.this,
													dpm);

										}
									}

									// Shortcuts are only changed when the device already has its
									// own shortcut, whose title is copied into each new plugin
									// shortcut.
									if (isChange(list1, shortList)) {

										ShortCutModel deviceScm = ShortcutDao
												.getDevicesShortcut(
														BaseUdpBroadcastService.this,
														deviceMac);
										if (deviceScm != null) {

											for (String plug : list1) {
												if (!shortList.contains(plug)) {
													ShortCutModel scm = new ShortCutModel();
													// The count is read again for each new shortcut, so
													// new entries are placed after the existing ones in
													// order.
													int orderNo = ShortcutDao
															.getShortcutCount(BaseUdpBroadcastService.this);
													scm.setOrderNo(orderNo);
													scm.setIsOn("closed");
													scm.setIsOnline(1);
													scm.setRelatedid(0);
													scm.setShortcutType(plug);
													scm.setPluginMac("");
													scm.setDeviceMac(deviceMac);
													if (plug.startsWith("rt_")) {
														scm.setTitle(getResources()
																.getString(
																		R.string.rt_module));
														scm.setIcon(R.drawable.home_human_icon);
														scm.setPluginType("rt_");
													} else if (plug
															.startsWith("ir_")) {
														scm.setTitle(getResources()
																.getString(
																		R.string.ir_module));
														scm.setIcon(R.drawable.home_remotecontrol_icon);
														scm.setPluginType("ir_");
													} else if (plug
															.startsWith("rf_")) {
														scm.setTitle(getResources()
																.getString(
																		R.string.rf_module));
														scm.setIcon(R.drawable.home_rfid_icon);
														scm.setPluginType("rf_");
													} else if (plug
															.startsWith("tp_")) {
														scm.setTitle(getResources()
																.getString(
																		R.string.tp_module));
														scm.setIcon(R.drawable.home_env_icon);
														scm.setPluginType("tp_");
													}
													scm.setDeviceTitle(deviceScm
															.getTitle());
													ShortcutDao
															.saveShortcut(
																	BaseUdpBroadcastService.this,
																	scm);
												}

											}

											// Removes shortcuts only for plugins reported absent;
											// plugins missing from both lists keep their
											// shortcuts.
											for (String plug : list2) {
												if (shortList.contains(plug)) {
													ShortcutDao
															.deleteShortcutByPluginName(
																	BaseUdpBroadcastService.this,
																	deviceMac,
																	plug);
												}
											}
											// Tells listeners on "norvoro.basebroadcast" to reload
											// plugin data.
											Intent intent = new Intent();
											intent.putExtra("msgBody",
													"refreshPlug");
											intent.setAction("norvoro.basebroadcast");
											sendBroadcast(intent);
										}

									}
								}

							}

							// From here every reply with more than three fields is handled,
							// whether or not plugin sync ran.
							DeviceModel deviceModel = DeviceDao
									.getDeviceByMac(
											BaseUdpBroadcastService.this,
											deviceMac);
							if (deviceModel != null) {// 已存在这个设备，则进行在线和ip，mac的保存
								// 处理快捷键开关状态问题
								if (DataUtil
										.isMiniDirect(BaseUdpBroadcastService.this)) {
									// In mini-direct mode the device needs a "device" shortcut:
									// one is created and announced with a "miniDirect" broadcast,
									// or the existing one is marked online and renamed.
									ShortCutModel sdm = ShortcutDao
											.getDeviceShortcut(
													BaseUdpBroadcastService.this,
													deviceMac);
									if (sdm == null) {
										ShortCutModel sdm1 = new ShortCutModel();
										sdm1.setDeviceMac(deviceMac);
										sdm1.setIcon(R.drawable.home_plug_generation3_icon);
										sdm1.setIsOn("closed");
										sdm1.setIsOnline(1);
										int orderNo = ShortcutDao
												.getShortcutCount(BaseUdpBroadcastService.this);
										sdm1.setOrderNo(orderNo);
										sdm1.setRelatedid(deviceModel.getId());
										sdm1.setShortcutType("device");
										sdm1.setTitle(deviceModel.getName());
										db.save(sdm1);
										Intent intent = new Intent();
										intent.setAction("miniDirect");
										sendBroadcast(intent);
									} else {
										sdm.setIcon(R.drawable.home_plug_generation3_icon);
										sdm.setIsOnline(1);
										sdm.setTitle(deviceModel.getName());
										db.update(sdm);
									}
								}
								// 处理新版插座状态问题
								if (DataUtil.checkMac(deviceMac) == 2
										&& deviceModel.getIsFriend() == 0) {

									// The phone MAC is turned to lower case with '-' separators
									// before joining it to the device MAC with '_'.
									String phoneMac = NetUtil
											.getMacAddress(BaseUdpBroadcastService.this);
									phoneMac = phoneMac.replaceAll(":", "-")
											.toLowerCase(Locale.ENGLISH);
									String msg = phoneMac + "_" + deviceMac;
									try {
										MinaUtil.sendMsgWithNoResponse(
												minaHandler, "saveFriends:"
														+ EncryptUtil
																.minaEncode(msg));
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The friend flag is set even when sending throws, and it is
									// saved by updateDevice below.
									deviceModel.setIsFriend(1);
								}
								deviceModel.setIp(ip_addr);
								deviceModel.setPort(port);
								deviceModel.setPassword(devicePwd);
								deviceModel.setTime(DateUtil.getTimestamp());
								// An empty isdirect keeps the stored direct flag; "0" gives 0 and
								// any other value gives 1.
								if (!isdirect.equals("")) {
									if (isdirect.equals("0")) {
										deviceModel.setIsDirect(0);
									} else {
										deviceModel.setIsDirect(1);
									}
								}
								if (deviceModel.getMac().equals(
										"00-07-29-65-09-11")) {

								}
								deviceModel.setIsAuth("y");
								DeviceDao.updateDevice(
										BaseUdpBroadcastService.this,
										deviceModel);
							} else {// 添加
								// A device not in the table is saved as new, offline-switched and
								// with a fixed default name.
								DeviceModel dm = new DeviceModel();
								dm.setFlag("new");
								dm.setIp(ip_addr);
								dm.setMac(deviceMac);
								dm.setPort(port);
								dm.setName("智能插座");
								dm.setStatus("closed");
								dm.setTime(DateUtil.getTimestamp());
								dm.setPassword(devicePwd);
								dm.setShortCutExists("off");
								if (DataUtil
										.isDirect(
												BaseUdpBroadcastService.this,
												deviceMac)) {
									dm.setIsDirect(1);
								} else {
									dm.setIsDirect(0);
								}
								// Version from the status: one part gives 1, several parts without
								// "hv" give 2, "hv1" gives 3 and any other "hv" gives 4.
								if (statusArr.length > 1) {
									if (status.toLowerCase().contains("hv")) {
										if (status.toLowerCase().contains(
												"hv1")) {
											dm.setVersion(3);
										} else {
											dm.setVersion(4);
										}
									} else {
										dm.setVersion(2);
									}
								} else {

									dm.setVersion(1);
								}

								dm.setFlag("new");
								dm.setIsOnline(1);
								// Holds the receive loop for one second before saving, so no other
								// packet is read in that time.
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
								// This setting replaces the one from DataUtil.isDirect above; an
								// empty isdirect gives 0 here.
								if (!isdirect.equals("")) {
									if (isdirect.equals("0")) {
										dm.setIsDirect(0);
									} else {
										dm.setIsDirect(1);
									}
								} else {
									dm.setIsDirect(0);
								}
								DeviceDao.saveDevice(
										BaseUdpBroadcastService.this, dm);
								// Read after the save so that the list includes the new device.
								List<DeviceModel> deviceModels = DeviceDao
										.getAllDevice(BaseUdpBroadcastService.this);
								// 新添加一个小direct设备
								if (DataUtil
										.isMiniDirect(BaseUdpBroadcastService.this)) {
									// Reloads the device so the shortcut gets its id.
									DeviceModel dm2 = DeviceDao.getDeviceByMac(
											BaseUdpBroadcastService.this,
											deviceMac);
									ShortCutModel sdm = new ShortCutModel();
									sdm.setDeviceMac(deviceMac);
									sdm.setIcon(R.drawable.home_plug_generation3_icon);
									sdm.setIsOn("closed");
									sdm.setIsOnline(1);
									int orderNo = ShortcutDao
											.getShortcutCount(BaseUdpBroadcastService.this);
									sdm.setOrderNo(orderNo);
									sdm.setRelatedid(dm2.getId());
									sdm.setShortcutType("device");
									sdm.setTitle(dm2.getName());
									db.save(sdm);
									Intent intent = new Intent();
									intent.setAction("miniDirect");
									sendBroadcast(intent);
								}
								if (DataUtil.checkMac(deviceMac) == 2

								) {
									String phoneMac = NetUtil
											.getMacAddress(BaseUdpBroadcastService.this);
									phoneMac = phoneMac.replaceAll(":", "-")
											.toLowerCase(Locale.ENGLISH);
									XMPPConnection connection = XMPPUtil.connection;
									// The last entry of getAllDevice is taken as the device just
									// saved and is the one marked as friend.
									DeviceModel deviceModel2 = deviceModels
											.get(deviceModels.size() - 1);
									String userid = LocalInfoUtil
											.getValueFromSP(
													BaseUdpBroadcastService.this,
													"userinfo", "userid");
									String msg = phoneMac + "_" + deviceMac;
									String bindMsg = "wan_phone%" + deviceMac
											+ "%" + userid + "%sub_bind_req";
									// A "sub" BindFailRecordModel row is saved after both requests
									// go out; receiveMsg below deletes it when a reply naming
									// "sub" arrives.
									try {
										MinaUtil.sendMsgWithNoResponse(
												minaHandler, "saveFriends:"
														+ EncryptUtil
																.minaEncode(msg));

										MinaUtil.sendMsg(minaHandler,
												"subBind:"
														+ EncryptUtil
																.minaEncode(bindMsg));
										BindFailRecordModel recordModel = new BindFailRecordModel();
										recordModel.setMac(deviceMac);
										recordModel.setFlag("sub");
										db.save(recordModel);
									} catch (Exception e) {
										e.printStackTrace();
									}

									deviceModel2.setIsFriend(1);

									DeviceDao.updateDevice(
											BaseUdpBroadcastService.this,
											deviceModel2);
								}

							}
							// Runs for new and known devices alike, after the device row is saved.
							String userid = LocalInfoUtil.getValueFromSP(
									BaseUdpBroadcastService.this, "userinfo",
									"userid");
							// A reply from the device now being configured finishes setup:
							// listeners are told, a main bind is sent and a "main" record is kept
							// until a reply clears it.
							if (deviceMac.equals(currentConfigureMac)) {
								Intent intent = new Intent();
								intent.putExtra("isFinishedConfig", "true");
								intent.putExtra("mac", deviceMac);
								intent.setAction("norvoro.basebroadcast");
								sendBroadcast(intent);
								String bindMsg = "wan_phone%" + deviceMac + "%"
										+ userid + "%main_bind_req";
								try {

									MinaUtil.sendMsg(minaHandler, "mainBind:"
											+ EncryptUtil.minaEncode(bindMsg));
									BindFailRecordModel recordModel = new BindFailRecordModel();
									recordModel.setMac(deviceMac);
									recordModel.setFlag("main");
									db.save(recordModel);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Clearing the MAC makes this block run once per configuration.
								currentConfigureMac = "";
							}
							// Replies containing "config" start the same bind while the configure
							// screen is unfinished; tempMac keeps repeated replies from one device
							// from binding again.
							if (backMsg.contains("config")
									&& !tempMac.equals(deviceMac)
									&& !WirelessConfigureNewFragment.isConfigFinish) {
								tempMac = deviceMac;
								Intent intent = new Intent();
								intent.putExtra("isFinishedConfig", "true");
								intent.putExtra("mac", deviceMac);
								intent.setAction("norvoro.basebroadcast");
								sendBroadcast(intent);
								String bindMsg = "wan_phone%" + deviceMac + "%"
										+ userid + "%main_bind_req";
								try {

									MinaUtil.sendMsg(minaHandler, "mainBind:"
											+ EncryptUtil.minaEncode(bindMsg));
									BindFailRecordModel recordModel = new BindFailRecordModel();
									recordModel.setMac(deviceMac);
									recordModel.setFlag("main");
									db.save(recordModel);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Static, so the last MAC bound through the "config" path is kept across service instances in
	 * the same process.
	 */
	public static String tempMac = "";
	/**
	 * Set by SwitchReceiver and cleared after its bind request, so only the first matching reply
	 * binds.
	 */
	private String currentConfigureMac = "";
	/**
	 * Empty means unset; "0" means not direct, any other value means direct.
	 */
	private String isdirect = "";
	/**
	 * Handles bind replies by deleting the pending BindFailRecordModel rows whose MAC is field 1
	 * of the '%' separated reply.
	 */
	private MinaHandler minaHandler = new MinaHandler(new MinaListener() {

		@Override
		public void receiveMsg(Object message) {
			System.out.println("bind receive========" + message.toString());
			String body = message.toString();
			String[] arr = body.split("%");
			try {
				// "sub" is tested first, so a reply containing both words only clears the sub
				// record.
				if (body.contains("sub")) {
					// Single quotes in the MAC are doubled so it stays one SQL string literal.
					db.deleteByWhere(BindFailRecordModel.class, "mac='"
							+ arr[1].replace("'", "''") + "' and " + "flag='sub'");
				} else if (body.contains("main")) {
					db.deleteByWhere(BindFailRecordModel.class, "mac='"
							+ arr[1].replace("'", "''") + "' and " + "flag='main'");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}, null);

	/**
	 * Every three seconds, when the "needUpdateFriends" flag is "yes" and the XMPP connection is
	 * authenticated, it makes the roster match the version-2 devices and then sets the flag to
	 * "no".
	 */
	class UpdateFriendsThread extends Thread {
		@Override
		public void run() {
			while (true) {
				XMPPConnection connection = XMPPUtil.connection;
				String needUpdate = LocalInfoUtil.getValueFromSP(
						BaseUdpBroadcastService.this, "initInfo",
						"needUpdateFriends");
				// The flag is only reset after a full pass, so a missing connection leaves the
				// update pending for the next round.
				if (needUpdate.equals("yes") && connection != null
						&& connection.isAuthenticated()) {
					List<DeviceModel> deviceList = DeviceDao
							.getDeviceByVersion(BaseUdpBroadcastService.this, 2);
					List<String> devicesList = new ArrayList<String>();
					for (DeviceModel dModel : deviceList) {
						devicesList.add(dModel.getMac());
					}
					Roster roster = connection.getRoster();
					Collection<RosterEntry> rosterEntries = roster.getEntries();
					List<String> rosterList = new ArrayList<String>();
					Iterator<RosterEntry> iterator = rosterEntries.iterator();
					while (iterator.hasNext()) {
						RosterEntry rEntry = iterator.next();
						rosterList.add(rEntry.getName());
					}
					List<String> addList = new ArrayList<String>();
					List<String> remoteList = new ArrayList<String>();
					// Adds a roster entry on the chat server domain for each version-2 device
					// whose MAC is not yet a roster name.
					for (String mac : devicesList) {
						if (!rosterList.contains(mac)) {
							addList.add(mac);
							try {
								roster.createEntry(mac + "@" + "chat-server.example",
										mac, null);
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}
					}
					// Removes roster names that match no version-2 device; an entry not found on
					// the server is skipped.
					for (String mac : rosterList) {
						if (!devicesList.contains(mac)) {
							remoteList.add(mac);
							try {
								RosterEntry entry = roster.getEntry(mac + "@"
										+ "chat-server.example");
								if (entry != null) {
									roster.removeEntry(entry);
								}
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}
					}
					LocalInfoUtil.saveValue(BaseUdpBroadcastService.this,
							"initInfo", "needUpdateFriends", "no");
				}
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns false, so a Handler using this callback falls back to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message arg0) {

		return false;
	}

}
