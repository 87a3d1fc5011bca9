/*
 * Runs the phone-side "direct" setup of a device over the device's own Wi-Fi access point named
 * 0K_SP3. A tap on the configure button starts DirectConfigThread. The thread builds a command
 * from a stored password setting and the phone's GMT offset, then packs it through JniC and sends
 * it over TCP port 51387. From the device's reply it takes a MAC and derives a second SSID, then
 * waits for the phone to join that network. Progress and timeouts reach the UI through mHandler.
 * Failure is also sent as a "norvoro.basebroadcast" intent, and the final result comes back into
 * doReceive. In parallel, UdpBroadcast posts the phone's IP to a service every five seconds.
 * onDestroy ends both threads through the shared flags configBack and udp_thread.
 */
package com.brilavel.smartknorns.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.DeviceConfigureNewActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.BaseFragment;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BroadcastUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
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

public class DirectConfigureNewFragment extends BaseFragment implements Handler.Callback {

	/**
	 * Host activity, cached in onCreateView; both worker threads use it for preferences, system
	 * services and broadcasts.
	 */
	private DeviceConfigureNewActivity fa;

	private View rootView;

	/**
	 * Set by startDirectConfig to the saved network whose quoted SSID matches preWifiName, or to
	 * the last saved entry when none matches.
	 */
	private WifiConfiguration wcg;
	private WifiAdmin wifiAdmin;
	/**
	 * Created in initView on the UI thread, so messages posted by the worker threads are handled
	 * in handleMessage on that thread.
	 */
	private Handler mHandler = null;
	private DirectConfigThread directConfigThread = null;
	/**
	 * Receives the device's reply to the configure command; AnalyzeRecvData reads only the first
	 * ins bytes of it.
	 */
	private byte[] buf;
	private String preWifiName = null;
	/**
	 * Stop flag for DirectConfigThread, set by onDestroy; the thread checks it before and between
	 * its waits and returns at the next check.
	 */
	private boolean configBack = false;
	/**
	 * Kept as a string; doReceive acts on a success result only while this is "false", so a second
	 * success broadcast is ignored.
	 */
	private String isFinishedConfig = "false";
	private DatagramSocket cmdSocket;
	private boolean isTimerStart = false;
	// 直连是否开始配置
	public boolean isStartedConfigure = false;
	private JniC jnic;

	private ImageButton wifiButton;
	private ImageButton configureBtn;
	private ImageButton apconfig;

	private ImageButton dodirectconfiguredeep;
	private ImageButton configureAmButton;
	private DatagramSocket udpSocket;
	private UdpBroadcast udpBroadcast;

	/**
	 * Static and rewritten by UdpBroadcast on each pass with the latest address from intToIp255.
	 */
	private static String ip;
	/**
	 * MAC parsed from the device reply; its last three octets form the SSID the phone must join
	 * afterwards.
	 */
	private String device_mac;
	private String devicetype = "";
	/**
	 * 循环把本机广播ip发送给服务
	 */
	private class UdpBroadcast extends Thread {

		private DatagramSocket udpSocket;
		/**
		 * Loops while udp_thread is true. Each active pass reads the Wi-Fi IP, posts it under
		 * action "norvoro.udpbroadcast" and then sleeps five seconds. Errors from the lookup or
		 * post are printed and the loop continues.
		 */
		private int progress_len = 45;

		UdpBroadcast(DatagramSocket udpSocket) {
			this.udpSocket = udpSocket;
		}

