/*
 * Walks a smart plug through joining the phone's current Wi-Fi network and shows progress and the
 * outcome in this fragment. Pressing confirm checks the SSID and password. The "mini" type is then
 * handed to MiniConfigUtil; other types start WifiConfigThread, which moves the phone to the
 * "0K_SP3" network, sends a packed command over TCP, reads the device MAC and rejoins the original
 * network. Meanwhile UdpBroadcast posts an address to a service every five seconds and, once
 * findMac is set, advances the progress bar until it gives up. Worker threads reach the UI only
 * through mHandler messages keyed by msg.obj, stop when configBack or udp_thread change, and
 * doReceive ends the flow when a result broadcast arrives.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.animationhandler.AnimationHandler;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.customview.RoundProgressBar;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.jni.WifiAdmin;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.service.BaseUdpBroadcastService;
import com.brilavel.smartplugcronus.util.BroadcastUtil;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.DialogUtil;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.MiniConfigUtil;
import com.brilavel.smartplugcronus.view.ConfigHelp2Activity;
import com.brilavel.smartplugcronus.view.DeviceConfigureNewActivity;
import com.brilavel.smartplugcronus.view.UpdateTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import smartplug.JniC;

public class WirelessConfigureNewFragment extends BaseFragment implements Callback {

	/**
	 * Created in initView with this fragment as its Callback, so messages from the worker threads
	 * are handled by handleMessage on the main thread.
	 */
	private Handler mHandler = null;

	private String ssid;
	/**
	 * Copy of ssid that is sent to the device; for the "ap" type each % is doubled, since
	 * WifiConfigThread joins the command fields with %.
	 */
	private String sendSsid;
	/**
	 * Password taken from the edit box at confirm time; for "ap" it holds the doubled-% form,
	 * which is also the form that gets saved.
	 */
	private String password;
	/**
	 * Device type from the host activity; "mini" and "ap" select different checks and
	 * configuration paths.
	 */
	private String devicetype;
	private String device_mac;
	private String device_word;
	private JniC jnic;
	private DatagramSocket udpSocket;
	private DatagramSocket cmdSocket; // 控制插座用socket
	/**
	 * Read by UdpBroadcast together with findMac: progress only advances while findMac is true and
	 * getMac is false.
	 */
	private boolean getMac;
	boolean initialDone = false;
	private ActionBarActivity fa;

	/**
	 * Static, so the last address computed by UdpBroadcast is shared by every instance of this
	 * fragment.
	 */
	private static String ip;

	private View rootView;
	private ImageButton scene_control_menu;
	private EditText pwdET;
	private ImageButton eye;
	private Button confirmBtn;
	private Button confirmBtnDeep;
	private Button cancelbtn;
	private RoundProgressBar progressRound;

	private TextView ssidTV;
	private TextView change_txt;

	/**
	 * SSID the phone was on before the switch to "0K_SP3"; WifiConfigThread reconnects to the
	 * saved configuration with this name afterwards.
	 */
	private String preWifiName = null;
	boolean cmdLock = false;

	private WifiAdmin wifiAdmin; // 管理WifiAdmin

	private boolean udp_stop; // 控制广播是否关闭
	private boolean udp_thread;
	/**
	 * Cancel flag set by the cancel button and onDestroy; WifiConfigThread checks it at each wait
	 * and returns instead of continuing the switch.
	 */
	private boolean configBack = false;
	private PopupWindow dialogPop;
	/**
	 * Becomes "true" once doReceive handles a success broadcast; after that, doReceive ignores
	 * later broadcasts.
	 */
	private String isFinishedConfig = "false";
	public boolean isStartedConfigure = false;
	/**
	 * Public and static. It is cleared only when a mini configuration starts, and set again on
	 * finish, cancel, error and destroy.
	 */
	public static boolean isConfigFinish = false;

	private Intent baseUdpBroadcastService;

	private UdpBroadcast udpBroadcast = null;
	private WifiConfigThread wifiConfigThread = null;

	/**
	 * WifiConfigThread polls this until it equals "0K_SP3"; it starts empty, so the loop always
	 * runs at least once.
	 */
	private String currentSSID = "";

	@Override
	public void onDestroy() {
		// udp_thread ends the UdpBroadcast loop after its current pass, and configBack makes
		// WifiConfigThread return at its next check; the sockets are closed last.
		isConfigFinish = true;
		BaseUdpBroadcastService.configSleepTime = 5000;
		udp_thread = false;
		LogUtil.logMsg(fa, "停止ip更新");
		stopProgress();
		configBack = true;
		closeSockets();
		super.onDestroy();
	}

	/**
	 * The null checks cover the case where creating a DatagramSocket in initView threw.
	 */
	private void closeSockets() {
		if (udpSocket != null) {
			udpSocket.close();
		}
		if (cmdSocket != null) {
			cmdSocket.close();
		}
	}

	private void initView() {
		change_txt = (TextView) rootView.findViewById(R.id.change_txt);
		// Underlined link text; a tap opens ConfigHelp2Activity with the same devicetype and
		// finishes the host activity.
		change_txt
				.setText(Html
						.fromHtml("<u>" + "请切换其他WLAN"
								+ "</u>"));
		change_txt.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("devicetype", devicetype);
				Intent i = new Intent(getActivity(), ConfigHelp2Activity.class);
				i.putExtras(bundle);
				startActivity(i);
				getActivity().finish();
			}
		});
		 direct_button = (ImageButton) rootView
				.findViewById(R.id.direct_button);
		direct_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast assumes the host is a DeviceConfigureNewActivity, as onResume also
				// does.
				final DeviceConfigureNewActivity activity = (DeviceConfigureNewActivity) getActivity();
				activity.changeDirectConfigure();
			}
		});
		cancelbtn = (Button) rootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel restores the idle UI, sets configBack so a running WifiConfigThread
				// returns, resets the service poll interval to 5000 and stops the progress ticker;
				// UdpBroadcast keeps running.
				confirmBtn.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
				isStartedConfigure = false;
				configBack = true;
				isConfigFinish = true;
				BaseUdpBroadcastService.configSleepTime = 5000;
				confirmBtnDeep.setVisibility(View.INVISIBLE);
				progressRound.setProgress(0);
				progressRound.setVisibility(View.GONE);
				stopProgress();
			}
		});
		progressRound = (RoundProgressBar) rootView
				.findViewById(R.id.progressRound);
		eye = (ImageButton) rootView.findViewById(R.id.eye);
	
		scene_control_menu = (ImageButton) rootView
				.findViewById(R.id.scene_control_menu);
		eye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
					// Toggles the password field between input types 129 and 145 and swaps the eye
					// icon to match.
					if (pwdET.getInputType() == 129) {
						eye.setBackgroundResource(R.drawable.netconfigure_eye_blue);
						pwdET.setInputType(145);
					} else {
						pwdET.setInputType(129);
						eye.setBackgroundResource(R.drawable.netconfigure_eye_gray);
					}
				
				
			}
			
		});
		

		    confirmBtnDeep = (Button) rootView
				.findViewById(R.id.confirmbtndeep);
		pwdET = (EditText) rootView.findViewById(R.id.pwdet);
		// 1、获取当前连接的SSID和password

		wifiAdmin = new WifiAdmin(fa);
		ssid = wifiAdmin.getSSID();
		// Prefills the password saved under "configpwd" for this SSID by an earlier confirm, or an
		// empty string when none is stored.
		String pwdStr = LocalInfoUtil.getValueFromSP(getActivity(), "configpwd",
				ssid) == null ? "" : LocalInfoUtil.getValueFromSP(
				getActivity(), "configpwd", ssid);
		pwdET.setText(pwdStr);
		ssidTV = (TextView) rootView.findViewById(R.id.ssidtv);
		mHandler = new Handler(this);

		// If socket creation throws, the exception is only printed and the fields can stay null,
		// which closeSockets tolerates.
		try {
			udpSocket = new DatagramSocket();
			cmdSocket = new DatagramSocket();
			cmdSocket.setSoTimeout(1000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		udp_thread = true;
		udp_stop = false;
		findMac = false;
		getMac = false;
		configBack = false;
		jnic = new JniC();
		ssidTV.setText(ssid + "");
		// For every type except "mini", the sockets are closed and recreated and the flags reset
		// before UdpBroadcast starts on the new udpSocket; the mini path starts no broadcast
		// thread here.
		if (!"mini".equals(devicetype)) {
			// 启动UDP广播，用来配置
			try {
				closeSockets();
				udpSocket = new DatagramSocket();
				cmdSocket = new DatagramSocket();
				cmdSocket.setSoTimeout(1000);
			} catch (SocketException e) {
				e.printStackTrace();
			}
			udp_thread = true;
			udp_stop = false;
			findMac = false;
			getMac = false;
			configBack = false;
			jnic = new JniC();

			udpBroadcast = new UdpBroadcast(udpSocket);

			udpBroadcast.start();
		}

		AnimationHandler.showConfigureAnimation(fa, confirmBtnDeep);
		confirmBtn = (Button) rootView.findViewById(R.id.confirmbtn);
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Appending "" turns the Editable into a String.
				password = pwdET.getText() + "";
				// Types other than "mini" and "ap" reject a null SSID or one containing ', % or
				// Chinese characters; the password gets the same check next, while "ap" escapes %
				// below and "mini" skips both checks.
				if (!"mini".equals(devicetype) && !"ap".equals(devicetype)
						&& (ssid == null || ssid.contains("'")
								|| ssid.contains("%")
								|| DataUtil.isContainChinese(ssid))) {
					Toast.makeText(getActivity(),
							"WIFI中不能包含中文并且不能包含特殊字符 %或者 ' ", Toast.LENGTH_LONG)
							.show();
				} else if (!"mini".equals(devicetype) && !"ap".equals(devicetype)
						&& (password == null || password.contains("'")
								|| password.contains("%")
								|| DataUtil.isContainChinese(password))) {
					Toast.makeText(getActivity(),
							"密码中不能包含中文并且不能包含特殊字符 %或者 '", Toast.LENGTH_LONG)
							.show();
				} else {
					sendSsid = ssid;
					// For "ap", each % is doubled, e.g. the SSID "a%b" is sent as "a%%b".
					if ("ap".equals(devicetype) && ssid != null
							&& ssid.contains("%")) {
						sendSsid = ssid.replace("%", "%%");
					}
					if ("ap".equals(devicetype) && password != null
							&& password.contains("%")) {
						password = password.replace("%", "%%");
					}
					// The saved value is the escaped password, so for "ap" a typed "%" reappears
					// as "%%" in the box the next time.
					LocalInfoUtil.saveValue(getActivity(), "configpwd", ssid,
							password);
					// Analytics errors are caught so they cannot stop configuration.
					try{
						MobclickAgent.onEvent(getActivity(), "netConfigure");
						}
						catch(Exception e){
							e.printStackTrace();
						}
					// The configure UI is shown and the 1.5 s progress ticker starts before either
					// configuration path runs.
					v.setVisibility(View.INVISIBLE);
					startProgress();
					isStartedConfigure = true;
					progressRound.setVisibility(View.VISIBLE);
					confirmBtnDeep.setVisibility(View.VISIBLE);
					cancelbtn.setVisibility(View.VISIBLE);

					// The mini path shortens the service poll interval to 1000 ms and clears its
					// tracked MAC, then hands mHandler and the raw, unescaped password text to
					// MiniConfigUtil.
					if ("mini".equals(devicetype)) {
						isConfigFinish = false;
						BaseUdpBroadcastService.configSleepTime = 1000;
						BaseUdpBroadcastService.tempMac = "";
						new MiniConfigUtil(fa,mHandler,pwdET.getText()+"");
					} else {
						doWifiConfig();
					}

				}

			}
		});
	}

	@Override
	public void onResume() {
		// Re-reads devicetype from the host activity on each resume, after initView has already
		// used the value from the intent.
		devicetype = ((DeviceConfigureNewActivity) fa).devicetype;
		System.out.println("fragment===" + devicetype);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.wificonfigure_new_fragment,
				container, false);
		fa = (ActionBarActivity) getActivity();
		Bundle bundleT = new Bundle();
		// devicetype must be set before initView, which branches on it when deciding whether to
		// start UdpBroadcast.
		devicetype = fa.getIntent().getExtras().getString("devicetype");

		initView();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private boolean isTimerStart = false;

	private Thread progressThread;

	private boolean findMac;

	private int wifiIndex = 0;

	private WifiConfiguration wcg;

	private ImageButton direct_button;

	/**
	 * Each tick sleeps 1.5 s and asks the handler to raise progress by one, so a bar starting at 0
	 * reaches 100 after about 150 s; after that each pass waits 2 s more and sends "error". If
	 * progressThread is replaced, an older thread exits at its next loop check.
	 */
	private void startProgress() {
		isTimerStart = true;
		progressThread = new Thread() {
			public void run() {
				while (isTimerStart && progressThread == this) {

					try {
						Thread.sleep(1500);
						Message msg = new Message();
						if (progressRound.getProgress() < 100) {
							msg.obj = "updateProgress";
							msg.what = progressRound.getProgress() + 1;
							mHandler.sendMessage(msg);
						} else {
							Thread.sleep(2000L);
							msg.obj = "error";

							mHandler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				super.run();
			}
		};
		progressThread.start();
	}

	/**
	 * Only clears the flag; the thread exits after its current sleep, so one more message can
	 * still arrive.
	 */
	private void stopProgress() {
		isTimerStart = false;
	}

	/**
	 * 无线配置
	 */
	private void doWifiConfig() {
		// Runs only for a non-null SSID that is neither empty nor equal to the literal in the
		// check; otherwise it just assigns a fixed SSID and starts nothing.
		if (ssid != null && !"".equals(ssid) && !"请切换到wifi".equals(ssid)) {
			SharedPreferences userInfo = fa.getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			// Also stores the password under the SSID in "user_info", apart from the "configpwd"
			// value saved by the confirm handler.
			userInfo.edit().putString(ssid, password).commit();
			wifiAdmin.startScan();
			preWifiName = wifiAdmin.getSSID();
			String wcgssid;
			// Saved configurations store the SSID in quotes, so the current name is wrapped before
			// comparing. wifiIndex keeps its previous value (0 at first) when nothing matches, and
			// nothing starts when the list is null.
			if (wifiAdmin.getConfiguration() != null) {
				for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
					wcg = (WifiConfiguration) wifiAdmin.getConfiguration().get(i);
					wcgssid = wcg.SSID;
					if (wcgssid.equals("\"" + preWifiName + "\"")) {
						wifiIndex = i;
						break;
					}
				}

				configBack = false;
				// A disabled radio only posts "wifiDisable", which handleMessage does not act on.
				if (wifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
					Message msg_disable = new Message();
					msg_disable.obj = "wifiDisable";
					mHandler.sendMessage(msg_disable);
				} else {
					wifiConfigThread = new WifiConfigThread();
					wifiConfigThread.start();
				}
			}
		} else {
			ssid = "brilavel2.4G";
		}

	}

	/**
	 * Runs the handoff off the main thread: join "0K_SP3", send the command over TCP, read the
	 * device MAC, then rejoin preWifiName. Each wait checks configBack, and most timeouts send an
	 * "isFinishedConfig"="false" broadcast and a "deviceTimeOut" message.
	 */
	private class WifiConfigThread extends Thread {
		private String cmd = null;
		private byte[] buf;
		private int number = 0;
		Socket socket = null;
		String psd = null;

		public void run() {
			findMac = false;
			getMac = false;
			if (password.equals("")) {
				// Command fields are joined by %: "phone", the SSID, the password or "none" when
				// it is empty, then psd, "name" and the time zone.
				cmd = "phone%" + sendSsid + "%none";
			} else {
				cmd = "phone%" + sendSsid + "%" + password;
			}
			// 获取加密状态
			SharedPreferences userInfo = fa.getSharedPreferences("encrypt_info",
					Context.MODE_PRIVATE);
			// psd is "nopassword" unless "encrypt_en" is "enable", in which case it is the stored
			// "first" value (empty if missing).
			psd = userInfo.getString("encrypt_en", "");
			if (psd.equals("")) {
				psd = "nopassword";
			} else if (psd.equals("enable")) {
				psd = userInfo.getString("first", "");
			} else {
				psd = "nopassword";
			}
			cmd = cmd + "%" + psd;

			// 添加时区信息
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			// The offset is in ms and includes DST. For example, UTC+8 gives 28800000, so tzH = 8,
			// tzM = 0 and the result is "GMT+0800"; UTC-3:30 gives tzH = -3 and tzM = -30, which
			// after abs and zero padding becomes "GMT-0330".
			int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
			int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
			int tzH = (zoneOffset + dstOffset) / (60 * 60 * 1000);
			int tzM = (zoneOffset + dstOffset) / 1000 % 3600 / 60;
			String flag;
			String tzHString;
			String tzMString;
			if (tzH < 0) {
				flag = "-";
			} else {
				flag = "+";
			}
			if (Math.abs(tzH) < 10) {
				tzHString = "0" + Math.abs(tzH);
			} else {
				tzHString = Math.abs(tzH) + "";
			}
			if (Math.abs(tzM) < 10) {
				tzMString = "0" + Math.abs(tzM);
			} else {
				tzMString = Math.abs(tzM) + "";
			}
			String timezone = "GMT" + flag + tzHString + tzMString;
			cmd = cmd + "%name%" + timezone;
			// The command is packed by the JNI helper before the network switch, so it is ready
			// once the socket opens.
			byte[] bcmd = jnic.PackageSendData(cmd, cmd.length());

			// The handler adds the "0K_SP3" network on the main thread; the loop below then polls
			// the SSID every 2 s until the phone reports that network.
			Message msg = new Message();
			msg.obj = "changeWifi";
			mHandler.sendMessage(msg);
			while (!currentSSID.equals("0K_SP3")) {
				if (configBack) {
					return;
				}

				WifiAdmin wa = new WifiAdmin(fa);
				currentSSID = wa.getSSID();
				try {
					Thread.sleep(2000);
					System.out.println("do switch.." + currentSSID);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 检测当前WIFI状态，若为0K_SP3则直接进行下一步
			ConnectivityManager connManager = (ConnectivityManager) fa
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络的连接情况
			NetworkInfo.State getState = null;
			// Two 1 s pauses, with a cancel check between them.
			if (!configBack) {
				try {
					Thread.sleep(1000);
					if (configBack)
						return;
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			// 获取连接状态
			while (true) {
				// Each pass waits up to about 21 one-second polls for a Wi-Fi state that is not
				// disconnected, re-adding "0K_SP3" after each disconnected poll; past 20 retries
				// it reports a timeout.
				getState = null;
				int rep = 0;
				if (configBack) {
					return;
				}
				while (getState == null
						|| "disconnected".equals(getState.toString())
						|| "DISCONNECTED".equals(getState.toString())) {
					LogUtil.logMsg(fa, "rep is " + rep);
					if (configBack) {
						return;
					}
					if (rep > 20) {
						Intent intent = new Intent();
						intent.putExtra("isFinishedConfig", "false");
						intent.setAction("norvoro.basebroadcast");
						fa.sendBroadcast(intent);
						Message msg_error_time = new Message();
						msg_error_time.obj = "deviceTimeOut";
						mHandler.sendMessage(msg_error_time);
						return;
					}
					try {
						Thread.sleep(1000);
						rep += 1;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					NetworkInfo networkInfo = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					getState = networkInfo.getState();
					if (getState == null
							|| "disconnected".equals(getState.toString())
							|| "DISCONNECTED".equals(getState.toString())) {
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(
								"0K_SP3", "", 1, 1));
					}
				}
				// Polls without sleeping until an SSID is reported.
				wifiAdmin.updateWifi();
				String netname_o = wifiAdmin.getSSID();
				while (netname_o == null || netname_o.equals("")) {
					if (configBack) {
						return;
					}
					wifiAdmin.updateWifi();
					netname_o = wifiAdmin.getSSID();
				}
				if (NetworkInfo.State.CONNECTED == getState
						&& netname_o.equals("0K_SP3")) {

					Message msg1 = new Message();
					msg1.obj = "setProgress";
					msg1.what = 15;
					mHandler.sendMessage(msg1);
					wifiAdmin.updateWifi();
					String localip = intToIp(wifiAdmin.getIPAddress());
					while (localip.equals("0.0.0.0") || localip == null) {
						if (configBack) {
							return;
						}
						wifiAdmin.updateWifi();
						localip = intToIp(wifiAdmin.getIPAddress());
					}
					boolean connected = false;
					int connect_num = 0;
					// Up to five connect attempts with a 5 s timeout each and 1 s pauses. The
					// target address depends on whether the phone's address starts with
					// 192.168.145. After the fifth failure the loop ends with the socket closed,
					// so the stream calls below throw and take the timeout path.
					while (!connected) {
						try {
							socket = new Socket();
							socket.setSoTimeout(5000);
							String myip = DataUtil.intToIp(wifiAdmin
									.getIPAddress());
							InetAddress dev_addr=null;
							if (myip.startsWith("192.168.145")) {
								dev_addr = InetAddress
										.getByName("192.168.145.253");
							}else{
								dev_addr = InetAddress
										.getByName("192.168.10.253");
							}

							socket.connect(new InetSocketAddress(dev_addr,
									37092), 5000);
							connected = true;
						} catch (IOException e) {
							e.printStackTrace();
							try {
								socket.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							connect_num++;
							LogUtil.logMsg(fa, "socket重试" + connect_num);
							if (connect_num == 5) {
								connected = true;
							}
						}

						try {
							Thread.sleep(1000);
							if (configBack) {
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					// Writes the packed command, reads one reply of at most 512 bytes and decodes
					// it; the second %-separated field is the MAC, e.g. a decoded "a%b%c" gives
					// "b". Any exception, including a reply with no second field, closes the
					// socket and reports a timeout.
					try {
						InputStream inputStream = socket.getInputStream();
						OutputStream outputStream = socket.getOutputStream();
						outputStream.write(bcmd);
						buf = new byte[512];
						int len = inputStream.read(buf);
						// 数据提取
						String sbuf = jnic.AnalyzeRecvData(buf, len);
						String[] data_str = sbuf.split("%");
						device_mac = data_str[1];
						device_word = psd;
						Map<String, Object> map = new HashMap<String, Object>();

						map.put("currentConfigureMac", device_mac);
						map.put("isdirect", "0");
						BroadcastUtil.postMsgToService(fa, map,
								"norvoro.udpbroadcast");
					} catch (Exception e) {
						e.printStackTrace();
						try {
							socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Intent intent = new Intent();
						intent.putExtra("isFinishedConfig", "false");
						intent.setAction("norvoro.basebroadcast");
						fa.sendBroadcast(intent);
						Message msg_error_time = new Message();
						msg_error_time.obj = "deviceTimeOut";
						mHandler.sendMessage(msg_error_time);
						return;
					}

					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Repeats the lookup from doWifiConfig against the current configuration list
					// before asking to reconnect.
					for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
						wcg = (WifiConfiguration) wifiAdmin.getConfiguration().get(i);
						String wcgssid = wcg.SSID;
						if (wcgssid.equals("\"" + preWifiName + "\"")) {
							wifiIndex = i;
							break;
						}
					}
					wifiAdmin.connectConfiguration(wifiIndex);
					// 获取网络的连接情况
					connManager = (ConnectivityManager) fa
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					number = 0;
					if (!configBack) {
						try {
							Thread.sleep(1000);
							if (configBack) {
								break;
							}
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						return;
					}
					// 获取连接状态
					while (true) {
						getState = null;
						rep = 0;
						while (getState == null) {
							if (configBack) {
								return;
							}
							if (rep > 20) {
								Intent intent = new Intent();
								intent.putExtra("isFinishedConfig", "false");
								intent.setAction("norvoro.basebroadcast");
								fa.sendBroadcast(intent);
								Message msg_error_time = new Message();
								msg_error_time.obj = "deviceTimeOut";
								mHandler.sendMessage(msg_error_time);
								return;
							}
							try {
								Thread.sleep(1000);
								rep += 1;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							NetworkInfo networkInfo = connManager
									.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							getState = networkInfo.getState();
						}
						wifiAdmin.updateWifi();
						String netname = wifiAdmin.getSSID();
						while (netname == null || netname.equals("")) {
							if (configBack) {
								return;
							}
							wifiAdmin.updateWifi();
							netname = wifiAdmin.getSSID();
						}
						if (NetworkInfo.State.CONNECTED == getState
								&& preWifiName.equals(netname)) {

							wifiAdmin.updateWifi();
							String myip = intToIp(wifiAdmin.getIPAddress());
							while (myip.equals("0.0.0.0") || myip == null) {
								if (configBack) {
									return;
								}
								wifiAdmin.updateWifi();
								myip = intToIp(wifiAdmin.getIPAddress());
							}
							// 已经连接到另外的WIFI时，进行UDP广播
							Message msg4 = new Message();
							msg4.obj = "setProgress";
							msg4.what = 45;
							mHandler.sendMessage(msg4);
							findMac = true;
							return;
						} else {
							try {
								if (!configBack) {
									Thread.sleep(1000);
									number += 1;
									LogUtil.logMsg(fa, "number is" + number);
									if (number == 20) {
										Intent intent = new Intent();
										intent.putExtra("isFinishedConfig",
												"false");
										intent.setAction("norvoro.basebroadcast");
										fa.sendBroadcast(intent);
										Message msg_error_time = new Message();
										msg_error_time.obj = "deviceTimeOut";
										mHandler.sendMessage(msg_error_time);
										return;
									}
									if (number % 3 == 0) {
										wifiAdmin.connectConfiguration(wifiIndex);
									}
								} else {
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// Not yet on "0K_SP3": count seconds, report 10 at the fifteenth, re-add the
					// network every fourth, and report "deviceTimeOut" at the thirty-second
					// without sending the "false" broadcast.
					try {
						if (!configBack) {
							Thread.sleep(1000);
							number += 1;
							if (number == 32) {
								Message msg_error_time = new Message();
								msg_error_time.obj = "deviceTimeOut";
								mHandler.sendMessage(msg_error_time);
								return;
							}
							if (number == 15) {
								Message msgprogress = new Message();
								msgprogress.obj = "setProgress";
								msgprogress.what = 10;
								mHandler.sendMessage(msgprogress);
							}
							if (number % 4 == 0) {

								wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(
										"0K_SP3", "", 1, 0));
							}
						} else {
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	// 接受子线程消息
	@Override
	public boolean handleMessage(Message msg) {

		// Only "updateProgress", "error" and "changeWifi" are acted on; other values, including
		// "setProgress", fall through. Returning false lets the Handler's own handleMessage run as
		// well.
		if (msg.obj.equals("updateProgress")) {
			progressRound.setProgress(msg.what);
		} else if (msg.obj.equals("error")) {
			// "error" resets the flow and shows the failure popup only when none is open; its
			// first two items open help pages in a browser, and the third dismisses it.
			isConfigFinish = true;
			BaseUdpBroadcastService.configSleepTime = 5000;
			confirmBtn.setVisibility(View.VISIBLE);

			isStartedConfigure = false;
			String[] strs = new String[] { "重置说明", "视频帮助", "好的" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.dialog_list_item, R.id.name, strs);
			OnItemClickListener listener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (arg2 == 0) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri
								.parse("https://support.example/kb/articles/760");
						intent.setData(content_url);
						startActivity(intent);
					} else if (arg2 == 1) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://videohelp.example");
						intent.setData(content_url);
						startActivity(intent);
					} else {
						if (dialogPop != null) {
							dialogPop.dismiss();
							dialogPop = null;
						}
					}
				}
			};
			if (dialogPop == null) {
				dialogPop = DialogUtil.initPop(getActivity(), "配置失败",
						"请重置后尝试重新配置。", listener, adapter);
				dialogPop.showAtLocation(scene_control_menu, Gravity.CENTER, 0,
						0);
			}

			confirmBtnDeep.setVisibility(View.INVISIBLE);
			progressRound.setProgress(0);
			progressRound.setVisibility(View.GONE);
			stopProgress();
			cancelbtn.setVisibility(View.GONE);
		} else if (msg.obj.equals("changeWifi")) {
			// Adds the "0K_SP3" network that WifiConfigThread is waiting to join.
			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0));
		}

		return false;
	}

	/**
	 * Loops while udp_thread is true: posts the address from DataUtil.intToIp255 to the service
	 * under "ip", sleeps 5 s, then updates progress.
	 */
	private class UdpBroadcast extends Thread {
		private int progress_len = 45;

		private DatagramSocket udpSocket;

		UdpBroadcast(DatagramSocket udpSocket) {
			this.udpSocket = udpSocket;
		}

		public void run() {
			while (udp_thread) {
				if (!udp_stop) {
					try {
						// 获取local_ip
						int wifiIp = wifiAdmin.getIPAddress();
						ip = DataUtil.intToIp255(wifiIp);
					
						 Map<String,Object> map = new HashMap<String, Object>(); 
							map.put("ip", ip);
							BroadcastUtil.postMsgToService(fa, map, "norvoro.udpbroadcast");
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// While findMac is set and getMac is not, passes report 45, 50, … 95; the
					// twelfth pass (about 60 s) sends "error" and clears findMac. While findMac is
					// false, the counter returns to 45.
					if (findMac && !getMac) {
						Message msg = new Message();
						if (progress_len < 100) {
							msg.obj = "setProgress";
							msg.what = progress_len;
							mHandler.sendMessage(msg);
							progress_len += 5;
						} else {
							progress_len = 45;
							msg.obj = "error";
							mHandler.sendMessage(msg);
							findMac = false;
						}
					} else if (findMac == false) {
						progress_len = 45;
					}
				}
			}

		}

	}

	@Override
	public void showSwitch(DeviceModel dm) {

	}

	@Override
	public void doReceive(Intent intent) {
		// Acts only until a success has been handled; every call before then sets isConfigFinish
		// and resets the poll interval, even when the intent has no "isFinishedConfig" extra.
		if(isFinishedConfig.equals("false")){
		isConfigFinish = true;
		BaseUdpBroadcastService.configSleepTime = 5000;

		if (intent != null
				&& intent.getStringExtra("isFinishedConfig") != null) {
			// Success: add a shortcut for the MAC, show a toast, open UpdateTitleActivity with the
			// MAC as its title, and finish the host.
			if (intent.getStringExtra("isFinishedConfig").equals("true")) {
				cancelbtn.setVisibility(View.GONE);
				progressRound.setVisibility(View.GONE);
				progressRound.setProgress(0);
				stopProgress();
				isFinishedConfig = "true";
				String deviceMac = intent.getStringExtra("mac");

				// 配置完成，添加快捷方式
				LogUtil.logMsg(fa, "配置完毕" + deviceMac);
				ShortcutDao.addShortcutByDeviceMac(fa, deviceMac);

				Toast.makeText(fa, "配置成功", Toast.LENGTH_SHORT).show();
				confirmBtn.setVisibility(View.VISIBLE);
				confirmBtnDeep.setVisibility(View.INVISIBLE);
				Bundle bundle = new Bundle();
				bundle.putString("title", deviceMac);
				bundle.putString("type", "deviceInfo");
				bundle.putString("updatetitle", "配置成功，请修改名称");
				Intent it = new Intent();
				it.setClass(fa, UpdateTitleActivity.class);
				it.putExtras(bundle);
				startActivity(it);
				fa.finish();
			} else if (isStartedConfigure) {
				confirmBtn.setVisibility(View.VISIBLE);
				isStartedConfigure = false;
				String[] strs = new String[] { "重置说明", "视频帮助", "好的" };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), R.layout.dialog_list_item, R.id.name,
						strs);
				OnItemClickListener listener = new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (arg2 == 0) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri
									.parse("https://support.example/kb/articles/760");
							intent.setData(content_url);
							startActivity(intent);
						}  else if(arg2 == 1){
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse("http://videohelp.example");
							intent.setData(content_url);
							startActivity(intent);
						} else {
							if (dialogPop != null) {
								dialogPop.dismiss();
								dialogPop = null;
							}
						}
					}
				};
				if (dialogPop == null) {
					dialogPop = DialogUtil.initPop(getActivity(), "配置失败",
							"请重置后尝试重新配置。", listener, adapter);
					dialogPop.showAtLocation(scene_control_menu, Gravity.CENTER,
							0, 0);
				}

				confirmBtnDeep.setVisibility(View.INVISIBLE);
				progressRound.setProgress(0);
				progressRound.setVisibility(View.GONE);
				stopProgress();
				cancelbtn.setVisibility(View.GONE);
			}
		}
		}
	}

}
