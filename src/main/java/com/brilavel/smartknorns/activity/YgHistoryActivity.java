/*
 * Runs two exchanges with the plug over one MinaHandler, and their replies come back through
 * receiveMsg. The alarm rows are fetched in pages by offset: onCreate and pull-to-refresh ask from
 * 0 and replace the list, while loading more asks from the current row count and appends. The push
 * time window is asked for again on every onResume, and until its reply arrives the right header
 * button only shows a toast. Replies are parsed on the calling thread and handed to the main
 * thread through a Handler, which alone touches the list, the adapter and the ready flag.
 */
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
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.component.AutoListView.OnLoadListener;
import com.brilavel.smartknorns.component.AutoListView.OnRefreshListener;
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
 * SceneLinkageSetActivity with type "yg" once the reply is in. The rows are asked for as
 * McHistoryActivity asks for its own, with queryYg, "wan_phone%mac%pwd%get_yg_data#offset%yg_requst";
 * the "yg_ack" reply carries the '#'-separated rows in field 3.
 */
public class YgHistoryActivity extends SuperBaseActivity implements OnRefreshListener, OnLoadListener,
		MinaListener, MinaResponseTimeOutListener, Handler.Callback {

	/**
	 * Message codes for handleMessage: MSG_ROWS carries the parsed row list in obj, and MSG_TIMER
	 * only marks the window as received.
	 */
	private static final int MSG_ROWS = 1;
	private static final int MSG_TIMER = 23;

	private AutoListView listView;
	private YgListViewAdapter adapter;
	private List<String> list = new ArrayList<String>();
	private MinaHandler minaHandler;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there.
	 */
	private Handler handler;

	private String mac;
	/**
	 * Stays empty when no device is stored for the mac, and the requests then carry an empty
	 * password field.
	 */
	private String pwd = "";
	private String openTime, closeTime, repeat;
	/**
	 * Cleared on each onResume and set only from handleMessage after a timer reply.
	 */
	private boolean isGetPushTimeOK = false;
	// true while the next rows replace the list (first page or refresh)
	private boolean replace = true;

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
		// The title defaults to the yg_module string and is replaced by the shortcut's own title
		// when one is saved for this mac and plugin.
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
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The first page; replace starts true, so it fills the empty list.
		queryRows(0);
	}

	/**
	 * Asks for the rows after the first offset ones.
	 */
	private void queryRows(int offset) {
		// With mac "m1", pwd "p" and offset 20 this is "wan_phone%m1%p%get_yg_data#20%yg_requst",
		// which is encoded and sent with a "queryYg:" prefix.
		String body = "wan_phone%" + mac + "%" + pwd + "%get_yg_data#" + offset + "%yg_requst";
		try {
			MinaUtil.sendMsg(minaHandler, "queryYg:" + EncryptUtil.minaEncode(body));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asked again each time the screen returns, so a window changed in SceneLinkageSetActivity
		// is read back before it can be opened again.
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
		// A null start or "all" means all day; otherwise both ends go through TimerUtil.getTime
		// and are joined with "-".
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
		// Concatenation turns a null message into "null", which matches neither suffix and is
		// ignored.
		String text = "" + msg;
		LogUtil.logMsg(this, "======backMsg=====" + text);
		if (text.endsWith("check_push_timer_resp")) {
			// field 3 is "x#open#close#repeat", as in BodyInductionActivity
			String[] timer = text.split("%")[3].split("#");
			openTime = timer[1];
			closeTime = timer[2];
			repeat = timer[3];
			handler.sendEmptyMessage(MSG_TIMER);
		} else if (text.endsWith("yg_ack")) {
			String[] fields = text.split("%");
			List<String> rowList = new ArrayList<String>();
			// With fewer than four fields an empty list is still posted, so the list view's
			// refresh or load state is closed.
			if (fields.length > 3) {
				// A field 3 of "t1&1#t2&0#bad" gives the rows "t1&1" and "t2&0"; "bad" lacks '&'
				// and is dropped.
				for (String row : fields[3].split("#")) {
					// YgListViewAdapter needs "time&flag" rows
					if (row.contains("&")) {
						rowList.add(row);
					}
				}
			}
			handler.sendMessage(handler.obtainMessage(MSG_ROWS, rowList));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_TIMER) {
			isGetPushTimeOK = true;
		} else if (msg.what == MSG_ROWS) {
			List<String> rowList = (List<String>) msg.obj;
			// replace chooses between ending a refresh, which clears the list first, and ending a
			// load, which appends.
			if (replace) {
				list.clear();
				listView.onRefreshComplete();
			} else {
				listView.onLoadComplete();
			}
			list.addAll(rowList);
			// Tells the list how many rows this page brought; an empty or malformed page gives 0.
			listView.setResultSize(rowList.size());
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void onRefresh() {
		replace = true;
		queryRows(0);
	}

	@Override
	public void onLoad() {
		replace = false;
		// With 20 rows shown, the next request asks from offset 20.
		queryRows(list.size());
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
