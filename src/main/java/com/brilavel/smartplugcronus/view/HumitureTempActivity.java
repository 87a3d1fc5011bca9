/*
 * Shows one device's current temperature and a line chart of its temperature history, with a list
 * of remote controls for that device. onCreate reads mac, pwd, isDirect and the current reading
 * from the launching intent. Each onResume shows a loading dialog and sends a get_tp_data query
 * through the WAN thread when NetUtil reports a connection, or through the LAN thread otherwise.
 * Replies come in through receiveMsg, doReceive or the Handler; they are stored in backmsg and
 * start a drawLinThread, which hands them to the chart and then has the Handler close the dialog.
 * Every exit path hides the chart views before finishing.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.TempRemoteAdapter;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.customview.HorizontalListView;
import com.brilavel.smartplugcronus.customview.SuperLineChartView;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.DevicePluginDao;
import com.brilavel.smartplugcronus.dao.RemoteControlDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.DevicePluginModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.thread.Smart2Thread;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class HumitureTempActivity extends BaseActivity implements Handler.Callback,
		MinaListener, MinaResponseTimeOutListener {

	private String mac;
	private String pwd;
	private TextView currenttemp;
	private SuperLineChartView temp_line;
	private LinearLayout hum_chat_layout;
	private MinaHandler minaHandler;
	private String nowTemp ;
	private Handler handler;
	private SuperProgressDialog myDialog;
	private HorizontalScrollView mainview;
	private HorizontalListView temp_remotelist;
	private RelativeLayout list_none;
	private RelativeLayout list_have;
	private TextView temp_ts;
	/**
	 * Read from the intent's isDirect extra and passed unchanged to the LAN query thread.
	 */
	private boolean isDirect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humiture_temp);
		/*** 不管是否有 ActionBar，都显示App的图标 ***/
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Built in onCreate, so it runs on the main thread and sends every message to
		// handleMessage through Handler.Callback.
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
		
		ImageView topbar=(ImageView) findViewById(R.id.titlebar);
		if(Build.VERSION.SDK_INT<12)
		{
			topbar.setVisibility(View.GONE);
		}
		else
		{
			topbar.setVisibility(View.VISIBLE);
		}
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		mac = bundle.getString("mac");
		pwd = bundle.getString("pwd");
		isDirect = bundle.getBoolean("isDirect");
		nowTemp = bundle.getString("nowTemp");
		//目前温度标红警告
		if(Integer.parseInt(nowTemp)<=29&&Integer.parseInt(nowTemp)>=0)
		{
			currenttemp.setTextColor(getResources().getColor(R.color.blue));
		}
		else
		{
			currenttemp.setTextColor(getResources().getColor(R.color.red));
		}
		
		
		currenttemp.setText(nowTemp);
	}
	@Override
	public void doReceive(Intent intent) {
		String bsgMsg = intent.getStringExtra("msgBody");
		doReceviMsg(bsgMsg);
	}
	/**
	 * A what 1 message starts a chart-drawing thread, and a what 2 message closes the loading
	 * dialog. Separately, a message with arg1 111 whose text contains tp_ack is stored as backmsg
	 * and posted again as what 1, which starts the draw on the next pass. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			drawLinThread dt = new drawLinThread();
			dt.start();
		}
		if(msg.what == 2)
		{
			if(myDialog!=null)
			{
				myDialog.dismiss();
			}
		}
		// Appending "" turns a null obj into the text "null", so the contains check below never
		// gets a null.
		String bsgMsg = msg.obj + "";
		if (msg.arg1 == 111
				&& bsgMsg.contains("tp_ack")) {
			backmsg = bsgMsg;
			Message message = Message.obtain();
			message.what = 1;
			handler.sendMessage(message);
		}
		return false;
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		Toast.makeText(HumitureTempActivity.this,
				getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void receiveMsg(Object backMsg) {
		String bsgMsg = backMsg + "";
		doReceviMsg(bsgMsg);
	}
	
	/**
	 * Keeps only tp_ack replies that hold no "%%" sequence. Drawing is queued on the Handler
	 * rather than started here, and drawLinThread reads the stored text later.
	 */
	private void doReceviMsg(String bsgMsg)
	{
		if (bsgMsg.contains("tp_ack")&& !bsgMsg.contains("%%")) {
			backmsg = bsgMsg;
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Latest accepted tp_ack reply. It is written by the receive paths and read by drawLinThread.
	 */
	private String backmsg;

	/**
	 * 回退键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Hides the chart views before finishing, then still returns the superclass result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			temp_line.setVisibility(View.GONE);
			hum_chat_layout.setVisibility(View.GONE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gives the chart up to five tries to draw backmsg, waiting one second after each failed try
	 * and stopping at the first success. It then always posts what 2 to close the dialog. For
	 * example, success on try 3 sends what 2 after about two seconds of waiting, and five failures
	 * take about five seconds.
	 */
	class drawLinThread extends Thread {
		@Override
		public void run() {
			// 环境温度
			int i = 0;
			while (i < 5) {
				i = i + 1;
				boolean b = false;
				b = temp_line.mDraw(backmsg, "temp",nowTemp);
				if (b) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Message msg = Message.obtain();
			msg.what = 2;
			handler.sendMessage(msg);
				

		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new dialog is shown on every resume, so coming back from another screen queries the
		// data again; the next what 2 dismisses the dialog.
		myDialog = ShowDialogUtil
				.showSuperProgressDiaglog(
						HumitureTempActivity.this,
						this.getResources().getString(R.string.title_alert),
						"loading...",
						10000,
						new com.brilavel.smartplugcronus.customview.SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog superProgressDialog) {
								Toast.makeText(HumitureTempActivity.this,
										getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
										.show();
							}
						});
		// Both branches build the same command text and differ only in transport. The LAN branch
		// takes the device's IP from the DeviceDao record for this mac.
		if (NetUtil.isNetConnect()) {
			// 广域网
			String cmd = "wan_phone%" + mac + "%" + pwd
					+ "%get_tp_data%temper";
			String userJID = mac
					+ "@queryTemperature."
					+ "push-server.example";
			Smart2Thread s2t = new Smart2Thread(cmd, userJID,
					this, null, null, null, "queryTemperature", minaHandler);
			s2t.start();
		} else {
			// 局域网
			String cmd = "wan_phone%" + mac + "%" + pwd
					+ "%get_tp_data%temper";
			DeviceModel dm = DeviceDao.getDeviceByMac(this, mac);
			Smart1Thread s1t = new Smart1Thread(cmd, "", "", handler,
					45398, isDirect, this, dm.getIp());
			s1t.start();
		}
		List<DevicePluginModel> plug = DevicePluginDao.getDeviceByMacAndPlugName(HumitureTempActivity.this,
				mac, "ir_module");
		List<RemoteControlModel> remotes = RemoteControlDao.getListByMacAndFlag(HumitureTempActivity.this, mac, 1);
		
		ArrayList<HashMap<String, Object>> electrict_power_users =  new ArrayList<HashMap<String, Object>>();
		// Remote rows are built only when the device has an ir_module plugin. Without one, the
		// list stays empty even if flagged remotes exist.
		if (plug == null || plug.size() <= 0)
		{
			
		}
		else
		{
			for (int i=0;i<remotes.size();i++) {
				// Each row stores the remote's name under temp_item and its id under controlId;
				// the click handler reads the id back from the row view.
				HashMap<String, Object> map = new HashMap<String, Object>();   
				map.put("temp_item", remotes.get(i).getName()+"");
				map.put("controlId", remotes.get(i).getId());
				electrict_power_users.add(map);
			}
		}
		// An empty list shows the list_none panel with the reminder_lum_text hint in place of the
		// remote list.
		if (electrict_power_users == null || electrict_power_users.size() <= 0)
		{
			list_have.setVisibility(View.GONE);
			list_none.setVisibility(View.VISIBLE);
			temp_ts.setText(getResources().getString(R.string.reminder_lum_text));
		}
		else
		{
			list_have.setVisibility(View.VISIBLE);
			list_none.setVisibility(View.GONE);
			temp_ts.setText(getResources().getString(R.string.reminder_temp_text));
		}
		TempRemoteAdapter listItemAdapter_task = new TempRemoteAdapter(HumitureTempActivity.this ,   
				electrict_power_users);
		listItemAdapter_task.notifyDataSetChanged();
		temp_remotelist.setAdapter(listItemAdapter_task );
	
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> ada, View view, int position,
					long arg3) {
				
				// The id comes from the row's controlId TextView, not from position, and is passed
				// to AirControlActivity as a string.
				TextView id = (TextView) view.findViewById(R.id.controlId);
				String controlId =id.getText()+"";
				Intent intent = new Intent();
				intent.setClass(HumitureTempActivity.this,
						AirControlActivity.class);
				intent.putExtra("controlId", controlId);
				HumitureTempActivity.this.startActivity(intent);
				
			}
		};
		temp_remotelist.setOnItemClickListener(listener);
		// Posted so it runs after layout. The scroll view clamps the 5000 x offset to its content
		// width, so the right end shows.
		mainview.post(new Runnable() {
			@Override
			public void run() {
				mainview.scrollTo(5000, 0);
			}
		});
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Uses the same exit steps as the back key, and always reports the item as handled.
			temp_line.setVisibility(View.GONE);
			hum_chat_layout.setVisibility(View.GONE);
			finish();
		}

		return true;
	}
	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.temp));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				temp_line.setVisibility(View.GONE);
				hum_chat_layout.setVisibility(View.GONE);
				finish();

			}

		});
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// Finishes on the first touch event of any kind instead of waiting for a click.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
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
