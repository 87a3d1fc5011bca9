/*
 * Shows and switches one USB output of the device whose "mac" comes in the intent, and also
 * manages its timers, delayed switch and charge protection. Commands are "wan_phone%…" strings
 * sent by Smart2Thread to an XMPP address, or by the Smart1 threads when the device is reached
 * locally. Replies reach receiveMsg or XmppConnectionEvent, pass through doBack(String), and
 * become Handler messages, so handleMessage updates the views on the main thread. onResume starts
 * a 5-second status poll and a timer-data request; onPause and onDestroy stop the poll. Tapping
 * opentxt animates the layout weights of the button area and the list in 20 ms steps.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AddDelayTaskActivity;
import com.brilavel.smartknorns.activity.DelaySettingActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.TimerActivity;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.PhoneInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1GetInfoThread;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.service.ProtectService;
import com.brilavel.smartplugcronus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * 狐 USB 详情页
 */
public class FoxUSBMainActivity extends RootActivity implements Handler.Callback, View.OnClickListener ,MinaResponseTimeOutListener,MinaListener{

    /**
     * Container whose LinearLayout weight setCurrentViewParams animates against listview; its
     * layout params must be LinearLayout.LayoutParams for the casts there.
     */
    private RelativeLayout btn_layout;
    private TextView opentxt;
    private ListView listview;
    private ImageButton fox_usb_btn;
    private TextView fox_usb_timer;
    private TextView fox_usb_timer_detail;
    private TextView fox_usb_delay;
    private TextView fox_usb_delay_detail;
    /**
     * Being static, it holds the view from whichever instance last ran initView.
     */
    public static TextView device_protect;
    public TextView fox_usb_protect_detail;

    private Handler handler;
    private String mac;
    private DeviceModel dm;
    private String phoneMac;
    private String pwd;
    
    /**
     * "open", "close" or null until the first status reply. It is flipped on a tap before the
     * command is sent, and is later set from replies and by DelayCount.onFinish.
     */
    private String usbState;
    /**
     * Status poll created in onResume; onPause cancels it and sets it to null so it is not reused.
     */
    private Timer checkStateTimer;
    
    /**
     * Shown while a switch command is pending; handleMessage dismisses it on a what 2 or "uack"
     * reply, otherwise it times out after 12000 ms.
     */
    private SuperProgressDialog doDialog;  
    private boolean hasMusic;
	private SoundPool sp;
	private int music;
	/**
	 * Set by the first opentxt tap; setCurrentViewParams does nothing until then.
	 */
	private View currentView;
	/**
	 * Direction of the weight animation, flipped on each opentxt tap: true shrinks the button
	 * area, false grows it.
	 */
	private boolean isButtonSmall;
	/**
	 * The running countdown; showTitle cancels the old one before it starts a new one.
	 */
	private DelayCount dc;
    private MinaHandler minaHandler;
	/**
	 * Milliseconds left on the delay countdown, refreshed on each tick and passed to the delay
	 * editor.
	 */
	private long delayLongTime=0;
	private String delayText="";
	private String delayTime = "";
	/**
	 * Raw delay string from device info, "time----state", or null, empty or "allen_close" when no
	 * delay is set; onFinish clears it.
	 */
	private String delay;
	private String delayState;
	/**
	 * Gates the timer and delay editors until handleMessage has parsed the timer data; onResume
	 * resets it so the data is fetched again.
	 */
	private boolean isGetInfoOk=false;
	private boolean isDirect=false;
	
