/*
 * Shows eight readings from an air-quality device on one panel. onCreate reads the access token
 * from the "ikairinfo" preferences, binds the TextViews and opens a progress dialog. Each onResume
 * reads the device id from the launching Intent and starts loadIkairData. That method fetches one
 * map per sensor channel on a worker thread, then posts message 1. handleMessage runs on the main
 * thread, copies each map's "value" into its view and dismisses the dialog. The refresh menu item
 * repeats the fetch. The destroyed flag and removeMessages(1) keep results that arrive after
 * teardown away from the views.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.IkairUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * As Handler.Callback, it receives the worker thread's message in handleMessage on the thread that
 * built the handler in onCreate, which is the main thread.
 */
public class IkairActivity extends SuperBaseActivity implements View.OnClickListener,
		Handler.Callback,MinaListener,MinaResponseTimeOutListener{
	private RelativeLayout humiture_temp_layout;
	private TextView ikair_pm; 
	private TextView ikair_decorationpollution; 
	private TextView ikair_humidity; 
	private TextView ikair_light; 
	private TextView ikair_livepollution; 
	private TextView ikair_noise; 
	private TextView ikair_temp; 
	private TextView ikair_formaldehyde; 
  	private RelativeLayout humiture_hum_layout;
	private RelativeLayout humiture_lum_layout;
	/**
	 * Gate for onClick: while false, a click only shows an alert and returns.
	 */
	private boolean isOk = false;
	private Handler handler;
	private final Timer timer = new Timer();
	private TimerTask task;
	private SharedPreferences sp;
	private SuperProgressDialog myDialog;
	private TextView hongmi_header_title;
	private ShortCutModel shortModel;
	/**
	 * Set in onDestroy and checked first in handleMessage, so a fetch that finishes after teardown
	 * does not touch views or the dialog.
	 */
	private boolean destroyed = false;

	// 需要的token
	private String token;
	// 得到的传感器数据
	private Map<String, Object> sensor1Map;
	private Map<String, Object> sensor2Map;
	private Map<String, Object> sensor3Map;
	private Map<String, Object> sensor4Map;
	private Map<String, Object> sensor5Map;
	private Map<String, Object> sensor7Map;
	private Map<String, Object> sensor8Map;
	private Map<String, Object> sensor9Map;
	
	
	/**
	 * Re-read from the "ikairid" extra on every onResume, before the fetch that uses it.
	 */
	private String deviceid;
	
	/**
	 * Each call starts a new thread, so a resume and a refresh can run fetches at once; the eight
	 * fields are all written before the message is sent.
	 */
	private void loadIkairData() {
		new Thread() {
			@Override
			public void run() {

				// Channel numbers map to views in handleMessage: 1 temperature, 2 light, 3
				// humidity, 4 noise, 5 PM, 7 formaldehyde, 8 live pollution, 9 decoration
				// pollution; channel 6 is not requested.
				sensor1Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid,"1");
				sensor2Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid,"2");
				sensor3Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid,"3");
				sensor4Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid,"4");
				sensor5Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid,"5");
				sensor7Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid,"7");
				sensor8Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid,"8");
				sensor9Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid,"9");

				// what = 1 is the code that onDestroy removes from the queue.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				super.run();
			}
		}.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// addSubMenu(title) gives the item id Menu.NONE, which is the id onOptionsItemSelected
		// treats as refresh.
		SubMenu item1 = menu
				.addSubMenu(IkairActivity.this.getResources().getString(
						R.string.ddinfo_menu_update));
		MenuItem subMenu1Item = item1.getItem();
		subMenu1Item.setIcon(R.drawable.update_title);
		MenuItemCompat.setShowAsAction(subMenu1Item,
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		this.deviceid = this.getIntent().getStringExtra("ikairid");
		loadIkairData();
		if (shortModel != null) {
			if (shortModel.getTitle() != null) {
				if (hongmi_header_title != null) {
					hongmi_header_title.setText("" + shortModel.getTitle());
				}
			}
		}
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home item closes the screen; every item returns true.
		case android.R.id.home:
			finish();
			break;
		case Menu.NONE:
			loadIkairData();
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ikair_pannel);
		sp = getSharedPreferences("ikairinfo", MODE_PRIVATE);
		// With no stored token this falls back to an empty string, and the fetch still runs with
		// it.
		token = sp.getString("access_token", "");
		// Built here, before onResume first calls loadIkairData, so the worker always has a
		// handler to post to.
		handler = new Handler(this);
		init();
		ImageView title_img = (ImageView) findViewById(R.id.titlebar);
		// The title bar image is shown only on API 12 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			title_img.setVisibility(View.VISIBLE);
		} else {
			title_img.setVisibility(View.GONE);
		}
		// Shown once per onCreate with an 8000 ms limit; on timeout it only toasts. A later
		// refresh does not reopen it, and handleMessage dismisses it.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(IkairActivity.this,
				IkairActivity.this.getResources().getString(
						R.string.title_alert), "loading...", 8000, new SuperProgressDialog.OnTimeOutListener() {
					
					@Override
					public void onTimeOut(SuperProgressDialog progressDialog) {
						Toast.makeText(
								IkairActivity.this,
								IkairActivity.this.getResources().getString(
										R.string.timeout), Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	private void init() {
		 ikair_pm = (TextView) findViewById(R.id.ikair_pm); 
		 ikair_decorationpollution = (TextView) findViewById(R.id.ikair_decorationpollution); 
		 ikair_humidity = (TextView) findViewById(R.id.ikair_humidity); 
		 ikair_light = (TextView) findViewById(R.id.ikair_light); 
		 ikair_livepollution = (TextView) findViewById(R.id.ikair_livepollution); 
		 ikair_noise = (TextView) findViewById(R.id.ikair_noise); 
		 ikair_temp = (TextView) findViewById(R.id.ikair_temp); 
		 ikair_formaldehyde = (TextView) findViewById(R.id.ikair_formaldehyde); 
	}

	@Override
	public void onClick(View v) {
		if (isOk != true) {
			AlertUtil.nomalAlert(
					IkairActivity.this.getResources().getString(
							R.string.title_alert),
					IkairActivity.this.getResources().getString(
							R.string.ddinfo_get), IkairActivity.this);
			return;
		}

		// The connected branch does nothing; only the offline case gives feedback.
		if (NetUtil.isNetConnect()) {
		} else {
			Toast.makeText(
					IkairActivity.this,
					IkairActivity.this.getResources().getString(
							R.string.network_is_not_available_1276),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
				if (destroyed) {
					return false;
				}
					
				// String concatenation turns a missing "value" into the text "null" rather than an
				// empty field.
				ikair_pm.setText(sensor5Map.get("value")+"");
				ikair_decorationpollution.setText(sensor9Map.get("value")+"");
				ikair_humidity.setText(sensor3Map.get("value")+"");
				ikair_light.setText(sensor2Map.get("value")+"");
				ikair_livepollution.setText(sensor8Map.get("value")+"");
				ikair_noise.setText(sensor4Map.get("value")+"");
				ikair_temp.setText(sensor1Map.get("value")+"");
				ikair_formaldehyde.setText(sensor7Map.get("value")+"");
				myDialog.dismiss();
				
		// Returning false reports the message as not handled by this callback.
		return false;
	}
	
	
	
	
	@Override
	public void doWhenTimeOut(IoSession arg0) {
		// Response-timeout callback from the MINA session; it only shows the timeout toast.
		Toast.makeText(IkairActivity.this,getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onStop() {
		// A cancelled java.util.Timer cannot be used again, and this one is final.
		timer.cancel();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Drops a pending result message so handleMessage is not run for it after destruction.
		handler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * No-op overrides of the base class and listener callbacks; this screen uses none of these
	 * events.
	 */
	@Override
	public void doReceive(Intent intent) {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent connectionEvent) {
	}
	@Override
	public void receiveMsg(Object obj) {

	}
	
	@Override
	public void initHongMiHeader() {
		// The title defaults to the string resource and is replaced by the shortcut's title when
		// one is set.
		String title = IkairActivity.this.getResources().getString(R.string.humiture_titlebar);
		if(shortModel!=null){
			if(shortModel.getTitle()!=null){
				title = shortModel.getTitle();
			}
		}
		hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(title);
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// A touch listener that returns true calls finish on the first touch event, without
		// waiting for a full click.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		// The right button only shows the update icon; it has no listener here, and refresh goes
		// through the options menu.
		hongmi_header_rightbtn.setImageResource(R.drawable.update_title);
		hongmi_header_rightbtn.setVisibility(View.VISIBLE);
	}

}
