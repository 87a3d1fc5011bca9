/*
 * Lets the user change the Wi-Fi name and password of the device whose MAC comes in the launching
 * intent, with both fields prefilled from the intent. Saving validates the input, opens a progress
 * dialog with a 40-second timeout and hands a '%'-delimited command to Smart2Thread together with
 * the Handler and MinaHandler. Replies from the receiver, the connection event and the Mina
 * listener all pass through doBack. Only acknowledgements reach handleMessage as what 11, which
 * marks success. The dialog's timeout message 1223 then closes the screen only if success was
 * marked.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.mina.core.session.IoSession;

import java.util.regex.Pattern;

public class PlcSsidPwdActivity extends RootActivity implements Handler.Callback,MinaResponseTimeOutListener,MinaListener{
	private String mac;
	private String deivcePwd;
	private Handler handler;
	private SuperProgressDialog myDialog; 
	/**
	 * Values from the intent; doSave compares against them to skip sending when nothing changed.
	 */
	private String plc_ssid;
	private String plc_pwd;
	private ImageButton show_pwd_eye;
	private EditText plc_ssid_edt;
	private EditText plc_pwd_edt;
	/**
	 * True between onStart and onStop; a success reply arriving while the screen is stopped is
	 * ignored.
	 */
	private boolean isActivityOpen = false;
	/**
	 * Set once a success reply has updated the dialog; the timeout finishes the activity only when
	 * this is true, so without a reply the form stays open.
	 */
	private boolean isRestartOk = false;
	private MinaHandler minaHandler ;

	@Override
	public void initHongMiHeader() {
	}


	@Override
	public void onResume() {
		super.onResume();

		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

	}
	@Override
	protected void onStart() {
		super.onStart();
		isActivityOpen = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		isActivityOpen = false;
	}
	private void doSave(){
		String ssid = plc_ssid_edt.getText().toString();
		String password = plc_pwd_edt.getText().toString();
		// Unchanged values are reported as done without contacting the device.
		if(ssid.equals(plc_ssid)&& password.equals(plc_pwd))
		{
			Toast.makeText(this, getResources().getString(R.string.setting_completed_1300), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The + quantifier needs at least one character, so only non-empty names of ASCII letters,
		// digits, underscore and hyphen pass; e.g. "home_2G" passes, while "my wifi" fails on the
		// space.
		Pattern  placePattern = Pattern.compile("[A-Za-z0-9_\\-]+");
		boolean isplacePattern = placePattern.matcher(ssid).matches();
		if(!isplacePattern){
			Toast.makeText(this, getResources().getString(R.string.ssid_can_only_enter_1301), Toast.LENGTH_LONG).show();
			return;
		}
		if(ssid.length() < 1){
			Toast.makeText(this, getResources().getString(R.string.ssid_cannot_be_empty_1302), Toast.LENGTH_LONG).show();
			return;
		}
		
		if(ssid.length() > 32){
			Toast.makeText(this, getResources().getString(R.string.ssid_cannot_be_more_than_32_characters_1303), Toast.LENGTH_LONG).show();
			return;
		}
		
		if(password.length() < 8){
			Toast.makeText(this, getResources().getString(R.string.password_can_not_eight_characters_1304), Toast.LENGTH_LONG).show();
			return;
		}
		// '%' separates the command's fields and '#' separates SSID from password, so either
		// character in the password would split the command wrongly.
		if(password.contains("#")||password.contains("%")){
			Toast.makeText(this, getResources().getString(R.string.password_can_only_be_1305), Toast.LENGTH_LONG).show();
			return;
		}
		
		
		// On timeout, message 1223 is posted; handleMessage then closes the screen after success,
		// otherwise nothing happens.
		myDialog= ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert),"loading...",40000, new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog dialog) {
				Message msg = Message.obtain();
				msg.what=1223;
				handler.sendMessage(msg);
			}
		});
		
		// The stored device password for this MAC; it becomes the third field of the command.
		String code = DataUtil.getDevicePWD(this, mac);
		DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
		// 打开会话使用
		String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		// Phone MAC in lower case with hyphens, e.g. "AA:BB:CC:00:11:22" becomes
		// "aa-bb-cc-00-11-22".
		String from = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		
		//生成socket使用的信息实体
		String message = "wan_phone%" +from +"%" + code + "%"
		+plc_ssid_edt.getText()
		+"#"
		+plc_pwd_edt.getText()
		+"%" + "sk";

		// For SSID "home" and password "12345678" the command reads wan_phone%aa-bb-cc-00-11-22%,
		// then the code, then %home#12345678%sk.
		Smart2Thread xmppThread = new Smart2Thread(message,
				to, this, from,handler, deviceModel,"", minaHandler);
		xmppThread.start();
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the views are wired, since doSave passes both to Smart2Thread and doBack
		// posts to the handler.
		this.handler = new Handler(this);
		this.minaHandler = new MinaHandler(this, this);
		this.setContentView(R.layout.plc_ssid_pwd);
		
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.plc_ssidpwd_title));
		commonheaderrightbtn.setBackgroundResource(0);
		commonheaderrightbtn.setText(getResources().getString(R.string.save));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initView must run first because initData writes into the edit texts it looks up.
		initView();
		initData();
	}

	private void initView(){
		plc_ssid_edt = (EditText)findViewById(R.id.plc_ssid_edt);
		plc_pwd_edt = (EditText)findViewById(R.id.plc_pwd_edt);
		show_pwd_eye = (ImageButton)findViewById(R.id.show_pwd_eye);
		show_pwd_eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Holds the current input type flags; only the exact hidden-password combination
				// counts as hidden, and any other value is switched to hidden.
				int maxLengh=plc_pwd_edt.getInputType();
				// 输入密码不可见
				if(maxLengh==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
					show_pwd_eye.setBackgroundResource(R.drawable.netconfigure_eye_blue);
					plc_pwd_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					// 输入密码可见
					plc_pwd_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					show_pwd_eye.setBackgroundResource(R.drawable.netconfigure_eye_gray);
				}
			}
		});
	}
	private void initData() {
		Bundle bundle = new Bundle();
		// getExtras returns null when the intent has no extras, and the next line would then
		// throw, so callers must pass plc_mac, plc_ssid and plc_pwd.
		bundle = this.getIntent().getExtras(); 
		mac = bundle.getString("plc_mac");
		deivcePwd = bundle.getString("plc_device_pwd");
		plc_pwd = bundle.getString("plc_pwd");
		plc_ssid = bundle.getString("plc_ssid");

		plc_ssid_edt.setText(plc_ssid);
		plc_pwd_edt.setText(plc_pwd);
	}
	@Override
	public void doReceive(Intent intent) {
		String msgBody = intent.getStringExtra("msgBody");
		doBack(msgBody);
	}
	private void doBack(String msgBody) {
		// Only bodies ending in "skack" count as an acknowledgement; anything else is dropped.
		if (msgBody.endsWith("skack")) {
			Message message = Message.obtain();
			message.what = 11;
			message.obj = msgBody;
			handler.sendMessage(message);
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		String rec = ""+msg.obj;
		switch (msg.what) {
		case 11:
			if(!isActivityOpen){
				return false;
			}
			// Success is recorded only while a progress dialog exists, that is after doSave has
			// run.
			if (myDialog != null) {
				myDialog.setMessage(getResources().getString(R.string.setting_successful_1306));
				isRestartOk = true;
			}
			LogUtil.logMsg(this, "======PlcSSidPwd====back==" + rec);
			break;
		case 1223:
			if(isRestartOk){
				finish();
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		String rec = event.msg;
		doBack(rec);
	}
	@Override
	public void receiveMsg(Object obj) {
		String rec = obj+"";
		doBack(rec);
	}
	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}
}
