/*
 * Shows a sensor device's temperature, humidity and light level and keeps them fresh by polling,
 * using the mac, pwd and isDirect extras it is started with. A Timer posts message 323 every three
 * seconds. handleMessage turns each tick into a status-check command: Smart2Thread sends it when
 * NetUtil.isNetConnect reports true, and Smart1Thread sends it to the device's stored IP
 * otherwise. Replies are parsed either in handleMessage, when arg1 is 111, or in doReceviMsg,
 * reached from doReceive and receiveMsg. Both split the reply on '%' and '#', fill the three
 * fields and views, and set isOk. Tapping a reading opens its detail screen only once isOk is
 * true.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.MenuItemCompat;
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

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * Implements Handler.Callback so that timer ticks and posted replies land in handleMessage on the
 * thread that created handler. The Mina listener interfaces let minaHandler, which is built with
 * this instance for both arguments, report replies and timeouts back.
 */
public class HumitureActivity extends SuperBaseActivity implements
		View.OnClickListener, Handler.Callback, MinaListener,
		MinaResponseTimeOutListener
{

	/**
	 * Last parsed readings as text: temperature and humidity have any fractional part cut, and
	 * light is capped at "4". They stay null until the first reply and are handed to the detail
	 * screens.
	 */
	private String nowTemp;
	private String nowHum;
	private String nowLum;
	private TextView humiture_temp;
	private TextView humiture_humidity;
	private TextView humiture_lum;
	private RelativeLayout humiture_temp_layout;
	private RelativeLayout humiture_hum_layout;
	private RelativeLayout humiture_lum_layout;
	private Handler handler;
	private String mac;
	private String pwd;
	private boolean isDirect;
	/**
	 * Becomes true after the first parsed reply and is never reset; until then onClick shows an
	 * alert instead of opening a detail screen.
	 */
	private boolean isOk = false;
	/**
	 * Runs its task on its own background thread; it is cancelled only in onDestroy.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;
	private SuperProgressDialog myDialog;
	private MinaHandler minaHandler;
	private ShortCutModel shortModel;
	private TextView hongmi_header_title;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// --- 通过菜单来添加操作按钮
		SubMenu subMenu = menu.addSubMenu("修改名称").setIcon(R.drawable.update_title);
		// Shows the rename entry as an always-visible action icon; onOptionsItemSelected treats
		// any item other than home as this entry.
		MenuItemCompat.setShowAsAction(subMenu.getItem(), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		// Reloaded on each resume so that a name changed in UpdateTitleActivity shows on return.
		// The header view is used once initHongMiHeader has set it, otherwise the action bar.
		shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac, "tp_module");
		if(shortModel != null && shortModel.getTitle() != null)
		{
			if(hongmi_header_title != null)
			{
				hongmi_header_title.setText(shortModel.getTitle() + "");
			}
			else
			{
				getActionBar().setTitle(shortModel.getTitle() + "");
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	} 

	@Override  
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		else
		{
			// Passes the mac as title and "tp_plugs" as type, and adds the current name only when
			// one is stored.
			Bundle bundle = new Bundle();
			bundle.putString("title", mac);
			bundle.putString("type", "tp_plugs");
			if(shortModel != null && shortModel.getTitle() != null)
			{
				bundle.putString("name", shortModel.getTitle());
			}
			Intent intent = new Intent();
			intent.setClass(HumitureActivity.this, UpdateTitleActivity.class);
			intent.putExtras(bundle);  
			startActivity(intent);
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		// Extras are read before super.onCreate; mac and pwd go into the polling command, the
		// shortcut lookup and every detail screen.
		mac = bundle.getString("mac");
		pwd = bundle.getString("pwd");
		isDirect = bundle.getBoolean("isDirect");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humiture);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
        initView();
		ImageView topbar = (ImageView) findViewById(R.id.titlebar);
		// The titlebar image shows only from API 12 (HONEYCOMB_MR1) upward.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			topbar.setVisibility(View.GONE);
		}else{
			topbar.setVisibility(View.VISIBLE);
		}

		// The dialog is dismissed by the first parsed reply; the listener given here only shows a
		// timeout toast.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), "loading...", 8000, new SuperProgressDialog.OnTimeOutListener()
		{
			
			@Override
			public void onTimeOut(SuperProgressDialog dialog)
			{
				Toast.makeText(HumitureActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
			}
		});

		task = new TimerTask()
		{

			@Override
			public void run()
			{
				// The task runs off the UI thread, so it only posts what=323 and leaves starting
				// the sender threads and touching views to handleMessage.
				Message message = new Message();
				message.what = 323;
				handler.sendMessage(message);
			}
		};
		// The first tick comes after 10 ms, then one every 3000 ms counted from the previous run
		// (fixed delay), until the timer is cancelled.
		timer.schedule(task, 10, 3 * 1000);
		humiture_temp_layout.setOnClickListener(this);
		humiture_hum_layout.setOnClickListener(this);
		humiture_lum_layout.setOnClickListener(this);
	}
	

	private void initView()
	{
		humiture_temp = (TextView) findViewById(R.id.humiture_temp);
		humiture_humidity = (TextView) findViewById(R.id.humiture_humidity);
		humiture_lum = (TextView) findViewById(R.id.humiture_lum);
		humiture_temp_layout = (RelativeLayout) findViewById(R.id.humiture_temp_layout);
		humiture_hum_layout = (RelativeLayout) findViewById(R.id.humiture_hum_layout);
		humiture_lum_layout = (RelativeLayout) findViewById(R.id.humiture_lum_layout);
	}

	@Override
	public void doReceive(Intent intent)
	{
		String bsgMsg = intent.getStringExtra("msgBody");
		doReceviMsg(bsgMsg);
		
	}
	
	@Override
	public void onClick(View v)
	{
		if (!isOk)
		{
			AlertUtil.nomalAlert(this.getResources().getString(R.string.title_alert), this.getResources().getString(R.string.ddinfo_get), this);
		}
		else
		{
			if (!NetUtil.isNetConnect())
			{
				Toast.makeText(HumitureActivity.this, "当前网络不可用，请检查。", Toast.LENGTH_LONG).show();
			}
			else
			{
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				// Each branch passes mac, pwd, isDirect and only the reading its screen shows,
				// under the key nowTemp, nowHum or nowLum.
				switch (v.getId())
				{
				case R.id.humiture_temp_layout:
					bundle = new Bundle();
					bundle.putString("mac", mac);
					bundle.putString("pwd", pwd);
					bundle.putString("nowTemp", nowTemp);
					bundle.putBoolean("isDirect", isDirect);
					intent = new Intent();
					intent.setClass(HumitureActivity.this, HumitureTempActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
					
				case R.id.humiture_hum_layout:
					bundle = new Bundle();
					bundle.putString("mac", mac);
					bundle.putString("pwd", pwd);
					bundle.putString("nowHum", nowHum);
					bundle.putBoolean("isDirect", isDirect);	
					intent = new Intent();
					intent.setClass(HumitureActivity.this, HumitureHumActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
					
				case R.id.humiture_lum_layout:
					bundle = new Bundle();
					bundle.putString("mac", mac);
					bundle.putString("pwd", pwd);
					bundle.putString("nowLum", nowLum);
					bundle.putBoolean("isDirect", isDirect);	
					intent = new Intent();
					intent.setClass(HumitureActivity.this, HumitureLumActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
					
				default:
					break;
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what == 323)
		{
			if (NetUtil.isNetConnect())
			{
				// The JID is the device mac at the configured server. The phone's own MAC goes in
				// the second command field with colons turned to dashes and lowercased, so
				// "AA:BB:CC" becomes "aa-bb-cc".
				String userJID = mac + "@" + CommonMap.XMPPSERVERADDRESS;
				String phoneMac = NetUtil.getMacAddress(this);
				phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
				String cmd = "wan_phone" + "%" + phoneMac + "%" + pwd + "%check#3032#status%uart";
				Smart2Thread s2t = new Smart2Thread(cmd, userJID, this, null, null, null, "", minaHandler);
				s2t.start();
			}
			else
			{
				// Without a network the second field holds the device mac instead, and the command
				// goes to the IP stored for that mac in the device table.
				String cmd = "wan_phone" + "%" + mac + "%" + pwd + "%check#3032#status%uart";
				DeviceModel model = DeviceDao.getDeviceByMac(this, mac);
				Smart1Thread st = new Smart1Thread(cmd, "", "", handler, 45398, isDirect, HumitureActivity.this, model.getIp());
				st.start();
			}
		}
		
		// This runs for every message, ticks included. A tick's obj is null, so bsgMsg is "null"
		// and the check fails. Only messages with arg1 111, such as those XmppConnectionEvent
		// posts, are parsed here.
		String bsgMsg = msg.obj + "";	
		if (msg.arg1 == 111 && bsgMsg.contains("uack") && bsgMsg.contains("lum"))
		{
			if (myDialog != null)
			{
				myDialog.dismiss();
			}
			// The reply's fourth '%' field, split on '#', gives temperature at index 4, humidity
			// at 6 and light at 8. For example, "a#b#c#d#23.5#e#41.0#f#2" yields 23.5, 41.0 and 2.
			String[] datas = bsgMsg.split("%")[3].split("#");

			nowTemp = datas[4];
			nowHum = datas[6];
			nowLum = datas[8];
			
			int templength;
			int humilength;
			// The value is cut at the last dot only when that dot is past index 0: "23.5" becomes
			// "23", "23" stays as it is, and ".5" is kept whole.
			if(nowTemp.lastIndexOf(".") > 0)
			{
				templength = nowTemp.lastIndexOf(".");
			}
			else
			{
				templength = nowTemp.length();
			}
			
			if(nowHum.lastIndexOf(".") > 0)
			{
				humilength = nowHum.lastIndexOf(".");
			}
			else
			{
				humilength = nowHum.length();
			}

			nowTemp = nowTemp.substring(0, templength);
			nowHum = nowHum.substring(0, humilength);
			humiture_temp.setText(nowTemp);
			humiture_humidity.setText(nowHum);
			
			Resources res = getResources();
			// The checks below use contains in the order 0 to 4, so the first digit that matches
			// wins; a value matching none of them gets humiture_lum0.
			nowLum = Integer.parseInt(nowLum)>4?"4":nowLum;
			Drawable lum_ico;
			// Light level 0-4 picks the icon; levels above 4 are capped at 4
			if(nowLum.contains("0"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum1);	
			}
			else if(nowLum.contains("1"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum2);	
			}
			else if(nowLum.contains("2"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum3);	
			}
			else if(nowLum.contains("3"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum4);	
			}
			else if(nowLum.contains("4"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum5);	
			}else
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum0);	
			}
			
			// setCompoundDrawables draws nothing without bounds, so the icon's minimum size is set
			// and it is placed below the text.
			lum_ico.setBounds(0, 0, lum_ico.getMinimumWidth(), lum_ico.getMinimumHeight());
			humiture_lum.setCompoundDrawables(null, null, null, lum_ico);
			isOk = true;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	@Override
	public void doWhenTimeOut(IoSession session)
	{
		Toast.makeText(HumitureActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveMsg(Object backMsg)
	{
		// Turns any reply object into text ("null" for null) and parses it the same way doReceive
		// does.
		String bsgMsg = "" + backMsg;
		doReceviMsg(bsgMsg);
	}
	
	private void doReceviMsg(String bsgMsg)
	{
		// Unlike the handleMessage branch, this makes no arg1 check. It caps the light value
		// before cutting the fractions, and it also sets the text colours and the light label.
		if (bsgMsg.contains("uack") && bsgMsg.contains("lum"))
		{
			if (myDialog != null)
			{
				myDialog.dismiss();
			}
			String[] datas = bsgMsg.split("%")[3].split("#");

			nowTemp = datas[4];
			nowHum = datas[6];
			nowLum = datas[8];
			nowLum = Integer.parseInt(nowLum)>4?"4":nowLum;
			
			int templength;
			int humilength;
			if(nowTemp.lastIndexOf(".") > 0)
			{
				templength = nowTemp.lastIndexOf(".");
			}
			else
			{
				templength = nowTemp.length();
			}
			
			if(nowHum.lastIndexOf(".") > 0)
			{
				humilength = nowHum.lastIndexOf(".");
			}
			else
			{
				humilength = nowHum.length();
			}

			nowTemp = nowTemp.substring(0, templength);
			// Temperature from 0 to 29 shows blue and anything else red; for example, 30 or -1 is
			// red.
			if(Integer.parseInt(nowTemp) <=29 && Integer.parseInt(nowTemp) >= 0)
			{
				humiture_temp.setTextColor(getResources().getColor(R.color.blue));
			}
			else
			{
				humiture_temp.setTextColor(getResources().getColor(R.color.red));
			}
			
			nowHum = nowHum.substring(0, humilength);
			// Humidity from 21 to 79 shows blue; 20 or 80 is red.
			if(Integer.parseInt(nowHum) <=79 && Integer.parseInt(nowHum) >= 21)
			{
				humiture_humidity.setTextColor(getResources().getColor(R.color.blue));
			}
			else
			{
				humiture_humidity.setTextColor(getResources().getColor(R.color.red));
			}
			
			
			humiture_temp.setText(nowTemp);
			humiture_humidity.setText(nowHum);
			Resources res = getResources();
			Drawable lum_ico;
			// Light level 0-4 picks the icon and label
			if(nowLum.contains("0"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum1);
				humiture_lum.setText(getResources().getString(R.string.lum1));
			}
			else if(nowLum.contains("1"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum2);
				humiture_lum.setText(getResources().getString(R.string.lum2));
			}
			else if(nowLum.contains("2"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum3);
				humiture_lum.setText(getResources().getString(R.string.lum3));
			}
			else if(nowLum.contains("3"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum4);
				humiture_lum.setText(getResources().getString(R.string.lum4));
			}
			else if(nowLum.contains("4"))
			{
				lum_ico = res.getDrawable(R.drawable.humiture_lum5);
				humiture_lum.setText(getResources().getString(R.string.lum5));
			}else
			{
				// No label is set in this case, so the previous light text stays.
				lum_ico = res.getDrawable(R.drawable.humiture_lum0);	
			}
			
			lum_ico.setBounds(0, 0, lum_ico.getMinimumWidth(), lum_ico.getMinimumHeight());
			humiture_lum.setCompoundDrawables(null, null, null, lum_ico);
			isOk = true;
		}
	}
	
	protected void onDestroy(){
		// A cancelled Timer cannot be rescheduled, so polling runs on while a sub-screen or the
		// rename screen covers this one, and stops only when the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}
    public void initHongMiHeader(){
    	// Falls back to the humiture_titlebar string when no shortcut name is stored. Once this
    	// has run, onResume writes later names into this view instead of the action bar.
    	shortModel  = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"tp_module");
    	String title = getResources().getString(R.string.humiture_titlebar);
    	if(shortModel != null && shortModel.getTitle() != null){
    		title = shortModel.getTitle();
    	}
    	hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
    	hongmi_header_title.setText(title);
    	hongmi_header_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
    	ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
    	// finish runs on the first touch event, such as the press, without waiting for release,
    	// and returning true consumes the event.
    	hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return true;
			}
		});
    	// Opens the same rename screen with the same extras as the options menu.
    	ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
    	hongmi_header_rightbtn.setImageResource(R.drawable.update_title);
    	hongmi_header_rightbtn.setVisibility(View.VISIBLE);
    	hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("title", mac);
				bundle.putString("type", "tp_plugs");
				if(shortModel != null && shortModel.getTitle() != null)
				{
					bundle.putString("name", shortModel.getTitle());
				}
				Intent intent = new Intent();
				intent.setClass(HumitureActivity.this, UpdateTitleActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
    }


	/**
	 * Posts the event text with arg1 set to 111, the marker handleMessage requires before it
	 * parses a reply.
	 */
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		// the device's answer to the poll, read on the UI thread as Smart1Thread's replies are
		handler.sendMessage(handler.obtainMessage(0, 111, 0, event.msg));
	}
}
