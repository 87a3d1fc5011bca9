/*
 * Shows a humidity reading and its chart. onCreate reads mac, pwd, isDirect and nowHum from the
 * launching intent, colours the current value, opens a 10-second progress dialog and starts one
 * query thread. With a network connection the query goes through Smart2Thread and its replies
 * arrive in receiveMsg; otherwise Smart1Thread posts replies to handler, and doReceive also feeds
 * replies in. An accepted reply becomes a what 1 message that starts a drawLinThread, which posts
 * what 2 when it finishes so the dialog is dismissed on the handler's thread.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.component.SuperLineChartView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.mina.core.session.IoSession;

public class HumitureHumActivity extends SuperBaseActivity implements Handler.Callback,MinaListener,MinaResponseTimeOutListener{

	/**
	 * Chart filled from a tp_ack reply; its mDraw returns whether drawing succeeded, which drives
	 * the retries in drawLinThread.
	 */
	private SuperLineChartView temp_line;
	private LinearLayout hum_chat_layout;
	private MinaHandler minaHandler;
	private Handler handler;
	/**
	 * Holds the most recent reply seen by doReceviMsg or accepted by handleMessage.
	 */
	private String backmsg;
	private TextView currenttemp;
	private HorizontalScrollView mainview;
	/**
	 * Current humidity as a string from the intent; it is both displayed and passed to mDraw with
	 * each reply.
	 */
	private String nowHum;
	private SuperProgressDialog myDialog;
	/**
	 * Returns true for every item, but only the home item hides the chart views and closes the
	 * screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			temp_line.setVisibility(View.GONE);
			hum_chat_layout.setVisibility(View.GONE);
			finish();
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humiture_hum);
		getActionBar().setHomeButtonEnabled(true);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this,this);
		temp_line = (SuperLineChartView)findViewById(R.id.hum_chat);
		hum_chat_layout = (LinearLayout)findViewById(R.id.hum_chat_layout);
		currenttemp = (TextView)findViewById(R.id.currenttemp);
		mainview = (HorizontalScrollView)findViewById(R.id.mainview);
		ImageView topbar = (ImageView)findViewById(R.id.titlebar);
		// The title bar image is hidden below API level 12 (HONEYCOMB_MR1) and shown otherwise.
		if(Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB_MR1){
			topbar.setVisibility(View.GONE);
		}
		else{
			topbar.setVisibility(View.VISIBLE);
		}
		Bundle bundle = new Bundle();
		// The new Bundle is replaced at once, so the launching intent must carry extras or the
		// getString calls below fail.
		bundle = this.getIntent().getExtras();
		String mac = bundle.getString("mac");
		String pwd = bundle.getString("pwd");
		boolean isDirect = bundle.getBoolean("isDirect");
		nowHum = bundle.getString("nowHum");
		// nowHum must parse as an integer. Values 21 to 79 inclusive are blue and anything else is
		// red, so "50" is blue while "20" and "80" are red.
		if(Integer.parseInt(nowHum)<=79 && Integer.parseInt(nowHum)>=21){
			currenttemp.setTextColor(getResources().getColor(R.color.blue));
			
		}
		else{
			currenttemp.setTextColor(getResources().getColor(R.color.red));
		}
		currenttemp.setText(nowHum);
		// If no reply is drawn within 10000 ms, the dialog's timeout shows a toast; otherwise the
		// what 2 message from drawLinThread dismisses it.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), "loading...", 10000, new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog dialog) {
				Toast.makeText(HumitureHumActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();	
			}
		});
		
		// Both branches send the same command string and differ only in transport.
		if(NetUtil.isNetConnect()){
			String cmd = "wan_phone%"+mac+"%"+pwd+"%get_tp_data%temper";
			String userJID = mac+"@queryTemperature."+"device-host.example";
			Smart2Thread s2t = new Smart2Thread(cmd, userJID, this, null, null, null, "queryTemperature", minaHandler);
			s2t.start();
		}else{
			String cmd = "wan_phone%"+mac+"%"+pwd+"%get_tp_data%temper";
			// The offline path needs a stored device for this mac, because getIp is called on the
			// result.
			DeviceModel model = DeviceDao.getDeviceByMac(this,mac);
			Smart1Thread st = new Smart1Thread(cmd, "", "", handler,45398,isDirect,this,model.getIp());
			st.start();
		}
	}
	@Override
	public void doReceive(Intent intent) {
		String bsgMsg = intent.getStringExtra("msgBody");
		doReceviMsg(bsgMsg);
	}
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			temp_line.setVisibility(View.GONE);
			hum_chat_layout.setVisibility(View.GONE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the scroll until after layout. HorizontalScrollView clamps scrollTo to
		// its range, so 5000 shows the right end of the chart.
		mainview.post(new Runnable() {
			@Override
			public void run() {
				mainview.scrollTo(5000, 0);
			}
		});
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// what == 1 carries a reply to draw in obj; drawing runs on its own thread because it
		// may sleep between retries.
		if(msg.what == 1){
			drawLinThread dt = new drawLinThread(msg.obj+"");
			dt.start();
		}
		// what 2 comes from drawLinThread after its attempts, whether or not drawing succeeded.
		if(msg.what ==2){
			if(myDialog!=null){
				myDialog.dismiss();
			}
		}
			// This runs for every message, including what 1 and 2. Those come from Message.obtain
			// with arg1 0, so they never pass the next test, and a re-posted reply cannot loop.
			String bsgMsg = msg.obj+"";
			// Only arg1 111 with tp_ack is accepted here; unlike doReceviMsg, there is no "%%"
			// check.
			if (msg.arg1 == 111 && bsgMsg.contains("tp_ack")) {
				backmsg = bsgMsg;
				Message message = Message.obtain();
				message.what = 1;
				message.obj = bsgMsg;
				handler.sendMessage(message);
			}
		return false;
	}
	@Override
	public void doWhenTimeOut(IoSession session) {
		Toast.makeText(HumitureHumActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();	
	}
	@Override
	public void receiveMsg(Object backMsg) {
		String bsgMsg = backMsg+"";
		doReceviMsg(bsgMsg);
	}
	
	private void doReceviMsg(String bsgMsg){
		// backmsg is overwritten by every reply, even one that is not drawn; the drawing thread
		// gets its own copy of the reply to draw.
		backmsg = bsgMsg;
		// A reply containing "%%" is stored but not drawn. The dialog then stays open until its
		// timeout.
		if (bsgMsg.contains("tp_ack") && !bsgMsg.contains("%%")) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = bsgMsg;
			handler.sendMessage(msg);
		}
	}
	// Retries drawing the chart up to five times, then asks the handler to close the dialog
	class drawLinThread extends Thread{
		private final String drawMsg;
		drawLinThread(String drawMsg){
			this.drawMsg = drawMsg;
		}
		@Override
		public void run() {
			// At most five attempts with 1 s pauses, so about 4 s of sleeping when every attempt
			// fails.
			int count = 0;
				while(count<5){
					++count;
					boolean b = temp_line.mDraw(drawMsg, "hum",nowHum);
					if(b){
						break;
					}else{
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			// The dismiss is sent through handler rather than done here, so it runs on the
			// handler's thread.
			Message msg = Message.obtain();
			msg.what = 2;
			handler.sendMessage(msg);
			
		}
	}
	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView)findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.hum));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				temp_line.setVisibility(View.GONE);
				hum_chat_layout.setVisibility(View.GONE);
				finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton)findViewById(R.id.hongmi_header_back);
		// onTouch fires on the first touch event, including ACTION_DOWN, so the screen closes on
		// first contact; returning true consumes the event.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				temp_line.setVisibility(View.GONE);
				hum_chat_layout.setVisibility(View.GONE);
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_right = (ImageButton)findViewById(R.id.hongmi_header_rightbtn);
		// The right header button is not used on this screen.
		hongmi_header_right.setVisibility(View.GONE);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
