package com.brilavel.smartknorns.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ViewUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

import java.util.Date;
import java.util.List;

/**
 * The remote-control panels (TvControlActivity, CurtainControlActivity...), started with the
 * "controlId" extra of a RemoteControlModel. Each key is an ImageView of the panel's layout whose
 * content description is its name (buttonEName), as the *RecordActivity screens and SceneUtil
 * read them. A key with a learned code (RemoteControlCodeModel) sends it with
 * operate#port#emit#dname#code; a key without one is learned first: operate#port#learn#dname#code,
 * then check#port#learn#dname#code until the device answers ok or fail, and the code is stored.
 * Panels of cloud codes (getCloudPrefix) send operate#3031#emityun#prefix+name and learn nothing.
 */
public abstract class ControlPanelActivity extends SuperBaseActivity implements View.OnClickListener, MinaListener, MinaResponseTimeOutListener {

	protected FinalDb db;
	protected int controlId;
	protected RemoteControlModel controlModel;
	protected DeviceModel deviceModel;
	protected String mac = "";
	private MinaHandler minaHandler;
	private Handler handler;

	// the key being learned
	private boolean isWait = false;
	private int code;
	private String buttonName;
	private String buttonEName;
	private int buttonId;

	protected abstract int getLayoutId();

	/**
	 * Prefix of the cloud codes (e.g. "xiaomi_tv_"), or null for a panel of learned codes.
	 */
	protected String getCloudPrefix() {
		return null;
	}

	/**
	 * The port of the remote-control module, 3031 (IR) unless the remote control has its own.
	 */
	protected int getPort() {
		return controlModel.getPort() > 0 ? controlModel.getPort() : 3031;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		minaHandler = new MinaHandler(this, this);
		handler = new Handler();
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
		mac = controlModel.getMac();
		deviceModel = DeviceDao.getDeviceByMac(this, mac);
		setContentView(getLayoutId());
		setTitle(controlModel.getName());
		showPanelControlsOnly();
		bindKeys();
	}

	/**
	 * A record screen's layout used as a panel (the Mi, Apple TV and Gehua remotes): its header's
	 * Back leaves the panel, as on the record screen, and what only the record screen uses
	 * (Complete, Record, Play) doesn't show, with the word that stands over it.
	 */
	private void showPanelControlsOnly() {
		View back = findViewById(R.id.commonheaderleftbtn);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		for (int id : new int[] {R.id.commonheaderrightbtn, R.id.recordButton, R.id.playButton}) {
			View view = findViewById(id);
			if (view != null) {
				View shown = view.getParent() instanceof FrameLayout ? (View) view.getParent() : view;
				shown.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes every ImageView of the layout that has a content description a key.
	 */
	protected void bindKeys() {
		for (View view : ViewUtil.getAllChildren(findViewById(android.R.id.content))) {
			if (view instanceof ImageView && view.getContentDescription() != null) {
				view.setOnClickListener(this);
			}
		}
	}

	/**
	 * The where clause of the key's learned code: by its name.
	 */
	protected String getCodeWhere(View key, String name) {
		return "remoteControlId=" + controlId + " and buttonEName='" + name.replace("'", "''") + "'";
	}

	/**
	 * The id stored with a learned code: the key's view id.
	 */
	protected int getButtonId(View key) {
		return key.getId();
	}

	@Override
	public void onClick(View view) {
		if (view.getContentDescription() == null) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences("x", Context.MODE_PRIVATE);
		if (preferences.getBoolean("x", false)) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}
		String name = view.getContentDescription().toString();
		if (getCloudPrefix() != null) {
			send("operate#3031#emityun#" + getCloudPrefix() + name);
			return;
		}
		List<RemoteControlCodeModel> list = db.findAllByWhere(RemoteControlCodeModel.class, getCodeWhere(view, name));
		if (list != null && list.size() != 0) {
			send("operate#" + getPort() + "#emit#" + controlModel.getDname() + "#" + list.get(0).getCodeNo());
		} else if (!isWait || new Date().getTime() / 1000 - code >= 30) {
			// 学习按键: the user presses the key of the real remote at the module now; a learn
			// started 30 s ago (code is its start time) and still unanswered no longer blocks keys
			buttonName = name;
			buttonEName = name;
			buttonId = getButtonId(view);
			code = (int) (new Date().getTime() / 1000);
			isWait = true;
			Toast.makeText(this, getResources().getString(R.string.button_is_not_earned_1194), Toast.LENGTH_SHORT).show();
			send("operate#" + getPort() + "#learn#" + controlModel.getDname() + "#" + code);
		}
	}

	private void send(String command) {
		String from = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		String msg = "wan_phone%" + from + "%" + deviceModel.getPassword() + "%" + command + "%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(to, msg, this, new Handler(), from, deviceModel, "", minaHandler);
	}

	private final Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			if (isWait) {
				send("check#" + getPort() + "#learn#" + controlModel.getDname() + "#" + code);
			}
		}
	};

	@Override
	public void doReceive(Intent intent) {
		doReceive(intent.getStringExtra("msgBody"));
	}

	private void doReceive(String body) {
		if (body == null) {
			return;
		}
		String[] bodys = body.split("%");
		if (bodys.length < 4 || !isWait) {
			return;
		}
		String cmd = bodys[3];
		String learn = "#" + getPort() + "#learn#";
		if (cmd.startsWith("operate" + learn)) {
			// the module waits for the key: ask for the result every 3 seconds
			handler.postDelayed(checkRunnable, 3000);
		} else if (cmd.startsWith("check" + learn)) {
			if (cmd.contains("ok")) {
				isWait = false;
				RemoteControlCodeModel codeModel = new RemoteControlCodeModel();
				codeModel.setButtonEName(buttonEName);
				codeModel.setButtonName(buttonName);
				codeModel.setCodeNo(code);
				codeModel.setRemoteControlId(controlId);
				codeModel.setButtonId(buttonId);
				db.save(codeModel);
			} else if (cmd.contains("fail")) {
				isWait = false;
			} else {
				handler.postDelayed(checkRunnable, 3000);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		isWait = false;
		handler.removeCallbacks(checkRunnable);
		super.onDestroy();
	}

	@Override
	public void receiveMsg(Object obj) {
		doReceive("" + obj);
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		doReceive(event.msg);
	}

	@Override
	public void initHongMiHeader() {
	}
}
