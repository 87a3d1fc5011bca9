/*
 * Drives direct configuration of a smart plug. A button press starts a worker that moves the phone
 * onto the plug's open access point, sends it a packed command over TCP with a password and the
 * phone's time zone, reads back the plug's MAC, and then waits for the phone to join a second
 * network named from that MAC. Alongside, a background thread posts the phone's Wi-Fi address to a
 * service every five seconds. Worker threads reach the UI only through a Handler bound to the
 * creating thread and through broadcasts, and the shared volatile flag configBack lets onDestroy
 * stop the wait loops. doReceive handles intents carrying isFinishedConfig: on success it opens a
 * renaming screen and finishes the activity, and otherwise it shows a failure toast.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.animationhandler.AnimationHandler;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.jni.WifiAdmin;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.util.BroadcastUtil;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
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
 * Implements Handler.Callback so that handleMessage receives everything the worker threads send
 * through mHandler.
 */
public class DirectConfigureFragment extends BaseFragment implements Handler.Callback{
	private ImageButton configureBtn;
	private ImageButton dodirectconfiguredeep;
	private View rootView;
	/**
	 * Created with a system-chosen port in initView, passed to UdpBroadcast, and closed in
	 * onDestroyView.
	 */
	private DatagramSocket udpSocket;
	/**
	 * Keeps UdpBroadcast looping and is cleared by both onDestroy and onDestroyView. It is
	 * volatile so the background thread sees the change.
	 */
	volatile boolean udp_thread;
	boolean udp_stop;
	boolean findMac;
	boolean getMac;
	/**
	 * Given a one-second receive timeout in initView and closed in onDestroyView.
	 */
	private DatagramSocket cmdSocket;
	/**
	 * Static, so the last address computed by any UdpBroadcast instance is shared across all
	 * instances of this fragment.
	 */
	private static String ip ;
	private JniC jnic;	
	private ActionBarActivity fa;
	/**
	 * The current broadcaster. A thread whose reference no longer matches this field leaves its
	 * loop, so assigning a new instance retires the old one.
	 */
	private volatile UdpBroadcast udpBroadcast;
    private ImageView waveImage1;
    private ImageView waveImage2;
    private AnimationDrawable exa1;
    private AnimationDrawable exa2;
	//设置连接wifi工具类
	private WifiAdmin wifiAdmin;
	/**
	 * After the search in startDirectConfig, holds the saved configuration whose SSID matches the
	 * pre-configuration network, or the last entry examined if none matches.
	 */
	private WifiConfiguration wcg;
	/**
	 * Created in initView on the thread running onCreateView, so messages sent from worker threads
	 * are handled on that thread.
	 */
	private Handler mHandler = null;
	private DirectConfigThread directConfigThread = null;
	/**
	 * MAC text parsed from the plug's reply; it is posted to the service and used to build
	 * offSsid.
	 */
	private String device_mac;
	private String preWifiName = null;
	/**
	 * Cancellation flag set by onDestroy. Every wait loop in startDirectConfig and
	 * DirectConfigThread checks it and returns.
	 */
	private volatile boolean configBack = false;
	/**
	 * Set to "true" once doReceive sees a successful result, after which doReceive ignores all
	 * further intents.
	 */
	private String isFinishedConfig = "false";
	
