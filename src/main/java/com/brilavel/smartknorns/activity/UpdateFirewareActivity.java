/*
 * Uploads a firmware image from external storage to a device over a direct Wi-Fi link, then puts
 * the phone back on the network it started on. A button click opens the file, shows a progress
 * dialog and starts UpdateThread. The thread joins the device's access point, opens a TCP socket
 * and sends a packed command carrying the file length. It then streams the file, reads one reply,
 * and reconnects to the SSID saved in onCreate. Results come back through mHandler as what 0
 * (uploaded) or 1 (failed), and handleMessage turns them into a toast. The file stream is opened
 * in onClick, shared with the thread and closed through closeFileStream.
 */
package com.brilavel.smartknorns.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import smartplug.JniC;

public class UpdateFirewareActivity extends AppCompatActivity implements View.OnClickListener, Handler.Callback  {
	private Button update_firmware_btn;
	private WifiAdmin wifiAdmin;
	/**
	 * SSID read in onCreate, later matched against the saved configurations to find the network to
	 * return to.
	 */
	private String preWifiName;
	/**
	 * Index into wifiAdmin.getConfiguration(); stays 0 when no saved configuration matches
	 * preWifiName.
	 */
	private int wifiIndex=0;
	private Handler mHandler;
	private ProgressDialog myDialog;
	/**
	 * Opened on the UI thread in onClick and read to the end by UpdateThread.
	 */
	private FileInputStream inputFileStream;
	private int fileLength;

	private static final String SERVER_HOST_IP=com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.145.253");

	public void onResume() {
		super.onResume();
		try{
			MobclickAgent.onResume(this);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 　程序在创建时调用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_firmware);
		
		wifiAdmin = new WifiAdmin(this);

		update_firmware_btn = (Button) findViewById(R.id.update_firmware_btn);
		
		mHandler = new Handler(this);

		update_firmware_btn.setOnClickListener(this);
		
		preWifiName = wifiAdmin.getSSID();
	}
	

