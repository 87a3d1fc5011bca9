/*
 * Shows the current temperature of one device, asks the device for its temperature history, draws
 * that history as a line chart, and lists the remote controls tied to the device. onCreate reads
 * mac, pwd, longAddress, isDirect and nowTemp from the launching intent and colors the reading.
 * onResume opens a progress dialog, sends a get_tp_data request through Smart2Thread or
 * Smart1Thread, and rebuilds the remote list. Replies arrive through doReceive,
 * XmppConnectionEvent, receiveMsg or handleMessage; a reply containing tp_ack is kept in backmsg,
 * and a what=1 message starts drawLinThread, which ends by sending what=2 to dismiss the dialog.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.TempRemoteAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.HorizontalListView;
import com.brilavel.smartknorns.component.SuperLineChartView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class HumitureTempActivity extends RootActivity implements Handler.Callback,
		MinaListener, MinaResponseTimeOutListener {

	private Handler handler;
	private MinaHandler minaHandler;
	private SuperProgressDialog myDialog;
	private SuperLineChartView temp_line;
	/**
	 * Read from the intent with "" prepended, so a missing extra becomes the text "null"; only the
	 * version 9 request uses it.
	 */
	private String longAddress;
	private String mac;
	private String pwd;
	private TextView currenttemp;
	private TextView temp_ts;
	/**
	 * Raw temperature text from the intent; it is shown after DataUtil conversion and is also
	 * passed to the chart drawer.
	 */
	private String nowTemp;
	private boolean isDirect;
	/**
	 * Last reply containing tp_ack; it is written on the UI thread before the draw message is
	 * sent, and drawLinThread reads it.
	 */
	private String backmsg;
	private HorizontalScrollView mainview;
	private HorizontalListView temp_remotelist;
	private RelativeLayout list_none;
	private RelativeLayout list_have;
	private LinearLayout hum_chat_layout;
	private TextView temp_unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humiture_temp);
		StatusBarUtil.setColor(this,
				getResources().getColor(R.color.bamboo_green), 77);
		initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.temp));
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Every exit path (this button, the back key, the header title and the header back
				// button) hides the chart and its layout before finishing.
				temp_line.setVisibility(View.GONE);
				hum_chat_layout.setVisibility(View.GONE);
				finish();
			}
		});
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		temp_line = (SuperLineChartView) findViewById(R.id.temp_chat);
		currenttemp = (TextView) findViewById(R.id.currenttemp);
		temp_ts = (TextView) findViewById(R.id.temp_ts);
		mainview = (HorizontalScrollView) findViewById(R.id.mainview);
		temp_remotelist = (HorizontalListView) findViewById(R.id.temp_remotelist);
		list_none = (RelativeLayout) findViewById(R.id.list_none);
		list_have = (RelativeLayout) findViewById(R.id.list_have);
		hum_chat_layout = (LinearLayout) findViewById(R.id.hum_chat_layout);
		temp_unit = (TextView) findViewById(R.id.temp_unit);

		// The empty Bundle is replaced right away by the intent extras; a launch without extras
		// leaves bundle null, and the next getString then fails.
		Bundle bundle = new Bundle();

		bundle = this.getIntent().getExtras();

		mac = bundle.getString("mac");
		pwd = bundle.getString("pwd");
		longAddress = "" + bundle.getString("longAddress");
		isDirect = bundle.getBoolean("isDirect");
		nowTemp = bundle.getString("nowTemp");

		// The device record is looked up by mac; version 9 changes both how nowTemp is parsed here
		// and which address goes into the request in onResume.
		DeviceModel deviceModel = DeviceDao
				.getDeviceByMac(HumitureTempActivity.this, mac);
		
		// true when the temperature is outside the 0..29 range
		boolean isOk;
		
		// Version 9 readings may be decimal and are parsed as float, e.g. "29.5" gives 29.5 > 29,
		// so red is used; other versions must send a whole number, since Integer.parseInt throws
		// on "29.5".
		if(deviceModel.getVersion()==9){
			if(Float.parseFloat(nowTemp)>29||Float.parseFloat(nowTemp)<0){
				isOk=true;
			}else{
				isOk=false;
			}
			
		}else{
			if (Integer.parseInt(nowTemp) > 29
					|| Integer.parseInt(nowTemp) < 0) {
				isOk = true;
			} else {
				isOk = false;
			}
		};
		
		if (isOk) {
			currenttemp.setTextColor(this.getResources().getColor(xm.com.xmuilibrary.R.color.red));
		} else {
			currenttemp.setTextColor(this.getResources().getColor(R.color.blue));
		}
		// The shown value and its unit come from DataUtil, while the stored nowTemp stays raw for
		// the 0..29 check and the chart.
		currenttemp.setText(DataUtil.shiftTemperature(HumitureTempActivity.this,
				nowTemp));
		temp_unit.setText(DataUtil.shiftTemperatureUnit(HumitureTempActivity.this));

	}

	@Override
	public void doReceive(Intent intent) {
		String msgBody = intent.getStringExtra("msgBody");
		doReceviMsg(msgBody);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent connectionEvent) {
		String msg = connectionEvent.msg;
		doReceviMsg(msg);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			temp_line.setVisibility(View.GONE);
			hum_chat_layout.setVisibility(View.GONE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is opened on every resume and times out after 10000 ms with a toast; a
		// successful draw closes it earlier through the what=2 message.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(
				HumitureTempActivity.this, HumitureTempActivity.this
						.getResources().getString(R.string.title_alert),
				"loading...", 10000, new SuperProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog progressDialog) {
						Toast.makeText(
								HumitureTempActivity.this,
								HumitureTempActivity.this.getResources()
										.getString(R.string.timeout),
								Toast.LENGTH_LONG).show();
					}
				});
		
		DeviceModel deviceModel = DeviceDao
		.getDeviceByMac(HumitureTempActivity.this, mac);
		
		// Version 9 sends longAddress instead of mac in the request body and always goes through
		// Smart2Thread with minaHandler, without checking the network.
		if (deviceModel.getVersion() == 9) {
			
			String content = "wan_phone%" + longAddress + "%"
					+ pwd + "%get_tp_data%temper";
			
			String mobilenumber = mac + "@queryTemperature."
					+ CommonMap.XMPPSERVERADDRESS;
			Smart2Thread thread = new Smart2Thread(content, mobilenumber,
					HumitureTempActivity.this, null, null, null,
					"queryTemperature", minaHandler);
			thread.start();
		}else{
			// With a network, the request goes through Smart2Thread, and its reply reaches
			// receiveMsg via minaHandler; without one, Smart1Thread is handed handler, so its
			// reply arrives in handleMessage.
			if (NetUtil.isNetConnect()) {
				String content = "wan_phone%" + mac + "%"
						+ pwd + "%get_tp_data%temper";
				String mobilenumber = mac + "@queryTemperature."
						+ CommonMap.XMPPSERVERADDRESS;
				Smart2Thread thread = new Smart2Thread(content, mobilenumber,
						HumitureTempActivity.this, null, null, null,
						"queryTemperature", minaHandler);
				thread.start();
			} else {
				String content = "wan_phone%" + mac + "%"
						+ pwd + "%get_tp_data%temper";
				String mobilenumber = "";
				String cmd = "";
	
				// The recipient and command strings are empty; the device IP and the isDirect flag
				// from the intent are passed along.
				Smart1Thread thread = new Smart1Thread(content, mobilenumber, cmd,
						handler, 45398, isDirect,
						HumitureTempActivity.this, deviceModel.getIp());
				thread.start();
			}
		}
		
		// Remote entries are listed only when the device has an ir_module plugin; each flag 1
		// remote becomes a map with its name under temp_item and its id under controlId for
		// TempRemoteAdapter.
		List<DevicePluginModel> modelList = DevicePluginDao
				.getDeviceByMacAndPlugName(HumitureTempActivity.this, mac,
						"ir_module");
		List<RemoteControlModel> rcmodelList = RemoteControlDao
				.getListByMacAndFlag(HumitureTempActivity.this, mac, 1);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		if (modelList != null && modelList.size() > 0) {
			for (int i = 0; i < rcmodelList.size(); i++) {
				HashMap<String, Object> mapItem = new HashMap<String, Object>();
				mapItem.put("temp_item", ""
						+ rcmodelList.get(i).getName());
				mapItem.put("controlId", rcmodelList.get(i).getId());
				listMap.add(mapItem);
			}
		}
		// The reminder text switches with the list: the temp reminder when remotes exist, the lum
		// reminder otherwise.
		if (listMap.size() > 0) {
			list_have.setVisibility(View.VISIBLE);
			list_none.setVisibility(View.GONE);
			temp_ts.setText(getResources()
					.getString(R.string.reminder_temp_text));
		} else {
			list_have.setVisibility(View.GONE);
			list_none.setVisibility(View.VISIBLE);
			temp_ts.setText(getResources().getString(R.string.reminder_lum_text));
		}
		TempRemoteAdapter remoteAdapter = new TempRemoteAdapter(
				HumitureTempActivity.this, listMap);
		remoteAdapter.notifyDataSetChanged();
		temp_remotelist.setAdapter(remoteAdapter);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The control id is read back from the row's controlId view rather than from
				// listMap, and is passed on as a string.
				String controlId = ""
						+ ((TextView) view.findViewById(R.id.controlId)).getText();
				Intent intent = new Intent();
				intent.setClass(HumitureTempActivity.this,
						AirControlActivity.class);
				intent.putExtra("controlId", controlId);
				startActivity(intent);
			}
		};
		temp_remotelist.setOnItemClickListener(listener);

		// Posting defers the scroll until after layout; HorizontalScrollView clamps the large x
		// value, so the view ends at its right edge.
		mainview.post(new Runnable() {
			@Override
			public void run() {
				mainview.scrollTo(5000, 0);
			}
		});

		try {
			MobclickAgent.onResume(HumitureTempActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(HumitureTempActivity.this);
	}

	// Tries up to five times, one second apart, to draw the chart, then closes the dialog
	class drawLinThread extends Thread {

		@Override
		public void run() {
			for (int i = 0; i < 5; i++) {
				// mDraw returns true once it draws from backmsg; after five failed tries about
				// five seconds have passed, and the dialog is still dismissed.
				if (temp_line.mDraw(backmsg, "temp", nowTemp)) {
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Sent through the UI thread's handler, so the dialog is dismissed on the main thread.
			Message msg2 = Message.obtain();
			msg2.what = 2;
			handler.sendMessage(msg2);
		}

	}

	@Override
	public boolean handleMessage(android.os.Message msg) {
		// Each what=1 starts a new drawing thread, so every accepted reply triggers its own
		// redraw.
		if (msg.what == 1) {
			new drawLinThread().start();
		}

		if (msg.what == 2) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
		}

		// A message with no obj becomes the text "null"; only arg1 111 with tp_ack in the body is
		// taken as chart data, and this path does not check for "%%".
		String msgBody = "" + msg.obj;

		if (msg.arg1 == 111) {
			if (msgBody.contains("tp_ack")) {
				backmsg = msgBody;
				Message msg1 = Message.obtain();
				msg1.what = 1;
				handler.sendMessage(msg1);
			}
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing by
		// default.
		return false;
	}

	@Override
	public void doWhenTimeOut(IoSession arg0) {
		Toast.makeText(HumitureTempActivity.this, getResources()
				.getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveMsg(Object obj) {
		String msgBody = "" + obj;

		doReceviMsg(msgBody);
	}

	private void doReceviMsg(String msgBody) {
		LogUtil.logMsg(HumitureTempActivity.this, "======HumitureTempBackMsg===" + msgBody);
		// Replies containing "%%" are dropped even when they contain tp_ack; the three network
		// entry points all pass through here.
		if (msgBody.contains("tp_ack")
				&& !msgBody.contains("%%")) {
			backmsg = msgBody;
			Message msg1 = Message.obtain();
			msg1.what = 1;
			handler.sendMessage(msg1);
		}
	}

	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title
				.setText(getResources().getString(R.string.temp));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				temp_line.setVisibility(View.GONE);
				hum_chat_layout.setVisibility(View.GONE);
				finish();
			}
		});

		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// A touch listener runs finish on the first touch event rather than on a full click, and
		// returning true consumes it.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				temp_line.setVisibility(View.GONE);
				hum_chat_layout.setVisibility(View.GONE);
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setVisibility(View.GONE);
	}

}
