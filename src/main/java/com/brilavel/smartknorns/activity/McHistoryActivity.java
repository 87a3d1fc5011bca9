/*
 * Gets mac, sensor id and the device password either from a kit node or from a learned RF control,
 * then reads the sensor's history page by page over MINA. Each request carries an offset. The
 * reply comes to receiveMsg, which keeps the rows and posts them to the handler, and handleMessage
 * then changes the list and views on the thread that created that handler. The replace flag, set
 * by onRefresh and onLoad before they send, decides whether a batch replaces or extends the list.
 * The next page's offset is the number of rows already shown.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.McListViewAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.component.AutoListView.OnLoadListener;
import com.brilavel.smartknorns.component.AutoListView.OnRefreshListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * 门磁记录: the open/close history of a door sensor (mc). Started from the home grid with
 * "controlId" for an RF door sensor learned on a plug (a RemoteControlModel of type 11, whose
 * history is the sensor's id), or with "flag" true, "mac" and "nodeLongAddress" for an
 * mc_zigbee node of a kit. The rows are asked for with queryMc,
 * "wan_phone%mac#sensor%pwd%get_mc_data#offset%mc_requst", as FoxconnMainActivity asks for the
 * latest one; the "mc_ack" reply carries the '#'-separated rows "yyyy-MM-dd-HH-mm-ss&on|off" in
 * field 3. The menu opens the sensor's place (McIconSelectActivity) and the advanced settings
 * (McAdvanceSettingActivity).
 */
