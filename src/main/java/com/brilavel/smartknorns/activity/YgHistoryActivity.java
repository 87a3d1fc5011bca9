package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.YgListViewAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * 燃气 (yg_module) screen of a plug, started with its "mac": the gas alarm rows
 * ("yyyy-MM-dd-HH-mm&flag", YgListViewAdapter) and the push time window. The window is asked for
 * as BodyInductionActivity asks for the body one, with the "yg" type that SceneLinkageSetActivity
 * saves: "wan_server%mac%pwd%yg#check%check_push_timer_req"; the right header button opens
 * SceneLinkageSetActivity with type "yg" once the reply is in. The code names no request for the
 * gas rows, so the list stays empty until one exists.
 */
public class YgHistoryActivity extends SuperBaseActivity implements MinaListener, MinaResponseTimeOutListener,
		Handler.Callback {

	private static final int MSG_TIMER = 23;

	private AutoListView listView;
	private YgListViewAdapter adapter;
	private List<String> list = new ArrayList<String>();
	private MinaHandler minaHandler;
	private Handler handler;

	private String mac;
	private String pwd = "";
	private String openTime, closeTime, repeat;
	private boolean isGetPushTimeOK = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snj_history_activity);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		mac = getIntent().getStringExtra("mac");
		DeviceModel device = DeviceDao.getDeviceByMac(this, mac);
		if (device != null) {
			pwd = device.getPassword();
		}

		initCommonHeader(getResources().getString(R.string.yg_module));
		ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac, "yg_module");
		if (shortModel != null && shortModel.getTitle() != null) {
			commonheadertitle.setText(shortModel.getTitle());
		}
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setText(getResources().getString(R.string.push_time_1390));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPushTime();
			}
		});

		listView = (AutoListView) findViewById(R.id.snj_listview);
		adapter = new YgListViewAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isGetPushTimeOK = false;
		String msg = "wan_server%" + mac + "%" + pwd + "%yg#check%check_push_timer_req";
		Smart2Thread smart2Thread = new Smart2Thread(msg, mac + "@" + "getPushTimer" + "." + CommonMap.XMPPSERVERADDRESS,
				this, "", null, null, "getPushTimer", minaHandler);
		smart2Thread.start();
	}

	private void openPushTime() {
		// the window and its repeat are known only once the timer reply is in
		if (!isGetPushTimeOK) {
			Toast.makeText(this, getResources().getString(R.string.ddinfo_get), Toast.LENGTH_LONG).show();
			return;
		}
		String pushTimer;
		if (openTime != null && !openTime.equals("all")) {
			pushTimer = TimerUtil.getTime(openTime) + "-" + TimerUtil.getTime(closeTime);
		} else {
			pushTimer = getResources().getString(R.string.all_day);
		}
		Bundle bundle = new Bundle();
		bundle.putString("mac", mac);
		bundle.putString("pwd", pwd);
		bundle.putString("type", "yg");
		bundle.putString("bodyTimer", pushTimer);
		bundle.putString("repeat", repeat);
		Intent intent = new Intent(this, SceneLinkageSetActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void receiveMsg(Object msg) {
		String text = "" + msg;
		LogUtil.logMsg(this, "======backMsg=====" + text);
		if (text.endsWith("check_push_timer_resp")) {
			// field 3 is "x#open#close#repeat", as in BodyInductionActivity
			String[] timer = text.split("%")[3].split("#");
			openTime = timer[1];
			closeTime = timer[2];
			repeat = timer[3];
			handler.sendEmptyMessage(MSG_TIMER);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_TIMER) {
			isGetPushTimeOK = true;
		}
		return true;
	}

	@Override
	public void doWhenTimeOut(IoSession ioSession) {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}

	@Override
	public void doReceive(Intent intent) {
	}

	@Override
	public void initHongMiHeader() {
	}
}