		public void run() {
			while (udp_thread) {
				if (!udp_stop) {
					try {
						ip = DataUtil.intToIp255(wifiAdmin.getIPAddress());
						LogUtil.logMsg(fa, "main ip is ------" + ip);
						Map<String, Object> dmap = new HashMap<>();
						dmap.put("ip", ip);
						BroadcastUtil.postMsgToService(fa, dmap, "norvoro.udpbroadcast");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						sleep(1000 * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * udp_thread keeps UdpBroadcast running until onDestroy clears it; findMac becomes true once
	 * the phone is connected to the derived SSID with an address.
	 */
	boolean udp_thread, udp_stop, findMac, getMac;

	/**
	 * 直连线程行为
	 */
	private class DirectConfigThread extends Thread {
		private String cmd = null;
		private int number = 0;
		String psd;
		Socket socket = null;
		String offSsid = null;

		public void run() {
			// The password part of the command is the "first" value only when encrypt_en is
			// "enable"; an empty or any other value gives "nopassword".
			findMac = false;
			SharedPreferences encrypt_sp = fa.getSharedPreferences("encrypt_info", Context.MODE_PRIVATE);
			psd = encrypt_sp.getString("encrypt_en", "");
			if ("".equals(psd)) {
				psd = "nopassword";
			} else {
				if ("enable".equals(psd)) {
					psd = encrypt_sp.getString("first", "");

				} else {
					psd = "nopassword";
				}
			}

			cmd = "phone%changename" + "%" + psd;
			Calendar cal = Calendar.getInstance(Locale.getDefault());// 获取当前时间
			// Zone plus daylight offset in milliseconds. For +5:30 (19800000) hour is 5 and minute
			// is 19800 % 3600 / 60 = 30, giving "GMT+0530". For -3:30, hour is -3 and minute is
			// -30, both negated, giving "GMT-0330".
			int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

			int hour = offset / (60 * 60 * 1000);
			String sign = "+";
			if (hour < 0) {
				sign = "-";
			}
			String hours = "";
			if (hour < 0) {
				hour = -hour;
			}

			int minute = offset / 1000 % 3600 / 60;
			String minutes = "";
			if (minute < 0) {
				minute = -minute;
			}

			if (hour < 10) {
				hours = "0" + hour;
			} else {
				hours = hour + "";
			}

			if (minute < 10) {
				minutes = "0" + minute;
			} else {
				minutes = minute + "";
			}

			String raw = "GMT" + sign + hours + minutes;

			// Full command, for example "phone%changename%nopassword%name%GMT+0530"; JniC packs it
			// before any connection is tried.
			cmd = cmd + "%name" + "%" + raw;

			byte[] send_data = jnic.PackageSendData(cmd, cmd.length());

			// Asks the phone to join 0K_SP3, then waits two seconds so the join can start,
			// checking configBack between the sleeps.
			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0));
	      /*
	       * 连接到设备AP，等待看是否连接上
	       */
			ConnectivityManager manager = (ConnectivityManager) fa
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi;
			NetworkInfo networkInfo;
			if(configBack){
				return;
			}
			try {
				sleep(1000);
				if(configBack){
					return;
				}
				sleep(1000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			// Phase one polls once a second until Wi-Fi is CONNECTED and the SSID is 0K_SP3. The
			// shared counter number drives progress at 15, a re-join every 10 and failure at 32.
			while (true) {
				if(configBack){
					return;
				}
				networkInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				wifi = networkInfo.getState();
				wifiAdmin.updateWifi();
				String wifissid = wifiAdmin.getSSID();
				/*
				 * 已连接
				 */
				if (NetworkInfo.State.CONNECTED == wifi && wifissid.equals("0K_SP3")) {
					Message msg = new Message();
					msg.obj = "setProgress";
					msg.what = 15;
					// handleMessage ignores what and obj, so this progress message, like every
					// other one, only stops the button animation.
					mHandler.sendMessage(msg);
					/**
					 * 连接到模组
					 */
					int tryCount = 0;
					boolean connetDirect = false;
					// Up to five one-second-spaced attempts. After the fifth failure the loop
					// exits anyway, and the stream calls below then throw into the failure path.
					while(!connetDirect){
						try {
							socket = new Socket();
							socket.setSoTimeout(5000);
							InetAddress address;
							String ip = DataUtil.intToIp(wifiAdmin.getIPAddress());
							// The phone's address prefix decides which of two device addresses is
							// used; what 10 or 11 tells the handler which one was chosen.
							if (ip.startsWith("192.168.145")) {
								address = InetAddress.getByName(com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.145.253"));
								msg = new Message();
								msg.what = 10;
								mHandler.sendMessage(msg);
							} else {
								address = InetAddress.getByName(com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.10.253"));
								msg = new Message();
								msg.what = 11;
								mHandler.sendMessage(msg);
							}
							socket.connect(new InetSocketAddress(address,
									51387), 5000);
							connetDirect = true;
						} catch (IOException e) {
							e.printStackTrace();
							try {
								socket.close();
							} catch (IOException ce) {
								ce.printStackTrace();
							}
							// 连接错误五次直接跳过
							tryCount++;
							if (tryCount == 5){
								connetDirect = true;
							}
						}
						try {
							sleep(1000);
							if(configBack){
								return;
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					InputStream in;
					try {
						in = socket.getInputStream();
						OutputStream out = socket.getOutputStream();
						out.write(send_data);
						buf = new byte[512];
						int ins = in.read(buf);
						String result = jnic.AnalyzeRecvData(buf, ins);
						String[] parseResult = result.split("%");
						// The reply must split on "%" into at least two fields, and the MAC into
						// six octets on ":" or else "-". For "aa:bb:cc:dd:ee:ff" offSsid becomes
						// "0K_SP3_DDEEFF"; a shorter reply throws into the failure path.
						device_mac = parseResult[1];
						String[] mac = device_mac.split(":");
						if (mac.length == 1) {
							mac = device_mac.split("-");
						}
						offSsid = "0K_SP3" + "_" + mac[3].toUpperCase(Locale.ENGLISH)
								+ mac[4].toUpperCase(Locale.ENGLISH)
								+ mac[5].toUpperCase(Locale.ENGLISH);
						Map<String, Object> linkinfo = new HashMap<>();
						linkinfo.put("currentConfigureMac",device_mac);
						linkinfo.put("isdirect","1");
						LogUtil.logMsg(fa, "直连当前发送的配置mac是"+device_mac);
						LogUtil.logMsg(fa, "直连当前发送的配置方式是"+"1");
						// Tells the service which MAC is being set up and that the direct method
						// (isdirect "1") is in use.
						BroadcastUtil.postMsgToService(fa, linkinfo, "norvoro.udpbroadcast");
					} catch (Exception e) {
						e.printStackTrace();
						try {
							socket.close();
						} catch (IOException ce) {
							ce.printStackTrace();
						}
						// Failure is reported twice, as a broadcast to the base receiver and as a
						// handler message that stops the animation.
						Intent breakintent = new Intent();
						breakintent.putExtra("isFinishedConfig", "false");
						breakintent.setAction("norvoro.basebroadcast");
						fa.sendBroadcast(breakintent);
						msg = new Message();
						msg.obj = "dir_deviceTimeOut";
						mHandler.sendMessage(msg);
						return;
					}
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	         	/* 连接到模组对应的AP，等待是否连接上，超时则通知配置失败
	            */
					{
						ConnectivityManager manager_home = (ConnectivityManager) fa
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(offSsid
								, "", 1, 1));
						NetworkInfo.State wifi_home;
						NetworkInfo networkInfo_home;
						// Phase two reuses number as its own counter, so it is reset after phase
						// one's count.
						number = 0;
						if(configBack){
							return;
						}
						try {
							sleep(1000);
							if(configBack){
								return;
							}
							sleep(1000);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						while (true) {
							if(configBack){
								return;
							}
							wifi_home = null;
							int conResult = 0;
							// Waits while the state is null or DISCONNECTED, re-requesting the
							// derived network each second; after 21 seconds it gives up as a
							// timeout.
							while (wifi_home == null
									|| "disconnected".equals(wifi_home.toString())
									|| "DISCONNECTED".equals(wifi_home.toString())) {
								if(configBack){
									return;
								}
								if (conResult > 20) {
									Intent sendintet = new Intent();
									sendintet.putExtra("isFinishedConfig", "false");
									sendintet.setAction("norvoro.basebroadcast");
									fa.sendBroadcast(sendintet);
									msg = new Message();
									msg.obj = "dir_deviceTimeOut";
									mHandler.sendMessage(msg);
									return;
								}
								try {
									sleep(1000);
									conResult += 1;
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								networkInfo_home = manager_home
										.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								wifi_home = networkInfo_home.getState();
								if (wifi_home == null
										|| "disconnected".equals(wifi_home
										.toString())
										|| "DISCONNECTED".equals(wifi_home
										.toString())) {
									wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(offSsid, "", 1,
											0));
								}
							}
							wifiAdmin.updateWifi();
							String ssid = wifiAdmin.getSSID();
							int conSsid = 0;
							// After the link is up the SSID may briefly read empty; it is re-read
							// each second with the same 21-second limit.
							while (ssid == null || ssid.equals("")) {
								wifiAdmin.updateWifi();
								ssid = wifiAdmin.getSSID();
								if(configBack){
									return;
								}
								if (conSsid > 20) {
									Intent sendintet = new Intent();
									sendintet.putExtra("isFinishedConfig", "false");
									sendintet.setAction("norvoro.basebroadcast");
									fa.sendBroadcast(sendintet);
									msg = new Message();
									msg.obj = "dir_deviceTimeOut";
									mHandler.sendMessage(msg);
									return;
								}
								try {
									sleep(1000);
									conSsid++;
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							// Success needs both the connected state and the derived SSID. It then
							// waits for a non-zero IP, posts progress 70 and leaves both loops,
							// ending the thread at the return below.
							if (NetworkInfo.State.CONNECTED == wifi_home && ssid.equals(offSsid)) {
								wifiAdmin.updateWifi();
								String ip = DataUtil.intToIp(wifiAdmin.getIPAddress());
								while (ip == null || ip.equals("0.0.0.0")) {
									if(configBack){
										return;
									}
									wifiAdmin.updateWifi();
									ip = DataUtil.intToIp(wifiAdmin.getIPAddress());
								}
								msg = new Message();
								msg.obj = "setProgress";
								msg.what = 70;
								mHandler.sendMessage(msg);
								findMac = true;
								break;
							} else {
								// Otherwise it counts seconds: progress 50 at 20, a re-join every
								// third second and failure at 30.
								try {
									sleep(1000);
									number++;
									if(number == 30){
										Intent sendintet = new Intent();
										sendintet.putExtra("isFinishedConfig", "false");
										sendintet.setAction("norvoro.basebroadcast");
										fa.sendBroadcast(sendintet);
										msg = new Message();
										msg.obj = "dir_deviceTimeOut";
										mHandler.sendMessage(msg);
										return;
									}
									if(number == 20){
										msg = new Message();
										msg.obj = "setProgress";
										msg.what = 50;
										mHandler.sendMessage(msg);
									}
									if(number%3 == 0){
										wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(offSsid, "", 1,
												1));
									}
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
					return;
				} else {
					try {
						if(configBack){
							return;
						}
						sleep(1000);
						number += 1;
						if(number == 32){
							Intent sendintet = new Intent();
							sendintet.putExtra("isFinishedConfig", "false");
							sendintet.setAction("norvoro.basebroadcast");
							fa.sendBroadcast(sendintet);
							Message msg = new Message();
							msg.obj = "dir_deviceTimeOut";
							mHandler.sendMessage(msg);
							return;
						}
						if(number == 15){
							Message msg = new Message();
							msg.obj = "setProgress";
							msg.what = 10;
							mHandler.sendMessage(msg);
						}
						if(number%10 == 0){
							wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1,
									1));
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fa = (DeviceConfigureNewActivity) getActivity();
		// Read before initView, because the layout branches on the device type.
		devicetype = fa.devicetype;
		rootView = inflater.inflate(R.layout.directconfigure_new_fragment,
				container, false);
		dodirectconfiguredeep = (ImageButton) rootView.findViewById(R.id.dodirectconfiguredeep);
		configureAmButton = (ImageButton) rootView.findViewById(R.id.dodirectconfiguredeepam);
		initView();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// For "mini" and "ap" only the mini_direct block is shown; its text and progress blocks
		// are hidden.
		if (devicetype.equals("mini") || devicetype.equals("ap")) {
			RelativeLayout direct = (RelativeLayout) rootView.findViewById(R.id.mini_direct);
			RelativeLayout text = (RelativeLayout) rootView.findViewById(R.id.mini_direct_text);
			RelativeLayout progress = (RelativeLayout) rootView.findViewById(R.id.mini_direct_p);
			direct.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		}
		if (devicetype.equals("k1")) {
			RelativeLayout bg = (RelativeLayout) rootView.findViewById(R.id.direct_a_bg);
			bg.setBackgroundResource(R.drawable.configure_k1_direct);
		}
		if (devicetype.equals("k2pro")) {
			RelativeLayout bg = (RelativeLayout) rootView.findViewById(R.id.direct_a_bg);
			bg.setBackgroundResource(R.drawable.configure_k2pro_direct);
		}
		apconfig = (ImageButton) rootView.findViewById(R.id.apconfig);
		// Both buttons change the activity's devicetype and let the activity switch the setup
		// screen; apconfig forces "ap", and wifiButton restores devicetypeCopy.
		apconfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceConfigureNewActivity act = (DeviceConfigureNewActivity) getActivity();
				act.devicetype = "ap";
				act.changeNetConfigure();
			}
		});
		wifiButton = (ImageButton) rootView.findViewById(R.id.wifiButton);
		wifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceConfigureNewActivity act = (DeviceConfigureNewActivity) getActivity();
				act.devicetype = act.devicetypeCopy;
				act.changeNetConfigure();
			}
		});
		// The handler, sockets, flags, JniC and WifiAdmin are all set up before the threads start
		// and before the configure button can be tapped.
		mHandler = new Handler(this);
		try {
			udpSocket = new DatagramSocket();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		// 配置cmd udp
		try {
			cmdSocket = new DatagramSocket();
			cmdSocket.setSoTimeout(1000);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		udp_thread = true;
		udp_stop = false;
		findMac = false;
		getMac = false;
		configBack = false;
		jnic = new JniC();
		// 初始化Wifimanager
		wifiAdmin = new WifiAdmin(fa);

		udpBroadcast = new UdpBroadcast(udpSocket);
		udpBroadcast.start();

		// 初始化直连配置开始按钮
		configureBtn = (ImageButton) rootView.findViewById(R.id.dodirectconfigure);
		// Ignores taps while a config thread is alive and refuses to start unless the phone is
		// already on 0K_SP3.
		configureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (directConfigThread != null && directConfigThread.isAlive()) {
					return;
				}
				wifiAdmin.updateWifi();
				String ssid = wifiAdmin.getSSID();
				if (!"0K_SP3".equals(ssid)) {
					AlertUtil.nomalAlert("", getResources().getString(R.string.please_connect_to_0ksp3_263), getActivity());
					return;
				}
				try {
					// Analytics failure is printed and does not block the setup.
					MobclickAgent.onEvent(getActivity(), "directConfigure");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				isStartedConfigure = true;
				dodirectconfiguredeep.setVisibility(View.VISIBLE);
				configureAmButton.setVisibility(View.VISIBLE);
				Animation am = AnimationUtils.loadAnimation(getActivity(), R.anim.circleam);
				am.setDuration(1000);
				final AnimationSet animSet = new AnimationSet(true);
				animSet.addAnimation(am);

				// Restarting the set when each run ends keeps the circle spinning until
				// handleMessage clears it.
				animSet.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animSet.startNow();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				configureAmButton.setAnimation(animSet);
				animSet.startNow();
				startDirectConfig();
			}
		});
	}

	private void startDirectConfig() {
		wifiAdmin.openWifi();
		while (!wifiAdmin.isWifiEnabled())
			;
		wifiAdmin.startScan();
		preWifiName = wifiAdmin.getSSID();
		// Saved configurations store the SSID in quotes, so the current name is compared wrapped
		// in quotes.
		for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
			wcg = wifiAdmin.getConfiguration().get(i);
			if (wcg.SSID.equals("\"" + preWifiName + "\"")) {
				break;
			}
		}
		// Cleared here so a new run is not stopped by a flag left from an earlier stop.
		configBack = false;

		// When checkState returns 1 the thread is not started and the handler stops the animation.
		if (wifiAdmin.checkState() == 1) {
			Message msg = new Message();
			msg.obj = "wifiDisable";
			mHandler.sendMessage(msg);
			return;
		}
		// 启动直连配置线程
		directConfigThread = new DirectConfigThread();
		directConfigThread.start();
	}

	@Override
	public void onDestroy() {
		// The threads see these flags only at their next check, so they may run for up to one
		// sleep longer.
		udp_thread = false;
		configBack = true;
		LogUtil.logMsg(fa, "停止ip更新");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Closed here rather than in onDestroy, so they go with the view.
		if (udpSocket != null) {
			udpSocket.close();
		}
		if (cmdSocket != null) {
			cmdSocket.close();
		}
		super.onDestroyView();
	}

	@Override
	public boolean handleMessage(Message msg) {
		dodirectconfiguredeep.setVisibility(View.GONE);
		configureAmButton.setVisibility(View.GONE);
		configureAmButton.clearAnimation();
		return false;
	}

	@Override
	public void doReceive(Intent intent) {
		// Only the first result counts. A "true" locks further handling, adds a shortcut for the
		// reported MAC and opens the rename dialog. Dismissing the dialog finishes the activity.
		if (isFinishedConfig.equals("false") && intent != null && intent.getStringExtra("isFinishedConfig") != null) {
			if (intent.getStringExtra("isFinishedConfig").equals("true")) {
				isFinishedConfig = "true";
				String deviceMac = intent.getStringExtra("mac");
				LogUtil.logMsg(fa, "配置完毕" + deviceMac);
				ShortcutDao.addShortcutByDeviceMac(fa, deviceMac);
				Toast.makeText(fa, getActivity().getResources().getString(R.string.configuration_successful_1295),
						Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putString("title", deviceMac);
				bundle.putString("type", "deviceInfo");
				bundle.putString("updatetitle", getActivity().getResources().getString(R.string.change_configured_device_name_273));
				RenameDialog rd = new RenameDialog(fa);
				rd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						fa.finish();
					}
				});
				rd.setBundle(bundle);
				rd.show();
			} else {
				// A failure toast appears once per started run, because the flag is cleared here
				// and is set again only by the configure button.
				if (isStartedConfigure) {
					isStartedConfigure = false;
					Toast.makeText(fa, getActivity().getResources().getString(R.string.configuration_failed_268),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void showSwitch(DeviceModel deviceModel) {

	}
}
