/*
 * Runs the direct device setup flow. A button press turns Wi-Fi on and joins the open "0K_SP3"
 * hotspot. Over TCP it sends the device a packed command with a stored password and the phone's
 * time zone, reads back the MAC, and then joins the device's own "0K_SP3_XXXXXX" network.
 * Meanwhile a UdpBroadcast thread, started when the view is created, posts the phone's derived IP
 * to a service every five seconds. DirectConfigThread reports progress and failure to the UI
 * through mHandler and "norvoro.basebroadcast" intents, and doReceive acts on the final result.
 * The volatile configBack flag, set in onDestroy, is what each wait loop of the setup flow checks
 * before it gives up.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.jni.WifiAdmin;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.util.BroadcastUtil;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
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

public class DirectConfigureNewFragment extends BaseFragment implements
		Handler.Callback {
	/**
	 * The host activity, cast in onCreateView; the worker threads use it as the Context for
	 * preferences, system services, logging and broadcasts.
	 */
	private ActionBarActivity fa;
	private View rootView;
	private JniC jnic = null;
	private DatagramSocket udpSocket = null;
	private DatagramSocket cmdSocket;
	private UdpBroadcast udpBroadcast = null;
	/**
	 * Static, so the latest value written by the UdpBroadcast thread is shared by every instance
	 * of this fragment.
	 */
	private static String ip;
	private ImageButton wifiButton;
	private Handler mHandler = null;
	private DirectConfigThread directConfigThread = null;
	private String preWifiName = null;
	private String device_mac;
	/**
	 * Volatile because the UI thread sets it in onDestroy while DirectConfigThread and
	 * startDirectConfig poll it to leave their wait loops.
	 */
	private volatile boolean configBack = false;
	private WifiAdmin wifiAdmin;
	private WifiConfiguration wcg;
	/**
	 * Held as the string "false" or "true"; once doReceive sets "true", every later intent is
	 * ignored.
	 */
	private String isFinishedConfig = "false";
	private boolean isTimerStart = false;
	volatile boolean udp_thread;
	boolean udp_stop, findMac, getMac;
	private ImageButton dodirectconfiguredeep;
	private ImageButton configureAmButton;
	private ImageButton configureBtn;
	/**
	 * Set by the configure button and cleared by doReceive, so the failure toast appears at most
	 * once per press.
	 */
	public boolean isStartedConfigure = false;
	private String devicetype = "";

	private void initView() {
		// "mini" and "ap" devices show the mini_direct panel and hide the two other panels; "k1"
		// only changes the background.
		if (devicetype.equals("mini") || devicetype.equals("ap")) {
			RelativeLayout direct = (RelativeLayout) rootView
					.findViewById(R.id.mini_direct);
			RelativeLayout direct_text = (RelativeLayout) rootView
					.findViewById(R.id.mini_direct_text);
			RelativeLayout direct_p = (RelativeLayout) rootView
					.findViewById(R.id.mini_direct_p);
			direct.setVisibility(View.VISIBLE);
			direct_text.setVisibility(View.GONE);
			direct_p.setVisibility(View.GONE);
		}
		if (devicetype.equals("k1"))
			(((RelativeLayout) rootView.findViewById(R.id.direct_a_bg)))
					.setBackgroundResource(R.drawable.configure_k1_direct);
		wifiButton = (ImageButton) rootView.findViewById(R.id.wifiButton);
		wifiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DeviceConfigureNewActivity activity = (DeviceConfigureNewActivity) getActivity();
				activity.changeNetConfigure();
			}

		});
		// Created on the UI thread, so handleMessage runs there even for messages sent from worker
		// threads.
		mHandler = new Handler(this);

		// A socket failure is only printed; the field then stays null, which is why onDestroy
		// checks for null before closing.
		try {
			udpSocket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		try {
			cmdSocket = new DatagramSocket();
			cmdSocket.setSoTimeout(1000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Reset before the broadcaster starts, since its loop reads udp_thread and udp_stop
		// straight away.
		udp_thread = true;
		udp_stop = false;
		findMac = false;
		getMac = false;
		configBack = false;
		jnic = new JniC();
		wifiAdmin = new WifiAdmin(fa);

		// The broadcaster runs from view creation, whether or not the user ever presses configure.
		udpBroadcast = new UdpBroadcast(udpSocket);
		udpBroadcast.start();

		configureBtn = (ImageButton) rootView
				.findViewById(R.id.dodirectconfigure);
		configureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("configure~~~");
				// 统计
				try {
					MobclickAgent.onEvent(getActivity(),"directConfigure");
					System.out.println("统计===直连配置");
				} catch (Exception e) {
					e.printStackTrace();
				}
				isStartedConfigure = true;
				dodirectconfiguredeep.setVisibility(View.VISIBLE);
				configureAmButton.setVisibility(View.VISIBLE);
				Animation amAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.circleam);
				amAnimation.setDuration(1000);
				final AnimationSet set = new AnimationSet(true);
				set.addAnimation(amAnimation);
				// Restarting the set each time it ends keeps the one-second spin going until
				// handleMessage clears it.
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						set.startNow();
					}
				});
				configureAmButton.setAnimation(set);
				set.startNow();
				// startDirectConfig sleeps while it waits for Wi-Fi, so it runs on a new thread
				// and not on the UI thread.
				new Thread() {
					@Override
					public void run() {
						startDirectConfig();
					}
				}.start();

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fa = (ActionBarActivity) getActivity();
		devicetype = ((DeviceConfigureNewActivity) fa).devicetype;
		rootView = inflater.inflate(R.layout.directconfigure_new_fragment,
				container, false);
		dodirectconfiguredeep = (ImageButton) rootView
				.findViewById(R.id.dodirectconfiguredeep);
		configureAmButton = (ImageButton) rootView
				.findViewById(R.id.dodirectconfiguredeepam);
		initView();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Synchronized together with the isAlive check, so repeated presses start at most one
	 * DirectConfigThread; a press while one is running does nothing.
	 */
	private synchronized void startDirectConfig() {
		if (directConfigThread != null && directConfigThread.isAlive()) {
			return;
		}

		wifiAdmin.openWifi();
		// Polls once a second until Wi-Fi is on; only configBack ends the wait early.
		while (wifiAdmin.isWifiEnabled() == false) {
			if (configBack == true) {
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		wifiAdmin.startScan();
		preWifiName = wifiAdmin.getSSID();
		int j = 0;
		// Searches the saved configurations for the current network. Saved SSIDs carry quotes, so
		// "Home" matches the entry "\"Home\"". wcg keeps the match, or the last entry checked if
		// none matches.
		for (j = 0; j < wifiAdmin.getConfiguration().size(); j++) {
			wcg = (WifiConfiguration) wifiAdmin.getConfiguration().get(j);
			String wcgssid = wcg.SSID;
			if (wcgssid.equals("\"" + preWifiName + "\"")) {
				break;
			}
		}

		// Cleared here, after the Wi-Fi wait, so the new thread starts with the flag down.
		configBack = false;

		// When checkState reports 1, the UI gets "wifiDisable", which stops the animation instead
		// of starting setup.
		if (wifiAdmin.checkState() == 1) {
			Message msgDisable = new Message();
			msgDisable.obj = "wifiDisable";
			mHandler.sendMessage(msgDisable);
		} else {
			// 配置
			directConfigThread = new DirectConfigThread();
			directConfigThread.start();
		}
	}

	@Override
	public void onDestroy() {
		// Ends the UdpBroadcast loop and makes each setup wait loop return, then the sockets are
		// closed.
		udp_thread = false;
		configBack = true;
		if (udpSocket != null) {
			udpSocket.close();
		}
		if (cmdSocket != null) {
			cmdSocket.close();
		}
		LogUtil.logMsg(fa, "停止ip更新");
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Progress messages, and messages without obj (the what 10 and 11 ones), leave the UI
		// alone. Any other obj, such as "wifiDisable" or "dir_deviceTimeOut", hides the animated
		// buttons and stops the spin.
		if (msg.obj == null || "setProgress".equals(msg.obj)) {
			return false;
		}
		dodirectconfiguredeep.setVisibility(View.GONE);
		configureAmButton.setVisibility(View.GONE);
		configureAmButton.clearAnimation();
		return false;
	}

	@Override
	public void showSwitch(DeviceModel dm) {
	}

	/**
	 * Makes one setup attempt: join "0K_SP3", exchange the command over TCP, then join the
	 * device's own network. It ends in one of three ways: success, which sets findMac; failure,
	 * which sends a broadcast and a timeout message; or a silent return once configBack is set.
	 */
	private class DirectConfigThread extends Thread {
		private String cmd = null;
		/**
		 * Counts seconds in both joining phases and is reset to 0 before the second phase.
		 */
		private int number = 0;
		private byte[] buf;
		Socket socket = null;
		String psd;
		String offSsid = null;

		@Override
		public void run() {
			findMac = false;
			// 配置
			SharedPreferences userInfo = null;
			WifiConfiguration wifiConfig = null;
			userInfo = fa.getSharedPreferences("encrypt_info", 0);
			psd = userInfo.getString("encrypt_en", "");
			// The stored "first" value is sent only when encrypt_en is "enable"; a missing or
			// different value sends "nopassword".
			if (!psd.equals("")) {
				if (psd.equals("enable")) {
					psd = userInfo.getString("first", "");
				} else {
					psd = "nopassword";
				}
			} else {
				psd = "nopassword";
			}
			cmd = "phone%changename%" + psd;

			Calendar cal = Calendar.getInstance(Locale.getDefault());
			int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
			int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
			// Example: an offset of 19800000 ms gives tzH = 5 and tzM = 19800 % 3600 / 60 = 30, so
			// "GMT+0530". An offset of -12600000 gives tzH = -3 and tzM = -30, and the absolute
			// values give "GMT-0330".
			int tzH = (zoneOffset + dstOffset) / (60 * 60 * 1000);
			int tzM = (zoneOffset + dstOffset) / 1000 % 3600 / 60;
			String flag = "+";
			if (tzH < 0) {
				flag = "-";
			} else {
				flag = "+";
			}
			String tzHString = "";
			if (Math.abs(tzH) < 10) {
				tzHString = "0" + Math.abs(tzH);
			} else {
				tzHString = Math.abs(tzH) + "";
			}
			String tzMString = "";
			if (Math.abs(tzM) < 10) {
				tzMString = "0" + Math.abs(tzM);
			} else {
				tzMString = Math.abs(tzM) + "";
			}

			String timezone = "GMT" + flag + tzHString + tzMString;

			cmd += "%name%" + timezone;
			// The finished command reads "phone%changename%<psd>%name%GMT+hhmm" and is packed by
			// jnic before it is sent.
			byte[] bcmd = jnic.PackageSendData(cmd, cmd.length());
			// Adds the "0K_SP3" network, then waits two seconds, checking configBack between the
			// two sleeps.
			wifiConfig = wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0);
			wifiAdmin.addNetwork(wifiConfig);
			ConnectivityManager connManager = (ConnectivityManager) fa
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (configBack == true) {
				return;
			}
			try {
				Thread.sleep(1000);
				if (configBack == true) {
					return;
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			/* 查找配置WiFi名为"0K_SP3"的热点 */
			while (configBack == false) {
				// Network type 1 is ConnectivityManager.TYPE_WIFI; this branch needs both a
				// CONNECTED state and the SSID "0K_SP3".
				NetworkInfo.State state = connManager.getNetworkInfo(1).getState();
				wifiAdmin.updateWifi();
				String netname_o = wifiAdmin.getSSID();
				if (NetworkInfo.State.CONNECTED == state
						&& netname_o.equals("0K_SP3")) {
					Message msg1 = new Message();

					msg1.obj = "setProgress";
					msg1.what = 15;
					mHandler.sendMessage(msg1);

					// 开始直连
					boolean connected = false;
					int connect_num = 0;

					while (!connected) {
						try {
							socket = new Socket();

							socket.setSoTimeout(5000);
							String myip = DataUtil.intToIp(wifiAdmin
									.getIPAddress());
							InetAddress dev_addr;

							if (myip.startsWith("192.168.145")) {
								dev_addr = InetAddress.getByName("192.168.145.253");
								Message msg4 = new Message();
								msg4.what = 10;
								mHandler.sendMessage(msg4);
							} else {
								dev_addr = InetAddress.getByName("192.168.10.253");
								Message msg4 = new Message();
								msg4.what = 11;
								mHandler.sendMessage(msg4);
							}

							socket.connect(new InetSocketAddress(dev_addr,
									51387), 5000);
							connected = true;

						} catch (IOException e) {

							e.printStackTrace();
							try {
								socket.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							// After the fifth failure the loop exits holding a closed socket, so
							// the stream calls below throw and fall into the failure branch.
							connect_num++;

							// give up after five failed attempts
							if (connect_num == 5)
								connected = true;
						}

						try {
							Thread.sleep(1000);
							if (configBack == true) {
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					try {
						InputStream inputStream = socket.getInputStream();
						OutputStream outputStream = socket.getOutputStream();
						outputStream.write(bcmd);
						buf = new byte[512];
						int len = 0;
						// Reads once, up to 512 bytes; the decoded reply is split on "%" and its
						// second field is taken as the MAC.
						len = inputStream.read(buf);

						String sbuf = jnic.AnalyzeRecvData(buf, len);
						String[] data_str = sbuf.split("%");

						device_mac = data_str[1];
						// Accepts ':' or '-' as separators. For "ac:cf:23:1a:2b:3c", the last
						// three octets give offSsid "0K_SP3_1A2B3C". Fewer than six parts throws
						// into the failure branch.
						String[] temp = device_mac.split(":");
						if (temp.length == 1) {
							temp = device_mac.split("-");
						}
						offSsid = "0K_SP3_"
								+ temp[3].toUpperCase(Locale.ENGLISH)
								+ temp[4].toUpperCase(Locale.ENGLISH)
								+ temp[5].toUpperCase(Locale.ENGLISH);

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("currentConfigureMac", device_mac);
						map.put("isdirect", "1");
						LogUtil.logMsg(fa, "直连当前发送的配置mac是" + device_mac);
						LogUtil.logMsg(fa, "直连当前发送的配置方式是1");
						// Tells the service which MAC is being set up and that the direct method
						// is in use.
						BroadcastUtil.postMsgToService(fa, map,
								"norvoro.udpbroadcast");

					} catch (Exception e) {
						e.printStackTrace();
						try {
							socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// 发送失败广播
						Intent intent = new Intent();
						// Failure is reported two ways: the "isFinishedConfig" "false" broadcast,
						// which doReceive turns into a toast, and a handler message that stops the
						// animation.
						intent.putExtra("isFinishedConfig", "false");
						intent.setAction("norvoro.basebroadcast");
						fa.sendBroadcast(intent);

						Message msgerr = new Message();
						msgerr.obj = "dir_deviceTimeOut";
						mHandler.sendMessage(msgerr);
						return;
					}

					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					/* 连接设备mac地址对应的wifi名 */

					wifiConfig = wifiAdmin.CreateWifiInfo(offSsid, "", 1, 1);
					wifiAdmin.addNetwork(wifiConfig);
					ConnectivityManager connManager1 = (ConnectivityManager) fa
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// Reset so that the 30-second limit below counts only this phase.
					number = 0;
					if (configBack == true) {
						return;
					}
					try {
						Thread.sleep(1000);
						if (configBack == true) {
							return;
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					while (configBack == false) {
						NetworkInfo.State state1 = null;
						int rep = 0;
						// Waits up to about 21 seconds for the Wi-Fi state to leave DISCONNECTED,
						// adding offSsid again after each failed check; rep above 20 reports a
						// timeout.
						while (state1 == null
								|| "disconnected".equals(state1.toString())
								|| "DISCONNECTED".equals(state1.toString())) {
							if (configBack == true) {
								return;
							}
							if (rep > 20) {
								Intent intent = new Intent();
								intent.putExtra("isFinishedConfig", "false");
								intent.setAction("norvoro.basebroadcast");
								fa.sendBroadcast(intent);

								Message msgTimeOut = new Message();
								msgTimeOut.obj = "dir_deviceTimeOut";
								mHandler.sendMessage(msgTimeOut);
								return;
							}
							try {

								Thread.sleep(1000);
								rep++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							state1 = connManager1.getNetworkInfo(1).getState();
							if (state1 == null
									|| "disconnected".equals(state1.toString())
									|| "DISCONNECTED".equals(state1.toString())) {

								wifiConfig = wifiAdmin.CreateWifiInfo(offSsid,
										"", 1, 0);
								wifiAdmin.addNetwork(wifiConfig);
							}
						}
						wifiAdmin.updateWifi();
						String netname = wifiAdmin.getSSID();
						rep = 0;
						// Same limit of about 21 seconds, here waiting for a non-empty SSID.
						while (netname == null || netname.equals("")) {
							wifiAdmin.updateWifi();
							netname = wifiAdmin.getSSID();
							if (configBack == true) {
								return;
							}
							if (rep > 20) {
								Intent intent = new Intent();
								intent.putExtra("isFinishedConfig", "false");
								intent.setAction("norvoro.basebroadcast");
								fa.sendBroadcast(intent);

								Message msgTimeOut = new Message();
								msgTimeOut.obj = "dir_deviceTimeOut";
								mHandler.sendMessage(msgTimeOut);
								return;
							}
							try {
								Thread.sleep(1000);
								rep++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Success needs a connection to offSsid. The loop then repeats without
						// pausing until a non-zero IP appears, sends progress 70 and sets findMac.
						if (NetworkInfo.State.CONNECTED == state1
								&& netname.equals(offSsid)) {
							wifiAdmin.updateWifi();
							String myip = DataUtil.intToIp(wifiAdmin
									.getIPAddress());
							while (myip == null || myip.equals("0.0.0.0")) {
								if (configBack == true) {
									return;
								}
								wifiAdmin.updateWifi();
								myip = DataUtil.intToIp(wifiAdmin
										.getIPAddress());
							}
							Message msg4 = new Message();
							msg4.obj = "setProgress";
							msg4.what = 70;
							mHandler.sendMessage(msg4);
							findMac = true;
							return;
						} else {
							try {
								Thread.sleep(1000);
								number++;
								// While not on offSsid, each pass sleeps one second. At 20 passes
								// it sends progress 50, every third pass adds offSsid again, and
								// at 30 passes the attempt times out.
								if (number == 30) {
									Intent intent = new Intent();
									intent.putExtra("isFinishedConfig", "false");
									intent.setAction("norvoro.basebroadcast");
									fa.sendBroadcast(intent);

									Message msgTimeOut = new Message();
									msgTimeOut.obj = "dir_deviceTimeOut";
									mHandler.sendMessage(msgTimeOut);
									return;
								}
								if (number == 20) {
									Message msg5 = new Message();
									msg5.obj = "setProgress";
									msg5.what = 50;
									mHandler.sendMessage(msg5);
								}
								if (number % 3 == 0) {
									wifiConfig = wifiAdmin.CreateWifiInfo(
											offSsid, "", 1, 1);
									wifiAdmin.addNetwork(wifiConfig);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				} else {
					try {
						if (configBack == true) {
							return;
						}
						Thread.sleep(1000);
						number++;
						// While "0K_SP3" is not joined: progress 10 at 15 seconds, the network is
						// added again every 10 seconds, and the attempt times out at 32 seconds.
						if (number == 32) {
							Intent intent = new Intent();
							intent.putExtra("isFinishedConfig", "false");
							intent.setAction("norvoro.basebroadcast");
							fa.sendBroadcast(intent);

							Message msgTimeOut = new Message();
							msgTimeOut.obj = "dir_deviceTimeOut";
							mHandler.sendMessage(msgTimeOut);
							return;
						}
						if (number == 15) {
							Message msgprogress = new Message();

							msgprogress.obj = "setProgress";
							msgprogress.what = 10;
							mHandler.sendMessage(msgprogress);
						}
						if (number % 10 == 0) {
							wifiConfig = wifiAdmin.CreateWifiInfo("0K_SP3", "",
									1, 1);
							wifiAdmin.addNetwork(wifiConfig);
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	@Override
	public void doReceive(Intent intent) {

		// Acts only while no success has been seen; an intent without isFinishedConfig is ignored.
		if (isFinishedConfig.equals("false")) {
			if (intent != null
					&& intent.getStringExtra("isFinishedConfig") != null) {
				if (intent.getStringExtra("isFinishedConfig").equals("true")) {
					isFinishedConfig = "true";
					String deviceMac = intent.getStringExtra("mac");
					LogUtil.logMsg(fa, "配置完毕" + deviceMac);
					// On success the device gets a shortcut, the user is sent to
					// UpdateTitleActivity with the MAC as the title, and this activity finishes.
					ShortcutDao.addShortcutByDeviceMac(fa, deviceMac);

					Toast.makeText(fa, "配置成功", Toast.LENGTH_SHORT).show();

					Bundle bundle = new Bundle();
					bundle.putString("title", deviceMac);
					bundle.putString("type", "deviceInfo");
					bundle.putString("updatetitle", "配置成功，请修改名称");

					Intent it = new Intent();
					it.setClass(fa, UpdateTitleActivity.class);
					it.putExtras(bundle);
					startActivity(it);
					fa.finish();

				} else {
					if (isStartedConfigure) {
						isStartedConfigure = false;
						Toast.makeText(fa, "配置失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Posts the derived IP to the service under "norvoro.udpbroadcast" until onDestroy clears
	 * udp_thread.
	 */
	private class UdpBroadcast extends Thread {
		private DatagramSocket udpSocket;
		private int progress_len = 45;
		UdpBroadcast(DatagramSocket udpSocket) {
			this.udpSocket = udpSocket;
		}

		@Override
		public void run() {
			while (udp_thread) {
				if (!udp_stop) {
					try {

						/* get device's ip to ip based on wifi */
						int wifiIp = wifiAdmin.getIPAddress();
						// Applies intToIp255 to the Wi-Fi IP; any error is printed and the loop
						// carries on.
						ip = DataUtil.intToIp255(wifiIp);
						LogUtil.logMsg(fa, "main ip is ------" + ip);
						// 广播udpBroadcast
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ip", ip);
						BroadcastUtil
								.postMsgToService(fa, map,
										"norvoro.udpbroadcast");

					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Sets the five-second gap between posts.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

}
