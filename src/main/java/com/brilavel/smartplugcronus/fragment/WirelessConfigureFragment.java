/*
 * Drives the Wi-Fi setup screen for a smart plug. The user enters the router password, and on
 * confirm the code either hands off to MiniConfigUtil for "mini" devices or starts
 * WifiConfigThread. That thread joins the device's 0K_SP3 hotspot, sends it a packed command over
 * TCP, reads back the device MAC and rejoins the original network. Meanwhile a UdpBroadcast thread
 * posts the broadcast address to a service every five seconds, and once the worker sets findMac it
 * advances the progress ring. Background threads post string-tagged Messages to mHandler, which
 * handleMessage applies on the UI thread; the volatile configBack flag, set by cancel or
 * onDestroy, is polled between steps so the worker can return early, and doReceive ends the flow
 * when a broadcast reports the outcome.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.MiniConfigUtil;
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

/**
 * Implements Handler.Callback so that mHandler, built in initView with this fragment as its
 * callback, routes every worker message to handleMessage.
 */
public class WirelessConfigureFragment extends BaseFragment implements Handler.Callback{
	/**
	 * Scratch holder for the saved network being examined while searching for preWifiName; it is
	 * overwritten on every pass of those search loops.
	 */
	private WifiConfiguration wcg;
	private UdpBroadcast udpBroadcast;
	private DatagramSocket udpSocket;
	/**
	 * Both sockets are closed in onDestroy; cmdSocket gets a one-second receive timeout each time
	 * it is created.
	 */
	private DatagramSocket cmdSocket;

	private Handler mHandler = null;

	private View rootView;

	private TextView ssidTV;

	private ImageButton eye,scene_control_menu,netconfigure_questionmark;
	private Button confirmBtn,confirmBtnDeep,cancelbtn;
	private WifiAdmin wifiAdmin;
	private RoundProgressBar progressRound;

	private EditText pwdET;
	private JniC jnic;
	private String device_mac, device_word;
	/**
	 * Last broadcast address computed by UdpBroadcast; being static, it is shared by every
	 * instance of this fragment.
	 */
	private static String ip;
	/**
	 * findMac is raised by WifiConfigThread once it is back on the original network and tells
	 * UdpBroadcast to advance progress; udp_thread keeps UdpBroadcast looping and udp_stop makes
	 * it loop without doing work.
	 */
	private boolean findMac, getMac, udp_thread, udp_stop;
	private ActionBarActivity activity;
	private Intent baseUdpBroadcastService;
	/**
	 * Read from the host activity's intent in onCreateView; the value "mini" selects
	 * MiniConfigUtil and skips both the UDP thread and the character checks.
	 */
	private String devicetype;

	@Override
	public void onDestroy() {
		WirelessConfigureNewFragment.isConfigFinish = true;
		udp_thread = false;
		configBack = true;
		if (udpSocket != null) udpSocket.close();
		if (cmdSocket != null) cmdSocket.close();
		LogUtil.logMsg(activity, "停止ip更新");
		stopProgress();
		super.onDestroy();
	}

