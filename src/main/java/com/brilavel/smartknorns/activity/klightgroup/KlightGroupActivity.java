/*
 * Drives the control screen for a group of lights whose MACs arrive as a comma-separated list.
 * Creating and resuming the screen loads the group row, starts a 5-second poll that posts message
 * 323, and asks for timer data. Message 323 starts a Smart2Thread auth-state request. Replies come
 * back through receiveMsg or XmppConnectionEvent into doReceviMsg, which reposts them as message
 * 202, and handleMessage then repaints the open or closed view or moves to another MAC when one is
 * offline. The static Kmodel picks one of five fragment slots, and it is saved with the per-mode
 * info strings to preferences keyed by group id on pause or close. Timer and delay data arrive
 * with arg1 113 and drive the countdown in DelayCount.
 */
package com.brilavel.smartknorns.activity.klightgroup;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AddDelayMiniActivity;
import com.brilavel.smartknorns.activity.CreateKlightGroupActivity;
import com.brilavel.smartknorns.activity.DelayMiniActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.TimerActivity;
import com.brilavel.smartknorns.activity.klight.KLightModeActivity;
import com.brilavel.smartknorns.activity.klight.KLightSliderControlActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.UDPGetInfoThread;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * Implements Handler.Callback, so messages sent through the handler built in onCreate land in
 * handleMessage on the main thread. The Mina listener callbacks feed the same path.
 */
public class KlightGroupActivity extends RootActivity implements Handler.Callback, View.OnClickListener,MinaResponseTimeOutListener,MinaListener{

	/**
	 * Holds the raw "&"-joined mode info string last read from the preference key
	 * "<id>_kgroup_msg"; getData splits it into the four ModeNInfo fields.
	 */
	public static String MG="";
	/**
	 * Kmodel values 1, 2, 3 and 5 are fragment list positions plus one. Value 4 has no constant,
	 * but getData and handleMessage treat it like day light, and slot 3 holds the sun fragment
	 * again.
	 */
	private final static int MODE_DAY_LIGHT = 1;
	private final static int MODE_COLOR_LIGHT = 2;
	private final static int MODE_NIGHT_LIGHT = 3;
	private final static int MODE_STREAM_LIGHT = 5;
	/**
	 * Static, so other classes can reach the slider button and its label; stream mode hides both.
	 */
	public static Button klightchage;
	public  static TextView klight_tv;

	public boolean isDialogShow = false;
	/**
	 * Replaced on every checkTimerData call. onPause and onDestroy call stopUDPGetInfoThread on it
	 * without a null check, so checkTimerData must have run first; onResume always runs it.
	 */
	private UDPGetInfoThread sgt;

	private PopupWindow pop;

	/**
	 * Request codes for KLightModeActivity, one per mode. They sit above 1..3, which the slider
	 * screen uses as request codes, so onActivityResult can tell the two apart.
	 */
	private final static int REQUEST_CODE1 = 1001;
	private final static int REQUEST_CODE2 = 1002;
	private final static int REQUEST_CODE3 = 1003;
	private final static int REQUEST_CODE4 = 1004;

	private final static int EDIT_GROUP = 1010;

	private int mathod = 0;

	private boolean flag = true;

	/**
	 * "nopassword" whenever the group lists more than one MAC; for a single MAC it is the password
	 * stored on the group row.
	 */
	private String pwd = "nopassword";
	/**
	 * Comma-separated MAC list with spaces and any trailing comma removed, e.g. "aa,bb".
	 */
	private String mac;

	private DeviceModel model;
	private KLightGroupModel KGModel;


	int width;
	int height;
	private SuperProgressDialog myDialog;

	private WifiAdmin wifiAdmin;

	private DatagramSocket udpSocket;
	private long delayLongTime = 0;
	private String delayTime="";
	private String hardV = "";
	private String softV = "";
	/**
	 * One entry per mode in MG order (1, 2, 3, 5). These are static, so values left by an earlier
	 * screen survive when the stored string has fewer parts.
	 */
	public static String Mode1Info;
	public static String Mode2Info;
	public static String Mode3Info;
	public static String Mode5Info;
	private MotionEvent ev;
	private String delayText=null;
	/**
	 * Static labels for the nearest timer and for the delay; they are cleared when no timer or
	 * delay exists.
	 */
	public static String TIMETEXT = "";
	public static String DELATTEXT = "";
	private boolean isSliderControl = false;
	/**
	 * Non-null only while polling runs; startCheckStateTimer checks it so only one Timer exists at
	 * a time.
	 */
	private Timer checkStateTimer;
	/**
	 * Sent to the slider screen as the "angle" extra.
	 */
	private float angle = 0;
	private String dataTime = "";
	/**
	 * Raw delay string from the last timer reply. When it is non-empty, the delay menu opens
	 * DelayMiniActivity instead of AddDelayMiniActivity; DelayCount.onFinish sets it back to null.
	 */
	private String delay = null;