	/**
	 * 应用程序的所有监听事件处理
	 */
	@Override
	public void onClick(View view) {
		try
		{
			// A missing or unreadable k2.bin throws here, so the catch shows the alert and no
			// thread is started.
			File file = new File(Environment.getExternalStorageDirectory(), "k2.bin");
			inputFileStream = new FileInputStream(file);
			fileLength = (int) file.length();
			myDialog = ShowDialogUtil.showDialog(myDialog, this, getResources().getString(R.string.uploading_1415), getResources().getString(R.string.wait_for_moment_1416));
			new UpdateThread().start();
		} catch (Exception e) {

			AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.updateFirmwareFail), UpdateFirewareActivity.this);
		}
	}

	public   class UpdateThread extends Thread {
		private String	cmd=null;
		/**
		 * Counts one-second waits, at most 20, first while trying to join the device network and
		 * then, after a reset, while reconnecting.
		 */
		private int number=0;
		private byte[] recvBuffer;
		private int size=0;
		/**
		 * Becomes true only after a non-empty reply with at least two '%'-separated fields; it
		 * decides the final what 0 or 1.
		 */
		private boolean uploaded=false;
		Socket socket=null;
		PrintStream output;
		String offSsid=null;
		String psd;

		public void run()
		{
			// For a 1048576-byte file the command is "phone%changefirm%1048576", packed by
			// PackageSendData before it is sent.
			cmd = "phone%changefirm%" + Integer.toString(fileLength) ;
			wifiAdmin.startScan();
			JniC jniC = new JniC();
			byte[] sendBuffer = jniC.PackageSendData(cmd, cmd.length());
			// Adds an open network entry (empty password) for the device's access point so the
			// phone can join it.
			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0));
			ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			while (true) {
				NetworkInfo.State state = null;
				int nu = 0;
				// Reads the Wi-Fi state and sleeps a second after each read, stopping once a state
				// is returned or after three reads.
				while ((state == null) && (nu < 3)) {
					state = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					try {
						Thread.sleep(1000);
						nu++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				wifiAdmin.updateWifi();
				String wifiSsid = wifiAdmin.getSSID();
				// Busy-polls without sleeping until the SSID is non-empty.
				while ((wifiSsid == null)||(wifiSsid.equals(""))) {
					wifiAdmin.updateWifi();
					wifiSsid = wifiAdmin.getSSID();
				}
				// Upload only starts once connected to the device SSID; otherwise control drops to
				// the wait-and-retry step at the bottom.
				if ((NetworkInfo.State.CONNECTED == state) && (wifiSsid.equals("0K_SP3"))) {
					wifiAdmin.updateWifi();
					String ip = intToIp(wifiAdmin.getIPAddress());
					// Waits for DHCP to give a non-zero address before opening the socket.
					while ((ip.equals("0.0.0.0"))||(ip==null)) {
						wifiAdmin.updateWifi();
						ip = intToIp(wifiAdmin.getIPAddress());
					}



					int flag = 0;
					int neTimes = 0;
					// Up to five connect attempts, each with a 5-second timeout, and a one-second
					// pause after every attempt, successful or not.
					while (flag == 0) {
						try {
							socket = new Socket();
							socket.setSoTimeout(5000);
							InetAddress addr = InetAddress.getByName(SERVER_HOST_IP);
							socket.connect(new InetSocketAddress(addr, 51387), 5000);

							flag = 1;
						} catch (IOException e) {
							e.printStackTrace();
							try {
								socket.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							neTimes++;
							if (neTimes == 5) {
								flag = 1;
							}
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// The packed command goes out before any file bytes; if writing it fails, the
					// socket and file are closed and failure is reported at once.
					try {
						OutputStream os = socket.getOutputStream();
						os.write(sendBuffer);

						recvBuffer = new byte[512];

					} catch (Exception e1) {
						e1.printStackTrace();
						try {
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						closeFileStream();
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						return;
					}
					try {
						OutputStream os = socket.getOutputStream();
						InputStream is = socket.getInputStream();
						byte[] buf = new byte[1023];
						int len = 0;
						// Streams the whole file in 1023-byte chunks, then waits for a single
						// reply of up to 512 bytes within the 5-second read timeout.
						while ((len = inputFileStream.read(buf)) != -1) {
							os.write(buf, 0, len);
							size += len;
						}
						os.flush();
						recvBuffer = new byte[512];

						int recvLen = is.read(recvBuffer);
						if (recvLen == -1) {
							throw new IOException("end of stream");
						}

						// The reply is unpacked by AnalyzeRecvData; for example "ok%1" splits into
						// two parts and passes, while "ok" throws.
						if (jniC.AnalyzeRecvData(recvBuffer, recvLen).split("%").length < 2) {
							throw new IOException("unexpected reply");
						}
						uploaded = true;

					}catch (IOException e)
					{
						e.printStackTrace();
					}
					// Whatever the upload result, the socket and file are closed before returning
					// to the earlier network.
					try {
						socket.close();

					} catch (IOException e) {
						e.printStackTrace();
					}

					closeFileStream();
					size=0;

					for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
						WifiConfiguration config1 = (WifiConfiguration) wifiAdmin.getConfiguration().get(i);
						// Saved configurations keep the SSID wrapped in double quotes, so the
						// stored name is quoted before comparing.
						if (config1.SSID.equals("\"" + preWifiName + "\"")) {
							wifiIndex = i;
							break;
						}
					}

					wifiAdmin.connectConfiguration(wifiIndex);
					conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// Resets the shared counter so the reconnect phase gets its own 20 one-second
					// tries.
					number = 0;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					while (true) {
						state = null;
						int nuidx = 0;
						// Gives up with what 1 if no Wi-Fi state is returned within about 21
						// one-second sleeps.
						while (state == null) {
							if (nuidx > 20) {
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
								return;
							}
							try {
								Thread.sleep(1000);
								nuidx++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							state = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
						}
						wifiAdmin.updateWifi();
						wifiSsid = wifiAdmin.getSSID();
						while ((wifiSsid == null)||(wifiSsid.equals(""))) {
							wifiAdmin.updateWifi();
							wifiSsid = wifiAdmin.getSSID();
						}
						// Success needs both a connection and an address on the original SSID; the
						// reported code then depends only on uploaded.
						if ((NetworkInfo.State.CONNECTED == state) && (preWifiName.equals(wifiSsid))) {
							wifiAdmin.updateWifi();
							ip = intToIp(wifiAdmin.getIPAddress());
							while ((ip.equals("0.0.0.0"))||(ip==null)) {
								wifiAdmin.updateWifi();
								ip = intToIp(wifiAdmin.getIPAddress());
							}
							Message msg = new Message();
							msg.what=uploaded ? 0 : 1;
							mHandler.sendMessage(msg);
							return;
						}
						try {
							Thread.sleep(1000);

							number++;
							if (number == 20) {
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
								return;
							}
							// Re-issues the connect request every third second.
							if (number % 3 == 0) {
								wifiAdmin.connectConfiguration(wifiIndex);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Not yet on the device network: wait a second, give up on the 20th try, and
				// re-add the network entry every fourth try.
				try {
					Thread.sleep(1000);

					number++;
					if (number == 20) {
						closeFileStream();
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						return;
					}
					if (number % 4 == 0) {
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3","", 1, 0));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		switch (msg.what) {
		case 0:
			Toast.makeText(UpdateFirewareActivity.this, getResources().getString(R.string.update_success_1417), Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(UpdateFirewareActivity.this, getResources().getString(R.string.update_failed_1418), Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + (0xFF & i >> 8) + "." + (0xFF & i >> 16) + "." + (0xFF & i >> 24);
	}

	private void closeFileStream() {
		try {
			inputFileStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
