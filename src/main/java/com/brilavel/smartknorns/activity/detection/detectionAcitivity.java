/*
 * Runs a network self-test screen that shows account and phone details, checks outside
 * connectivity, resolves the XMPP server host, tests two of its ports, pings it, and can copy all
 * results to the clipboard. Tapping the detection button calls startDetection, which starts an
 * outernetThread. That worker fetches outside IP data, resolves the host, probes ports 9123 and
 * 5222 with ClientDetection and runs a 10-count ping, posting messages 1, 2 and 3 to a Handler.
 * handleMessage runs on the main thread, reads the fields the worker filled, and updates both the
 * views and the string fields that copyInfo later joins.
 */
package com.brilavel.smartknorns.activity.detection;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HttpInvoker;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.NetworkToolsUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.OuternetModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class detectionAcitivity extends RootActivity implements Handler.Callback {

	TextView account_number;
	TextView phone_model;
	TextView phone_os;
	TextView app_version;
	TextView phone_mac;
	TextView device_mac;
	TextView current_network_status;
	TextView outnetip;
	TextView isp;
	TextView dns_parse;
	TextView port1;
	TextView port2;
	TextView ping_ip;
	Button detection;
	ScrollView main_layout;
	private Context mContext;
	/**
	 * Collects ping output for a run. A new buffer is made before each ping, and both
	 * handleMessage and copyInfo read it.
	 */
	private StringBuffer sbPing;
	private NetworkToolsUtil tools;
	private Handler handler;
	private OuternetModel outModel;
	private String verjson;
	/**
	 * ip_devdiv holds the address the XMPP server host resolved to. The worker thread fills it
	 * before it sends message 2.
	 */
	private String ip_devdiv, port_devdiv;
	private ClientDetection clientDet1 , clientDet2;
    private outernetThread mThread;
	private ClipboardManager cmb;
	private ClipData mClipData;//内容
	/**
	 * These start as a single space, so copyInfo shows a blank for any result not yet produced.
	 */
	private String username = " ";
	private String phoneModel = " ";
	private String phoneOS = " ";
	private String appversion = " ";
	private String phoneMac = " ";
	private String mDeviceMac = " ",mOfflineDevice= " ";
	private String networkStatus = " ";
	private String outNetworkIp = " ";
	private String outNetworkIsp = " ";
	private String NDSState = " ";
	private String portState1 = " ";
	private String portState2 = " ";
	private String pingContent=" ";
	private String pingInfo = " ";
	private String pingResult = " ";
	private String operatorName,netType;
	private DeviceModel mDeviceModel;
	/**
	 * isAfresh is read only once, at the start of outernetThread.run.
	 */
	private boolean isAfresh = false,isStart = false,isOnClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examine_layout);
		//沉浸式状态栏
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
		// getData and the clipboard lookup below both use mContext, so it must be set first.
		mContext = this;
		// Fills the view fields through the generated injector. getData writes to those views, so
		// this must come before it.
		ButterKnife.inject(this);
		// The Handler is created here on the main thread, so every message it delivers runs
		// handleMessage on that thread.
		handler = new Handler(this);
		// 顶部标签设置
		this.initCommonHeader();
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderrightbtn.setText(this.getResources().getString(R.string.copy_detection_result));
		commonheaderrightbtn.setBackground(null);
		commonheaderrightbtn.setTextColor(this.getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheadertitle.setText(this.getResources().getString(R.string.network_detection));
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				copyInfo();
			}
		});
		//获取粘贴板
		cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		getData();
	}

	private void getData(){
		username = LocalInfoUtil.getValueFromSP(mContext,"userinfo","username");
		account_number.setText(username);
		phoneModel = Build.MODEL;
		phone_model.setText(phoneModel);
        phoneOS = "Android "+Build.VERSION.RELEASE;
		phone_os.setText(phoneOS);
		tools = new NetworkToolsUtil(mContext);
		appversion = tools.getAppVersion();
		app_version.setText(appversion);
		phoneMac = NetUtil.getMacAddress(mContext);
		// For example, "AA:BB:CC:00:11:22" becomes "aa-bb-cc-00-11-22".
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
		phone_mac.setText(phoneMac);
		// Only the offline-device popup names a device; from Me none is named.
		if (getIntent().hasExtra("mac")) {
			mDeviceMac = getIntent().getStringExtra("mac");
		}
		mDeviceModel = DeviceDao.getDeviceByMac(mContext,mDeviceMac);
		// mOfflineDevice is the plain text used for the clipboard, and the view gets the same text
		// with HTML styling. Without a "mac" extra, the MAC stays a single space.
		mOfflineDevice = "1、设备MAC："+mDeviceMac;
		device_mac.setText(Html.fromHtml("<font size='15sp'>1、</font>"+"<font color='#717171'>设备MAC："+mDeviceMac+"</font>"));
	}

	public void startDetection() {
		isOnClick = true;
		// Clears the previous run's texts so only fresh results show. The string fields that
		// copyInfo uses keep their old values until they are overwritten.
		current_network_status.setText("");
		outnetip.setText("");
		isp.setText("");
		dns_parse.setText("");
		port1.setText("");
		port2.setText("");
		ping_ip.setText("");
		detection.setText(this.getResources().getString(R.string.reboot_test));
		// Both branches start a new outernetThread. A thread that is still alive is only dropped
		// from mThread, not stopped, and isAfresh is false again before the new thread checks it.
		if(mThread != null && mThread.isAlive()){
			isAfresh = true;
			mThread = null;
			isAfresh = false;
			mThread = new outernetThread();
			mThread.start();
		}else {
			isAfresh = false;
			mThread = new outernetThread();
			mThread.start();
		}
		}

    //复制粘贴
    private void copyInfo(){
        //设置内容
        StringBuffer copyResult = new StringBuffer();
		// Each line is a localized label plus the value last stored by getData or handleMessage,
		// ended with "\t\n". Section headers are framed by dashes.
		copyResult.append("------ "+this.getResources().getString(R.string.basic_information)+" ------\t\n");
        copyResult.append(this.getResources().getString(R.string.account_id)+username+"\t\n");
		copyResult.append(this.getResources().getString(R.string.phone_model)+phoneModel+"\t\n");
		copyResult.append(this.getResources().getString(R.string.system_version)+phoneOS+"\t\n");
		copyResult.append(this.getResources().getString(R.string.app_version)+appversion+"\t\n");
		copyResult.append(this.getResources().getString(R.string.phone_mac)+phoneMac+"\t\n");
		copyResult.append("------ "+this.getResources().getString(R.string.main_offline_device)+" ------\t\n");
		copyResult.append(mOfflineDevice+"\t\n");
		copyResult.append("------ "+this.getResources().getString(R.string.network_connectivity_tests)+" ------\t\n");
		copyResult.append(this.getResources().getString(R.string.current_network_status)+networkStatus+"\t\n");
		copyResult.append("------ "+this.getResources().getString(R.string.ip_operator_info)+" ------\t\n");
		copyResult.append(this.getResources().getString(R.string.out_network_ip)+outNetworkIp+"\t\n");
		copyResult.append(this.getResources().getString(R.string.out_network_isp)+outNetworkIsp+"\t\n");
		copyResult.append("------ "+this.getResources().getString(R.string.dns_parse_test)+" ------\t\n");
		copyResult.append(this.getResources().getString(R.string.dns_parse)+NDSState+"\t\n");
		copyResult.append("------ "+this.getResources().getString(R.string.port_communication_test)+" ------\t\n");
		copyResult.append(this.getResources().getString(R.string.port_communication_1)+portState1+"\t\n");
		copyResult.append(this.getResources().getString(R.string.port_communication_2)+portState2+"\t\n");
		copyResult.append("------ "+this.getResources().getString(R.string.ping_test)+" ------\t\n");
		// sbPing exists only once a run has reached the ping step, so before that the ping section
		// stays empty.
		if(sbPing !=null){
			copyResult.append(sbPing.toString()+"\t\n");
		}
		copy(copyResult);
    }

    public void copy(StringBuffer copyResult){
		// 创建ClipData对象
		mClipData = ClipData.newPlainText("Simple test", copyResult.toString());
		// 传递ClipData对象的引用
		cmb.setPrimaryClip(mClipData);
		Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.copy_detection_info), Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 means the worker has fetched the outside IP data. The network status is read
		// here on the main thread. If outModel is still null, the IP and operator views stay
		// empty.
		if(msg.what ==1){	    	 
			networkStatus = tools.getCurrentNetworkStatus(this);
	 		current_network_status.setText(networkStatus);
			if(outModel!=null){
				outNetworkIp = outModel.getData().getIp();
		 		outnetip.setText(outNetworkIp);
				outNetworkIsp = decode(outModel.getData().getCountry()) + " " + decode(outModel.getData().getCity()) + " " + decode(outModel.getData().getIsp());
		 		isp.setText(outNetworkIsp);
			}
		}else if(msg.what ==2){
			// The DNS check passes only when the resolved server address equals what
			// CommonMap.address returns for this fixed literal.
			if(CommonMap.address("203.0.113.10").equals(ip_devdiv))
			{
				NDSState = this.getResources().getString(R.string.network_detection_ok);
			}
			else
			{
				NDSState = this.getResources().getString(R.string.network_detection_not);
			}
			dns_parse.setText(NDSState);
		    // clientDet1 probed port 9123 and clientDet2 probed port 5222. Both were assigned and
		    // run before message 2 was sent, so they are set when this branch runs.
		    if(clientDet1.isConnected()){
				portState1 = this.getResources().getString(R.string.network_detection_ok);
		    }else{
				portState1 = this.getResources().getString(R.string.network_detection_not);
		    }
			if(clientDet2.isConnected()){
				portState2 = this.getResources().getString(R.string.network_detection_ok);
			}else{
				portState2 = this.getResources().getString(R.string.network_detection_not);
			}
			port1.setText(portState1);
			port2.setText(portState2);
			
		}else if(msg.what ==3 ){
			// Message 3 arrives once per ping output line. The whole buffer so far is shown again,
			// and the view scrolls to its end.
			if(sbPing !=null){
				ping_ip.setText(sbPing.toString());
				main_layout.fullScroll(ScrollView.FOCUS_DOWN);// 滚动条滚动到底部
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	
	/**
	 * 网络连接测试：Ping 命令功能
	 * 
	 * @param netAddress
	 * @param count
	 * @param sb
	 * @return
	 */
	public boolean ping(String netAddress, int count, StringBuffer sb) {

		String ip = netAddress; // ping 的地址
		boolean connect = false; // 是否连通
		Process process = null;
		BufferedReader reader = null;

		try {
			String line = null;
			process = Runtime.getRuntime().exec("ping -c " + count + " " + ip);

			if (process == null) {
				isStart = false;
				append(sb, "ping fail:process is null.");
				return connect;
			}

			// 执行ping指令并取得回显
			String pingCommand = "ping -c " + count + " " + ip;

			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// 逐行读出返回内容
			while ((line = reader.readLine()) != null) {
				append(sb, line);
			}
			// waitFor blocks until ping exits, and only an exit status of 0 counts as connected.
			int status = process.waitFor(); // status 为0 时，执行成功
			if (status == 0) {
				connect = true;
				append(sb, "exec cmd success:" + pingCommand);
			} else {
				connect = false;
				append(sb, "exec cmd fail.");
			}

			isStart = false;
			append(sb, "exec finished.");

		} catch (IOException e) {
		} catch (InterruptedException e) {
		} finally {
			
			// This cleanup runs on every exit path, including a swallowed IOException or
			// InterruptedException. Both of those leave connect false.
			if (process != null) {
				process.destroy();
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}

		return connect;

	}

	private void append(StringBuffer sb, String text) {
		// A null buffer skips the text but still posts message 3.
		if (sb != null)
			sb.append(text + "\n");
		Message msg = Message.obtain();
		msg.what = 3;
		handler.sendMessage(msg);
	}
	
	class outernetThread extends Thread{
		@Override
		public void run() {
			try {
				// isAfresh is checked only here, before any network work starts.
				if(isAfresh){
					interrupt();
					return;
				}
				// Posts to the outernet_url resource with no parameters. The response must be a
				// JSON object with a "data" key; otherwise getString throws JSONException and the
				// rest of the run, including ports and ping, is skipped.
				verjson = HttpInvoker.httpPost(getResources().getString(R.string.outernet_url),null, null);
				Gson gsontool = new Gson();
				JSONObject jo = new JSONObject(verjson);
				String data = jo.getString("data");
				if(data!=null && !"".equals(data.trim())){
					// The whole response, not just the data value, is mapped into OuternetModel.
					outModel = gsontool.fromJson(verjson, OuternetModel.class);
					}
				// Message 1 goes out before the slower host and port steps, so the outside IP can
				// show early.
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
				// A host that cannot be resolved throws UnknownHostException, which is an
				// IOException, so no port or ping result follows.
				InetAddress address =  InetAddress.getByName(CommonMap.XMPPSERVERADDRESS);
				ip_devdiv = address.getHostAddress();//得到IP
				clientDet1 = new ClientDetection(ip_devdiv,9123);
				// run executes on this worker thread and blocks until the connect attempt ends, so
				// the two probes run one after the other.
				clientDet1.run();
				clientDet2 = new ClientDetection(ip_devdiv,5222);
				clientDet2.run();
				Message msg2 = Message.obtain();
				msg2.what = 2;
				handler.sendMessage(msg2);
				// Each run gets a new buffer, so output from an earlier run is not mixed in.
				sbPing = new StringBuffer();
				ping(ip_devdiv, 10, sbPing);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
     * Unicode转化为String  如"\\u4e2d"转化为"中"
     *  
     * @param ustring
     * @return
     */
    public static String decode(String ustring) {
  	  if(ustring == null){
  		  return null;
  	  }else{
  		  StringBuffer sb = new StringBuffer();
  		  int oldLen = ustring.length();
  	    	for (int i = 0; i <oldLen;) {  
                         char ch = ustring.charAt(i);
              if (ch == '\\') {  
                              // The test i < oldLen - 5 makes sure the four hex digits after the
                              // backslash and 'u' exist. An escape that ends the string still
                              // passes: for a length of 6 starting at 0, 0 < 1 holds. Both 'u' and
                              // 'U' are accepted.
                              if(i<oldLen - 5 && (ustring.charAt(i+1) == 'u' || ustring.charAt(i+1) == 'U')){
                                         try {
                         	    ch = (char) Integer.parseInt(ustring.substring(i + 2, i + 6), 16);  
                                 i+= 6;  
                             } catch (NumberFormatException e) {
                            	 // When the four characters are not hex digits, the backslash is
                            	 // kept as a literal and scanning goes on from the next character.
                            	 ch=ustring.charAt(i);
                            	 i++;
                            }
  	                }else {
  	                    ch=ustring.charAt(i);
  	                    i++; 
  	                 }
              }else{
              		 ch=ustring.charAt(i);
              		 i++;
              }
  	    	sb.append(ch);  
          }  
          return sb.toString();  
      }
    }  

	/**
	 * These three overrides have empty bodies, so their hooks do nothing on this screen.
	 */
	@Override
	public void initHongMiHeader() {

	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}

	@Override
	public void doReceive(Intent intent) {

	}
}
