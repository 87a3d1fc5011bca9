/*
 * Shows the readings of one air-quality device. onCreate loads the saved access token, creates the
 * main-thread Handler, binds the views and opens a progress dialog. Each onResume reads the device
 * id from the intent and starts a worker thread that fetches eight sensor maps one after another
 * through IkairUtil. The thread then posts a message, and handleMessage copies each map's "value"
 * into its TextView and closes the dialog. The sensor map fields are written by the worker thread
 * and read on the UI thread, and the message hand-off orders those steps.
 */
package com.brilavel.smartknorns.activity.thirdcompany;

import android.content.Context;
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

public class IkairActivity extends SuperBaseActivity implements View.OnClickListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {

	private TextView ikair_pm, ikair_decorationpollution, ikair_humidity, ikair_light, ikair_livepollution, ikair_noise, ikair_temp, ikair_formaldehyde;

	/**
	 * Only assigned here; while false, onClick shows the alert instead of checking the network.
	 */
	private boolean isOk = false;
	private SharedPreferences sp;
	private RelativeLayout humiture_lum_layout;
	private Handler handler;
	private TimerTask task;
	/**
	 * Cancelled in onStop; a cancelled Timer accepts no new tasks.
	 */
	private final java.util.Timer timer = new java.util.Timer();
	private RelativeLayout humiture_hum_layout;
	private RelativeLayout humiture_temp_layout;

	private ShortCutModel shortModel;
	private TextView hongmi_header_title;
	private SuperProgressDialog myDialog;
	/**
	 * Numbered by the sensor id passed to IkairUtil; they are reassigned on every load and read
	 * only in handleMessage.
	 */
	private Map<String, Object> sensor1Map, sensor2Map, sensor3Map, sensor4Map, sensor5Map, sensor7Map, sensor8Map, sensor9Map;
	private String token, deviceid;


	// fetches all sensor values in the background, then notifies the handler
	private void loadIkairData() {
        // The eight requests run one after another on this thread, so the screen updates only once
        // all have returned; sensor id 6 is not requested.
        new Thread(){
            @Override
            public void run() {

                sensor1Map=   IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid, "1");

                sensor2Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid, "2");

                sensor3Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid, "3");

                sensor4Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid, "4");
                sensor5Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid, "5");

                sensor7Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid, "7");

                sensor8Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid, "8");

                sensor9Map = IkairUtil.getIkairSensor(token, "YOUR_IKAIR_APP_KEY", deviceid, "9");


                // Sent only after all eight assignments, so handleMessage reads maps from the same
                // load; handleMessage does not check what.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

                super.run();
            }
        }.start();

	}

	@Override
	public void receiveMsg(Object object) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// This update entry is always shown in the action bar, but onOptionsItemSelected acts only
		// on the home item.
		SubMenu subMenu1 = menu.addSubMenu(getResources().getString(R.string.ddinfo_menu_update)).setIcon(R.drawable.update_title);
		MenuItemCompat.setShowAsAction(subMenu1.getItem(), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// Read again on every resume, so the data is fetched anew each time the activity returns
		// to the foreground.
		deviceid = getIntent().getStringExtra("ikairid");
		this.loadIkairData();

		// Only takes effect once initHongMiHeader has found the header view.
		if (shortModel != null && shortModel.getTitle() != null && hongmi_header_title != null) {
			hongmi_header_title.setText("" + shortModel.getTitle());
		}
		super.onResume();
		// A failing analytics call is logged rather than ending onResume.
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

		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		// Every item counts as handled, including the update entry.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ikair_pannel);

		// Without a saved token, token is the empty string and is still sent with each request.
		sp = this.getSharedPreferences("ikairinfo", Context.MODE_PRIVATE);
		token=sp.getString("access_token","");
		// Built in onCreate on the main thread, so handleMessage runs on the UI thread and may
		// touch the views. It must exist before onResume starts the worker thread.
		handler = new Handler(this);
		initView();
		ImageView titlebar = (ImageView) this.findViewById(R.id.titlebar);
		// The image title bar is hidden below API level 12 and shown otherwise.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			titlebar.setVisibility(View.GONE);
		} else {
			titlebar.setVisibility(View.VISIBLE);
		}

		// Stays open until handleMessage dismisses it. After the 8000 timeout passed here, the
		// listener shows a timeout toast.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), "loading...", 8000, new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog myDialog) {
				Toast.makeText(IkairActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
			}
		});
	}


	private void initView() {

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
		if (!isOk) {

			AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get), IkairActivity.this);

		} else {
			// When isOk is true, the only effect is this toast on a missing network.
			if (!NetUtil.isNetConnect()) {
				Toast.makeText(IkairActivity.this, getResources().getString(R.string.network_is_not_available_1276), Toast.LENGTH_LONG).show();
			}
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// String concatenation turns a null value into the text "null". Mapping: 5 to PM, 9 to
		// decoration, 3 to humidity, 2 to light, 8 to living pollution, 4 to noise, 1 to
		// temperature, 7 to formaldehyde.
		ikair_pm.setText("" + sensor5Map.get("value"));
		ikair_decorationpollution.setText("" + sensor9Map.get("value"));
		ikair_humidity.setText("" + sensor3Map.get("value"));
		ikair_light.setText("" + sensor2Map.get("value"));
		ikair_livepollution.setText("" + sensor8Map.get("value"));
		ikair_noise.setText("" + sensor4Map.get("value"));
		ikair_temp.setText("" + sensor1Map.get("value"));
		ikair_formaldehyde.setText("" + sensor7Map.get("value"));
		myDialog.dismiss();
		// Returning false lets the Handler run its own handleMessage too.
		return false;
	}


	@Override
	public void doWhenTimeOut(IoSession session) {
		// Same timeout toast as the progress dialog's listener.
		Toast.makeText(IkairActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStop() {
		timer.cancel();
		super.onStop();
	}

	@Override
	public void initHongMiHeader() {
		// Falls back to the humiture title string unless shortModel holds a title.
		String title = getResources().getString(R.string.humiture_titlebar);
		if (shortModel != null && shortModel.getTitle() != null) {
			title = shortModel.getTitle();
		}

		hongmi_header_title = (TextView) this.findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(title);
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton) this.findViewById(R.id.hongmi_header_back);
		// Any touch event, including the first press, finishes the activity and is consumed.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}

		});

		// Only the icon and visibility are set here; no click listener is attached.
		ImageButton editBtn = (ImageButton) this.findViewById(R.id.hongmi_header_rightbtn);
		editBtn.setImageResource(R.drawable.update_title);
		editBtn.setVisibility(android.view.View.VISIBLE);

	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}
}
