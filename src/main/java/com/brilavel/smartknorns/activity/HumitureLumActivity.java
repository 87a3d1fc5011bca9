/*
 * Shows a brightness level with an icon and a bar chart. onCreate reads mac, pwd, isDirect and
 * nowLum from the launching intent, sets the level label through initLumIco, opens a 10-second
 * progress dialog and sends the get_tp_data command. With a network connection, Smart2Thread
 * carries the command and replies reach receiveMsg; otherwise Smart1Thread posts replies to
 * handler. Replies are drawn without a separate thread: doReceviMsg retries up to five times on
 * whatever thread calls it, while handleMessage draws once, and both dismiss the dialog
 * afterwards.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.brilavel.smartknorns.component.SuperBarChatView;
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

public class HumitureLumActivity extends SuperBaseActivity implements Handler.Callback,MinaResponseTimeOutListener,MinaListener{

	/**
	 * A bar chart despite the field name; mDraw with "lum" returns whether drawing succeeded.
	 */
	private SuperBarChatView temp_line;
	private MinaHandler minaHandler;
	private Handler handler;
	private TextView currenttemp;
	private LinearLayout lum_chat_layout;
	private HorizontalScrollView mainview;
	/**
	 * Label that carries the level icon in its bottom drawable slot.
	 */
	private TextView levellbl;
	private SuperProgressDialog myDialog;
	/**
	 * Returns true for every item; only the home item hides the chart views and closes the screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			temp_line.setVisibility(View.GONE);
			lum_chat_layout.setVisibility(View.GONE);
			finish();
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humiture_lum);
		getActionBar().setHomeButtonEnabled(true);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this,this);
		temp_line = (SuperBarChatView)findViewById(R.id.lum_bar);
		levellbl = (TextView)findViewById(R.id.levellbl);
		currenttemp = (TextView)findViewById(R.id.currenttemp);
		lum_chat_layout = (LinearLayout)findViewById(R.id.lum_chat_layout);
		mainview = (HorizontalScrollView)findViewById(R.id.mainview);
		ImageView topbar = (ImageView)findViewById(R.id.titlebar);
		if(Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB_MR1){
			topbar.setVisibility(View.GONE);
		}
		else{
			topbar.setVisibility(View.VISIBLE);
		}
		Bundle bundle = new Bundle();
		// The launching intent must carry extras, since getString is called on the result.
		bundle = this.getIntent().getExtras();
		String mac = bundle.getString("mac");
		String pwd = bundle.getString("pwd");
		boolean isDirect = bundle.getBoolean("isDirect");
		String nowLum = bundle.getString("nowLum");
		// nowLum must parse as an integer, or initLumIco's parseInt throws before the dialog and
		// query start.
		initLumIco(nowLum);
		// The dialog's 10000 ms timeout only shows a toast; a drawn reply dismisses it earlier.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), "loading...", 10000, new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog dialog) {
				Toast.makeText(HumitureLumActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();	
			}
		});
		// The command string is the same in both branches; only the transport differs.
		if(NetUtil.isNetConnect()){
			String cmd = "wan_phone%"+mac+"%"+pwd+"%get_tp_data%temper";
			String userJID = mac+"@queryTemperature."+"device-host.example";
			Smart2Thread s2t = new Smart2Thread(cmd, userJID, this, null, null, null, "queryTemperature", minaHandler);
			s2t.start();
		}else{
			String cmd = "wan_phone%"+mac+"%"+pwd+"%get_tp_data%temper";
			// Offline, a stored device for this mac is required, because getIp is read from it.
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
			lum_chat_layout.setVisibility(View.GONE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	// Shows the displayed level and its icon for the reported brightness level
	private void initLumIco(String lum){
		Resources res = getResources();
		Drawable icon;
		// Reported values 0 to 4 map to shown levels 1 to 5 with icons lum1 to lum5, and 5 also
		// shows level 5 with lum5. For example, "2" shows "3" with lum3. Any other value leaves
		// the label and icon as laid out.
		switch (Integer.parseInt(lum)) {
		case 0:
			currenttemp.setText("1");
			 icon = res.getDrawable(R.drawable.lum1);
			 // setCompoundDrawables draws with the bounds as given, so they are set to the
			 // drawable's minimum size first or the icon would not appear.
			 icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			levellbl.setCompoundDrawables(null, null, null, icon);
			break;
		case 1:
			currenttemp.setText("2");
			icon = res.getDrawable(R.drawable.lum2);
			 icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			levellbl.setCompoundDrawables(null, null, null, icon);
			break;
		case 2:
			currenttemp.setText("3");
			icon = res.getDrawable(R.drawable.lum3);
			 icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			levellbl.setCompoundDrawables(null, null, null, icon);
			break;
		case 3:
			currenttemp.setText("4");
			icon = res.getDrawable(R.drawable.lum4);
			 icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			levellbl.setCompoundDrawables(null, null, null, icon);
			break;
		case 4:
			currenttemp.setText("5");
			icon = res.getDrawable(R.drawable.lum5);
			 icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			levellbl.setCompoundDrawables(null, null, null, icon);
			break;
		case 5:
			currenttemp.setText("5");
			icon = res.getDrawable(R.drawable.lum5);
			 icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			levellbl.setCompoundDrawables(null, null, null, icon);
			break;

		default:
			break;
		}
	}
		
	@Override
	public void doWhenTimeOut(IoSession session) {
		Toast.makeText(HumitureLumActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();	
	}
	@Override
	public void receiveMsg(Object backMsg) {
		String bsgMsg = backMsg+"";
		doReceviMsg(bsgMsg);
	}
	/**
	 * Unlike handleMessage, replies here are retried, because mDraw may fail at first.
	 */
	private void doReceviMsg(String bsgMsg){
		if (bsgMsg.contains("tp_ack") && !bsgMsg.contains("%%")) {
			// Up to five attempts 1 s apart block the calling thread for about 4 s when all fail.
			// The dialog is dismissed whether or not drawing succeeded.
			int count = 0;
			while(count<5){
				++count;
				boolean b = temp_line.mDraw(bsgMsg, "lum");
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
			if(myDialog!=null){
				myDialog.dismiss();
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		// What codes 999 and 998 only show fixed toasts and return before obj is read.
		if(msg.what == 999){
			Toast.makeText(HumitureLumActivity.this, "接收到数据",Toast.LENGTH_SHORT).show();
			return false;
		}
		if(msg.what == 998){
			Toast.makeText(HumitureLumActivity.this, "绘制失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A null obj becomes the text "null", which fails the check below.
		String bsgMsg = msg.obj+""; 
		// A reply posted by Smart1Thread is drawn once with no retries, unlike in doReceviMsg.
		if (msg.arg1 == 111 && bsgMsg.contains("tp_ack") && !bsgMsg.contains("%%")) {
			temp_line.mDraw(bsgMsg, "lum");
			if(myDialog!=null){
				myDialog.dismiss();
			}
		}
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Deferred until after layout; HorizontalScrollView clamps 5000 to its range, showing the
		// right end of the chart.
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
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView)findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.lum));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				temp_line.setVisibility(View.GONE);
				lum_chat_layout.setVisibility(View.GONE);
				finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton)findViewById(R.id.hongmi_header_back);
		// onTouch fires on the first touch event, including ACTION_DOWN, so the screen closes on
		// first contact.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				temp_line.setVisibility(View.GONE);
				lum_chat_layout.setVisibility(View.GONE);
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_right = (ImageButton)findViewById(R.id.hongmi_header_rightbtn);
		// The right header button is hidden on this screen.
		hongmi_header_right.setVisibility(View.GONE);
	}


	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
