/*
 * Shows a day power chart for the node chosen in the hosting activity, with current, maximum and
 * minimum power, and lets the user clear the day's records. On each resume it registers for XMPP
 * connection events, builds new Mina and Openfire services and sends requests 8 and 17, then
 * starts a timer that re-sends request 17 every 10 seconds through the handler. Replies come in
 * two ways: as handler messages 108 (day data) and 109 (clear done), or as strings through
 * receiveMsg and the event callback, which doReceive filters and forwards as MSG_REAL_TIME_POWER.
 * All view updates happen in handleMessage on the handler's thread, and onPause undoes the
 * registration and stops the timer.
 */
package com.brilavel.smartknorns.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.ElectricityChartNewActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.biz.OpenfireService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.PowerLineView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as handler callback, Mina listener, Mina timeout listener and click listener at once, so
 * every reply and tap ends up in one of the methods below.
 */
public class ElectricityChartDayFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener {

	private SuperProgressDialog myDialog;
	/**
	 * What-code for real-time power strings that doReceive forwards; it must stay distinct from
	 * 108, 109 and TIMER_CHECK_NODE_POWER, which share the same switch.
	 */
	private static final int MSG_REAL_TIME_POWER = 0x12aa;
	/**
	 * What-code posted by the timer task so the periodic request runs on the handler's thread
	 * rather than the timer's.
	 */
	private static final int TIMER_CHECK_NODE_POWER = 1086;
	private Handler handler;
	private MinaService minaService;
	private OpenfireService openfireService;
	private MinaHandler minaHandler;
	private PowerLineView power_line;
	private TextView now_power;
	private TextView power_max;
	private TextView power_min;
	private TextView power_clean;
	private ElectricityChartNewActivity activity;
	/**
	 * Last day-data reply from message 108; drawLinThread reads it when drawing the chart.
	 */
	private String power_msg;
	private boolean isDrawOK;
	/**
	 * Formatted current power from the latest real-time reply; stays null until one arrives and is
	 * also passed to the chart draw.
	 */
	private String nowPower;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		// The fragment is passed as both the message listener and the timeout listener.
		minaHandler = new MinaHandler(this, this);
		getData();
	}

	private void getData() {
		// The host must be an ElectricityChartNewActivity or this cast fails; its node, model and
		// phoneMac fields feed the services.
		activity = (ElectricityChartNewActivity) getActivity();
	}

	/**
	 * Runs on every resume and after a clear, each time replacing both services. If node or model
	 * is null nothing is sent and the service fields keep their old values, null on first use,
	 * which the timer and clear paths check.
	 */
	private void queryElectricityPower() {
		if (activity.node != null && activity.model != null) {
			minaService = new MinaService(getActivity(), handler, activity.model, activity.node);
			openfireService = new OpenfireService(getActivity(), activity.phoneMac, activity.model, activity.node);
			minaService.requestMina(8);
			openfireService.requestOpenfire(17, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_electricity_chart_day, container, false);
		power_line = (PowerLineView) view.findViewById(R.id.power_line);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) power_line.getLayoutParams();
		// The chart width comes from a dimension resource; the cast assumes the chart's parent is
		// a LinearLayout.
		int width = getResources().getDimensionPixelSize(R.dimen.power_width);
		layoutParams.width = width;
		power_line.setLayoutParams(layoutParams);
		now_power = (TextView) view.findViewById(R.id.electricity_value1);
		power_max = (TextView) view.findViewById(R.id.electricity_value2);
		power_min = (TextView) view.findViewById(R.id.electricity_value3);
		power_clean = (TextView) view.findViewById(R.id.clear);
		power_clean.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerEvent();
		queryElectricityPower();
		task = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TIMER_CHECK_NODE_POWER;
				handler.sendMessage(msg);
			}
		};
		// Cancelling any earlier timer keeps two timers from sending duplicate requests.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// First run after 10 ms, then every 10,000 ms until onPause cancels it.
		timer.schedule(task, 10, 10 * 1000);

	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterEvent();
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	private void registerEvent() {
		// The method name string must match the public XmppConnectionEvent method below, which
		// receives the events.
		EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);

	}

	private void unregisterEvent() {
		EventBus.getDefault().unregister(this, XmppConnectionEvent.class);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Day-data reply: fields 4 and 5 of the "%"-split text are shown as maximum and minimum,
		// so the reply must have at least six fields.
		case 108:
			power_msg = (String) msg.obj;
			power_max.setText(DataUtil.getData(power_msg.split("%")[4], 1, "p"));
			power_min.setText(DataUtil.getData(power_msg.split("%")[5], 1, "p"));
			// Drawing runs on its own thread because it may retry with one-second sleeps, which
			// would block the handler's thread.
			drawLinThread draw = new drawLinThread();
			draw.start();
			break;
		case MSG_REAL_TIME_POWER:
			// Concatenating with "" turns a null obj into the text "null", which is why the check
			// below compares against "null" as well as null.
			String real_time_power = msg.obj + "";
			// Only replies whose field 3 holds at least five "#" parts are read, as arr[4] is used
			// below.
			if (null != real_time_power && !"null".equals(real_time_power) && real_time_power.split("%").length >= 4
					&& real_time_power.split("%")[3].split("#").length >= 5) {
				String sequence = real_time_power.split("%")[3];
				String[] arr = sequence.split("#");
				nowPower = DataUtil.getData(arr[4], 1, "p");
				now_power.setText(nowPower);
			}
			// Returning true marks this message as handled; the other cases fall through to return
			// false.
			return true;
		case 109:
			// cronus 返回删除天数据成功，重新请求天数据
			if (null != myDialog)
				myDialog.dismiss();
			// The clear succeeded, so the day data is requested again to redraw an empty chart.
			queryElectricityPower();
			Toast.makeText(getActivity(), getResources().getString(R.string.day_records_cleared_1226), Toast.LENGTH_LONG).show();
			break;
		// Skipped until queryElectricityPower has created openfireService.
		case TIMER_CHECK_NODE_POWER:
			if (openfireService != null)
				openfireService.requestOpenfire(17, null);
			break;
		}
		return false;
	}

	/**
	 * Tries power_line.mDraw up to five times, sleeping one second after each false result and
	 * stopping at the first true; if it succeeds on the third try the chart appears about two
	 * seconds later.
	 */
	class drawLinThread extends Thread {
		@Override
		public void run() {
			int i = 0;
			while (i < 5) {
				i++;
				if (power_line.mDraw(getActivity(), power_msg, "power", DataUtil.getData(nowPower, 1, "p"))) {
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void receiveMsg(Object obj) {
		// Mina replies are turned into text and share the same filter as XMPP events.
		String str = obj.toString();
		doReceive(str);
	}

	/**
	 * Called for XmppConnectionEvent after registerEvent, until onPause unregisters it.
	 */
	public void XmppConnectionEvent(XmppConnectionEvent result) {
		String message = result.msg;
		doReceive(message);
	}

	private TimerTask task;
	private Timer timer;

	private void doReceive(String message) {
		// Only acknowledgements ending in "%zigbeeack" and containing "#power#" pass; they are
		// posted to the handler so the text view is updated on the handler's thread.
		if (message.endsWith("%zigbeeack") && message.contains("#power#")) {
			Message msg = Message.obtain();
			msg.what = MSG_REAL_TIME_POWER;
			msg.obj = message;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void doWhenTimeOut(IoSession session) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			clearDayRecord();
			break;
		}
	}

	/**
	 * Asks for confirmation first; the listener ol runs when the confirmation dialog invokes it,
	 * opening a progress dialog that shows a timeout toast after 10 seconds.
	 */
	private void clearDayRecord() {
		DialogInterface.OnClickListener ol = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources().getString(R.string.title_alert), "loading...", 10 * 1000,
						new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialogs) {
								Toast.makeText(getActivity(), getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
							}
						});
				// Sent only when minaService exists; the reply arrives as message 109, which
				// dismisses the dialog and reloads the data.
				if (minaService != null)
					minaService.requestMina(9);
			}
		};
		AlertUtil.showDialog(getActivity(), getResources().getString(R.string.prompt), getResources().getString(R.string.sure_to_clear_day_records_1225), ol);
	}
}