	private static final float STEP=0.05f; // 0到1的刻度，控制高度滑动的精度 
	/**
	 * Bounds for btn_layout's weight; the animation moves between them in STEP increments.
	 */
	private float maxWeight=1;
	private float minWeight=0.3f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fox_usb_main);
    	// The trailing 77 is passed to StatusBarUtil.setColor along with the green colour.
    	StatusBarUtil.setColor(FoxUSBMainActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheadertitle.setText("主USB");
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });        
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        // The handler must exist before minaHandler and before any worker thread or the poll timer
        // posts to it.
        handler = new Handler(this);
        minaHandler=new MinaHandler(this, this);
        initView();
        initData();
		// Ten fixed placeholder rows, numbered 0 to 9, each with the small switch icon; they are
		// not built from device data.
		List<Map<String,Object>> listems=new ArrayList<Map<String,Object>>();  
		int nums=10;
		for (int i = 0; i < nums ; i++) {  
             Map<String,Object> map=new HashMap<String,Object>();  
             map.put("txt","第 "+i+getResources().getString(R.string.record_1267));  
             map.put("img",  R.drawable.kit_switch_small);  
             listems.add(map);  
        }  
          
        String[] from={"txt","img"};    
        int[] to={R.id.fox_item_txt,R.id.fox_item_img};  
        SimpleAdapter adapter=new SimpleAdapter(FoxUSBMainActivity.this, listems, R.layout.fox_list_item, from, to);  
        listview.setAdapter(adapter);
    }

	private void initView() {
		btn_layout = (RelativeLayout) findViewById(R.id.btn_layout);
		opentxt = (TextView) findViewById(R.id.opentxt);
		opentxt.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		fox_usb_btn = (ImageButton) findViewById(R.id.fox_usb_btn);
		fox_usb_btn.setOnClickListener(this);
		fox_usb_timer = (TextView) findViewById(R.id.fox_usb_timer);
		fox_usb_timer.setOnClickListener(this);
		fox_usb_timer_detail = (TextView) findViewById(R.id.fox_usb_timer_detail);
		fox_usb_timer_detail.setOnClickListener(this);
		fox_usb_delay = (TextView) findViewById(R.id.fox_usb_delay);
		fox_usb_delay.setOnClickListener(this);
		fox_usb_delay_detail = (TextView) findViewById(R.id.fox_usb_delay_detail);
		fox_usb_delay_detail.setOnClickListener(this);
		device_protect = (TextView) findViewById(R.id.fox_usb_protect);
		device_protect.setOnClickListener(this);
		fox_usb_protect_detail=(TextView) findViewById(R.id.fox_usb_protect_detail);
	}

    private void initData() {
    	hasMusic= getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("hasMusic", true);
        // Needs a "mac" extra and a stored device for that mac; pwd and isDirect come from that
        // record.
        mac = this.getIntent().getExtras().getString("mac");
        dm = DeviceDao.getDeviceByMac(FoxUSBMainActivity.this, mac);
        isDirect=(dm.getIsDirect()==CommonMap.DEVICEISDIRECT_YES)?true:false;
        pwd=dm.getPassword();
        phoneMac=PhoneInfoUtil.getPhoneMac(FoxUSBMainActivity.this);
        initSound();
    }   
    
    private void initSound(){
    	sp = SoundUtil.initSound();
    	music=SoundUtil.loadSound(FoxUSBMainActivity.this,sp,R.raw.switch_sound);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.opentxt:
			// Each tap reverses the direction and posts what 1, which starts the weight animation
			// in handleMessage.
			currentView=v;
			v.setClickable(false);
			isButtonSmall = !isButtonSmall;
			v.setClickable(true);
			handler.sendEmptyMessage(1);
        	break;
        case R.id.fox_usb_btn:
			// "".endsWith(usbState) is true only for an empty string, so the toggle is blocked
			// while usbState is null or empty, that is, until a status reply has arrived.
			if (usbState==null||"".endsWith(usbState)) {
				Toast.makeText(FoxUSBMainActivity.this, getResources().getString(R.string.acquiring_innformation_1268), 1).show();
				return;
			}
			if (hasMusic) {
				SoundUtil.playSound(FoxUSBMainActivity.this, sp, music);
			}
			// On timeout the dialog only shows a toast; usbState keeps the requested value until
			// the next status reply corrects it.
			doDialog=ShowDialogUtil.showSuperProgressDiaglog(FoxUSBMainActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(SuperProgressDialog dialog) {
					Toast.makeText(FoxUSBMainActivity.this, ""+getResources().getString(R.string.timeout), 1).show();
				}
			});
        	// The state is flipped before the command is built so it carries the requested state;
        	// the button image changes only when the reply arrives.
        	if ("open".equals(usbState)) {
				usbState="close";
			}else {
				usbState="open";
			}
        	// Example: with phoneMac p, pwd w and usbState just set to "close", the command is
        	// "wan_phone%p%w%close%usb".
        	String command="wan_phone%"+phoneMac+"%"+pwd+"%"+usbState+"%usb";
        	String toUser=mac+"@"+CommonMap.XMPPSERVERADDRESS;
			new Smart2Thread(command, toUser, FoxUSBMainActivity.this, phoneMac, handler, dm, "",minaHandler).start();
            break;
        case R.id.fox_usb_timer:
            // If the timer data is not loaded yet, it is requested again and the user is told to
            // wait rather than opening an empty editor.
            if (!isGetInfoOk) {
				checkTimerData();
				AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),getResources().getString(R.string.ddinfo_get_wait), FoxUSBMainActivity.this);
				return;
			}
            Bundle bundle = new Bundle();	
            bundle.putString("fastFlag", "ok");
            bundle.putString("type", "timer");
            // The static timeList has already been filtered to USB entries by handleMessage; each
            // entry is stored under its index, "0" to "n-1".
            bundle.putInt("num", DeviceDetailActivity.timeList.length);
            bundle.putString("mac", mac);
            bundle.putString("pwd", pwd);
            bundle.putBoolean("isDirect", false);
            bundle.putString("relayType", "fox_usb");
            for (int i = 0 ;i < DeviceDetailActivity.timeList.length; i++) {
	            bundle.putString(Integer.toString(i), DeviceDetailActivity.timeList[i]);
            }
            Intent intent = new Intent(FoxUSBMainActivity.this, TimerActivity.class);
        	intent.putExtras(bundle);
        	startActivity(intent);
            break;
        case R.id.fox_usb_delay:
			if (!isGetInfoOk) {
				checkTimerData();
				AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),getResources().getString(R.string.ddinfo_get_wait), FoxUSBMainActivity.this);
				return;
			}
			bundle = new Bundle();
			bundle.putString("fastFlag", "ok");
			bundle.putLong("delayTime", delayLongTime);
			boolean isOpen=("open".equals(usbState))?true:false;
			bundle.putBoolean("isOpen", isOpen);
			bundle.putString("mac", mac);
			bundle.putString("pwd", pwd);
			bundle.putBoolean("isDirect", isDirect);
			bundle.putString("relayType", "fox_usb");
			intent = new Intent();
			// The same empty-delay test as handleMessage: with no active delay the add screen
			// opens, otherwise the existing delay is edited.
			if (delay==null||"".equals(delay)||"allen_close".equals(delay)) {
				intent.setClass(FoxUSBMainActivity.this, AddDelayTaskActivity.class);
			}else {
				intent.setClass(FoxUSBMainActivity.this, DelaySettingActivity.class);	
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
        case R.id.fox_usb_protect:
        	Resources resrc = getResources();
        	ProtectService.isFirstShow=true;
			if (ProtectService.isProtect) {
				// mac + "fox_usb" identifies this output as the protection target. If the service
				// is protecting some other target, a confirm dialog offers to stop it and protect
				// this one instead.
				final String compareMac = mac+"fox_usb";
				if (!compareMac.equals(ProtectService.compareMac)) {
					DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ProtectService.isProtect = false;
							ProtectService.isStopByReplace = true;
							FoxUSBMainActivity.this.stopService(new Intent(FoxUSBMainActivity.this, ProtectService.class));
			            	setImg(device_protect, R.drawable.kit_charge_protectionoff);
			            	fox_usb_protect_detail.setText(getResources().getString(R.string.body_close));
			            	startProtectService();
			            	setImg(device_protect, R.drawable.kit_charge_protection);
			        		fox_usb_protect_detail.setText("开启");
						}
					};
					AlertUtil.showDialog(FoxUSBMainActivity.this, resrc.getString(R.string.iscontinue), getResources().getString(R.string.charge_protection_redundant_alert_1199),listener);
					return;
				}
				
				// Turning protection off sends an alarm#1025 entry ending in "unset". Depending on
				// checkMac, it goes by Smart1Thread with the device mac, or by Smart2Thread with
				// the phone's own MAC, lower-cased and with dashes.
				if (1 == DataUtil.checkMac(mac)) {
					String order;
	            	String data = "alarm#1025#y#1#n#2015-1-1-10:10:00#y#0#unset";
	            	order = "wan_phone%"+mac+"%"+pwd+"%"+data+"%timer";
	            	String search = "wan_phone%"+mac+"%"+pwd+"%confirm#";			
					new Smart1Thread(order, search, "%timer", handler, 45398, isDirect, FoxUSBMainActivity.this).start();
	            }
				else {
					toUser = mac+"@"+CommonMap.XMPPSERVERADDRESS;
					String fox_srcmac = NetUtil.getMacAddress(FoxUSBMainActivity.this).replaceAll(":", "-").toLowerCase();
					String order;
					String data = "alarm#1025#y#1#n#2015-1-1-10:10:10#y#0#unset#relay";
					order = "wan_phone%"+fox_srcmac+"%"+pwd+"%"+data+"%timer";
					new Smart2Thread(order, toUser, FoxUSBMainActivity.this, fox_srcmac, handler, dm, "",minaHandler).start();								
				}
				// The service is stopped and the views are switched off at once, without waiting
				// for the device to reply.
				ProtectService.isProtect = false;
            	FoxUSBMainActivity.this.stopService(new Intent(FoxUSBMainActivity.this, ProtectService.class));
            	setImg(device_protect, R.drawable.kit_charge_protectionoff);
            	fox_usb_protect_detail.setText(getResources().getString(R.string.body_close));
			}else {
				startProtectService();
            	setImg(device_protect, R.drawable.kit_charge_protection);
        		fox_usb_protect_detail.setText("开启");
			}
            break;
        }
    }

    private void startProtectService() {
    	// The static flags are set before startService so the service sees them when it starts.
    	ProtectService.isProtect = true;
    	ProtectService.isFirst = true;
    	Intent intent = new Intent(FoxUSBMainActivity.this, ProtectService.class);
    	intent.putExtra("mac", mac);
    	intent.putExtra("direct", isDirect);
    	intent.putExtra("pwd", pwd);
    	intent.putExtra("userIp", dm.getIp());
    	intent.putExtra("relayType", "fox_usb");
    	startService(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
    	// String concatenation turns a null obj into "null", so the endsWith checks below never
    	// throw.
    	String backMsg=""+msg.obj;
		LogUtil.logMsg(FoxUSBMainActivity.this, "=========FoxUSBMainBackMsg======="+backMsg);
		// what 323 is posted every 5000 ms by the poll timer in onResume.
		if (msg.what==323) {
			checkState();
			return false;
		}
		if (msg.what==1) {
			setCurrentViewParams();
			return false;
		}else if (msg.what==2||backMsg.endsWith("uack")) {
			if (doDialog!=null) {
				doDialog.dismiss();
			}
			// The fourth %-field is taken as the new state; for example "a%b%c%open%usb" gives
			// "open" and the on icon. Shorter replies leave usbState unchanged.
			if (backMsg.split("%").length>3) {
				usbState=backMsg.split("%")[3];
				if ("open".equals(usbState)) {
					fox_usb_btn.setBackgroundResource(R.drawable.kit_on_icon);
				}else{
					fox_usb_btn.setBackgroundResource(R.drawable.kit_off_icon);
				}	
			}
			return false;
		}
		
		// arg1 113 is set by doBack(String) after Smart2GetInfoUtil has parsed a timer reply into
		// a DeviceInfoModel.
		if (msg.arg1 == 113) {
			isGetInfoOk=true;
			if (1==DataUtil.checkMac(mac)||!NetUtil.isNetConnect()) {
				isGetInfoOk=true;
			}
			DeviceInfoModel dim = (DeviceInfoModel) msg.obj;
			if (dim==null) {
				return false;
			}
			// Writes DeviceDetailActivity's static timer fields, which TimerActivity's bundle is
			// later built from.
			DeviceDetailActivity.timeLength = dim.getTimerListLength();
			DeviceDetailActivity.timeList = dim.getTimerList();
			List<String> foxUsbTimeList=new ArrayList<String>();
			for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
				String temp = DeviceDetailActivity.timeList[i];
				// Entries with "#1025#" and without "#unset#" are protection entries. Their sixth
				// #-field is an end time, compared as a string with the current time in the same
				// pattern. Past means off; otherwise protection is shown as on, and the service is
				// started if it is not running.
				if (temp!=null&&temp.contains("#1025#")&&!temp.contains("#unset#")) {
	        		String compareTime = DateUtil.getNowDate("yyyy-MM-dd-HH:mm:ss");
	        		String endTime = DeviceDetailActivity.timeList[i].split("#")[5];
	        		if (DataUtil.isServiceRunning(FoxUSBMainActivity.this, ProtectService.class.getName())) {
	        			if (compareTime.compareTo(endTime) > 0) {
	        				setImg(device_protect, R.drawable.kit_charge_protectionoff);
	        				fox_usb_protect_detail.setText(getResources().getString(R.string.body_close));
	        				ProtectService.isProtect = false;
	        			}else {
	        			setImg(device_protect, R.drawable.kit_charge_protection);
	            		fox_usb_protect_detail.setText("开启");
	        			ProtectService.isProtect = true;
	        			}
	        		}else {
	            		if (compareTime.compareTo(endTime) > 0) {
	            			setImg(device_protect, R.drawable.kit_charge_protectionoff);
	        				fox_usb_protect_detail.setText(getResources().getString(R.string.body_close));
	        				ProtectService.isProtect = false;
	        			}else {
	        				startProtectService();
	        				setImg(device_protect, R.drawable.kit_charge_protection);
	                		fox_usb_protect_detail.setText("开启");
	                		ProtectService.isProtect = true;
	        			}	
	        		}
				}
        		// Only entries with exactly nine #-fields whose last field is "usb" are
        		// candidates; those matched by the condition below are skipped, and the rest are
        		// kept.
        		if (temp!=null&&temp.split("#").length==9&&"usb".equals(temp.split("#")[8])) {
        			if (DeviceDetailActivity.timeList[i]!=null&&
        					DeviceDetailActivity.timeList[i].contains("#1024#")||
        					DeviceDetailActivity.timeList[i].contains("#1025#")||
        					DeviceDetailActivity.timeList[i].contains("#1125#")||
        					DeviceDetailActivity.timeList[i].contains("#1225#")||
        					DeviceDetailActivity.timeList[i].contains("#1029#")||
        					DeviceDetailActivity.timeList[i].contains("#1129#")) {
						continue;
					}
                	foxUsbTimeList.add(DeviceDetailActivity.timeList[i]);
                }
            }
            String[] usbTime=new String[foxUsbTimeList.size()];
            foxUsbTimeList.toArray(usbTime);
            // The filtered array replaces the static list, so the timer editor and getMinTime see
            // only USB entries.
            DeviceDetailActivity.timeList=usbTime;
            DeviceDetailActivity.timeLength=DeviceDetailActivity.timeList.length;
            
            delay=dim.getDelayTime();
            if (delay==null||"".equals(delay)||"allen_close".equals(delay)) {
        		
			}else {
				// For example "T----y" gives delayTime "T" and delayState "y".
				delayTime=delay.split("----")[0];
	            delayState=delay.split("----")[1];
			}
            
            if (delay==null||"".equals(delay)||"allen_close".equals(delay)) {
            	// With no delay, the current state ("y" if open, else "n") goes to showTitle,
            	// which then shows the no-delay text.
            	showTitle(delay,("open".equals(usbState))?"y":"n");
			}else {
				showTitle(delayTime,delayState);
			}
                
            // The earliest upcoming timer is shown; with none, the no-timing text and the off icon
            // are shown.
            TimerModel tm = TimerUtil.getMinTime(DeviceDetailActivity.timeList);
            if (tm!=null) {
            	fox_usb_timer_detail.setText(tm.getWeek()+tm.getTime()+tm.getState());
    		    setImg(fox_usb_timer, R.drawable.kit_timing_icon);
			}else{
				fox_usb_timer_detail.setText(getResources().getString(R.string.no_timing_1269));
    		    setImg(fox_usb_timer, R.drawable.kit_timing_iconoff);
			}
			isGetInfoOk=true;
		}
        return false;
    }
    
    private void doBack(String backMsg) {
		// Called on the thread that delivered the reply, so it only posts messages; all view
		// changes happen in handleMessage.
		if (backMsg.endsWith("uack")) {
			Message m = Message.obtain();
    		m.what=2;
    		m.obj=backMsg;
    		handler.sendMessage(m);
		}else{
			if (backMsg.contains("tack")) {
				// Only "tack" replies that contain "check#" are parsed as timer data; other "tack"
				// replies are dropped.
				if (backMsg.contains("check#")) {
					String phoneStr="wan_phone%"+phoneMac+"%"+pwd+"%";
					DeviceInfoModel dim = Smart2GetInfoUtil.getFoxTimerInfo(FoxUSBMainActivity.this, backMsg, mac, pwd, phoneStr, isDirect, dm,"fox_usb");
	            	Message msg = Message.obtain();	
	            	msg.arg1 = 113;
	            	msg.obj = dim;
	            	handler.sendMessage(msg);
				}
			}
		}
	}
    
	@Override
    public void onPause() {
    	super.onPause();
    	// Stops polling while the screen is hidden, so no status requests are sent in the
    	// background.
    	if (checkStateTimer!=null) {
    		checkStateTimer.cancel();
    		checkStateTimer=null;
		}
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        // Forces a new timer and delay fetch on each return, for example after editing in
        // TimerActivity.
        isGetInfoOk=false;
    	checkTimerData();
    	// Cancels any earlier timer so that only one poll runs. The first status request goes out
    	// after 10 ms, then every 5000 ms.
    	if (checkStateTimer!=null) {
    		checkStateTimer.cancel();
		}
    	checkStateTimer = new Timer();
    	TimerTask task=new TimerTask() {
			@Override
			public void run() {
				Message msg=Message.obtain();
				msg.what=323;
				handler.sendMessage(msg);
			}
		};
		checkStateTimer.schedule(task, 10, 5000);
		
		// The protection view shows on only when the service is protecting and its target is this
		// device's USB.
		if (ProtectService.isProtect) {
			final String compareMac = mac+"fox_usb";
			if (compareMac.equals(ProtectService.compareMac)) {
				setImg(device_protect, R.drawable.kit_charge_protection);
        		fox_usb_protect_detail.setText("开启");
			}else {
				setImg(device_protect, R.drawable.kit_charge_protectionoff);
            	fox_usb_protect_detail.setText(getResources().getString(R.string.body_close));
			}
		}else {
			setImg(device_protect, R.drawable.kit_charge_protectionoff);
        	fox_usb_protect_detail.setText(getResources().getString(R.string.body_close));
		}
    }
    
    private void checkState() {
		String command="wan_phone%"+mac+"%"+pwd+"%check%usb";
		// Status queries go to the getDeviceStatus sub-address of the device; the reply comes back
		// through doBack(String) as a "uack" message.
		String toUser=mac+"@getDeviceStatus."+CommonMap.XMPPSERVERADDRESS;
		new Smart2Thread(command, toUser, FoxUSBMainActivity.this, phoneMac, handler, dm, "getDeviceStatus", minaHandler).start();
	}
    
    private void showTitle(String delayTime,String delayState) {
    	// Parses the delay target in the same yyyy-MM-dd-HH:mm:ss pattern that handleMessage
    	// compares with.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		try {
			long nowTime = date.getTime();
			// With no delay, date still holds the instant that nowTime came from, so the delay is
			// 0 and a zero-length countdown is started with the given state. A target already in
			// the past starts no countdown.
			if (delayTime != null && !delayTime.equals("") && !"allen_close".equals(delayTime)) {
				date = sdf.parse(delayTime);
			}else{
				fox_usb_delay_detail.setText(getResources().getString(R.string.no_delay_1270));
			}
			// This local, not the field of the same name, holds the target instant; the field is
			// only set by onTick.
			long delayLongTime = date.getTime();
			if (nowTime < delayLongTime || nowTime == delayLongTime) {
				long delay = delayLongTime - nowTime;
				if (dc != null) {
					dc.cancel();
					dc = null;
				}
				dc = new DelayCount(delay, 1000, delayState);
				dc.start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	} 

	@Override
	public void receiveMsg(Object abjectMsg) {
		// Both delivery paths, this one and XmppConnectionEvent, go through doBack(String).
		doBack(""+abjectMsg);
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
	}

	@Override
	public void doReceive(Intent intent) {
	}	
	
	@Override
	public void initHongMiHeader() {
	}
	
	private void setCurrentViewParams() {
		if (null == currentView) {
			return;
		}
		LinearLayout.LayoutParams btn_layoutParams = (LinearLayout.LayoutParams) btn_layout.getLayoutParams();
		if (btn_layoutParams == null) {
			return;
		}
		// Each call moves the weight one STEP (0.05) and clamps it to 0.3–1. For example,
		// shrinking from 1 gives 0.95, 0.9 and so on, about fourteen steps to 0.3.
		float weight = btn_layoutParams.weight;
		if (isButtonSmall) {
			weight = weight - STEP;
		} else {
			weight = weight + STEP;
		}

		// 保证在 minWeight 和 maxWeight 之间
		if (weight > maxWeight) {
			weight = maxWeight;
		} else if (weight < minWeight) {
			weight = minWeight;
		}

		// While shrinking, the list keeps a weight of 0.3; while growing, the two weights always
		// add up to 1.
		if (isButtonSmall) {
			LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btn_layout.getLayoutParams();
			btnParams.weight = weight;
			btn_layout.setLayoutParams(btnParams);
			LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
			listParams.weight = 0.3f;
			listview.setLayoutParams(listParams);
		} else {
			LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btn_layout.getLayoutParams();
			btnParams.weight = weight;
			btn_layout.setLayoutParams(btnParams);
			LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
			listParams.weight = 1 - weight;
			listview.setLayoutParams(listParams);
		}
		// Reposts what 1 after 20 ms until a bound is reached; the clamp makes the weight equal
		// the bound exactly, so the loop ends.
		if (weight != maxWeight && weight != minWeight) {
			handler.sendEmptyMessageDelayed(1, 20);
		}
	}
	
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		doBack(event.msg);
	}
	
	private void checkTimerData() {
		// With a network, the relay timer list is requested from the timetask sub-address. Without
		// one, Smart1GetInfoThread asks for the total timer list and brmode locally. Nothing is
		// sent once the info is loaded.
		if (NetUtil.isNetConnect()) {
			if (!isGetInfoOk) {
	            String command="wan_phone%"+mac+"%"+pwd+"%check#relay%timer";
	            String toUser=mac+"@timetask."+CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(command, toUser, FoxUSBMainActivity.this, phoneMac, handler, dm, "timetask",minaHandler).start();
			}
		}else {
			if (!isGetInfoOk) {
	            String command="wan_phone%"+mac+"%"+pwd+"%check#total%timer";//局域网
	            String brmode="wan_phone%"+mac+"%"+pwd+"%check%brmode";
	            String phoneStr="wan_phone%"+mac+"%"+pwd+"%";
	    		new Smart1GetInfoThread(command, handler, 45398, phoneStr,brmode, isDirect, FoxUSBMainActivity.this, dm,"fox_usb").start();
			}
		}
	}
	
	private void setImg(TextView txt,int img){
		Drawable drawable= getResources().getDrawable(img);
        // setCompoundDrawables does not size the drawable, so its bounds are set to its minimum
        // size first; the icon is placed above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt.setCompoundDrawables(null, drawable, null,null);	
	}	
	
	/**
	 * Counts down to a delayed switch, shows the time left in the delay detail, and on finish
	 * applies delayState to the button, usbState and the stored device.
	 */
	private class DelayCount extends CountDownTimerUtil {
		private String delayState;
		
		public DelayCount(long millisInFuture, long countDownInterval, String delayState) {
			super(millisInFuture, countDownInterval);
			this.delayState=delayState;
		}
		
		@Override
		public void onFinish() {
			// Clearing delay makes the next delay tap open the add-delay screen.
			delay=null;
			delayText=null;
			setImg(fox_usb_delay, R.drawable.kit_delay_time_iconoff);
			if ("y".equals(delayState)) {
				fox_usb_btn.setBackgroundResource(R.drawable.kit_on_icon);
				// Devices of version 7 or 8 keep their stored status, but the record is still
				// saved.
				if (dm.getVersion() != 7 && dm.getVersion() != 8) {
	        		dm.setStatus("open");
	        	}
				DeviceDao.updateDevice(FoxUSBMainActivity.this, dm);
				usbState = "open";
			}else {
				fox_usb_btn.setBackgroundResource(R.drawable.kit_off_icon);
				if (dm.getVersion() != 7 && dm.getVersion() != 8) {
	        		dm.setStatus("close");	
	        	}
				DeviceDao.updateDevice(FoxUSBMainActivity.this, dm);
				usbState = "close";
			}	
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
            delayLongTime = millisUntilFinished;
            
        	// Example: 125000 ms gives day 0, hour 0, min 2 and s 5; at one minute or more the
        	// whole minutes (2) and the minutes text are shown, below that the seconds (for
        	// example 45).
        	long day = millisUntilFinished / ( 24 * 60 * 60 * 1000);  
        	long hour = ( millisUntilFinished - day * ( 24 * 60 * 60 * 1000))  
        	                   / ( 60 * 60 * 1000);  
        	long min = ( millisUntilFinished - day * ( 24 * 60 * 60 * 1000) - hour  * ( 60 * 60 * 1000))  
        	                   / ( 60 * 1000);  
        	long s = ( millisUntilFinished - day * ( 24 * 60 * 60 * 1000) - hour  * ( 60 * 60 * 1000)- min * ( 60 * 1000))  
        	                   / 1000;        
        	if (millisUntilFinished/(60*1000)>0) {        	
        		delayText=millisUntilFinished/(1000*60)+getResources().getString(R.string.minutes_slow_lead_to_deviation_1206)+(("n".equals(delayState))?getResources().getString(R.string.body_close):getResources().getString(R.string.body_open));
			}else {
				delayText=s+getResources().getString(R.string._seconds_later_1207)+(("n".equals(delayState))?getResources().getString(R.string.body_close):getResources().getString(R.string.body_open));
			}
        	fox_usb_delay_detail.setText(delayText);
        	setImg(fox_usb_delay, R.drawable.kit_delay_time_icon);
        }    
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll and the countdown so neither posts to this finished screen.
        if (checkStateTimer!=null) {
        	checkStateTimer.cancel();
		}
        if (dc!=null) {
			dc.cancel();
		}
    }
    
    private void doBack() {
    	Bundle bundle = new Bundle();
        // Returns the last known usbState to the caller with result code 2.
        bundle.putString("backMsg", usbState);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        this.setResult(2, intent);
		finish();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// doBack() calls finish(); the event still goes to super, which handles back as well.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    	doBack();			
		}
		return super.onKeyDown(keyCode, event);
	}
}