	public float getAngle() {
		return angle;
	}
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public boolean isSliderControl() {
		return isSliderControl;
	}
	public void setSliderControl(boolean isSliderControl) {
		this.isSliderControl = isSliderControl;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public DeviceModel getModel() {
		return model;
	}
	public void setModel(DeviceModel model) {
		this.model = model;
	}

	private RelativeLayout klight_top_bar;
	private RelativeLayout klight_rl,klight_rl2;
	private Fragment checkedFragment = null; // 现在正在显示的fragment
	/**
	 * Index order is fixed by initView so that fragments.get(Kmodel - 1) picks the page for every
	 * mode value 1..5.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(); // 定义一个集合把所有的fragment都存起来
	private KLightGroupStreamFragment kLightStreamFragment;
	private KLightGroupColorFragment kLightColorFragment;
	private KLightGruopSunFragment kLightSunFragment;
	private KlightGroupSleepFragment klightSleepFragment;

	/**
	 * isActivityOpen is true between onStart and onStop and gates both switchContent and
	 * restarting the poll. isGetInfoOk makes onResume skip restoring state from preferences.
	 * isGetTimeOk gates the timer and delay menu entries.
	 */
	private boolean isActivityOpen,isGetInfoOk,isGetTimeOk;
	private String isOpen;
	/**
	 * isClose is first the second "----" field of the delay string. After a countdown ends it
	 * becomes "open" or "close", which handleMessage maps back to "y"/"n".
	 */
	private String isClose,isDirect;

	private Button klightheaderleftbtn;
	private TextView klight_sun;
	private TextView klight_color;
	private TextView klight_sleep;
	private TextView klight_music;
	private TextView klight_streame;
	/**
	 * Static, so a newly opened group screen starts with the last mode used until getData reads
	 * this group's saved value.
	 */
	private static int Kmodel = MODE_DAY_LIGHT;
	private Handler handler;
	/**
	 * mac1 is the single MAC used for the device lookup and the auth-state poll; the "offline"
	 * handling rotates it through the group.
	 */
	private String mac1,title;

	private ImageButton open_close,scene_control_menu_close,scene_control_menu;


	private Button klight_close_back, klight_colse_right;
	private TextView klightheadertitle,klight_time,klight_delay,black_title,device_share;
	private TextView create_group;
	private Button klightheaderrightbtn;
	private TextView scene_control_menu_info;
	private TextView scene_control_menu_edit;
	private TextView delety_time_text,time_text,delety_time_text_close,time_text_close;
	private View create_group_title,restart_line,klight_time_title,klight_delay_title;
	private String phoneMac;
	private MinaHandler minaHandler;
	/**
	 * id is the group id string from the intent. It is parsed with Integer.parseInt each time it
	 * is used, so it must be numeric.
	 */
	private  String sliderType,id;

	private String miniDelayStr;
	/**
	 * 当创建此activity时调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry "groupMac" and a numeric "groupId"; a missing extra fails at the
		// first replace or parseInt.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_klight);

		mac = getIntent().getStringExtra("groupMac");

		mac = mac.replace(" ", "");
		// A trailing comma marks a list. For example, "aa, bb," becomes "aa,bb," after spaces are
		// stripped, which gives mac1 "aa" and mac "aa,bb". A single "aa" gives mac1 = mac = "aa".
		if(mac.endsWith(",")){
			mac1 = mac.split(",")[0];
			mac = mac.substring(0, mac.length()-1);
		}else{
			mac1 = mac;
		}
		model = DeviceDao.getDeviceByMac(KlightGroupActivity.this, mac1);


		id = getIntent().getStringExtra("groupId");

		KGModel = KLightGroupDao.getDeviceById(KlightGroupActivity.this, Integer.parseInt(id));
		if(mac.contains(",")){
			pwd = "nopassword";
		}else{
			pwd = KGModel.getPwd();
		}

		// A Handler created here binds to the main looper, so Timer and network threads can post
		// UI updates through it.
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);

		wifiAdmin = new WifiAdmin(getApplicationContext());

		// initView must run before anything calls switchContent or setDeviceBtnBG, because both
		// use the views and the fragment list it fills.
		isGetInfoOk = false;
		initView();
		initPop();

		try {
			// Only closed in onDestroy; if creation fails, the field stays null and the close is
			// skipped.
			udpSocket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	// 弹出窗口显示 菜单图形选择
	private void initPop() {

		// Builds the overflow menu. Rename, timer, delay and edit-group are shown, while the info,
		// restart and share rows are hidden. Each visible row routes to onClick.
		View view = getLayoutInflater().inflate(R.layout.scene_control_menu,
				null);


		scene_control_menu_edit = (TextView) view.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
		scene_control_menu_edit.setClickable(true);
		scene_control_menu_edit.setFocusable(true);


		scene_control_menu_info = (TextView) view.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setVisibility(View.GONE);

		restart_line = view.findViewById(R.id.restart_line);
		restart_line.setVisibility(View.GONE);
		klight_time = (TextView) view.findViewById(R.id.klight_time);
		klight_time.setClickable(true);
		klight_time.setFocusable(true);
		klight_time.setVisibility(View.VISIBLE);

		klight_time_title= view.findViewById(R.id.klight_time_title);
		klight_time_title.setVisibility(View.VISIBLE);


		klight_delay = (TextView) view.findViewById(R.id.klight_delay);
		klight_delay.setClickable(true);
		klight_delay.setFocusable(true);
		klight_delay.setVisibility(View.VISIBLE);

		klight_delay_title = view.findViewById(R.id.klight_delay_title);
		klight_delay_title.setVisibility(View.VISIBLE);


		create_group = (TextView) view.findViewById(R.id.edit_group);
		create_group.setClickable(true);
		create_group.setFocusable(true);
		create_group.setVisibility(View.VISIBLE);

		create_group_title = view.findViewById(R.id.edit_group_title);
		create_group_title.setVisibility(View.VISIBLE);

		device_share = (TextView) view.findViewById(R.id.device_share);
		device_share.setClickable(true);
		device_share.setFocusable(true);
		device_share.setVisibility(View.GONE);


		// setCompoundDrawables draws nothing unless the drawable's bounds are set, so the size is
		// taken from its intrinsic minimum.
		Drawable drawable = getResources().getDrawable(
				R.drawable.modification_name_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		scene_control_menu_edit.setCompoundDrawables(drawable, null, null, null);

		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets touches outside the popup and the back key dismiss it on
		// older platform versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);


		scene_control_menu_edit.setOnClickListener(this);
		klight_time.setOnClickListener(this);
		klight_delay.setOnClickListener(this);
		create_group.setOnClickListener(this);
	}

	 /**
	 * 刷新灯组名称和状态
	 */
	 @Override
	 protected void onResume() {
		 // isGetTimeOk is cleared just before it is tested, so every resume, including the one
		 // forced by closing the rename dialog, requests fresh timer data and recreates sgt.
		 super.onResume();
		 isGetTimeOk = false;
		 KLightGroupModel kModel =  KLightGroupDao.getDeviceById(KlightGroupActivity.this, Integer.parseInt(id));
		 title = kModel.getGroupTitle();
		 isOpen = kModel.getStatus();

		 startCheckStateTimer();
		 klightheadertitle.setText(title);
		 black_title.setText(title);

		 // onActivityResult sets isGetInfoOk to true before this runs, so returning from a
		 // result-bearing child keeps its changes instead of reloading from preferences. Screens
		 // opened with plain startActivity return after onPause has cleared the flag, so they
		 // reload.
		 if(!isGetInfoOk){
			 chageView(isOpen,true);
		 }

		 if(!isGetTimeOk){
			 checkTimerData();
		 }
	 }
	/**
	 * The first tick fires 3 s after the call and then every 5 s. The TimerTask runs on the Timer
	 * thread, so it only posts message 323 and leaves the work to handleMessage.
	 */
	public  void startCheckStateTimer(){
		if(checkStateTimer!=null){
			return;
		}
		//启动定时器
		TimerTask checkStateTask=new TimerTask() {
			@Override
			public void run() {
				Message message=Message.obtain();
				message.what=323;
				handler.sendMessage(message);
			}
		};
		checkStateTimer=new Timer();
		checkStateTimer.schedule(checkStateTask,3000,5000);
	}

	/**
	 * A cancelled java.util.Timer cannot be rescheduled, so the field is nulled to let
	 * startCheckStateTimer build a new one.
	 */
	public  void stopCheckStateTimer(){
		if(checkStateTimer!=null){
			checkStateTimer.cancel();
			checkStateTimer=null;
		}
	}
	/**
	 * Restores the mode and the per-mode info for this group id. A missing, empty or "null" mode,
	 * and 0, all fall back to day light so that Kmodel - 1 stays a valid index.
	 */
	public void getData(){
		MG = LocalInfoUtil.getValueFromSP(KlightGroupActivity.this, id+"_kgroup_msg", id+"_kgroup_msg");
		String kmodel = LocalInfoUtil.getValueFromSP(KlightGroupActivity.this, id+"_kgroup_model", id+"_kgroup_model");
		if(kmodel==null||"".equals(kmodel)||"null".equals(kmodel)){
			Kmodel=MODE_DAY_LIGHT;
		}else{
			Kmodel = Integer.parseInt(kmodel);
		}
		if(Kmodel==0){
			Kmodel=MODE_DAY_LIGHT;
		}
		// With no saved info string, the group is sent an open command instead of restoring modes.
		// Otherwise "a&b&c&d" fills Mode1Info..Mode5Info in order, and missing trailing parts
		// leave those fields as they were.
		if(MG==null||"".equals(MG)){
			openAllKlight();
		}else{
			try {
				String[] msg = MG.split("&");
				if(msg.length>0){

					Mode1Info = msg[0];
				}
				if(msg.length>1){
					Mode2Info = msg[1];
				}
				if(msg.length>2){
					Mode3Info = msg[2];
				}
				if(msg.length>3){
					Mode5Info = msg[3];
				}
			} catch (Exception e) {
				return;
			}
		}

		// Mode 4 reuses the sun fragment and highlights the sun button. Stream mode hides the
		// slider control because that page has none.
		switchContent(fragments.get(Kmodel - 1));
		if (Kmodel == MODE_DAY_LIGHT||Kmodel == 4) {
			sliderType = "day";
			setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open, getResources().getColor(R.color.klight_title_color));

		}else if(Kmodel == MODE_COLOR_LIGHT){
			sliderType = "color";
			setDeviceBtnBG(klight_color, R.drawable.klight_color_open, getResources().getColor(R.color.klight_title_color));
		}else if(Kmodel == MODE_NIGHT_LIGHT){
			sliderType = "day";
			setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open, getResources().getColor(R.color.klight_title_color));
		}
		else if(Kmodel == MODE_STREAM_LIGHT){
			klightchage.setVisibility(View.GONE);
			klight_tv.setVisibility(View.GONE);
			setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open, getResources().getColor(R.color.klight_title_color));
		}

	}
	/**
	 * Builds "lan_phone%<macs>%<pwd>%<isOpen>%klight", e.g.
	 * "lan_phone%aa,bb%nopassword%open%klight", and hands it to UdpUtil with the "isopen" tag, the
	 * handler and the MAC list.
	 */
	private void openAllKlight() {
		String token="lan_phone%"+mac+"%"+pwd+"%"+isOpen+"%klight";
		new UdpUtil(token,KlightGroupActivity.this,"isopen" , handler,mac);
	}
	/**
	 * 当activity暂停时调用
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopCheckStateTimer();
		if(pop.isShowing()){
			pop.dismiss();
		}

		// onClick paints every mode button as closed before handling a click, so the current
		// mode's button is painted open again here before state is saved.
		if ( Kmodel == MODE_DAY_LIGHT) {
			setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open, getResources().getColor(R.color.klight_title_color));
			sliderType = "day";
		}else if(Kmodel == MODE_COLOR_LIGHT){
			sliderType = "color";
			setDeviceBtnBG(klight_color, R.drawable.klight_color_open, getResources().getColor(R.color.klight_title_color));
		}else if(Kmodel == MODE_NIGHT_LIGHT){
			sliderType = "day";
			setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open, getResources().getColor(R.color.klight_title_color));
		}
		else if(Kmodel == MODE_STREAM_LIGHT){
			klightchage.setVisibility(View.GONE);
			klight_tv.setVisibility(View.GONE);
			setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open, getResources().getColor(R.color.klight_title_color));

		}

		isGetInfoOk = false;
		isGetTimeOk = false;
		LocalInfoUtil.saveValue(KlightGroupActivity.this, id+"_kgroup_model", id+"_kgroup_model", Kmodel+"");
		// Fields joined with "&" in the same order getData splits them. A null field is written as
		// the text "null", e.g. "x&null&null&null", and read back as that text.
		LocalInfoUtil.saveValue(KlightGroupActivity.this, id+"_kgroup_msg", id+"_kgroup_msg", Mode1Info+"&"+Mode2Info+"&"+Mode3Info+"&"+Mode5Info);

		// Writes status, title and MAC list back to the group row so the list screen sees the
		// latest values.
		KGModel.setStatus(isOpen);
		KGModel.setGroupTitle(title);
		KGModel.setLightmacs(mac);
		KLightGroupDao.updateGroup(KlightGroupActivity.this, KGModel);

		sgt.stopUDPGetInfoThread();//结束UDP广播

	}
	/**
	 * 请求灯组的定时器参数。
	 */
	private void checkTimerData() {
		// The request text is "lan_phone%<macs>%<pwd>%check#total%timer", and the token is the
		// same prefix ending after the password. Both go to a new UDPGetInfoThread on port 27431
		// with the handler.
		String content = "lan_phone%" + mac + "%" + pwd +
				"%check#total%timer";
		String token = "lan_phone%" + mac + "%" + pwd + "%";
		DataUtil.intToIp255(wifiAdmin.getIPAddress());
		sgt = new UDPGetInfoThread(mac, content, handler, 27431, token , "",false,this);
	}

	/**
	 * 找到，初始化，并绑定点击事件
	 */
	private void initView() {
		klight_sun = (TextView) findViewById(R.id.klight_sun);
		klight_color = (TextView) findViewById(R.id.klight_color);
		klight_sleep = (TextView) findViewById(R.id.klight_sleep);
		klight_music = (TextView) findViewById(R.id.klight_music);
		klight_streame = (TextView) findViewById(R.id.klight_streame);
		klightheaderleftbtn = (Button) findViewById(R.id.klightheaderleftbtn);
		klightchage = (Button) findViewById(R.id.klightchage);
		klight_tv = (TextView) findViewById(R.id.klight_tv);
		klightheadertitle = (TextView) findViewById(R.id.klightheadertitle);
		black_title = (TextView) findViewById(R.id.black_title);
		klightheaderrightbtn = (Button) findViewById(R.id.klightheaderrightbtn);
		klight_top_bar = (RelativeLayout) findViewById(R.id.klight_top_bar);

		klight_rl = (RelativeLayout) findViewById(R.id.klight_rl);
		klight_rl2 = (RelativeLayout) findViewById(R.id.klight_rl2);

		klight_close_back = (Button) findViewById(R.id.klight_close_back);
		klight_colse_right = (Button) findViewById(R.id.klight_colse_right);
		open_close = (ImageButton) findViewById(R.id.open_close);


		scene_control_menu_close = (ImageButton) findViewById(R.id.scene_control_menu_close);
		scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);

		delety_time_text = (TextView) findViewById(R.id.delety_time_text);
		time_text = (TextView) findViewById(R.id.time_text);


		delety_time_text_close = (TextView) findViewById(R.id.delety_time_text_close);
		time_text_close = (TextView) findViewById(R.id.time_text_close);

		klight_sun.setOnClickListener(this);
		klight_color.setOnClickListener(this);
		klight_sleep.setOnClickListener(this);
		klight_music.setOnClickListener(this);
		klight_streame.setOnClickListener(this);
		klightheaderleftbtn.setOnClickListener(this);
		klightchage.setOnClickListener(this);

		klight_close_back.setOnClickListener(this);
		klight_colse_right.setOnClickListener(this);
		open_close.setOnClickListener(this);
		klightheaderrightbtn.setOnClickListener(this);


		// The order matters: positions 0..4 match modes 1..5, with the sun fragment added twice so
		// that mode 4 has a slot.
		kLightSunFragment = new KLightGruopSunFragment();
		fragments.add(kLightSunFragment);
		kLightColorFragment = new KLightGroupColorFragment();
		fragments.add(kLightColorFragment);
		klightSleepFragment = new KlightGroupSleepFragment();
		fragments.add(klightSleepFragment);
		fragments.add(kLightSunFragment); // 因为音乐的页面和日光的一致，所以4这个位置就先占个位
		kLightStreamFragment = new KLightGroupStreamFragment();
		fragments.add(kLightStreamFragment);

	}

	/**
	 * 接收推送的消息
	 */
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		// Pushed messages take the same path as Mina messages through doReceviMsg; null messages
		// are dropped.
		if (event.msg != null) {
			doReceviMsg(event.msg);
		}
	}


	/**
	 * 各种按键的功能
	 */
	@Override
	public void onClick(View view) {
		setFlag(flag);
		getFragmentManager().beginTransaction();
		// Every click first resets the header, shows the slider control and paints all five mode
		// buttons as closed. The cases below then repaint whatever should stay highlighted.
		klightheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		klightheadertitle.setTextColor(getResources().getColor(R.color.white));
		klightheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
		klight_tv.setTextColor(getResources().getColor(R.color.white));

		klight_top_bar.setBackgroundColor(getResources().getColor(R.color.klight_title_color));
		klightchage.setVisibility(View.VISIBLE);
		klight_tv.setVisibility(View.VISIBLE);

		setDeviceBtnBG(klight_sun, R.drawable.klight_sun_close, getResources().getColor(R.color.klight_close));
		setDeviceBtnBG(klight_color, R.drawable.klight_color_close, getResources().getColor(R.color.klight_close));
		setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_close, getResources().getColor(R.color.klight_close));
		setDeviceBtnBG(klight_music, R.drawable.klight_music_close, getResources().getColor(R.color.klight_close));
		setDeviceBtnBG(klight_streame, R.drawable.klight_streame_close, getResources().getColor(R.color.klight_close));

		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.klight_close_back:
				if(pop.isShowing()){
					pop.dismiss();
				}
				if(Kmodel==MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.INVISIBLE);
					klight_tv.setVisibility(View.INVISIBLE);
				}
				mathod = 0;
				finish();
				break;
			case R.id.klight_colse_right:
				if(Kmodel==MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.GONE);
					klight_tv.setVisibility(View.GONE);
				}
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					DisplayMetrics outMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
					// The cast binds before the division, so half the submenu width is subtracted.
					// For example, a 1080 px screen and a 400 px submenu give an x offset of 880
					// from the anchor.
					int popupwidth = outMetrics.widthPixels-(int) getResources().getDimension(R.dimen.scene_control_submenu_width)/2;
					pop.showAsDropDown(scene_control_menu,popupwidth, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
				}
				break;
			case R.id.open_close:
				// Polling stays stopped after the open command until a what 222 message restarts
				// it while the screen is visible.
				isOpen = "open";
				stopCheckStateTimer();
				openAllKlight();
				break;

			case R.id.klight_sun:
				// Each mode button sets Kmodel and the slider type that
				// KLightSliderControlActivity receives, then swaps in the matching fragment.
				Kmodel = MODE_DAY_LIGHT;
				sliderType = "day";
				switchContent(fragments.get(Kmodel - 1));
				setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open, getResources().getColor(R.color.klight_title_color));

				break;
			case R.id.klight_color:
				Kmodel = MODE_COLOR_LIGHT;
				switchContent(fragments.get(Kmodel - 1));
				sliderType = "color";
				setDeviceBtnBG(klight_color, R.drawable.klight_color_open, getResources().getColor(R.color.klight_title_color));

				break;
			case R.id.klight_sleep:
				Kmodel = MODE_NIGHT_LIGHT;
				sliderType = "day";
				switchContent(fragments.get(Kmodel - 1));
				setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open, getResources().getColor(R.color.klight_title_color));
				break;
			case R.id.klight_streame:
				Kmodel = MODE_STREAM_LIGHT;
				switchContent(fragments.get(Kmodel - 1));
				klightchage.setVisibility(View.GONE);
				klightheadertitle.setTextColor(getResources().getColor(R.color.white));
				klightheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
				klight_tv.setVisibility(View.GONE);
				klight_top_bar.setBackgroundColor(getResources().getColor(R.color.klight_title_color));
				setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open, getResources().getColor(R.color.klight_title_color));
				break;
			case R.id.klightheaderleftbtn:
				if(pop.isShowing()){
					pop.dismiss();
				}
				if(Kmodel==MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.INVISIBLE);
					klight_tv.setVisibility(View.INVISIBLE);
				}
				finish();
				mathod = 0;
				break;
			case R.id.klightheaderrightbtn:

				if(Kmodel==MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.GONE);
					klight_tv.setVisibility(View.GONE);
				}
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					DisplayMetrics outMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
					int popupwidth = outMetrics.widthPixels-(int) getResources().getDimension(R.dimen.scene_control_submenu_width)/2;
					pop.showAsDropDown(scene_control_menu,popupwidth, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
				}

				if ( Kmodel == MODE_DAY_LIGHT) {
					setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open, getResources().getColor(R.color.klight_title_color));
				}else if(Kmodel == MODE_COLOR_LIGHT){
					setDeviceBtnBG(klight_color, R.drawable.klight_color_open, getResources().getColor(R.color.klight_title_color));
				}else if(Kmodel == MODE_NIGHT_LIGHT){
					setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open, getResources().getColor(R.color.klight_title_color));
				}
				else if(Kmodel == MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.GONE);
					klight_tv.setVisibility(View.GONE);
					setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open, getResources().getColor(R.color.klight_title_color));

				}
				break;


			case R.id.scene_control_menu_edit: // 编辑灯组名
				if(Kmodel==MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.INVISIBLE);
					klight_tv.setVisibility(View.INVISIBLE);
				}
				if(pop.isShowing()){
					pop.dismiss();
				}

				// The rename dialog gets the current title, the MAC list with a comma appended,
				// and the numeric group id. Its dismiss listener reruns onResume so the new title
				// is read back from the database.
				Bundle bundle = new Bundle();
				bundle.putString("name",title);
				bundle.putString("title",mac+",");
				bundle.putString("type","deviceInfo"); //类型差别
				bundle.putInt("id", Integer.parseInt(id));

				RenameDialog renameDialog = new RenameDialog(KlightGroupActivity.this);
				renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onResume(); //在重命名弹窗关闭后，刷新界面
					}
				});
				renameDialog.setBundle(bundle);
				renameDialog.show();
				break;
			case R.id.klight_time:  //定时器

				if(pop.isShowing()){
					pop.dismiss();
				}

				// Timer editing needs the reply from checkTimerData. Until it has arrived, the
				// request is sent again and a wait alert is shown instead of opening the screen.
				if(!isGetTimeOk){
					checkTimerData();
					AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),getResources().getString(R.string.ddinfo_get_wait), KlightGroupActivity.this);
					return;
				}

				if(Kmodel==MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.INVISIBLE);
					klight_tv.setVisibility(View.INVISIBLE);
				}
				isGetInfoOk = true;
				Bundle b = new Bundle();
				b.putString("fastFlag", "ok");
				b.putString("type", "timer");
				// The filtered static timer list is passed entry by entry under keys "0", "1",
				// ..., with "num" holding the count.
				b.putInt("num", DeviceDetailActivity.timeList.length);
				b.putString("mac", mac);
				b.putString("pwd", pwd);
				b.putString("relayType", "klightgroup");
				b.putBoolean("isDirect", false);
				for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {

					b.putString(Integer.toString(i),
							DeviceDetailActivity.timeList[i]);
				}
				Intent intentfastAll = new Intent(KlightGroupActivity.this, TimerActivity.class);
				intentfastAll.putExtras(b);
				startActivity(intentfastAll);

				break;
			case R.id.klight_delay: //延时
				if(pop.isShowing()){
					pop.dismiss();
				}
				if(Kmodel==MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.INVISIBLE);
					klight_tv.setVisibility(View.INVISIBLE);
				}

				if(!isGetTimeOk){
					checkTimerData();
					AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),getResources().getString(R.string.ddinfo_get_wait), KlightGroupActivity.this);
					return;
				}

				isGetInfoOk = true;
				Bundle bundle3 = new Bundle();
				bundle3.putString("relayType", "klightgroup");
				bundle3.putString("mac", mac);
				bundle3.putString("pwd", pwd);
				bundle3.putString("miniDelayStr", miniDelayStr);


				// An existing delay opens the edit screen. Otherwise the add screen opens with
				// default values "10" and "30" and both states enabled.
				if (delay!=null&&!"".equals(delay)) {
					Intent intentDelay = new Intent();
					intentDelay.setClass(KlightGroupActivity.this, DelayMiniActivity.class);
					intentDelay.putExtras(bundle3);
					startActivity(intentDelay);
				} else {
					bundle3.putString("delay_open_time_value", "10");
					bundle3.putString("delay_close_time_value", "30");
					bundle3.putBoolean("openState", true);
					bundle3.putBoolean("closeState", true);
					bundle3.putBoolean("isOpenUp", true);

					Intent intent1 = new Intent();
					intent1.setClass(KlightGroupActivity.this, AddDelayMiniActivity.class);
					intent1.putExtras(bundle3);
					startActivity(intent1);
				}

				break;

			case R.id.klightchage:
				Intent intent4 = new Intent(KlightGroupActivity.this,
						KLightSliderControlActivity.class);
				intent4.putExtra("deviceMac", mac);
				intent4.putExtra("devicePwd", pwd);
				intent4.putExtra("sliderType", sliderType);
				intent4.putExtra("Kmodel", Kmodel+"");

				intent4.putExtra("angle",getAngle()); //传递的角度
				// The current Kmodel is used as the request code, so onActivityResult cases 1..3
				// handle the slider's return. Stream mode hides this button, so 5 is not expected.
				startActivityForResult(intent4, Kmodel);
				break;
			case R.id.klight_music:

				intent.putExtra("deviceMac", mac);
				intent.putExtra("devicePwd", pwd);
				intent.putExtra("Kmodel", Kmodel+"");
				intent.setClass(KlightGroupActivity.this, KLightModeActivity.class);
				// The current mode's info is handed over through the shared "klightgroup_msg"
				// preference. The mode-specific request code tells onActivityResult which
				// ModeNInfo to refill from that key; mode 4 starts nothing.
				if(Kmodel == MODE_DAY_LIGHT){
					LocalInfoUtil.saveValue(KlightGroupActivity.this, "klightgroup_msg", "klightgroup_msg", Mode1Info);
					startActivityForResult(intent, REQUEST_CODE1);
				}
				if(Kmodel == MODE_COLOR_LIGHT){
					LocalInfoUtil.saveValue(KlightGroupActivity.this, "klightgroup_msg", "klightgroup_msg", Mode2Info);

					startActivityForResult(intent, REQUEST_CODE2);
				}
				if(Kmodel == MODE_NIGHT_LIGHT ){
					LocalInfoUtil.saveValue(KlightGroupActivity.this, "klightgroup_msg", "klightgroup_msg", Mode3Info);

					startActivityForResult(intent, REQUEST_CODE3);
				}
				if(Kmodel == MODE_STREAM_LIGHT ){
					LocalInfoUtil.saveValue(KlightGroupActivity.this, "klightgroup_msg", "klightgroup_msg", Mode5Info);

					startActivityForResult(intent, REQUEST_CODE4);
				}

				isGetInfoOk = true;
				break;
			//编辑灯组
			case R.id.edit_group:
				if(pop.isShowing()){
					pop.dismiss();
				}
				if(Kmodel==MODE_STREAM_LIGHT){
					klightchage.setVisibility(View.INVISIBLE);
					klight_tv.setVisibility(View.INVISIBLE);
				}
				Bundle kgroupBundle= new Bundle();
				kgroupBundle.putString("groupMac",mac);
				// CreateKlightGroupActivity receives the MAC list and row id; the EDIT_GROUP
				// result reloads both MACs and password.
				kgroupBundle.putString("id",KGModel.getId()+"");
				intent.putExtras(kgroupBundle);
				intent.setClass(KlightGroupActivity.this, CreateKlightGroupActivity.class);
				startActivityForResult(intent, EDIT_GROUP);
				break;
			default:
				break;
		}
	}

	/**
	 * 改变色块颜色和图标
	 *
	 */
	private void setDeviceBtnBG(TextView btn, int img, int color) {
		// Shows img above the text of btn, with bounds set from its minimum size, and recolours
		// the text.
		Drawable noDrawable = getResources().getDrawable(img);
		noDrawable.setBounds(0, 0, noDrawable.getMinimumWidth(),
				noDrawable.getMinimumHeight());
		btn.setCompoundDrawables(null, noDrawable, null, null);
		btn.setTextColor(color);
	}

	public boolean handleMessage(Message msg) {
		// A null obj becomes the text "null". The 222/113 branch, the 323 branch and the relay
		// branch are tested one after another, so one message can pass several tests; the method
		// always returns false.
		String text = msg.obj + "";
		if (msg.what == 222) {
			isGetInfoOk = true;
			try{
				// The status is the fourth "%"-field and needs at least five fields. For example,
				// "a%b%c%open%d" gives "open". needGetData is false, so the saved modes are not
				// reloaded; the catch drops malformed replies.
				if(text.split("%").length > 4){
					chageView(text.split("%")[3],false);
					switchContent(fragments.get(Kmodel - 1));

					if (Kmodel == MODE_DAY_LIGHT||Kmodel == 4) {
						sliderType = "day";
						setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open, getResources().getColor(R.color.klight_title_color));
					}else if(Kmodel == MODE_COLOR_LIGHT){
						sliderType = "color";
						setDeviceBtnBG(klight_color, R.drawable.klight_color_open, getResources().getColor(R.color.klight_title_color));
					}else if(Kmodel == MODE_NIGHT_LIGHT){
						sliderType = "day";
						setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open, getResources().getColor(R.color.klight_title_color));
					}
					else if(Kmodel == MODE_STREAM_LIGHT){
						klightchage.setVisibility(View.GONE);
						klight_tv.setVisibility(View.GONE);
						setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open, getResources().getColor(R.color.klight_title_color));

					}
				}
			}catch (Exception e){

			}
			//定时开启获取状态信息
			if(isActivityOpen){
				startCheckStateTimer();
			}
		} else if (msg.arg1 == 113) {
			// isGetTimeOk is set before the null check, so a null model still unlocks the timer
			// and delay menus with whatever list was stored before.
			isGetTimeOk = true;
			if(DataUtil.checkMac(mac) == 1 || !NetUtil.isNetConnect()){
				isGetTimeOk = true;
			}

			DeviceInfoModel infoModel = (DeviceInfoModel) msg.obj;

			if(infoModel == null ){
				return false;
			}
			DeviceDetailActivity.timeLength = infoModel.getTimerListLength(); // 获取定时数据
			DeviceDetailActivity.timeList = infoModel.getTimerList();

			// Entries that are null, contain any of the six excluded markers, or lack "#2000#" are
			// skipped. Only the first match is kept, because adding stops once the set is
			// non-empty. For example, ["x#2000#a", "y#2000#b"] gives ["x#2000#a"].
			Set<String> timerTempList_except_delay = new HashSet<>();

			for(int i=0 ; i<DeviceDetailActivity.timeList.length ; i++){
				if(DeviceDetailActivity.timeList[i] != null) {

					//不选择延时
					if(DeviceDetailActivity.timeList[i].contains("#1024#") ){
						continue;
					}
					if(DeviceDetailActivity.timeList[i].contains("#1025#") ){
						continue;
					}
					if(DeviceDetailActivity.timeList[i].contains("#1125#") ){
						continue;
					}
					if(DeviceDetailActivity.timeList[i].contains("#1225#") ){
						continue;
					}
					if(DeviceDetailActivity.timeList[i].contains("#1029#") ){
						continue;
					}
					if(DeviceDetailActivity.timeList[i].contains("#1129#") ){
						continue;
					}

					if(!DeviceDetailActivity.timeList[i].contains("#2000#") ){

						continue;
					}

					if(timerTempList_except_delay.size()==0) {
						timerTempList_except_delay.add(DeviceDetailActivity.timeList[i]);
					}
				}
			}

			DeviceDetailActivity.timeList = timerTempList_except_delay.toArray(new String[timerTempList_except_delay.size()]);
			DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;

			delay = infoModel.getDelayTime();//得到延时数据
			softV = infoModel.getSoftV().split("-")[0];
			hardV = infoModel.getHardV();
			miniDelayStr = infoModel.getMiniDelayStr();

			// A delay string needs a second "----" field. For example, "T----y" gives the end time
			// "T" and the flag "y" that DelayCount uses to pick open or close.
			if (delay != null && !"".equals(delay)&& !"allen_close".equals(delay)) {
				delayTime = delay.split("----")[0];
				isClose = delay.split("----")[1];
			}

			if ((delay != null && !"".equals(delay)&& !"allen_close".equals(delay))) {
				showTitle(delayTime,isClose);
				delety_time_text.setVisibility(View.VISIBLE);
				delety_time_text_close.setVisibility(View.VISIBLE);
				delety_time_text.setText(getResources().getString(R.string.setting_time_delay));
				delety_time_text_close.setText(getResources().getString(R.string.setting_time_delay));
			} else {
				// With no delay, str_time is empty or "allen_close", so showTitle starts a
				// zero-length countdown that finishes at once.
				showTitle(delay,"open".equals(isClose)?"y":"n");
				delety_time_text.setVisibility(View.INVISIBLE);
				delety_time_text_close.setVisibility(View.INVISIBLE);
				DELATTEXT = "";

			}

			// The label is week, time and state joined with no separator. Both the open and the
			// closed layouts show it, so it survives a status change.
			TimerModel timerModel = TimerUtil.getMinTime(DeviceDetailActivity.timeList);
			if (timerModel != null) {
				TIMETEXT = timerModel.getWeek() + timerModel.getTime()+timerModel.getState();
				dataTime = timerModel.getDataTime();
				if (TIMETEXT != null && !"".equals(TIMETEXT)) {

					time_text.setText(TIMETEXT);
					time_text_close.setText(TIMETEXT);
					time_text.setVisibility(View.VISIBLE);
					time_text_close.setVisibility(View.VISIBLE);

				} else {
					time_text.setVisibility(View.INVISIBLE);
					time_text_close.setVisibility(View.INVISIBLE);
				}
			} else {
				TIMETEXT = "";
				time_text.setVisibility(View.INVISIBLE);
				time_text_close.setVisibility(View.INVISIBLE);
			}
			isGetTimeOk = true;
		}

		if(msg.what==323){

			// Each poll builds "wan_phone%<mac1>%<userid>%relay_auth_req" and the address
			// "<mac1>@getAuthState.<XMPPSERVERADDRESS>". A phone MAC such as "AA:BB" is sent as
			// "aa-bb".
			String ceretKey=LocalInfoUtil.getValueFromSP(KlightGroupActivity.this,
					"userinfo",  "userid");

			phoneMac = NetUtil.getMacAddress(getApplicationContext());
			phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();

			String token = "wan_phone%" + mac1 + "%" + ceretKey + "%relay_auth_req";

			String smarknornsServer =mac1 + "@getAuthState." + CommonMap.XMPPSERVERADDRESS;
			Smart2Thread s2t = new Smart2Thread(token, smarknornsServer,

					KlightGroupActivity.this, phoneMac, handler,model,"getAuthState",minaHandler);

			s2t.start();
		}

		//mina的异步广播接口
		if ((text.contains("relay_auth_rsp") ||( msg.what == 202) )) {
			Log.e("==定时刷新界面==", "====" + text);
			if(text.split("%").length > 2){
				String status = text.split("%")[2];
				if("open".equals(status)||"close".equals(status)){
					//更新界面状态
					chageView(status,false);
					switchContent(fragments.get(Kmodel - 1));

					if (Kmodel == MODE_DAY_LIGHT||Kmodel == 4) {
						sliderType = "day";
						setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open, getResources().getColor(R.color.klight_title_color));
					}else if(Kmodel == MODE_COLOR_LIGHT){
						sliderType = "color";
						setDeviceBtnBG(klight_color, R.drawable.klight_color_open, getResources().getColor(R.color.klight_title_color));
					}else if(Kmodel == MODE_NIGHT_LIGHT){
						sliderType = "day";
						setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open, getResources().getColor(R.color.klight_title_color));
					}
					else if(Kmodel == MODE_STREAM_LIGHT){
						klightchage.setVisibility(View.GONE);
						klight_tv.setVisibility(View.GONE);
						setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open, getResources().getColor(R.color.klight_title_color));

					}
				}else if("offline".equals(status)){

					String macAll ="";
					macAll = mac;
					macAll = macAll.replace(mac1, "");
					if(macAll.contains(",,")){
						macAll = macAll.replace(",,", ",");
					}
					if(macAll.startsWith(",")){
						macAll = macAll.substring(1);
					}
					if("".equals(macAll)){
						macAll = mac1;
					}
					if(macAll.split(",").length>0){
						mac1 = macAll.split(",")[0];
					}else{
						mac1 = macAll;
					}
					model = DeviceDao.getDeviceByMac(KlightGroupActivity.this, mac1);

				}
			}
		}
		return false;
	}

	@Override
	public void receiveMsg(Object obj) {
		doReceviMsg(obj + "");
	}

	/**
	 * Only "relay_auth_rsp" texts without an empty "%%" field are forwarded. Posting them as what
	 * 202 moves the view update onto the handler's thread.
	 */
	private void doReceviMsg(String str) {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		if (str.contains("relay_auth_rsp")) {
			if (str.contains("%%")) {
				return;
			}
			Message message = Message.obtain();
			message.what = 202;
			message.obj = str;
			handler.sendMessage(message);
			return;
		}
	}

	@Override
	public void doWhenTimeOut(IoSession arg0) {
		Toast.makeText(KlightGroupActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}

	/**
	 * Stores the status and toggles between the open layout (klight_rl) and the closed one
	 * (klight_rl2). An open status with needGetData restores the saved modes. A closed status
	 * clears isGetInfoOk and saves modes the same way onPause does. Either way, the status is
	 * written to the group row.
	 */
	public void chageView(String status,boolean needGetData) {
		isOpen = status;

		if ("open".equals(status)) {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77); /**上面状态栏的颜色的设置*/
			klight_rl.setVisibility(View.VISIBLE);
			klight_rl2.setVisibility(View.GONE);
			klightheadertitle.setText(title);
			black_title.setText(title);
			//读取保存的模式数据
			if(needGetData){
				getData();
			}
		} else {

			StatusBarUtil.setColor(this, getResources().getColor(R.color.k2lightc),77); /**上面状态栏的颜色的设置*/
			klight_rl.setVisibility(View.GONE);
			klight_rl2.setVisibility(View.VISIBLE);
			klightheadertitle.setText(title);
			black_title.setText(title);
			isGetInfoOk = false;
			LocalInfoUtil.saveValue(KlightGroupActivity.this, id+"_kgroup_model", id+"_kgroup_model", Kmodel+"");
			LocalInfoUtil.saveValue(KlightGroupActivity.this, id+"_kgroup_msg", id+"_kgroup_msg", Mode1Info+"&"+Mode2Info+"&"+Mode3Info+"&"+Mode5Info);

		}
		KGModel.setStatus(isOpen);
		KLightGroupDao.updateGroup(KlightGroupActivity.this, KGModel);

	}

	/**
	 * The end time uses "yyyy-MM-dd-HH:mm:ss", and the countdown length is end minus now. For
	 * example, an end 5 min 30 s ahead gives 330000 ms ticking each second. An end already past
	 * starts nothing, and an unparsable time is only logged.
	 */
	private void showTitle(String str_time, String isClose) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss"); // 延时结束时间的格式
		Date d1 = new Date(System.currentTimeMillis());; // 定义起始日期
		Date d2; // 定义结束日期
		try {
			long diff = d1.getTime();
			if (str_time != null && !str_time.equals("") && !"allen_close".equals(str_time)) {
				d2 = simpleDateFormat.parse(str_time);
			} else {
				DELATTEXT = "";
				d2 = d1;
			}
			long diff2 = d2.getTime();
			if (diff < diff2 || diff == diff2) {
				diff = diff2 - diff;
				// Only one countdown runs at a time; the previous one is cancelled before its
				// replacement starts.
				if (dc != null) {
					dc.cancel();
					dc = null;
				}
				dc = new DelayCount(diff, 1000, isClose);
				dc.start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 计时类
	private class DelayCount extends CountDownTimerUtil {
		/**
		 * delayState is "y" or "n" as passed by handleMessage; anything but "y" counts as close
		 * when the countdown ends.
		 */
		private String delayState;

		public DelayCount(long millisInFuture, long countDownInterval,
		                  String state) {
			super(millisInFuture, countDownInterval);
			this.delayState = state;
		}

		@Override
		public void onFinish() {
			// Clearing delay sends the next delay click to the add screen. The final state is
			// written to the group row, and isClose records it for the "y"/"n" mapping in
			// handleMessage.
			delay = null;
				delayText=null;
				if ("y".equals(delayState)) {
					//改变灯组的状态
					KGModel.setStatus("open");
					KLightGroupDao.updateGroup(KlightGroupActivity.this, KGModel);
					isClose = "open";

				} else {
					KGModel.setStatus("close");
					KLightGroupDao.updateGroup(KlightGroupActivity.this, KGModel);
					isClose= "close";

				}

			// delayText was just set to null, so this test always passes and both delay labels are
			// hidden at the end.
			if(delayText==null||"".equals(delayText)){
					delety_time_text.setVisibility(View.INVISIBLE);
					delety_time_text_close.setVisibility(View.INVISIBLE);
				}

		}

		@Override
		public void onTick(long millisUntilFinished) {
			delayLongTime = millisUntilFinished;
			long diff = millisUntilFinished;
			// The remaining milliseconds are split into days, hours, minutes and seconds, but only
			// s is used. At one minute or more the text uses whole minutes, e.g. 330000 ms gives
			// 5. Below a minute it uses seconds, e.g. 45000 ms gives 45.
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff / (60 * 60 * 1000) - day * 24);
			long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			if( millisUntilFinished / (60 * 1000)>0){
				delayText = millisUntilFinished / (1000) / (60)
						+ getResources().getString(R.string.minutes_slow_lead_to_deviation_1206) +(!"n".equals(delayState)?"打开":"关闭");
			}else{
				delayText = s+ getResources().getString(R.string._seconds_later_1207) +(!"n".equals(delayState)?"打开":"关闭");
			}

		}
	}


	/**
	 * 当activity可见时调用
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Set before onResume, so switchContent calls made while resuming are allowed.
		isActivityOpen = true;
	}

	/**
	 * 当窗口activity不可见时调用
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (myDialog != null) {
			myDialog.dismiss();
		}
		// From here on, switchContent does nothing and 222 replies no longer restart polling.
		isActivityOpen = false;
		stopCheckStateTimer();
	}

	private DelayCount dc;

	/**
	 * 监听activity窗口销毁事件
	 *
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		List<View> allview = getAllChildViews();
		for (View vv : allview) {
			// Only exact ImageView and ImageButton classes match; subclasses are skipped.
			if (vv.getClass() == ImageView.class) {
				ImageView image = (ImageView) vv;
				System.out.println("~~~~imageview class");
				releaseImageView(image);
			} else if (vv.getClass() == ImageButton.class) {
				ImageButton image = (ImageButton) vv;
				System.out.println("~~~~ImageButton class");
				releaseImageView(image);
			}
		}

		// Cancels the countdown, stops polling, closes the socket and stops the info thread, which
		// was created by checkTimerData during onResume.
		if(dc!=null){
			dc.cancel();
		}
		stopCheckStateTimer();
		if(udpSocket!=null){
			udpSocket.close();
		}
		sgt.stopUDPGetInfoThread();
	}

	/**
	 * 释放图片资源
	 */
	private void releaseImageView(ImageView imageView) {
		// Clearing the callback drops the drawable's link back to the view, and removing the image
		// and backgrounds lets the bitmaps be freed.
		Drawable d = imageView.getDrawable();
		if (d != null)
			d.setCallback(null);
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
		imageView.setBackgroundResource(0);
	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void initHongMiHeader() {

	}

	/**
	 * 当从子activity返回到主activity调用时调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so a cancelled child also repaints. Setting isGetInfoOk
		// stops the following onResume from overwriting these changes with saved preferences.
		isGetInfoOk = true;
		switch (requestCode) {
			// 滑块控制页返回，请求码即当时的Kmodel
			case MODE_DAY_LIGHT:
				sliderType = "day";
				isSliderControl = true;
				switchContent(fragments.get(0));
				setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open, getResources().getColor(R.color.klight_title_color));
				break;
			case MODE_COLOR_LIGHT:
				sliderType = "color";
				isSliderControl = true;
				switchContent(fragments.get(1));
				setDeviceBtnBG(klight_color, R.drawable.klight_color_open, getResources().getColor(R.color.klight_title_color));
				break;
			case MODE_NIGHT_LIGHT:
				sliderType = "day";
				isSliderControl = true;
				switchContent(fragments.get(2));
				setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open, getResources().getColor(R.color.klight_title_color));
				break;
			// KLightModeActivity results come back through the shared "klightgroup_msg" key
			// written by onClick, and each request code refills its own ModeNInfo.
			case REQUEST_CODE1:
				sliderType = "day";
				Mode1Info = LocalInfoUtil.getValueFromSP(KlightGroupActivity.this, "klightgroup_msg", "klightgroup_msg");

				switchContent(fragments.get(0));
				setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open, getResources().getColor(R.color.klight_title_color));

				break;
			case REQUEST_CODE2:
				sliderType = "color";
				Mode2Info = LocalInfoUtil.getValueFromSP(KlightGroupActivity.this, "klightgroup_msg", "klightgroup_msg");

				switchContent(fragments.get(1));
				setDeviceBtnBG(klight_color, R.drawable.klight_color_open, getResources().getColor(R.color.klight_title_color));

				break;

			case REQUEST_CODE3:
				sliderType = "day";
				Mode3Info = LocalInfoUtil.getValueFromSP(KlightGroupActivity.this, "klightgroup_msg", "klightgroup_msg");

				switchContent(fragments.get(2));
				setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open, getResources().getColor(R.color.klight_title_color));

				break;
			case REQUEST_CODE4:
				klightchage.setVisibility(View.GONE);
				klight_tv.setVisibility(View.GONE);
				Mode5Info = LocalInfoUtil.getValueFromSP(KlightGroupActivity.this, "klightgroup_msg", "klightgroup_msg");

				switchContent(fragments.get(4));
				setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open, getResources().getColor(R.color.klight_title_color));

				break;
			case EDIT_GROUP://编辑灯组
				// Reloads the edited MAC list. The trailing comma is removed before spaces, so
				// "aa, bb," becomes "aa, bb" and then "aa,bb". The password rule is the same as in
				// onCreate.
				KGModel = KLightGroupDao.getDeviceById(KlightGroupActivity.this, Integer.parseInt(id));
				mac = KGModel.getLightmacs();
				if(mac.endsWith(",")){
					mac = mac.substring(0, mac.length()-1);
				}
				mac = mac.replace(" ", "");
				if(mac.contains(",")){
					pwd = "nopassword";
				}else{
					pwd = KGModel.getPwd();
				}
			default:
				break;
		}
	}

	/**
	 * 切换fragment
	 */

	public void switchContent(Fragment to) {
		// Fragment commits are skipped while the screen is not started, since committing after the
		// state is saved throws IllegalStateException. The first fragment is added, and later ones
		// replace it only when different, so modes 1 and 4 share a page without a transaction.
		if (to == null) {
			return;
		}
		if (isActivityOpen == false) {
			return;
		}
		if (checkedFragment == null) {
			getFragmentManager().beginTransaction().add(R.id.fragment_Klight, to)
					.commit();
		} else {
			if (checkedFragment != to) {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_Klight, to)
						.commit();
			}
		}
		checkedFragment = to;
	}
}
