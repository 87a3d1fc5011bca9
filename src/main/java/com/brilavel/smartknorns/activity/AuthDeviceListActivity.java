/*
 * The query goes out through MinaUtil on minaHandler. Each reply reaches receiveMsg, which keeps
 * only the third '%' field and posts it to the Handler made in onCreate. handleMessage then
 * updates the database, the list and the adapter on that Handler's thread. Pull-to-refresh repeats
 * the same query, and each handled reply replaces the whole list.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.component.AutoListView.OnRefreshListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * 分享/授权 of one device, opened from the share entry of the device screens with "devicemac"
 * (and "flag", the device version). The code names no request that sends an authorisation or
 * lists the accounts of a device, so the screen shows what it can read: the authorisation of this
 * account on the device, asked for with the getAllDevAuth request MainActivity sends for all
 * devices ("wan_phone%userid%mac%auth_req"; the reply's field 2 holds "mac&auth" rows split by
 * '#', auth "y" for authorised). Each row is stored on the device (isAuth), as MainActivity does.
 */
public class AuthDeviceListActivity extends SuperBaseActivity implements MinaListener, MinaResponseTimeOutListener,
		OnRefreshListener, Handler.Callback {

	/**
	 * What-code of the message that carries the reply's row field from receiveMsg to
	 * handleMessage.
	 */
	private static final int MSG_AUTH = 1;

	private AutoListView listView;
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private MinaHandler minaHandler;
	private Handler handler;
	private String deviceMac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snj_history_activity);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		// getExtras() must not be null here, so the screen has to be started with extras.
		deviceMac = getIntent().getExtras().getString("devicemac");

		initCommonHeader(getResources().getString(R.string.share));
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setVisibility(View.GONE);

		listView = (AutoListView) findViewById(R.id.snj_listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		queryAuth();
	}

	/**
	 * Builds the request from the stored user id and this screen's MAC, encodes it with
	 * EncryptUtil.minaEncode and prefixes "getAllDevAuth:". If sending throws, the refresh
	 * indicator is stopped at once, since no reply will come to stop it.
	 */
	private void queryAuth() {
		String userId = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
		String info_Q = "wan_phone" + "%" + userId + "%" + deviceMac + "%auth_req";
		try {
			MinaUtil.sendMsg(minaHandler, "getAllDevAuth:" + EncryptUtil.minaEncode(info_Q));
		} catch (Exception e) {
			e.printStackTrace();
			listView.onRefreshComplete();
		}
	}

	@Override
	public void receiveMsg(Object msg) {
		String message = "" + msg;
		LogUtil.logMsg(this, "======getAllDevAuth=====" + message);
		String[] fields = message.split("%");
		// A reply with fewer than three '%' fields is dropped and leaves the refresh indicator as
		// it is. For example, "a%b%mac1&y#mac2&n" passes "mac1&y#mac2&n" on.
		if (fields.length < 3) {
			return;
		}
		handler.sendMessage(handler.obtainMessage(MSG_AUTH, fields[2]));
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_AUTH) {
			listView.onRefreshComplete();
			// The list is cleared before it is rebuilt, so repeated refreshes don't duplicate
			// rows.
			list.clear();
			for (String row : ((String) msg.obj).split("#")) {
				String[] detail = row.split("&");
				// Pieces without an '&' part are skipped, and that includes the single empty piece
				// of an empty field.
				if (detail.length < 2) {
					continue;
				}
				// A MAC that is not in the local database is still listed, under the raw MAC, but
				// nothing is stored for it.
				DeviceModel device = DeviceDao.getDeviceByMac(this, detail[0]);
				String name = detail[0];
				if (device != null) {
					device.setIsAuth(detail[1]);
					DeviceDao.updateDevice(this, device);
					name = MulDeviceUtil.getMulDeviceTitle(device, "");
				}
				// Only exactly "y" counts as authorised; any other value shows the not-authorised
				// text. For example, "mac1&y" adds the device title, two spaces and the
				// control-authority text.
				String state = getResources().getString("y".equals(detail[1])
						? R.string.control_authority_313 : R.string.no_auto_921);
				list.add(name + "  " + state);
			}
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void onRefresh() {
		queryAuth();
	}

	/**
	 * A timeout changes nothing on the screen.
	 */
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
