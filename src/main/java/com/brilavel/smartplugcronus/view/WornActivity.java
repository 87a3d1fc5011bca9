/*
 * Hides a firmware upload behind a button that needs a rapid burst of touches, then sends the file
 * kkeps.bin from external storage to a device over Wi-Fi. doStart opens the file and asks for
 * confirmation. UpdateThread then joins the 0K_SP3 network, opens a socket, sends a packed command
 * carrying the file length, streams the file and reads one reply. It then reconnects to the
 * network the phone was on before. Status goes to mHandler as Message objects whose obj names the
 * event and whose what carries a progress value. Cancelling the progress dialog sets the thread's
 * volatile configBack flag, which the worker checks between its waits.
 */
package com.brilavel.smartplugcronus.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.jni.WifiAdmin;
import com.brilavel.smartplugcronus.util.HMTitleUtil;
import com.brilavel.smartplugcronus.util.WifiAdminUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import smartplug.JniC;

public class WornActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Built in onCreate on the main thread; UpdateThread posts every status and timeout message
	 * here.
	 */
	private Handler mHandler;

	private ProgressDialog myDialog;
	/**
	 * Touching this button rapidly is the only path in this class that reaches doStart.
	 */
	private ImageButton hiddenUpdate;
	
	private WifiAdmin wifiAdmin;
	/**
	 * SSID recorded when the user confirms; UpdateThread reconnects to the saved configuration
	 * with this name once the upload ends.
	 */
	private String preWifiName;
	
	/**
	 * fileLength and inputFileStream are filled by doStart and handed to the next UpdateThread;
	 * closeFirmwareStream resets the stream to null.
	 */
	private int fileLength = 0;
	private FileInputStream inputFileStream = null;
	
	private boolean configBack;
	
	/**
	 * lastClickTime marks the first touch of a burst and is not moved by touches inside the 300 ms
	 * window; clickNum counts those touches.
	 */
	private long lastClickTime = 0;
	private int clickNum = 0;
	
	/**
	 * Runs the whole upload off the UI thread: join the device network, send the command and file,
	 * read the reply, then rejoin the earlier network.
	 */
	public class UpdateThread extends Thread {
		private String cmd = null;// 发送到硬件指令
		private int number = 0;
		private int size = 0;
		private int wifiIndex;
		private byte[] buf;
		Socket socket = null; // 定义套接字
		String offSsid = null;
		PrintStream output; // 定义输出流
		private String device_mac;
		private WifiConfiguration wcg;
		/**
		 * A WifiAdminUtil, separate from the activity's WifiAdmin field of the same name; only
		 * this thread uses it.
		 */
		private WifiAdminUtil wifiAdmin;

		private int fileLength;
		private InputStream fileStream;

		/**
		 * Written by the progress dialog's cancel listener on the UI thread and polled here, so
		 * volatile makes the write visible to the worker.
		 */
		private volatile boolean configBack = false;

		public UpdateThread(int fileLength, InputStream inputFileStream) {
			this.fileLength = fileLength;
			this.fileStream = inputFileStream;
		}

		String psd;

		/**
		 * Reads the int low byte first, e.g. 0x0100A8C0 becomes 192.168.0.1.
		 */
		private String intToIp(int i) {
			return new StringBuilder().append(i & 0xFF).append(".")
					.append((i >> 8) & 0xFF).append(".")
					.append((i >> 16) & 0xFF).append(".")
					.append((i >> 24) & 0xFF).toString();
		}
		
		public void run() {
			wifiAdmin = new WifiAdminUtil(WornActivity.this.getApplicationContext());
			
			// For a 1024-byte file the command is phone%changefirm%1024 before JniC packs it into
			// bcmd.
			cmd = "phone" + "%" + "changefirm" + "%"
					+ Integer.toString(fileLength);

			JniC jnic = new JniC();
			byte[] bcmd = jnic.PackageSendData(cmd, cmd.length());

			// Adds an open-network configuration for 0K_SP3; later ticks re-add it every fourth
			// second until that network is reported as connected.
			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0));
			ConnectivityManager connManager = (ConnectivityManager) WornActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (configBack) {
				return;
			}
			try {
				Thread.sleep(1000);
				if (configBack) {
					return;
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Each pass waits for a Wi-Fi state and an SSID, then either uploads and returns, or
			// waits one second and tries again.
			while (!configBack) {
			// 等待网络状态变化
			NetworkInfo.State wifi=null;
			int rep=0; 		
				
				while (wifi == null) {
					if (configBack) {
						return;
					}
					// Gives up after 21 one-second polls without a Wi-Fi state.
					if(rep>20){
						Message msgTimeOut = new Message();
						msgTimeOut.obj = "up_deviceTimeOut";
						mHandler.sendMessage(msgTimeOut);
						return;
					}
					try {
						Thread.sleep(1000);
						rep++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					wifi = connManager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
				}
				wifiAdmin.updateWifi();
				String netname_o = wifiAdmin.getSSID();
				
				// Polls again with no sleep and no limit until an SSID is reported or the user
				// cancels.
				while (netname_o == null || netname_o.equals("")) {
					if (configBack) {
						return;
					}
					wifiAdmin.updateWifi();
					netname_o = wifiAdmin.getSSID();
				}
				if (NetworkInfo.State.CONNECTED == wifi
						&& netname_o.equals("0K_SP3")) {
					Message msg1  = new Message();
					msg1.obj = "setProgress";
					msg1.what=35;
					mHandler.sendMessage(msg1);
					
					wifiAdmin.updateWifi();					
					String localip = intToIp(wifiAdmin.getIPAddress());

					// Waits until the device network has handed out an address before opening the
					// socket.
					while (localip.equals("0.0.0.0") || localip == null) {
						if (configBack) {
							return;
						}
						wifiAdmin.updateWifi();
						localip = intToIp(wifiAdmin.getIPAddress());
					}
					boolean connected = false;
					int connect_num = 0;

					// Up to five attempts, each with a 25 s connect timeout and a one-second
					// pause. After the fifth failure the loop ends with an unconnected socket, so
					// getOutputStream throws and the timeout message is sent.
					while (!connected) {
						try {
							socket = new Socket();
							socket.setSoTimeout(25000);
							InetAddress dev_addr = InetAddress.getByName("192.168.145.253");
							socket.connect(new InetSocketAddress(dev_addr, 51387), 25000);
							 connected = true;
						} catch (IOException e) {
							e.printStackTrace();
							connect_num++;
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

					try {
						OutputStream outputStream = socket.getOutputStream();

						outputStream.write(bcmd); 
						buf = new byte[512];
					} catch (Exception e) {
						e.printStackTrace();
						Message msgerr = new Message();
						msgerr.obj = "up_deviceTimeOut";
						mHandler.sendMessage(msgerr);
						return;
					}
					boolean upFailed = false;
					try {
						OutputStream outputStream = socket.getOutputStream();

						InputStream inputStream = socket.getInputStream();
						byte[] buffer = new byte[1023];
						int temp = 0;
						
						// Streams the file in chunks of up to 1023 bytes straight after the
						// command bytes; size adds up the bytes sent.
						while ((temp = fileStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, temp);
							size += temp;
						}
						outputStream.flush();
						
						Message msg3  = new Message();
						msg3.obj = "setProgress";
						msg3.what=50;
						mHandler.sendMessage(msg3);
						buf = new byte[512];
						
						// Takes a single read of up to 512 bytes as the whole reply. The second
						// %-separated field is kept as device_mac; a reply with fewer fields
						// throws, and the catch marks the upload failed.
						int len = inputStream.read(buf);
						if (len <= 0) {
							throw new IOException("no reply");
						}
						String sbuf = jnic.AnalyzeRecvData(buf, len);
						String[] typevalue = sbuf.split("%");
						device_mac = typevalue[1];
						
						Message msg9 = new Message();
						msg9.obj = "setProgress";
						msg9.what=70;
						mHandler.sendMessage(msg9);
						
					} catch (Exception e) {
						e.printStackTrace();
						upFailed = true;
					} finally {
						try {
							// The firmware stream is closed here whether or not the upload worked;
							// earlier returns leave it for closeFirmwareStream.
							fileStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					size = 0;
					wifiAdmin.openWifi();// 打开wifi
					// Spins without sleeping until Wi-Fi reports enabled.
					while (!wifiAdmin.isWifiEnabled()) {

					}
					wifiAdmin.startScan();
					wifiIndex = -1;
					for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
						wcg = wifiAdmin.getConfiguration().get(i);
						String wcgssid = wcg.SSID;
						// Saved configurations store the SSID in double quotes, so preWifiName is
						// wrapped in quotes for the comparison.
						if (wcgssid.equals("\"" + preWifiName + "\"")) {
							wifiIndex = i;
							break;
						}
					}
					if (wifiIndex >= 0) {
						wifiAdmin.connectConfiguration(wifiIndex);
					}
					ConnectivityManager connManager1 = (ConnectivityManager) WornActivity.this
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// Resets the tick counter used by the search for the device network, so the
					// 20-tick limit below starts from zero.
					number = 0;
					if (configBack) {
						return;
					}
					try {
						Thread.sleep(1000);
						if (configBack) {
							return;
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					while (!configBack) {
						// 等待网络状态变化
						wifi=null;
						rep=0; 

						while (wifi == null) {
							if (configBack) {
								return;
							}
							if(rep>20){
								Message msgTimeOut = new Message();
								msgTimeOut.obj = "up_deviceTimeOut";
								mHandler.sendMessage(msgTimeOut);
								return;
							}
							try {
								Thread.sleep(1000);
								rep++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							wifi = connManager1.getNetworkInfo(
									ConnectivityManager.TYPE_WIFI).getState();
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

						if (NetworkInfo.State.CONNECTED == wifi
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
							
							Message msg4  = new Message();
							// The earlier outcome is only reported once the phone is back on its
							// previous network with an address.
							msg4.obj = upFailed ? "up_deviceTimeOut" : "up_ok";
							msg4.what=45;
							mHandler.sendMessage(msg4);
							return;

						} else {
							try {
								if (configBack) {
									// Leaves the rejoin loop; the return after the loop then ends
									// the thread without a message.
									break;

								}
								Thread.sleep(1000);
								number++;
								// After 20 one-second ticks without the old network, it reports a
								// timeout; every third tick it asks for that configuration again.
								if (number == 20) {
									Message msgTimeOut = new Message();
									msgTimeOut.obj = "up_deviceTimeOut";
									mHandler.sendMessage(msgTimeOut);
									return;
								}
								if (number % 3 == 0) {
									// 重新连接原有网络
									if (wifiIndex >= 0) {
										wifiAdmin
												.connectConfiguration(wifiIndex);
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					return;

				} else {
					try {
						if (configBack) {
							return;
						}
						Thread.sleep(1000);
						number++;
						// While waiting for 0K_SP3, tick 15 posts progress 20 and tick 32 gives
						// up.
						if (number == 32) {
							Message msgTimeOut = new Message();
							msgTimeOut.obj = "up_deviceTimeOut";
							mHandler.sendMessage(msgTimeOut);							
							return;
						}
						if(number==15){
							Message msgprogress = new Message();
							msgprogress.obj = "setProgress";
							msgprogress.what=20;
							mHandler.sendMessage(msgprogress);
						}
						if (number % 4 == 0) {
							wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0));

						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}	
	
	@Override
	public void initHongMiHeader() {
		HMTitleUtil.setTitle(getResources().getString(R.string.safeWorn), null, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Any other item also returns true, marking it as handled without action.
			finish();
		}
		return true;
	}
	
	/**
	 * Closing twice is harmless because the field is set to null after the first close.
	 */
	private void closeFirmwareStream() {
		if (inputFileStream != null) {
			try {
				inputFileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputFileStream = null;
		}
	}
	
	/**
	 * Reopens the firmware file each time, closing any stream left from an earlier trigger so only
	 * one is held.
	 */
	private void doStart(){
		boolean fileExist = true;

		File file = new File(Environment.getExternalStorageDirectory(),
		"kkeps.bin");
		try {
		closeFirmwareStream();
		inputFileStream = new FileInputStream(file);
		// File.length() is a long; the cast keeps only the low 32 bits, so files of 2 GB or more
		// give a wrong length.
		fileLength = (int) file.length();
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		fileExist = false;
		}

		if (!fileExist) {
		// 如果升级文件不存在
		AlertDialog alertDialog = new AlertDialog.Builder(WornActivity.this)
		.setTitle("提示").setMessage("升级文件不存在")
		.setCancelable(false)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog1, int which) {
		
		    }
		}).create();
		alertDialog.show();
		}else{
			// 弹出确认对话框
		    AlertDialog.Builder builder = new AlertDialog.Builder(WornActivity.this);
		    builder.setMessage((String) getResources().getString(R.string.updatingFrimare));
			builder.setTitle(getResources().getString(R.string.sureToUpdate));
			builder.setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The SSID is read before the thread starts so the thread can rejoin
							// this network afterwards.
							preWifiName = wifiAdmin.getSSID();
							// With Wi-Fi disabled no thread starts, and the opened stream is
							// closed here.
							if (wifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
								Message msgDisable = new Message();
								msgDisable.obj = "wifiDisable";
								mHandler.sendMessage(msgDisable);
								closeFirmwareStream();
								return;
							}else{

								// The thread takes the current fileLength and stream; its cancel
								// listener below is the only writer of its configBack flag.
								final UpdateThread upThread = new UpdateThread(fileLength,inputFileStream);
								upThread.start();
								myDialog = new ProgressDialog(WornActivity.this);
								myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										upThread.configBack = true;
									}
								});
								// Touching outside the dialog does not cancel it, so cancelling
								// comes from the back key.
								myDialog.setCanceledOnTouchOutside(false);
								myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								myDialog.setTitle((String) getResources().getString(R.string.pleaseWait));
								myDialog.setMessage((String) getResources().getString(R.string.updating));
								myDialog.setMax(100);
								myDialog.setIndeterminate(false);
								myDialog.show();
								myDialog.setProgress(5);
							}
						}
					});
			builder.setCancelable(false);
			// Declining closes the stream that doStart opened.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							closeFirmwareStream();
						}
					});
			builder.create().show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.worn);
		// The Handler passes messages to this activity's handleMessage.
		mHandler = new Handler(this);
		// Created before any touch so the confirm dialog's handler can read the current SSID.
		wifiAdmin=new WifiAdmin(this);
		hiddenUpdate = (ImageButton) findViewById(R.id.hiddenUpdate);
		hiddenUpdate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				long cs=System.currentTimeMillis();
				// Example: a burst starts at t=0; every touch event before t=300 ms raises
				// clickNum. The count is not reset when a burst ends. Once clickNum has reached
				// 40, the next event in a window calls doStart and resets both values.
				if (cs - lastClickTime < 300) {
					if (clickNum<40) {
						clickNum++;
					}else{
						doStart();
						clickNum=0;lastClickTime=0;
					}					
				} else {
					lastClickTime = cs;
				}

				return true;
			}
		});
	}
	
	
	@Override
	public void doReceive(Intent paramIntent) {
		
	}

	/**
	 * Returns false, so Handler falls back to its own handleMessage for each status message the
	 * thread posts.
	 */
	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}

}