	/**
	 * Must run after rootView, activity and devicetype are set, since it looks up views, builds
	 * WifiAdmin from activity and branches on devicetype.
	 */
	private void initView() {

		cancelbtn = (Button) rootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 // Cancel restores the idle UI and raises configBack,
											 // which makes a running WifiConfigThread return;
											 // UdpBroadcast is not stopped and keeps posting
											 // addresses.
											 confirmBtn.setVisibility(View.VISIBLE);
											 v.setVisibility(View.GONE);
											 isStartedConfigure=false;
											 WirelessConfigureNewFragment.isConfigFinish = true;
											 confirmBtnDeep.setVisibility(View.INVISIBLE);
											 progressRound.setProgress(0);
											 progressRound.setVisibility(View.GONE);
											 stopProgress();
											 configBack=true;
										 }
									 }
		);

		progressRound = (RoundProgressBar) rootView.findViewById(R.id.progressRound);
		netconfigure_questionmark = (ImageButton) rootView.findViewById(R.id.netconfigure_questionmark);
		netconfigure_questionmark.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help page opens only while no configuration is running.
				if(!isStartedConfigure){
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url =
							Uri.parse("http://help.plugvendor.example");
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});

		eye = (ImageButton) rootView.findViewById(R.id.eye);
		scene_control_menu = (ImageButton) rootView.findViewById(R.id.scene_control_menu);
		eye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 129 is the text-class password input type and 145 the visible-password type, so
				// each tap flips between masked and plain text and swaps the eye icon to match.
				if (pwdET.getInputType() == 129) {
					eye.setBackgroundResource(R.drawable.netconfigure_eye_blue);
					pwdET.setInputType(145);
				} else {
					pwdET.setInputType(129);
					eye.setBackgroundResource(R.drawable.netconfigure_eye_gray);
				}
			}
		});

		confirmBtnDeep=(Button)rootView.findViewById(R.id.confirmbtndeep);


		pwdET = (EditText) rootView.findViewById(R.id.pwdet);
		String pwdStr="";
		// Prefills the password saved under configpwd by the confirm handler, or leaves the field
		// empty when none was saved.
		if(LocalInfoUtil.getValueFromSP(getActivity(),"configpwd","configpwd")==null){
			pwdStr="";
		}else{
			pwdStr=LocalInfoUtil.getValueFromSP(getActivity(),"configpwd","configpwd");
		}
		pwdET.setText(pwdStr);
		ssidTV = (TextView) rootView.findViewById(R.id.ssidtv);

		// Created on the UI thread, so handleMessage runs there even for messages posted from the
		// worker threads.
		mHandler = new Handler(this);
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
		configBack=false;
		jnic = new JniC();
		wifiAdmin = new WifiAdmin(activity);
		// The SSID is read here for display and read again at confirm time, so a network change in
		// between is picked up.
		ssid = wifiAdmin.getSSID();
		ssidTV.setText(ssid + "");

		// Only non-mini devices get fresh sockets, reset flags and a running UdpBroadcast; mini
		// devices rely on MiniConfigUtil reporting through mHandler instead.
		if(!"mini".equals(devicetype)){
			//普通设备
			try {
				if (udpSocket != null) udpSocket.close();
				if (cmdSocket != null) cmdSocket.close();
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
			configBack=false;
			jnic = new JniC();

			udpBroadcast = new UdpBroadcast(udpSocket);
			udpBroadcast.start();
		}

		AnimationHandler.showConfigureAnimation(activity, confirmBtnDeep);


		confirmBtn = (Button) rootView.findViewById(R.id.confirmbtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ssid = wifiAdmin.getSSID();
				password = pwdET.getText() + "";

				// For non-mini devices the SSID and password may not contain ' or % or Chinese
				// characters; % separates the fields of the command WifiConfigThread builds, so a
				// % inside either value would shift those fields.
				if ("mini".equals(devicetype) || (ssid != null && !ssid.contains("'") && !ssid.contains("%") && !DataUtil.isContainChinese(ssid))) {
					if ("mini".equals(devicetype) || (password != null && !password.contains("'") && !password.contains("%") && !DataUtil.isContainChinese(password))) {

						// The password is saved only after it passes validation, so initView
						// prefills it the next time the screen opens.
						LocalInfoUtil.saveValue(getActivity(),"configpwd","configpwd",password);
						try {
							// Analytics failures are caught so they cannot stop the configuration
							// from starting.
							MobclickAgent.onEvent(getActivity(), "netConfigure");
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Confirm is hidden and progress and cancel are shown before the work
						// starts, so the invisible button cannot start a second run while this one
						// is active.
						v.setVisibility(View.INVISIBLE);
						startProgress();
						isStartedConfigure=true;
						progressRound.setVisibility(View.VISIBLE);
						confirmBtnDeep.setVisibility(View.VISIBLE);
						cancelbtn.setVisibility(View.VISIBLE);


						// The mini path clears tempMac on the service and passes the raw password
						// to MiniConfigUtil; every other device type goes through doWifiConfig.
						if("mini".equals(devicetype)){
							WirelessConfigureNewFragment.isConfigFinish = false;
							BaseUdpBroadcastService.tempMac="";
							new MiniConfigUtil(activity,mHandler,pwdET.getText()+"");
						}else{
							doWifiConfig();
						}

					} else {
						Toast.makeText(getActivity(), "密码中不能包含中文并且不能包含特殊字符 %或者 '", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "WIFI中不能包含中文并且不能包含特殊字符 %或者 ' ", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
							 ViewGroup paramViewGroup, Bundle savedInstanceState) {
		super.onCreateView(paramLayoutInflater, paramViewGroup, savedInstanceState);


		View v = paramLayoutInflater
				.inflate(R.layout.wificonfigure_fragment, paramViewGroup, false);
		this.rootView = v;
		this.activity = (ActionBarActivity)getActivity();
		Bundle bundle=new Bundle();
		// Requires the host activity's intent to carry extras; devicetype must be read before
		// initView, which branches on it.
		devicetype=activity.getIntent().getExtras().getString("devicetype");
		initView();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	boolean initialDone = false;
	private WifiConfigThread wifiConfigThread = null;
	private String ssid, password;
	/**
	 * SSID the phone was on when configuration started; WifiConfigThread rejoins it, and reaching
	 * it again ends the hotspot stage.
	 */
	private String preWifiName = null;
	/**
	 * Position of preWifiName in the saved configuration list; it keeps its previous value (0 at
	 * first) when no entry matches.
	 */
	private int wifiIndex = 0;
	boolean cmdLock = false;


	/**
	 * Abort flag written by the UI thread from cancel and onDestroy and polled by
	 * WifiConfigThread; volatile so the worker sees the change.
	 */
	private volatile boolean configBack=false;

	/**
	 * Becomes "true" after the first success handled in doReceive, after which later broadcasts
	 * are ignored.
	 */
	private String isFinishedConfig="false";

	public boolean isStartedConfigure = false;
	private boolean isTimerStart = false;
	/**
	 * Each startProgress call increments this counter, so a timer thread from an earlier run sees
	 * a mismatch and exits even if isTimerStart has been set true again.
	 */
	private volatile int progressGeneration = 0;

	/**
	 * Starts a timer thread that every 1.5 s asks the UI thread to raise the ring by one, so from
	 * 0 it reaches 100 after about 150 s. Once at 100 it waits 2 s more and posts "error", which
	 * handleMessage turns into a UI reset plus stopProgress. Its step is based on whatever value
	 * the ring currently shows, including jumps made by setProgress.
	 */
	private void startProgress(){
		isTimerStart = true;
		final int generation = ++progressGeneration;


		new Thread() {
			@Override
			public void run() {
				while (isTimerStart && generation == progressGeneration) {
					try {


						Thread.sleep(1500);

						Message msg = new Message();
						if (progressRound.getProgress() < 100) {
							msg.obj = "updateProgress";
							msg.what = progressRound.getProgress() + 1;
							mHandler.sendMessage(msg);
						}else{
							Thread.sleep(2000);
							msg.obj = "error";
							mHandler.sendMessage(msg);
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		}.start();
	}
	/**
	 * Only lowers the flag; the timer thread notices it after its current 1.5 s sleep.
	 */
	private void stopProgress(){
		isTimerStart = false;
	}

	/**
	 * Expects ssid and password to have been set by the confirm handler.
	 */
	private void doWifiConfig() {


		// With no usable SSID (null, empty or the switch-to-Wi-Fi prompt), ssid becomes a fixed
		// default name and no worker starts, so the progress timer alone runs until it posts
		// "error".
		if (ssid == null || "".equals(ssid) || "请切换到wifi".equals(ssid)) {
			ssid = "defaultnet2.4G";
		} else {
			SharedPreferences userInfo = activity.getSharedPreferences(
					"user_info", 0);
			// Stores the password in the user_info preferences, keyed by the SSID.
			userInfo.edit().putString(ssid, password).commit();

			wifiAdmin.startScan();

			preWifiName = wifiAdmin.getSSID();
			// Saved entries keep their SSID wrapped in double quotes, hence the quotes added
			// around preWifiName before comparing.
			if (null != wifiAdmin.getConfiguration()) {
				for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {

					wcg = (WifiConfiguration) wifiAdmin.getConfiguration()
							.get(i);
					// WifiConfiguration对象的属性
					String wcgssid = wcg.SSID;
					if (wcgssid.equals("\"" + preWifiName + "\"")) {
						wifiIndex = i;
						break;
					}
				}

				configBack=false;
				// When checkState returns 1, the UI is reset through the "wifiDisable" message
				// instead of starting WifiConfigThread.
				if(wifiAdmin.checkState() == 1){
					Message msgDisable=new Message();
					msgDisable.obj="wifiDisable";
					mHandler.sendMessage(msgDisable);
				}else{
					wifiConfigThread = new WifiConfigThread();
					wifiConfigThread.start();
				}
			}
		}
	}

	/**
	 * Reads the int low byte first; for example 0x0A91A8C0 gives 192.168.145.10.
	 */
	private String intToIp(int i) {
		return (i & 255) + "." + (i >> 8 & 255) + "." + (i >> 16 & 255) + "."
				+ (i >> 24 & 255);
	}



	/**
	 * 连接设备热点发送wifi配置，然后切回原来的wifi
	 */
	private class WifiConfigThread extends Thread {
		private String cmd = null;
		private int number = 0;
		Socket socket = null;
		private byte buf[];
		String psd = null;

		@Override
		public void run() {
			findMac = false;
			getMac = false;

			// An empty password is sent as the literal none, so that field is never empty between
			// separators.
			if (password.equals("")) {
				cmd = "phone%" + ssid + "%" + "none";
			} else {
				cmd = "phone%" + ssid + "%" + password;
			}

			// The fourth field comes from encrypt_info: the stored "first" value when encrypt_en
			// is "enable", otherwise nopassword; the same value is later kept as device_word.
			SharedPreferences userInfo = activity.getSharedPreferences(
					"encrypt_info", 0);
			psd = userInfo.getString("encrypt_en", "");
			if (psd.equals("")) {
				psd = "nopassword";
			} else if (psd.equals("enable")) {
				psd = userInfo.getString("first", "");
			} else {
				psd = "nopassword";
			}

			cmd = cmd + "%" + psd;

			// Builds GMT±HHMM from the zone and daylight offsets in milliseconds. For +5:30,
			// 19800000 ms gives tz_h 5 and tz_m 30, so GMT+0530; for -3:30, -12600000 ms gives
			// tz_h -3 and tz_m -30, so GMT-0330 after Math.abs.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			int ZONE_OFFSET = cal.get(Calendar.ZONE_OFFSET);
			int DST_OFFSET = cal.get(Calendar.DST_OFFSET);
			int tz_h = (ZONE_OFFSET + DST_OFFSET) / (60 * 60 * 1000);
			int tz_m = (ZONE_OFFSET + DST_OFFSET) / 1000 % 3600 / 60;
			String flag = "";
			if (tz_h < 0) {
				flag = "-";
			} else {
				flag = "+";
			}

			String tz_hString = "";
			if (Math.abs(tz_h) < 10) {
				tz_hString = "0" + Math.abs(tz_h);
			} else {
				tz_hString = Math.abs(tz_h) + "";
			}

			String tz_mString = "";
			if (Math.abs(tz_m) < 10) {
				tz_mString = "0" + Math.abs(tz_m);
			} else {
				tz_mString = Math.abs(tz_m) + "";
			}

			String timezone = "GMT" + flag + tz_hString + tz_mString;
			// The finished command reads phone%ssid%password%psd%name%GMT+0530, and
			// JniC.PackageSendData turns it into the bytes written to the device.
			cmd = cmd + "%name" + "%" + timezone;

			byte[] bcmd = jnic.PackageSendData(cmd, cmd.length());

			// changeWifi makes the UI thread add the open 0K_SP3 network. The loop below then
			// polls every 2 s until the phone reports that SSID; it has no retry limit and ends
			// only on a match or on configBack.
			Message msg = new Message();
			msg.obj = "changeWifi";
			mHandler.sendMessage(msg);

			while (!currentSSID.equals("0K_SP3")) {
				if(configBack){
					return;
				}
				WifiAdmin wa = new WifiAdmin(activity);
				currentSSID = wa.getSSID();
				try {
					Thread.sleep(2000);
					System.out.println("do switch.." + currentSSID);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			ConnectivityManager connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if(configBack){
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(configBack){
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(configBack){
				return;
			}
			// Outer retry loop for the hotspot stage: each pass waits for a Wi-Fi state and checks
			// the SSID, then either retries via continue or goes on to the TCP exchange and the
			// return stage, and every path through those ends in a return.
			while (true) {
				NetworkInfo.State state = null;
				int rep = 0;
				if(configBack){
					return;
				}
				// Polls once a second for a state other than disconnected, re-adding the hotspot
				// while still disconnected; after 21 polls it broadcasts isFinishedConfig=false
				// and posts deviceTimeOut.
				while (state == null || "disconnected".equals(state.toString())
						|| "DISCONNECTED".equals(state.toString())) {

					LogUtil.logMsg(activity, "rep is " + rep);
					if(configBack){
						return;
					}
					if (rep > 20) {
						Intent intent = new Intent();
						intent.putExtra("isFinishedConfig", "false");
						intent.setAction("norvoro.basebroadcast");
						activity.sendBroadcast(intent);
						Message msgTimeOut = new Message();
						msgTimeOut.obj = "deviceTimeOut";
						mHandler.sendMessage(msgTimeOut);
						return;
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					rep++;

					state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

					if( state == null
							|| "disconnected".equals(state.toString())
							|| "DISCONNECTED".equals(state.toString())){
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(
								"0K_SP3", "", 1,1));
					}


				}

				wifiAdmin.updateWifi();

				String netname_o = wifiAdmin.getSSID();

				// Spins without sleeping until the SSID is non-empty.
				while (netname_o == null || netname_o.equals("")) {

					if(configBack){
						return;
					}
					wifiAdmin.updateWifi();

					netname_o = wifiAdmin.getSSID();
				}

				// Not yet on 0K_SP3: number counts these one-second retries. The 15th lifts the
				// ring to at least 10, every 4th re-adds the hotspot, and the 32nd ends the run
				// with deviceTimeOut.
				if (NetworkInfo.State.CONNECTED != state
						|| !netname_o.equals("0K_SP3")) {
					// 未连接上，或者连接的路由的名称错误，再次进入
					try {
						if(configBack){
							return;
						}
						Thread.sleep(1000);
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}

					number++;
					if (number == 32) {
						Message msgTimeOut = new Message();
						msgTimeOut.obj = "deviceTimeOut";
						mHandler.sendMessage(msgTimeOut);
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
								"0K_SP3", "", 1,0));
					}

					if(configBack){
						return;
					}

					continue;
				}

				// 已连接上设备，发送设置数据包


				Message msg1 = new Message();
				// Joined the hotspot: raise progress to at least 15, then spin until the phone
				// holds a non-zero address.
				msg1.obj = "setProgress";
				msg1.what = 15;
				mHandler.sendMessage(msg1);

				wifiAdmin.updateWifi();

				String myip = intToIp(wifiAdmin.getIPAddress());
				while (myip.equals("0.0.0.0") || myip == null) {
					if(configBack){
						return;
					}
					wifiAdmin.updateWifi();
					myip = intToIp(wifiAdmin.getIPAddress());
				}

				// Up to five connect attempts, about a second apart. The fifth failure also ends
				// the loop but leaves a closed socket, so the stream calls below throw and the
				// catch reports deviceTimeOut.
				boolean connected = false;
				int connect_num = 0;
				while (!connected) {

					try {
						socket = new Socket();
						socket.setSoTimeout(5 * 1000);

						InetAddress dev_addr;
						myip = DataUtil.intToIp(wifiAdmin.getIPAddress());
						// 根据192.168.145的不同，多了一步判断
						if (myip.startsWith("192.168.145")) {
							dev_addr = InetAddress.getByName("192.168.145.253");
						} else {
							dev_addr = InetAddress.getByName("192.168.10.253");

						}
						socket.connect(new InetSocketAddress(dev_addr, 37092),
								5000);
						connected = true;
					} catch (IOException e2) {
						e2.printStackTrace();
						try {
							socket.close();
						} catch (IOException e4) {
							e4.printStackTrace();
						}
						connect_num++;
						LogUtil.logMsg(activity, "socket重试" + connect_num);

						if (connect_num == 5) {
							connected = true;
						}
					}
					try {
						Thread.sleep(1000);
						if(configBack){
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				InputStream inStream;
				OutputStream outStream;
				try {
					inStream = socket.getInputStream();
					outStream = socket.getOutputStream();

					// Sends the packed command and reads one reply of at most 512 bytes;
					// JniC.AnalyzeRecvData decodes it, and the second %-separated field is taken
					// as the device MAC.
					outStream.write(bcmd);

					buf = new byte[512];
					int len = inStream.read(buf);
					String sbuf = jnic.AnalyzeRecvData(buf, len);
					String[] data_str = sbuf.split("%");
					device_mac = data_str[1];
					device_word = psd;

					// Hands the MAC to the service over the same norvoro.udpbroadcast action that
					// UdpBroadcast uses for addresses.
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("currentConfigureMac",device_mac);
					map.put("isdirect","0");
					BroadcastUtil.postMsgToService(activity, map, "norvoro.udpbroadcast");

				} catch (Exception e1) {
					// Any failure in the exchange, such as a closed socket, no reply or a reply
					// without a second field, broadcasts failure and posts deviceTimeOut.
					e1.printStackTrace();
					try {
						socket.close();
					} catch (IOException e4) {
						e4.printStackTrace();
					}
					Intent intent=new Intent();
					intent.putExtra("isFinishedConfig", "false");
					intent.setAction("norvoro.basebroadcast");
					activity.sendBroadcast(intent);
					Message msgerr = new Message();
					msgerr.obj = "deviceTimeOut";
					mHandler.sendMessage(msgerr);
					return;

				}

				try {
					socket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				// Searches the saved list for preWifiName again, since it may have changed while
				// the phone was on the hotspot, then reconnects to that index.
				for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
					wcg = (WifiConfiguration) wifiAdmin.getConfiguration().get(
							i);
					// WifiConfiguration对象的属性
					String wcgssid = wcg.SSID;
					if (wcgssid.equals("\"" + preWifiName + "\"")) {
						wifiIndex = i;
						break;

					}
				}

				wifiAdmin.connectConfiguration(wifiIndex);

				state = null;

				connManager = (ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// number is reset so the return stage gets its own retry count.
				number = 0;
				if(configBack){
					return;
				}
				try {
					if(configBack){
						return;
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(configBack){
					return;
				}
				try {
					if(configBack){
						return;
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(configBack){
					return;
				}

				// Return stage: it times out after 21 one-second polls with no Wi-Fi state;
				// otherwise it waits for a non-empty SSID and checks for CONNECTED on preWifiName.
				while (true) {
					if(configBack){
						return;
					}
					state = null;
					rep = 0;
					while (state == null) {
						if(configBack){
							return;
						}
						if (rep > 20) {
							Intent intent = new Intent();
							intent.putExtra("isFinishedConfig", "false");
							intent.setAction("norvoro.basebroadcast");
							activity.sendBroadcast(intent);
							Message msgTimeOut = new Message();
							msgTimeOut.obj = "deviceTimeOut";
							mHandler.sendMessage(msgTimeOut);
							return;
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						rep++;

						state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

					}

					wifiAdmin.updateWifi();

					String netname = wifiAdmin.getSSID();

					while (netname == null || netname.equals("")) {

						if(configBack){
							return;
						}
						wifiAdmin.updateWifi();

						netname = wifiAdmin.getSSID();
					}
					// Back on the original network with an address: progress goes to 45, and
					// findMac lets UdpBroadcast step the ring from there while the final result
					// arrives through doReceive.
					if (NetworkInfo.State.CONNECTED == state
							&& preWifiName.equals(netname)) {


						wifiAdmin.updateWifi();
						String luyou = intToIp(wifiAdmin.getIPAddress());
						while (luyou.equals("0.0.0.0") || luyou == null) {

							if(configBack){
								return;
							}
							wifiAdmin.updateWifi();
							luyou = intToIp(wifiAdmin.getIPAddress());
						}


						Message msg4 = new Message();
						msg4.obj = "setProgress";
						msg4.what = 45;
						mHandler.sendMessage(msg4);
						findMac = true;
						return;
					} else {

						// Each failed check waits a second; every 3rd retry reconnects to
						// wifiIndex, and the 20th broadcasts failure and posts deviceTimeOut.
						try {
							if(configBack){

								return;
							}
							Thread.sleep(1000);
							number++;

							LogUtil.logMsg(activity, "number is" + number);
							if (number == 20) {
								Intent intent = new Intent();
								intent.putExtra("isFinishedConfig", "false");
								intent.setAction("norvoro.basebroadcast");
								activity.sendBroadcast(intent);
								Message msgTimeOut = new Message();
								msgTimeOut.obj = "deviceTimeOut";
								mHandler.sendMessage(msgTimeOut);
								return;
							}

							if(number%3==0){
								wifiAdmin.connectConfiguration(wifiIndex);
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

	}


	/**
	 * 定时把当前wifi的广播地址发给udp服务，并在等待设备mac时推进进度条
	 */
	private class UdpBroadcast extends Thread {
		private DatagramSocket udpSocket;

		/**
		 * Next progress value to post; it restarts at 45 whenever findMac is false.
		 */
		private int progress_len = 45;

		UdpBroadcast(DatagramSocket paramDatagramSocket) {
			udpSocket = paramDatagramSocket;
		}

		@Override
		public void run() {
			// Runs until onDestroy clears udp_thread; while udp_stop is set it loops without
			// sleeping.
			while (udp_thread) {
				if (udp_stop) {
					continue;
				}


				try {
					// Each pass posts the broadcast form of the current Wi-Fi address, from
					// DataUtil.intToIp255, to the service, then sleeps 5 s.
					int wifiIp = wifiAdmin.getIPAddress();
					ip = DataUtil.intToIp255(wifiIp);

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ip", ip);
					BroadcastUtil.postMsgToService(activity, map, "norvoro.udpbroadcast");

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// While waiting for the MAC, each 5 s pass raises the ring by 5. Going 45, 50 … 95
				// takes eleven steps (about 55 s); the next pass posts "error", resets to 45 and
				// clears findMac.
				if (findMac && !getMac) {

					Message msg = new Message();
					if (progress_len < 100) {
						msg.obj = "setProgress";
						msg.what = progress_len;
						mHandler.sendMessage(msg);
						progress_len += 5;
					}
					else {

						progress_len = 45;
						msg.obj = "error";
						mHandler.sendMessage(msg);
						findMac = false;
					}

				} else if (!findMac) {
					progress_len = 45;
				}

			}
		}
	}

	/**
	 * Polled by WifiConfigThread until it equals 0K_SP3; it is set only inside that loop, so a
	 * later run starts from the last value seen.
	 */
	private String currentSSID = "";

	@Override
	public boolean handleMessage(Message message) {
		if (message.obj.equals("updateProgress")) {
			progressRound.setProgress(message.what);
		} else if (message.obj.equals("setProgress")) {
			progressRound.setProgress(Math.max(message.what, progressRound.getProgress()));
		} else if (message.obj.equals("error") || message.obj.equals("deviceTimeOut") || message.obj.equals("wifiDisable")) {

			WirelessConfigureNewFragment.isConfigFinish = true;
			confirmBtn.setVisibility(View.VISIBLE);
			isStartedConfigure=false;
			Toast.makeText(activity,
					"配置超时，请检查设备蓝灯状态。\n蓝灯慢闪：设备未收到配置请求，请重新配置。\n蓝灯快闪：设备无法连接到服务器，请恢复出厂设置并重新配置。\n蓝灯熄灭：配置成功，请切换到原先WIFI，并在设备列表中查找当前设备",
					Toast.LENGTH_LONG).show();

			confirmBtnDeep.setVisibility(View.INVISIBLE);
			progressRound.setProgress(0);
			progressRound.setVisibility(View.GONE);
			stopProgress();

			cancelbtn.setVisibility(View.GONE);
		} else if (message.obj.equals("changeWifi")) {
			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3","",1,0));
		}

		return false;
	}


	/**
	 * Acts on the isFinishedConfig extra of a received intent; once a success has been handled,
	 * isFinishedConfig is "true" and later calls do nothing.
	 */
	@Override
	public void doReceive(Intent intent) {
		// 如果成功配置一个插座。

		if (isFinishedConfig.equals("false")) {

			WirelessConfigureNewFragment.isConfigFinish = true;


			// Intents without the extra are ignored, although isConfigFinish has already been set
			// above.
			if(intent!=null&&intent.getStringExtra("isFinishedConfig")!=null){
				if (intent.getStringExtra("isFinishedConfig").equals("true")) {

					cancelbtn.setVisibility(View.GONE);
					progressRound.setVisibility(View.GONE);
					progressRound.setProgress(0);
					stopProgress();

					isFinishedConfig = "true";
					String deviceMac = intent.getStringExtra("mac");
					LogUtil.logMsg(activity,"配置完毕"+deviceMac);

					//新添设备放进编辑列表
					ShortcutDao.addShortcutByDeviceMac(activity,deviceMac);

					Toast.makeText(activity, "配置成功", Toast.LENGTH_SHORT)
							.show();

					confirmBtn.setVisibility(View.VISIBLE);
					confirmBtnDeep.setVisibility(View.INVISIBLE);

					// The rename screen receives the MAC as its title and the type deviceInfo; the
					// host activity is then finished, so pressing back does not return to this
					// screen.
					Bundle bundle=new Bundle();
					bundle.putString("title",deviceMac);
					bundle.putString("type", "deviceInfo");
					bundle.putString("updatetitle","配置成功，请修改名称");
					Intent it = new Intent();
					it.setClass(activity, UpdateTitleActivity.class);
					it.putExtras(bundle);
					startActivity(it);

					activity.finish();
				} else {
					// 判断是主动的取消配置，还是自然超时
					if(isStartedConfigure){
						confirmBtn.setVisibility(View.VISIBLE);
						isStartedConfigure=false;

						Toast.makeText(activity,
								"配置结束，请检查设备蓝灯状态。\n蓝灯慢闪：设备未收到配置请求，请重新配置。\n蓝灯快闪：设备无法连接到服务器，请恢复出厂设置并重新配置。\n蓝灯熄灭：配置成功，请切换到原先WIFI，并在设备列表中查找当前设备",
								Toast.LENGTH_LONG).show();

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

	@Override
	public void showSwitch(DeviceModel deviceModel) {

	}
}