public class McHistoryActivity extends SuperBaseActivity implements OnRefreshListener, OnLoadListener,
		MinaListener, MinaResponseTimeOutListener, Handler.Callback {

	/**
	 * The what code for row batches posted from receiveMsg to handleMessage.
	 */
	private static final int MSG_ROWS = 1;

	private AutoListView listView;
	private McListViewAdapter adapter;
	/**
	 * Shared with the adapter and changed only in handleMessage, followed by notifyDataSetChanged.
	 * Its size is the offset of the next page.
	 */
	private List<String> list = new ArrayList<String>();
	private MinaHandler minaHandler;
	private Handler handler;
	private PopupWindow pop;

	/**
	 * True for a kit node. It decides which extras onCreate reads and which ones the place menu
	 * passes on.
	 */
	private boolean isFox;
	private int controlId;
	private String mac;
	/**
	 * Stays empty when no device row matches mac, and the query then carries an empty password
	 * field.
	 */
	private String pwd = "";
	// the sensor: the node's long address, or the learned id of an RF sensor
	private String sensor;
	// true while the next rows replace the list (first page or refresh)
	private boolean replace = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snj_history_activity);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);

		Bundle b = getIntent().getExtras();
		// A missing "flag" means the RF path.
		isFox = b.getBoolean("flag", false);
		String title = getResources().getString(R.string.device_history);
		if (isFox) {
			mac = b.getString("mac");
			sensor = b.getString("nodeLongAddress");
			DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, sensor);
			if (node != null && node.getNodeName() != null) {
				title = node.getNodeName();
			}
		} else {
			// The id arrives as a string and must be numeric, because parseInt throws otherwise.
			controlId = Integer.parseInt(b.getString("controlId"));
			RemoteControlModel control = RemoteControlDao.getControlById(this, controlId);
			mac = control.getMac();
			// For an RF sensor, the control's history value is the sensor id sent in the query.
			sensor = control.getHistory();
			if (control.getName() != null) {
				title = control.getName();
			}
		}
		// Both paths look up the owning device by mac, only to get its password.
		DeviceModel device = DeviceDao.getDeviceByMac(this, mac);
		if (device != null) {
			pwd = device.getPassword();
		}

		initCommonHeader(title);
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_updatetitle_drawable);
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pop is created by initPopMenu, which runs below during onCreate, before any
				// click can arrive.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(commonheaderrightbtn);
				}
			}
		});
		initPopMenu();

		listView = (AutoListView) findViewById(R.id.snj_listview);
		adapter = new McListViewAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The first page starts at offset 0, and replace starts true, so it fills an empty list.
		queryRows(0);
	}

	private void initPopMenu() {
		View view = getLayoutInflater().inflate(R.layout.mc_menu, null);
		// Only the edit item, relabelled as the place, and the advanced item are shown.
		view.findViewById(R.id.scene_control_menu_update).setVisibility(View.GONE);
		view.findViewById(com.base.R.id.line1).setVisibility(View.GONE);
		view.findViewById(R.id.scene_control_menu_delete).setVisibility(View.GONE);
		TextView edit = (TextView) view.findViewById(R.id.scene_control_menu_edit);
		edit.setText(getResources().getString(R.string.location_place_681));
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				Bundle bundle = new Bundle();
				// McIconSelectActivity gets the same split as this screen: mac and "longmac" for a
				// kit node, or the control's "id" for an RF sensor.
				bundle.putBoolean("flag", isFox);
				if (isFox) {
					bundle.putString("mac", mac);
					bundle.putString("longmac", sensor);
				} else {
					bundle.putInt("id", controlId);
				}
				Intent intent = new Intent(McHistoryActivity.this, McIconSelectActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		TextView advance = (TextView) view.findViewById(R.id.scene_control_menu_advance);
		advance.setVisibility(View.VISIBLE);
		advance.setText(getResources().getString(R.string.advance_setting));
		advance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				startActivity(new Intent(McHistoryActivity.this, McAdvanceSettingActivity.class));
			}
		});
		// The background drawable together with outside touch lets a tap outside the menu dismiss
		// it.
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
	}

	/**
	 * Asks for the rows after the first offset ones.
	 */
	private void queryRows(int offset) {
		// Example: mac "AB", sensor "N1", pwd "p" and offset 20 give
		// "wan_phone%AB#N1%p%get_mc_data#20%mc_requst".
		String body = "wan_phone%" + mac + "#" + sensor + "%" + pwd + "%get_mc_data#" + offset + "%mc_requst";
		try {
			// A failure to encode or send is only printed, so no reply comes, the list keeps its
			// rows and the pull indicator is not completed.
			MinaUtil.sendMsg(minaHandler, "queryMc:" + EncryptUtil.minaEncode(body));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveMsg(Object msg) {
		String text = "" + msg;
		LogUtil.logMsg(this, "======backMsg=====" + text);
		// Any other reply on this connection is ignored.
		if (!text.endsWith("mc_ack")) {
			return;
		}
		// Example: "a%b%c%T1&on#T2&off%mc_ack" gives the rows "T1&on" and "T2&off". A reply with
		// fewer than four fields posts an empty batch, which still completes the pending refresh
		// or load.
		String[] fields = text.split("%");
		List<String> rowList = new ArrayList<String>();
		if (fields.length > 3) {
			for (String row : fields[3].split("#")) {
				// McListViewAdapter needs "time&state" rows
				if (row.contains("&")) {
					rowList.add(row);
				}
			}
		}
		Message message = handler.obtainMessage(MSG_ROWS, rowList);
		handler.sendMessage(message);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_ROWS) {
			// For MSG_ROWS, obj is always the list built in receiveMsg.
			List<String> rowList = (List<String>) msg.obj;
			// The same flag picks which list indicator is finished.
			if (replace) {
				list.clear();
				listView.onRefreshComplete();
			} else {
				listView.onLoadComplete();
			}
			list.addAll(rowList);
			// This is the size of the batch, not of the whole list.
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
		// With 20 rows shown, this asks for the rows after the first 20 and appends them.
		queryRows(list.size());
	}

	@Override
	public void doWhenTimeOut(IoSession ioSession) {
		// A timeout only shows a toast. The list and the pending indicator are left as they are.
		Toast.makeText(this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}

	/**
	 * Connection, broadcast and header callbacks are not used on this screen.
	 */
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