	private boolean isTimerStart = false;
	//记录是否点击了配置按钮
  	public boolean isStartedConfigure = false;
	/**
	 * Uses rootView and fa, so it must run after both are set in onCreateView. It resets the
	 * session flags, opens both sockets and starts the broadcaster before wiring the button.
	 */
	private void initView(){
		mHandler = new Handler(this);
		//不指定端口，系统会自动随机分配可用端口
		try {
			udpSocket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		try {
			cmdSocket = new DatagramSocket();
			cmdSocket
			.setSoTimeout(1000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Resetting these here means a recreated view starts a fresh session rather than
		// inheriting a stopped one.
		udp_thread = true;
		udp_stop = false;
		findMac = false;
		getMac = false;
		configBack = false;
		jnic = new JniC();
		wifiAdmin = new WifiAdmin(fa);
		
		
		// The instance is stored before start, so its loop check udpBroadcast == this passes from
		// the first iteration.
		udpBroadcast = new UdpBroadcast(udpSocket);
		udpBroadcast.start();
		configureBtn=(ImageButton) rootView.findViewById(R.id.dodirectconfigure);
		configureBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//友盟统计开始==================================
				try{
					MobclickAgent.onEvent(getActivity(),"directConfigure");
					System.out.println("统计===直连配置");
					 }catch(Exception e){
						 e.printStackTrace();
					 }
					//结束================================
				isStartedConfigure = true;//记录点击了配置按钮
				// The pressed-state button and its animation stay visible until handleMessage
				// receives its first non-progress message.
				dodirectconfiguredeep.setVisibility(View.VISIBLE);
				AnimationHandler.showConfigureAnimation(fa, dodirectconfiguredeep);
				// startDirectConfig polls Wi-Fi state and sleeps, so it runs off the UI thread.
				new Thread() {
					public void run() {
						startDirectConfig();
					}
				}.start();
			}
			
		});
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState); 
		// The cast assumes the host is an ActionBarActivity. fa is later used as the context for
		// preferences, services, broadcasts, WifiAdmin and finish.
		fa= (ActionBarActivity) getActivity();
		rootView=inflater.inflate(R.layout.directconfigure_fragment, container, false);
		dodirectconfiguredeep=(ImageButton) rootView.findViewById(R.id.dodirectconfiguredeep);
		waveImage1=(ImageView) rootView.findViewById(R.id.waveimg1);
		waveImage2=(ImageView) rootView.findViewById(R.id.waveimg2);
		// Both wave views share one animation resource. The drawables are captured now so
		// handleMessage can start them, and both stay hidden until the worker picks a device
		// subnet.
		waveImage2.setBackgroundResource(R.anim.waveflowanim);
        waveImage1.setBackgroundResource(R.anim.waveflowanim);
        exa1 = (AnimationDrawable) waveImage1.getBackground();
        exa2 = (AnimationDrawable) waveImage2.getBackground();
        waveImage1.setVisibility(View.GONE);
        waveImage2.setVisibility(View.GONE);
		initView();
		return rootView;
	}
	

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Stops the broadcaster and, through configBack, makes a running configuration thread
		// return at its next check.
		udp_thread = false;
		configBack = true;
		LogUtil.logMsg(fa, "停止ip更新");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Closes both sockets whenever the view is torn down, even if the fragment itself
		// survives.
		udp_thread = false;
		if (udpSocket != null) {
			udpSocket.close();
		}
		if (cmdSocket != null) {
			cmdSocket.close();
		}
		super.onDestroyView();
	}

  /** 直连配置 */
 
  private synchronized void startDirectConfig(){
  	// The synchronized modifier plus this alive check allow at most one configuration thread. A
  	// second press while one runs does nothing, but a press after it ends starts a new one.
  	if (directConfigThread != null && directConfigThread.isAlive()) {
  		return;
  	}

  	wifiAdmin.openWifi();
  	// Polls once a second until Wi-Fi is on, and returns early if configBack has been set.
  	while (wifiAdmin.isWifiEnabled() != true) {
  		if (configBack) {
  			return;
  		}
  		try {
  			Thread.sleep(1000);
  		} catch (InterruptedException e) {
  			e.printStackTrace();
  		}
      }
  	wifiAdmin.startScan();
      // SSID of the network in use before switching. Saved configurations store SSIDs wrapped in
      // double quotes, which is why the comparison below adds them.
      preWifiName = wifiAdmin.getSSID();
      String wcgssid;
  	for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
  		
              wcg = (WifiConfiguration) wifiAdmin.getConfiguration().get(i);
              wcgssid = wcg.SSID;
              if (wcgssid.equals("\"" + preWifiName + "\"")) {
                  break;
              }
      }
  	
  	 // Reset before the worker starts, since every worker loop runs only while configBack is
  	 // false.
  	 configBack = false;
      // A checkState result of 1 sends "wifiDisable". Because what is 0, handleMessage then only
      // hides the pressed button.
      if (wifiAdmin.checkState() == 1) {
          Message msgDisable = new Message();
          msgDisable.obj = "wifiDisable";
          mHandler.sendMessage(msgDisable);
      } else {

          directConfigThread = new DirectConfigThread();
          directConfigThread.start();
      }
  }
  /**
   * Apart from returns caused by configBack, the thread ends in one of two ways. On success it
   * sets findMac after reaching the network named offSsid. On failure it broadcasts
   * isFinishedConfig "false" and sends dir_deviceTimeOut.
   */
  private class DirectConfigThread extends Thread {
      private String cmd = null;
      private byte[] buf; // 缓冲区
      /**
       * Tick counter shared by both phases, advanced once per idle second and reset to 0 when the
       * second phase begins.
       */
      private int number = 0;
      /**
       * TCP link to the plug. It is replaced on each connect attempt and closed through
       * closeSocket on failure.
       */
      Socket socket = null;
      /**
       * Name of the network the phone must reach in the second phase, built from the plug's MAC.
       */
      String offSsid = null;
      String psd;
      private void closeSocket() {
          try {
              if (socket != null) {
                  socket.close();
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
      public void run() {
    	  findMac = false;
    	//设置密码
    	SharedPreferences userInfo = fa.getSharedPreferences(
    			"encrypt_info", Context.MODE_PRIVATE);
    	
    	// Only the stored value "enable" sends the saved password under "first". An empty or any
    	// other value sends the literal "nopassword".
    	psd = userInfo.getString("encrypt_en", "");
    	if(psd.equals("")){
    		psd = "nopassword";
    	}else if(psd.equals("enable")){//设置了密码
    		
    		psd = userInfo.getString("first", "");
    	}else{
    		psd = "nopassword";
    	}
          cmd = "phone%changename%" + psd;    //设置密码
          //设置时区
          //获取手机系统所在时区===================================================>
          
          Calendar cal = Calendar.getInstance(Locale.getDefault());
		  // Offsets are in milliseconds, and adding DST gives the current offset. For +05:30,
		  // 19800000 ms gives hh = 5 and mm = 19800 % 3600 / 60 = 30, so the text is GMT+0530. For
		  // −03:30, integer division truncates toward zero, giving hh = −3 and mm = −30, which the
		  // absolute values below turn into GMT-0330.
		  int raw = cal.get(Calendar.ZONE_OFFSET);
		  int offset = cal.get(Calendar.DST_OFFSET);
		  int hh = (int) ((raw + offset)/3600000);
		  int mm= (int) (( (raw + offset)/1000) % 3600 /60);
		  String flag;
		  if(hh<0){
			  flag="-";
		  }else{
			  flag="+";
		  }
		  String sh;
		  String sm;
		  if(Math.abs(hh)<10){
			  sh = "0"+Math.abs(hh); 
		  }else{
			  sh = Math.abs(hh)+"";
		  }
		  if(Math.abs(mm)<10){
			  sm = "0"+Math.abs(mm); 
		  }else{
			  sm = Math.abs(mm)+"";
		  }
		  String timezone = "GMT"+flag+sh+sm;
		  //<=================================================================
		  
          cmd = cmd + "%name%" + timezone;
          // The whole command, for example phone%changename%nopassword%name%GMT+0800, is packed
          // once by the native helper and written unchanged after connecting.
          byte[] bcmd = jnic.PackageSendData(cmd, cmd.length());
          // Adds the plug's open network 0K_SP3 with last argument 0. The idle branch repeats this
          // every ten ticks with last argument 1.
          wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3",
                  "", 1, 0));
          ConnectivityManager connManager = (ConnectivityManager) fa.getSystemService(Context.CONNECTIVITY_SERVICE);

          NetworkInfo.State state;

          // Allows two seconds for the network switch, checking configBack between the two sleeps.
          if (configBack) {
              return;
          } else {
              try {
                  Thread.sleep(1000);
                  if (configBack) {
                      return;
                  } else {
                      Thread.sleep(1000);
                  }
              } catch (InterruptedException e) {
                  e.printStackTrace();
              }
          }
          
          // Only the not-yet-connected branch lets this loop repeat. The connected branch either
          // returns on failure or enters the second phase, which always returns.
          while (!configBack) {
              boolean canDevConnect = false;
              state = connManager.getNetworkInfo(
                      ConnectivityManager.TYPE_WIFI).getState();
              wifiAdmin.updateWifi();
              String myip;
              final String netname_o = wifiAdmin.getSSID();
              // Requires both an established Wi-Fi link and the exact SSID 0K_SP3; otherwise a
              // tick is counted in the else branch.
              if (NetworkInfo.State.CONNECTED == state
                      && netname_o.equals("0K_SP3")) {

                  Message msg1 = new Message();
                  msg1.obj = "setProgress";
                  // handleMessage drops every "setProgress" message, so the value 15 has no
                  // visible effect there.
                  msg1.what = 15;
                  mHandler.sendMessage(msg1);
                  boolean connected = false;
                  InetAddress dev_addr;
                  int connect_num = 0;
                  // Up to five attempts, one second apart. On the fifth failure connected is
                  // forced true to end the loop, and the following stream call on the closed
                  // socket throws into the failure branch below.
                  while (!connected) {
                      try {
                          socket = new Socket();
                          socket.setSoTimeout(5000);
                          myip = DataUtil.intToIp(wifiAdmin.getIPAddress());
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
                          // Port 51387 with a 5-second connect timeout; setSoTimeout above also
                          // limits the later read to 5 seconds.
                          socket.connect(new InetSocketAddress(dev_addr, 51387), 5000);

                          connected = true;
                      } catch (IOException e) {
                          e.printStackTrace();
                          closeSocket();
                          connect_num++;
                          if (connect_num == 5) {
                              connected = true;
                          }
                      }
                      try {
                          // Sleeps one second after every attempt, including a successful one,
                          // then returns if configBack is set.
                          Thread.sleep(1000);
                          if (configBack) {
                              closeSocket();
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
                      int len;
                     buf = new byte[512];
                      // A single read of at most 512 bytes. The native helper unpacks the reply,
                      // and its second %-separated field is taken as the MAC.
                      len = inputStream.read(buf);
                      String sbuf;
                      sbuf = jnic.AnalyzeRecvData(buf, len);
                      String[] data_str = sbuf.split("%");
                      device_mac = data_str[1];//获取mac
                      // Accepts MACs separated by colons or, when splitting on colons yields one
                      // piece, by hyphens.
                      data_str = device_mac.split(":");
                      if (data_str.length == 1) {
                          data_str = device_mac.split("-");
                      }
                      // Uses the last three octets in upper case. For example, aa:bb:cc:dd:ee:ff
                      // gives 0K_SP3_DDEEFF.
                      offSsid = "0K_SP3_"
                              + data_str[3].toUpperCase(Locale.ENGLISH)
                              + data_str[4].toUpperCase(Locale.ENGLISH)
                              + data_str[5].toUpperCase(Locale.ENGLISH);
                   
                     // Tells the service which MAC is being configured and that the direct method,
                     // marked "1", is in use.
                     Map<String, Object> map = new HashMap<String, Object>();
					 map.put("currentConfigureMac", device_mac);
					 map.put("isdirect", "1");//传入配置方式
					 LogUtil.logMsg(fa, "直连当前发送的配置mac是"+device_mac);
					 LogUtil.logMsg(fa, "直连当前发送的配置方式是1");
					 BroadcastUtil.postMsgToService(fa, map, "norvoro.udpbroadcast");
                      
                      
                      canDevConnect = true;
                  } catch (Exception e) {
                      e.printStackTrace();

                      // Any failure in the exchange, including a reply with too few fields or
                      // octets, reports isFinishedConfig "false", sends dir_deviceTimeOut and ends
                      // the thread.
                      Intent intent = new Intent();
                      intent.putExtra("isFinishedConfig", "false");
                      intent.setAction("norvoro.basebroadcast");
                      fa.sendBroadcast(intent);

                      Message msgerr = new Message();
                      msgerr.obj = "dir_deviceTimeOut";
                      mHandler.sendMessage(msgerr);
                      closeSocket();
                      return;
                  }
                  try {
                      socket.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              } else {
                  try {
                	  if(configBack)return;
                      Thread.sleep(1000);

                      // One tick per second while not on 0K_SP3: a progress message at tick 15 and
                      // failure at tick 32, roughly half a minute.
                      number += 1;
                      if (number == 32) {

                          Intent intent = new Intent();
                          intent.putExtra("isFinishedConfig", "false");
                          intent.setAction("norvoro.basebroadcast");
                          fa.sendBroadcast(intent);

                          Message msgTimeOut = new Message();
                          msgTimeOut.obj = "dir_deviceTimeOut";
                          mHandler.sendMessage(msgTimeOut);// connect timeout
                          return;
                      }
                      if (number == 15) {
                      	
                          Message msgprogress = new Message();
                          msgprogress.obj = "setProgress";
                          msgprogress.what = 10;
                          mHandler.sendMessage(msgprogress);

                      }
                      // At ticks 10, 20 and 30 the network is added again, this time with last
                      // argument 1.
                      if ((number % 10) == 0) {
                          wifiAdmin.addNetwork(
                                  wifiAdmin.CreateWifiInfo("0K_SP3", "",
                                          1, 1));
                      }
                  } catch (InterruptedException e) {

                      e.printStackTrace();
                  }
              }
              // Second phase: the phone should now be moved onto the network named offSsid.
              if (canDevConnect) {
                  String netname = null;
                  NetworkInfo.State state1 = null;
                  ConnectivityManager connManager1 = (ConnectivityManager) fa.getSystemService(Context.CONNECTIVITY_SERVICE);
                  // Restarts the tick count for the 30-tick limit of this phase.
                  number = 0;

                  if (configBack) {
                      return;
                  } else {
                      try {
                          Thread.sleep(1000);
                          if (configBack) {
                              return;
                          } else {
                              Thread.sleep(1000);
                          }
                      } catch (InterruptedException e) {
                          e.printStackTrace();
                      }
                  }
                  while (!configBack) {
                      state1 = null;
                      int rep = 0;
                      // Waits for any Wi-Fi state other than disconnected, re-adding offSsid each
                      // second. Matching the state name as text catches the enum's DISCONNECTED.
                      // After 21 sleeps, rep exceeds 20 and failure is reported.
                      while (state1 == null
                              || "disconnected".equals(state1.toString())
                              || "DISCONNECTED".equals(state1.toString())) {
                          if (configBack) {
                              return;
                          } else {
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
                          }
                          try {
                              Thread.sleep(1000);
                              rep += 1;
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                          state1 = connManager1.getNetworkInfo(
                                  ConnectivityManager.TYPE_WIFI).getState();

                          // Breaks before the re-add, so offSsid is only added again while the
                          // link is still down.
                          if (state1 != null
                                  && !"disconnected".equals(state1.toString())
                                  && !"DISCONNECTED".equals(state1.toString())) {
                              break;
                          }
                          wifiAdmin.addNetwork(
                                  wifiAdmin.CreateWifiInfo(offSsid,
                                          "", 1, 0));
                      }

                      wifiAdmin.updateWifi();
                      netname = wifiAdmin.getSSID();
                      rep = 0;
                      // Same 21-sleep limit while the SSID is still empty.
                      while (netname == null || netname.equals("")) {
                          wifiAdmin.updateWifi();
                          netname = wifiAdmin
                                  .getSSID();
                          if (configBack) {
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
                              rep += 1;
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                      }
                      // Success needs exactly CONNECTED, not merely a non-disconnected state, and
                      // the SSID must equal offSsid.
                      if (NetworkInfo.State.CONNECTED == state1
                              && netname.equals(offSsid)) {
                          wifiAdmin.updateWifi();
                          myip = DataUtil.intToIp(wifiAdmin.getIPAddress());
                          // Polls without sleeping until a non-zero address is assigned; apart
                          // from that, only configBack ends it.
                          while ((myip == null) || (myip.equals("0.0.0.0"))) {
                              if (configBack) {
                                  return;
                              }
                              wifiAdmin.updateWifi();
                              myip = DataUtil.intToIp(wifiAdmin.getIPAddress());
                          }

                          Message msg4 = new Message();
                          msg4.obj = "setProgress";
                          msg4.what = 70;
                          mHandler.sendMessage(msg4);

                          // findMac marks that the phone reached the plug's network with an
                          // address, and the thread then ends.
                          findMac = true;
                          return;
                      } else {
                          try {
                              // One tick per second: a progress message at tick 20, offSsid
                              // re-added with last argument 1 every third tick, and failure at
                              // tick 30.
                              Thread.sleep(1000);
                              number += 1;
                              if (number == 30) {

                                  Intent intent = new Intent();
                                  intent.putExtra("isFinishedConfig", "false");
                                  intent.setAction("norvoro.basebroadcast");
                                  fa.sendBroadcast(intent);
                                  Message msgTimeOut = new Message();
                                  msgTimeOut.obj = "dir_deviceTimeOut";
                                  mHandler.sendMessage(msgTimeOut);//connect timeout
                                  return;
                              }
                              if (number == 20) {
                              	
                                  Message msg5 = new Message();
                                  msg5.obj = "setProgress";
                                  msg5.what = 50;
                                  mHandler.sendMessage(msg5);
                              }
                              if ((number % 3) == 0) {
                                  wifiAdmin
                                          .addNetwork(wifiAdmin
                                                  .CreateWifiInfo(
                                                          offSsid,
                                                          "", 1, 1));
                              }
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                      }
                  }
                  return;
              }
          }
          return;
      }
  }
  
  /**
   * While both flags allow, posts the phone's Wi-Fi address to the service under the key "ip"
   * every five seconds, after converting it with intToIp255.
   */
  private class UdpBroadcast extends Thread {
      private DatagramSocket udpSocket;
      private int progress_len = 45;

          UdpBroadcast(DatagramSocket udpSocket) {
         this.udpSocket = udpSocket;
      }

      public void run() {
          // Ends when udp_thread is cleared or a different instance becomes the current
          // broadcaster.
          while (udp_thread && udpBroadcast == this) {
              if (!udp_stop) {
                  try {
                          int wifiIp = wifiAdmin.getIPAddress();
                          ip = DataUtil.intToIp255(wifiIp);
                          
                          // Stored in the static ip field before posting, so the latest value
                          // outlives this thread.
                          LogUtil.logMsg(fa, "main ip is ------" + ip);
                          Map<String, Object> map = new HashMap<String, Object>();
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
              }
          }
      }
  }
  
  /**
   * Runs on the thread that created mHandler. Every message except a progress message hides the
   * pressed button, and what 10 or 11 selects which wave plays while hiding the other. Returning
   * false passes each message on to the Handler's own handleMessage.
   */
  @Override
  public boolean handleMessage(Message msg) {
      if ("setProgress".equals(msg.obj)) {
          return false;
      }
      dodirectconfiguredeep.setVisibility(View.GONE);
      if (msg.what == 10) {
          waveImage1.setVisibility(View.VISIBLE);
          exa1.start();
          waveImage2.setVisibility(View.GONE);
      } else if (msg.what == 11) {
        
        	waveImage2.setVisibility(View.VISIBLE);
        	exa2.start();
        	waveImage1.setVisibility(View.GONE);
      
      }
      return false;
  }
  
  /**
   * Acts only until a success is recorded. A success stores the device as a shortcut, opens
   * UpdateTitleActivity with the MAC as title, and finishes the host activity. Any other value
   * shows a failure toast, but only if the button was pressed since the last such toast.
   */
  @Override
  public void doReceive(Intent intent) {
    	
    	if(!isFinishedConfig.equals("false")){
    		return;
    	}
    	if(intent == null){
    		return;
    	}
    	
    	// An intent without the isFinishedConfig extra is ignored, which also keeps the equals
    	// call below from failing.
    	if(intent.getStringExtra("isFinishedConfig") == null){
    		return;
    	}
    	if (intent.getStringExtra("isFinishedConfig").equals("true")) {
            isFinishedConfig = "true";
            String deviceMac = intent.getStringExtra("mac");
            LogUtil.logMsg(fa, "配置完毕"+deviceMac);
            ShortcutDao.addShortcutByDeviceMac(fa, deviceMac);//添加到数据库
            Toast.makeText(fa, "配置成功", Toast.LENGTH_SHORT).show();
			Bundle bundle = new Bundle();
				bundle.putString("title",deviceMac);
				bundle.putString("type", "deviceInfo");
				bundle.putString("updatetitle", "配置成功，请修改名称");
				Intent it = new Intent();
				it.setClass(fa, UpdateTitleActivity.class);
				it.putExtras(bundle);
				startActivity(it);
				fa.finish();
            
        } else {
        	if(isStartedConfigure){
        		isStartedConfigure = false;
        		Toast.makeText(fa, "配置失败", Toast.LENGTH_SHORT).show();
        	}
        }
        // Runs after both outcomes, including right after finish on success.
        waveImage1.setVisibility(View.GONE);
        waveImage2.setVisibility(View.GONE);
    	
    }

	/**
	 * Overridden with an empty body, so a DeviceModel passed here has no effect on this fragment.
	 */
	@Override
	public void showSwitch(DeviceModel dm) {
	}
  
}
