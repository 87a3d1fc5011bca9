/*
 * Drives the main screen for one switchable plug, picked by the MAC in the launching intent. It
 * shows and toggles the relay state, the charge-protect state, the timer and delay summaries, the
 * infrared remote count and a paged action history. Commands go out through service objects built
 * in initData: the remote path is used when the network is connected and the device is not direct,
 * and the LAN path otherwise. Replies come back as Messages to handleMessage through mHandler,
 * either from those services or from doReceiveMsg, which maps XMPP text to local codes. While the
 * screen is resumed, a 3-second poll asks for the status and a 5-second Timer re-posts the timer
 * and delay text; parsed replies update the views, the shortcut and device rows, and static fields
 * shared with ProtectService and DeviceDetailActivity.
 */
package com.brilavel.smartknorns.activity.minik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AddDelayMiniActivity;
import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.DelayMiniActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoActivity;
import com.brilavel.smartknorns.activity.RemoteControlListActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelIRActivity;
import com.brilavel.smartknorns.activity.TimerActivity;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.adapter.MiniKHistoryAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.biz.LanService;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.biz.OpenfireService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.ShowDialogEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.service.ProtectService;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小K的主界面
 */
public class MiniKMainActivity extends RootActivity implements Handler.Callback {

	/**
	 * Remote command channel, used for the relay toggle when the device is reached over the
	 * network rather than directly; stays null if the MAC has no stored device.
	 */
	private OpenfireService mOpenfireService;
	/**
	 * Sends numbered requests (status, timer, history) and posts its replies to mHandler; null
	 * when no device row was found, so every caller checks it first.
	 */
	private MinaService minaService;
	/**
	 * LAN counterpart used when there is no network connection or the device is direct; replies
	 * also arrive on mHandler.
	 */
	private LanService mLanService;
	/**
	 * Asks for firmware versions; its reply is handled as message 10006.
	 */
	FirewareService firewareService;

	/**
	 * Database row for this MAC, reloaded on each resume so a rename shows up; initView and
	 * several click handlers dereference it without a null check.
	 */
	private DeviceModel mDeviceModel;
	/**
	 * Key for every database lookup and request on this screen, read from the "mac" extra.
	 */
	private String mDeviceMac;
	private String mDeviceSoftVersion;
	private String mDeviceHardVersion;
	private String mDeviceSoftVersionNew;
	private String mDeviceSoftInfo;
	/**
	 * Version flags from the 10006 reply, passed on to the device info screen.
	 */
	private boolean isUpdate;
	private boolean isShow;
	/**
	 * Last known relay state as a string ("open" or "close" in the toggle logic); switchButton
	 * does nothing while it is null.
	 */
	private String mDeviceStatus;
	/**
	 * Boolean mirror of the relay state; showTitle uses it as the target state when there is no
	 * active delay.
	 */
	private boolean isOpen;
	@InjectView( R.id.mini_image )
	ImageView mini_image;
	@InjectView( R.id.mini_history_show )
	TextView mini_history_show;
	@InjectView( R.id.mini_history_hide )
	TextView mini_history_hide;
	@InjectView( R.id.mini_image_top )
	ImageView mini_image_top;
	@InjectView( R.id.mini_history_list )
	AutoListView mini_history_list;
	@InjectView( R.id.mini_history_refresh )
	TextView mini_history_refresh;
	@InjectView( R.id.mini_history_clear )
	TextView mini_history_clear;
	@InjectView( R.id.mini_switch_btn )
	ImageButton mini_switch_btn;
	@InjectView( R.id.mini_device_state )
	TextView mini_device_state;
	@InjectView( R.id.mini_remote_control )
	RelativeLayout mini_remote_control;
	@InjectView( R.id.mini_timer_setting )
	TextView mini_timer_setting;
	@InjectView( R.id.mini_delay_setting )
	TextView mini_delay_setting;
	@InjectView( R.id.mini_remote_setting )
	TextView mini_remote_setting;
	@InjectView( R.id.mini_protect_setting )
	TextView mini_protect_setting;
	@InjectView( R.id.mini_timer_str )
	TextView mini_timer_str;
	@InjectView( R.id.mini_delay_str )
	TextView mini_delay_str;
	@InjectView( R.id.mini_protect_str )
	TextView mini_protect_str;
	@InjectView( R.id.mini_remote_str )
	TextView mini_remote_str;
	@InjectView( R.id.mini_device_name )
	TextView mini_device_name;
	@InjectView( R.id.mini_history_line1 )
	View mini_history_line1;
	@InjectView( R.id.mini_history_line2 )
	View mini_history_line2;
	/**
	 * Created on the first history reply and kept; later replies only notify it because it holds
	 * the same list as mHistoryData.
	 */
	private MiniKHistoryAdapter mHistoryAdapter;
	/**
	 * Accumulated history rows across pages; its size is the offset for the next page request.
	 */
	private List<HashMap<String, String>> mHistoryData;
	/**
	 * Rows parsed from one 116 reply, reused and cleared on each reply before being handed on as
	 * message 1.
	 */
	private List<HashMap<String, String>> tempHistoryData;
	/**
	 * Delay in milliseconds between status polls and before the first poll after resume.
	 */
	private static final long CHECK_TIME_INTERVAL = 3000;
	/**
	 * Cached count of infrared remotes; 0 sends the user to the add panel instead of the list.
	 */
	private int mRemoteControlCount;
	/**
	 * Passed unchanged to the delay and protect screens and appended to the MAC when comparing
	 * with ProtectService.compareMac.
	 */
	private String mRelayType;
	/**
	 * Delay summary from the last timer reply, forwarded to the delay screens.
	 */
	private String miniDelayStr;
	private ImageButton scene_control_menu;
	private TextView scene_control_menu_edit;
	private TextView scene_control_menu_info;
	private TextView device_share;
	/**
	 * Top-right menu built in initPop; the header button toggles it, so it must exist before the
	 * first click.
	 */
	private PopupWindow pop;
	/**
	 * Runs checkStatusTask; replaced on every resume.
	 */
	private Handler timerHandler;
	/**
	 * Sound pool for the switch click; released and nulled in onDestroy.
	 */
	private SoundPool sp;
	/**
	 * Read from the "hasMusic" preference; false silences the switch sound.
	 */
	private boolean hasMusic = true;
	/**
	 * Sound id returned by the load, needed to unload it.
	 */
	private int music;

	/**
	 * True between resume and pause; timeout handlers and doTimerAndDelayAnimations only restart
	 * timers while it is set.
	 */
	private boolean isActivityOpen;
	/**
	 * Set once the 10006 version reply arrives; until then checkDeviceVersion keeps asking and the
	 * info menu shows a wait alert.
	 */
	private boolean isGetVersionOk;
	/**
	 * Reset on every resume and set by a timer reply; the timer and delay buttons refuse to open
	 * their screens until it is true.
	 */
	private boolean isGetTimerInfoOk;
	/**
	 * True when DataUtil reports the device as direct; it forces the LAN path even with a network
	 * connection.
	 */
	private boolean isDirect;
	/**
	 * Raw delay value from the last timer reply; null, empty or "allen_close" all mean no delay is
	 * set.
	 */
	private String delay;
	/**
	 * The two halves of an active delay split on "----": end time and target state.
	 */
	private String delayTime;
	private String delayState;
	/**
	 * Only "y" lights the delay icon in updateUI.
	 */
	private String showMiniDelay;
	/**
	 * Countdown text written by DelayCount.onTick and shown by the 5-second refresh; cleared when
	 * the countdown ends.
	 */
	private String delayText;
	/**
	 * Local message codes: doReceiveMsg and switchButton post these through mHandler, where they
	 * share the what switch with the numeric codes from the services.
	 */
	private static final int MSG_SWITCH_RELAY = 4000;
	private static final int MSG_SWITCH_USB = 4001;
	private static final int MSG_UNSET_CHARGE_PROTECT = 4002;
	private static final int MSG_UPDATE_TIMER_SETTING = 4003;
	private static final int MSG_DEVICE_RETRY = 4005;
	private static final int MSG_XMPP_TIMEOUT = 4006;
	private static final int MSG_UPDATE_SWITCH_RELAY_TIMEOUT = 4007;
	// 开关命令无响应时的超时处理
	private Handler mWaitTextCancelHandler;
	/**
	 * Posts the switch timeout after 5 s; it is created lazily and nulled once cancelled so the
	 * next toggle gets a fresh one.
	 */
	private Runnable mWaitTextRunable;
	/**
	 * Cursor sent with later history pages, built from the first record of the first page only.
	 */
	private String historyTime;
	/**
	 * Whether the latest history reply had any records; showHistoryList reads it to end the
	 * loading footer.
	 */
	private boolean isGetHistoryData;
	/**
	 * Main-thread handler whose callback is this activity, so every posted message ends up in
	 * handleMessage.
	 */
	private Handler mHandler;

	// 倒计时
	private DelayCount dc;
	/**
	 * Fires every 5 s to refresh the timer and delay text; cancelled on pause and whenever a new
	 * timer reply arrives.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Earliest upcoming timer from the filtered list; null means no timer is shown.
	 */
	private TimerModel tm;
	private SuperProgressDialog mLoadingDialog;

	/**
	 * The steps must run in this order: views are injected before any view is touched, and
	 * initData must load the device and services before initView reads mDeviceModel and calls
	 * updateButtonStatus.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_minik_main );
		StatusBarUtil.setColor( this , this.getResources().getColor( xm.com.xmuilibrary.R.color.white ) , 77 );
		// Routes ShowDialogEvent posts to showDialog; the registration is undone in onDestroy.
		EventBus.getDefault().register( this , "showDialog" , ShowDialogEvent.class );
		// Passing this as the callback sends every message from the services, the XMPP events and
		// the timers into handleMessage.
		mHandler = new Handler( this );
		// Plain handler kept apart from mHandler so the 5-second switch timeout can be cancelled
		// on its own.
		mWaitTextCancelHandler = new Handler();
		mHistoryData = new ArrayList<HashMap<String, String>>();
		isUpdate = false;
		isShow = false;
		initSound();
		// ButterKnife fills the annotated view fields here; everything below touches them.
		ButterKnife.inject( this );
		initCommonHeader();
		initTopBar();
		// initData reads the intent extras and builds the service objects that initView and the
		// later requests depend on.
		initData();
		initView();
	}

	/**
	 * 从其它界面返回刷新的UI
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 开关的toast一直显示
		ToastUtils.isShow = true;
		// Resetting the timer flag makes checkTimerSetting ask again, so changes made on the timer
		// and delay screens are picked up on return.
		isActivityOpen = true;
		isGetTimerInfoOk = false;
		checkTimerSetting();
		checkDeviceVersion();
		// Reloads the device row so a name changed elsewhere, or by the rename dialog, appears in
		// the header and the title.
		if ( mDeviceMac != null ) {
			mDeviceModel = DeviceDao.getDeviceByMac( MiniKMainActivity.this , mDeviceMac );
			if ( mDeviceModel != null ) {
				if ( mDeviceModel.getName() != null ) {
					commonheadertitle.setText( mDeviceModel.getName() );
					mini_device_name.setText( mDeviceModel.getName() );
				}
			}
		}
		// A fresh handler on each resume; onPause removes the pending poll from the previous one
		// before it is replaced.
		timerHandler = new Handler();
		// The first poll runs after 3000 ms, and each run schedules the next.
		startCheckStatus( CHECK_TIME_INTERVAL );
		// Recounted on each return because remotes may have been added or removed on the remote
		// screens.
		mRemoteControlCount = getRemoteControlCount();
		updateRemoteControlStr( mRemoteControlCount );
	}

	/**
	 * 加载更多数据
	 * 
	 * @param number
	 *            偏移量
	 */
	private void getHistoryDataByPageSize( int number , final String value ) {
		// Does nothing when no device row was found; the reply arrives later on mHandler.
		if ( ( minaService != null ) ) {
			// number is the offset (0 for the first page, then the current row count) and value
			// the cursor, empty on the first page.
			minaService.setNumber( number );
			minaService.setValue( value );
			minaService.requestMina( 16 );
		}
	}

	/**
	 * 清空历史记录
	 */
	private void clearListView() {
		// The list is cleared in place, so the adapter, which holds this same list, sees the
		// change.
		if ( mHistoryData != null ) {
			mHistoryData.clear();
		}
		if ( mHistoryAdapter != null ) {
			mHistoryAdapter.setList( mHistoryData );
		}
	}

	/**
	 * @Description: 更新小K系列的红外遥控器数量
	 */
	private void updateRemoteControlStr( int count ) {
		Resources r = this.getResources();
		String showCount = r.getString( R.string.no_remote_control_508 );
		Drawable drawableRemote = r.getDrawable( R.drawable.mini_usb_off );
		// For example a count of 2 shows "2" followed by the remote suffix string with the on
		// icon; 0 or less keeps the "no remote" text and off icon.
		if ( count > 0 ) {
			drawableRemote = r.getDrawable( R.drawable.mini_usb_on );
			showCount = count + r.getString( R.string.remote_control_1254 );
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// natural size first.
		drawableRemote.setBounds( 0 , 0 , drawableRemote.getMinimumWidth() ,
				drawableRemote.getMinimumHeight() );
		mini_remote_setting.setCompoundDrawables( null , drawableRemote , null , null );
		mini_remote_str.setText( showCount );
	}

	/**
	 * @Description: 获取红外遥控器的数量
	 */
	private int getRemoteControlCount() {
		// Only remotes stored with the "ir_module" flag for this MAC are counted; a null list
		// counts as 0.
		List<RemoteControlModel> remoteControlList = RemoteControlDao
				.getListByMacAndFlag( MiniKMainActivity.this , mDeviceMac , "ir_module" );
		if ( remoteControlList != null ) {
			return remoteControlList.size();
		}
		return 0;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancels the 5-second refresh so it does not post to the screen while it is paused;
		// handleTimerSetting schedules it again.
		if ( mTimerTask != null ) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}

		// 停止轮询状态
		stopCheckStatus();
		// Cleared last so timeout handlers and new timer replies arriving after pause do not
		// restart the poll or refresh.
		isActivityOpen = false;
	}

	@Override
	protected void onDestroy() {
		// Frees the sound and stops any delay countdown so its onFinish cannot touch views after
		// the screen is gone.
		releaseSound();
		if ( dc != null ) {
			dc.cancel();
			dc = null;
		}
		super.onDestroy();
		EventBus.getDefault().unregister( this );
	}

	/**
	 * Called through EventBus; when the event's "img" value equals the charge-protection message,
	 * the protect button is switched to its off look before the shared dialog is shown.
	 */
	public void showDialog( ShowDialogEvent event ) {
		if ( event.getBundle() != null ) {
			String name = event.getBundle().getString( "img" );
			if ( getString( R.string.chargeProtectionMessage ).equals( name ) ) {
				Drawable drawableClose = ContextCompat.getDrawable( MiniKMainActivity.this ,
						R.drawable.mini_protect_off );
				drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
						drawableClose.getMinimumHeight() );
				mini_protect_str.setText( this.getResources().getString( R.string.timerlist_close_text ) );
				mini_protect_setting.setCompoundDrawables( null , drawableClose , null , null );
			}
		}
		// Shows the dialog for every event, including those with a null bundle.
		DialogUtil.showDialog( MiniKMainActivity.this , event.getBundle() );
	}

	/**
	 * Restyles the header inherited from RootActivity: white bar, black title, dark dots menu and
	 * back button.
	 */
	private void initTopBar() {
		commen_top_bar.setBackgroundResource( xm.com.xmuilibrary.R.color.white );
		commonheadertitle.setTextColor( Color.BLACK );
		commonheaderrightbtn.setBackgroundResource( R.drawable.titlebar_dotsdark_drawable );
		commonheaderrightbtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The same button opens and closes the menu.
				if ( pop.isShowing() ) {
					pop.dismiss();
				} else {
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics( metric );
					int screenWidth = metric.widthPixels;
					// The cast binds before the division, so this is screenWidth minus half the
					// submenu width; with 1080 px and a 300 px submenu, left is 930. The offsets
					// are applied relative to the scene_control_menu anchor.
					int left = screenWidth - (int) getResources().getDimension( R.dimen.scene_control_submenu_width )
							/ 2;
					int top = (int) getResources().getDimension( R.dimen.scene_control_submenu_y );
					pop.showAsDropDown( scene_control_menu , left , top );
				}
			}
		} );
		commonheaderleftbtn.setBackgroundResource( R.drawable.titlebar_returnblack_drawable );
		commonheaderleftbtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		} );
	}

	/**
	 * Requires the launching intent to carry extras: "mac", "relayType", and either an "isOpen"
	 * string or a "status" boolean.
	 */
	private void initData() {
		SharedPreferences sp = getSharedPreferences( "user_info" , Context.MODE_PRIVATE );
		hasMusic = sp.getBoolean( "hasMusic" , true );

		Intent intent2 = this.getIntent();
		Bundle bundle = intent2.getExtras();
		// Every later lookup, request and launched screen uses this MAC.
		mDeviceMac = bundle.getString( "mac" );
		mRelayType = bundle.getString( "relayType" );
		String status = bundle.getString( "isOpen" );
		mDeviceStatus = status;
		// With no "isOpen" text the boolean "status" extra decides; otherwise any text containing
		// "open" counts as on, so "open" gives true and "close" gives false.
		if ( status == null || "".equals( status ) ) {
			boolean result = bundle.getBoolean( "status" );
			isOpen = result;
		} else {
			isOpen = mDeviceStatus.contains( "open" );
		}
		// 检测是内网还是外网
		if ( mDeviceMac != null ) {
			// Direct is true if either the MAC from the intent or the stored model's MAC is
			// reported as direct.
			isDirect = DataUtil.isDirect( this , mDeviceMac );
			mDeviceModel = DeviceDao.getDeviceByMac( this , mDeviceMac );
			if ( mDeviceModel != null ) {
				if ( DataUtil.isDirect( MiniKMainActivity.this , mDeviceModel.getMac() ) ) {
					this.isDirect = true;
				}
				// The four services are built only when the device row exists; otherwise they stay
				// null and the guarded requests do nothing.
				mOpenfireService = new OpenfireService( MiniKMainActivity.this , phoneMac ,
						mDeviceModel );
				minaService = new MinaService( this , mHandler , mDeviceModel );
				mLanService = new LanService( MiniKMainActivity.this , mHandler , mDeviceModel );
				firewareService = new FirewareService( this , mDeviceModel , phoneMac , mHandler );
			}
		}
		// Set here as well as in onResume so replies arriving before the first resume can start
		// timers.
		isActivityOpen = true;
	}

	/**
	 * Loads the switch sound once per screen; the returned id is kept for playback and unloading.
	 */
	private void initSound() {
		sp = SoundUtil.initSound();
		music = SoundUtil.loadSound( MiniKMainActivity.this , sp , R.raw.switch_sound );
	}

	private void releaseSound() {
		if ( sp != null ) {
			// The sample is unloaded before the pool is released, and the field is nulled so a
			// second call does nothing.
			sp.unload( music );
			sp.release();
			sp = null;
		}
	}

	/**
	 * Asks for versions only until a reply has set isGetVersionOk, and only with a network
	 * connection.
	 */
	private void checkDeviceVersion() {
		if ( !isGetVersionOk && NetUtil.isNetConnect() ) {
			// 还未获取到版本信息时查看一下版本信息
			if ( firewareService != null ) {
				firewareService.checkDeviceVersion();
			}
		}
	}

	/**
	 * 查询定时设置
	 */
	private void checkTimerSetting() {
		// Skipped once a reply has been applied; onResume clears the flag so each visit asks
		// again.
		if ( !isGetTimerInfoOk ) {
			// Remote request 14 when connected and not direct; otherwise LAN request 102. The
			// reply comes back as what 107 or arg1 113.
			if ( NetUtil.isNetConnect() && !isDirect ) {
				if ( minaService != null ) {
					minaService.requestMina( 14 );
				}
			} else {
				if ( mLanService != null ) {
					mLanService.requestLan( 102 , null );
				}
			}
		}
	}

	/**
	 * Status poll: remote request 15 or LAN request 101, chosen the same way as for timers.
	 */
	private Runnable checkStatusTask = new Runnable() {

		@Override
		public void run() {
			if ( NetUtil.isNetConnect() && !isDirect ) {
				if ( minaService != null ) {
					minaService.requestMina( 15 );
				}
			} else {
				if ( mLanService != null ) {
					mLanService.requestLan( 101 , null );
				}
			}

			// Each run posts the next one, so polling repeats every 3 s until stopCheckStatus
			// removes the pending run; starting again while a run is pending would queue a second
			// chain, which is why the timeout handlers stop first.
			startCheckStatus( CHECK_TIME_INTERVAL );
		}
	};

	/**
	 * Uses timerHandler, so it may only be called after onResume has created it.
	 */
	private void startCheckStatus( long timeInterval ) {
		timerHandler.postDelayed( checkStatusTask , timeInterval );
	}

	/**
	 * Removes every pending post of checkStatusTask from the current timerHandler.
	 */
	private void stopCheckStatus() {
		timerHandler.removeCallbacks( checkStatusTask );
	}

	/**
	 * Must run after initData because it dereferences mDeviceModel and applies mDeviceStatus to
	 * the button.
	 */
	private void initView() {
		scene_control_menu = (ImageButton) findViewById( R.id.scene_control_menu );
		// Devices whose version is 3 get no remote control entry.
		if ( mDeviceModel.getVersion() == 3 ) {
			mini_remote_control.setVisibility( View.GONE );
		}
		mini_history_list.setSelector( xm.com.xmuilibrary.R.color.transparent );
		// Pages of 13 rows, matching the result size set when history is opened or refreshed.
		mini_history_list.setPageSize( 13 );
		mini_history_list.setOnLoadListener( new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Loads the next page, using the current row count as offset and the saved cursor.
				getHistoryDataByPageSize( mHistoryData.size() , historyTime );
			}
		} );
		// The menu has to exist before the header button can be clicked.
		initPop();
		// Shows the state passed in the intent until the first poll reply replaces it.
		updateButtonStatus( mDeviceStatus );
	}

	/**
	 * Opens the history panel and requests the first page, replacing whatever was loaded before.
	 */
	@OnClick( { R.id.mini_history_show } )
	public void showHistoryList() {
		clearListView();
		mini_history_list.setResultSize( 13 );
		getHistoryDataByPageSize( 0 , "" );
		mini_image_top.setVisibility( View.GONE );
		mini_history_show.setVisibility( View.INVISIBLE );
		mini_history_hide.setVisibility( View.VISIBLE );
		mini_history_clear.setVisibility( View.VISIBLE );
		mini_history_refresh.setVisibility( View.VISIBLE );
		mini_history_list.setVisibility( View.VISIBLE );
		mini_history_line1.setVisibility( View.VISIBLE );
		mini_history_line2.setVisibility( View.VISIBLE );
		// The flag comes from the previous reply, since the request just sent is answered later;
		// if that reply was empty, the footer is ended and the result size set to 0 right away.
		if ( !isGetHistoryData ) {
			// 获取的历史数据为零
			mini_history_list.onLoadComplete();
			mini_history_list.setResultSize( 0 );
		}
	}

	/**
	 * Hides the history panel and brings back the device image; loaded rows are kept.
	 */
	@OnClick( { R.id.mini_history_hide } )
	public void hideHistoryList() {
		mini_image_top.setVisibility( View.VISIBLE );
		mini_history_line1.setVisibility( View.INVISIBLE );
		mini_history_line2.setVisibility( View.INVISIBLE );
		mini_history_list.setVisibility( View.INVISIBLE );
		mini_history_show.setVisibility( View.VISIBLE );
		mini_history_hide.setVisibility( View.INVISIBLE );
		mini_history_clear.setVisibility( View.INVISIBLE );
		mini_history_refresh.setVisibility( View.INVISIBLE );
	}

	/**
	 * Disabled until a history reply (what 1 or 116) enables it again, so it cannot stack
	 * requests.
	 */
	@OnClick( { R.id.mini_history_refresh } )
	public void refreshHistoryRecord() {
		mini_history_refresh.setEnabled( false );
		clearListView();
		mini_history_list.setResultSize( 13 );
		getHistoryDataByPageSize( 0 , "" );
	}

	/**
	 * Empties the list on screen at once; the clear request goes only through minaService, so
	 * without it just the local list is cleared.
	 */
	@OnClick( { R.id.mini_history_clear } )
	public void clearHisoryRecord() {
		clearListView();
		mini_history_list.setResultSize( 0 );
		if ( minaService != null ) {
			minaService.requestMina( 17 );
		}
	}

	/**
	 * Sends the opposite of the current state and shows a wait text; the button only changes once
	 * an acknowledgement or the 5-second timeout arrives.
	 */
	@OnClick( { R.id.mini_switch_btn } )
	public void switchButton() {
		// The click sound plays even when the state is unknown and nothing is sent.
		if ( hasMusic ) {
			SoundUtil.playSound( MiniKMainActivity.this , sp , music );
		}
		ToastUtils.isShow = true;
		// With no known state there is nothing to invert, so nothing is sent.
		if ( mDeviceStatus == null ) {
			return;
		}
		// 防止无响应返回，5秒后界面恢复原状
		if ( mWaitTextRunable == null ) {
			// On expiry the timeout is posted to mHandler so its handling runs in handleMessage
			// with the other replies.
			mWaitTextRunable = new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage( MSG_UPDATE_SWITCH_RELAY_TIMEOUT );
				}
			};
		}
		// 5秒延时
		mWaitTextCancelHandler.postDelayed( mWaitTextRunable , 5000 );
		// The remote path pauses polling so a poll reply cannot override the wait text;
		// MSG_SWITCH_RELAY or a timeout restarts it.
		if ( NetUtil.isNetConnect() && !isDirect ) {
			stopCheckStatus();
			// "open" sends "close" and "close" sends "open"; any other state sends nothing, but
			// the 5-second timeout is still pending.
			if ( "open".equals( mDeviceStatus ) ) {
				mOpenfireService.requestOpenfire( 9 , "close" );
			} else if ( "close".equals( mDeviceStatus ) ) {
				mOpenfireService.requestOpenfire( 9 , "open" );
			}
			mini_device_state.setText( getResources().getString( R.string.please_wait_372 ) );
		} else {
			// The LAN path keeps polling running and its ack arrives as arg1 111.
			if ( "open".equals( mDeviceStatus ) ) {
				mLanService.requestLan( 1 , "close" );
			} else if ( "close".equals( mDeviceStatus ) ) {
				mLanService.requestLan( 1 , "open" );
			}
		}
	}

	/**
	 * Opens the timer screen with the filtered timer list; before timer info has arrived it
	 * requests it and shows a wait alert.
	 */
	@OnClick( { R.id.mini_timer_setting } )
	public void setTimer() {
		ToastUtils.isShow = true;
		if ( !isGetTimerInfoOk ) {
			checkTimerSetting();
			AlertUtil.nomalAlert( getResources().getString( R.string.title_alert ) ,
					getResources().getString( R.string.ddinfo_get_wait ) , MiniKMainActivity.this );
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString( "type" , "timer" );
		// The list is passed as "num" plus one string per index, so two entries give num 2 and
		// keys "0" and "1".
		bundle.putInt( "num" , DeviceDetailActivity.timeList.length );
		bundle.putString( "mac" , mDeviceMac );
		bundle.putString( "pwd" , mDeviceModel.getPassword() );
		bundle.putBoolean( "isDirect" , isDirect );
		for ( int i = 0 ; i < DeviceDetailActivity.timeList.length ; i++ ) {
			bundle.putString( Integer.toString( i ) , DeviceDetailActivity.timeList[i] );
		}
		Intent intent = new Intent();
		intent.setClass( MiniKMainActivity.this , TimerActivity.class );
		intent.putExtras( bundle );
		startActivity( intent );
	}

	/**
	 * Opens the delay editor; like the timer button it waits for timer info first.
	 */
	@OnClick( { R.id.mini_delay_setting } )
	public void setDelay() {
		ToastUtils.isShow = true;
		if ( !isGetTimerInfoOk ) {
			checkTimerSetting();
			AlertUtil.nomalAlert( getResources().getString( R.string.title_alert ) ,
					getResources().getString( R.string.ddinfo_get_wait ) , MiniKMainActivity.this );
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString( "relayType" , mRelayType );
		bundle.putString( "mac" , mDeviceMac );
		bundle.putString( "pwd" , mDeviceModel.getPassword() );
		bundle.putString( "miniDelayStr" , miniDelayStr );
		// With no delay set, the add screen opens with defaults of 10 and 30, both states on;
		// otherwise the existing delay screen opens.
		if ( delay == null || "".equals( delay ) ) {
			// 没有延时时使用默认值新建
			bundle.putString( "delay_open_time_value" , "10" );
			bundle.putString( "delay_close_time_value" , "30" );
			bundle.putBoolean( "openState" , true );
			bundle.putBoolean( "closeState" , true );
			bundle.putBoolean( "isOpenUp" , true );
			bundle.putString( "delay_repeat_value" , "永不" );
			Intent intent = new Intent();
			intent.setClass( MiniKMainActivity.this , AddDelayMiniActivity.class );
			intent.putExtras( bundle );
			startActivity( intent );
		} else {
			Intent intent = new Intent();
			intent.setClass( MiniKMainActivity.this , DelayMiniActivity.class );
			intent.putExtras( bundle );
			startActivity( intent );
		}
	}

	/**
	 * @Description: 远程控制功能
	 */
	@OnClick( { R.id.mini_remote_setting } )
	public void setRemoteControl() {
		ToastUtils.isShow = true;
		// Needs both the MAC and the device row; without either the click does nothing.
		if ( mDeviceMac == null || mDeviceModel == null ) {
			return;
		}
		if ( mRemoteControlCount == 0 ) {
			Intent is = new Intent( MiniKMainActivity.this , RemoteControlPanelIRActivity.class );
			is.putExtra( "mac" , mDeviceMac );
			startActivity( is );
		} else {
			Intent is = new Intent( MiniKMainActivity.this , RemoteControlListActivity.class );
			is.putExtra( "pwd" , mDeviceModel.getPassword() );
			// 获取设备是内网还是外网设备
			boolean isDirect = mDeviceModel.getIsDirect() == CommonMap.DEVICEISDIRECT_YES;
			// This is the model's stored direct flag compared with CommonMap.DEVICEISDIRECT_YES,
			// not the isDirect field of the activity.
			is.putExtra( "isDirect" , isDirect );
			is.putExtra( "mac" , mDeviceModel.getMac() );
			is.putExtra( "flag" , "ir_module" );
			startActivity( is );
		}
	}

	/**
	 * Toggles charge protection, which ProtectService runs for one device at a time, the one whose
	 * MAC plus relay type equals compareMac.
	 */
	@OnClick( { R.id.mini_protect_setting } )
	public void setChargeProtect() {
		ToastUtils.isShow = true;
		ProtectService.isFirstShow = true;
		// 冲电保护引导
		if ( !LocalInfoUtil
				.getValueFromSP( MiniKMainActivity.this , "initInfo" , "protectFlag" ).equals( "yes" ) ) {
			// First use only: the flag is saved before the guide is shown, so the guide appears
			// once and that click does not toggle anything.
			Intent intent = new Intent();
			intent.putExtra( "devicetype" , "blank" );
			LocalInfoUtil.saveValue( MiniKMainActivity.this , "initInfo" , "protectFlag" , "yes" );
			ProtectChargeGuildDialog guildDialog = new ProtectChargeGuildDialog(
					MiniKMainActivity.this );
			guildDialog.setIntent( intent );
			guildDialog.show();
			return;
		}
		final Resources r = this.getResources();
		// Three cases: protection active for this device is turned off, active for another device
		// asks before moving it here, and inactive starts it here.
		if ( ProtectService.isProtect ) {
			if ( ( mDeviceMac + mRelayType ).equals( ProtectService.compareMac ) ) {
				String topic = mDeviceMac + "@" + CommonMap.XMPPSERVERADDRESS;
				// The phone MAC is sent with dashes instead of colons and in lower case.
				String localMac = NetUtil.getMacAddress( MiniKMainActivity.this ).replaceAll( ":" , "-" )
						.toLowerCase();
				// The command is fields joined by "%" around a "#"-separated alarm entry carrying
				// "unset", sent to this device's topic on the XMPP server.
				String content = "wan_phone%"
						+ localMac
						+ "%"
						+ mDeviceModel.getPassword()
						+ "%"
						+ "alarm#1025#y#1#n#2015-1-1-10:10:10#y#0#unset#relay"
						+ "%timer";
				// Sent on its own thread; the service is stopped and the button turned off at
				// once, without waiting for a reply.
				Smart2Thread thred = new Smart2Thread( content , topic , MiniKMainActivity.this , localMac ,
						mHandler , mDeviceModel , "" , null );
				thred.start();
				ProtectService.isProtect = false;
				Intent stopIntent = new Intent( MiniKMainActivity.this , ProtectService.class );
				stopService( stopIntent );
				Drawable drawableClose = r.getDrawable( R.drawable.mini_protect_off );
				drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
						drawableClose.getMinimumHeight() );
				mini_protect_str.setText( this.getResources().getString( R.string.timerlist_close_text ) );
				mini_protect_setting.setCompoundDrawables( null , drawableClose , null , null );
			} else {
				// On confirm, the service for the other device is stopped with isStopByReplace
				// set, then started for this one, and the button ends in its on look.
				DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog , int which ) {
						ProtectService.isProtect = false;
						ProtectService.isStopByReplace = true;
						Intent stopIntent = new Intent( MiniKMainActivity.this , ProtectService.class );
						stopService( stopIntent );
						Drawable drawableClose = r.getDrawable( R.drawable.mini_protect_off );
						drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
								drawableClose.getMinimumHeight() );
						mini_protect_str.setText( MiniKMainActivity.this.getResources().getString(
								R.string.timerlist_close_text ) );
						mini_protect_setting.setCompoundDrawables( null , drawableClose , null , null );
						startProtectService();
						Drawable drawableOpen = r.getDrawable( R.drawable.mini_protect_on );
						drawableOpen.setBounds( 0 , 0 , drawableOpen.getMinimumWidth() ,
								drawableOpen.getMinimumHeight() );
						mini_protect_str.setText( MiniKMainActivity.this.getResources().getString(
								R.string.timerlist_open_text ) );
						mini_protect_setting.setCompoundDrawables( null , drawableOpen , null , null );
					}
				};
				String msg = this.getResources().getString(
						R.string.charge_protection_redundant_alert_1199 );
				String title = this.getResources().getString( R.string.iscontinue );
				AlertUtil.showDialog( MiniKMainActivity.this , title , msg , li );
				return;
			}
		} else {
			// Starts protection for this device and shows it as on without waiting for the device.
			startProtectService();
			Drawable drawableOpen = r.getDrawable( R.drawable.mini_protect_on );
			drawableOpen.setBounds( 0 , 0 , drawableOpen.getMinimumWidth() ,
					drawableOpen.getMinimumHeight() );
			mini_protect_str.setText( this.getResources().getString( R.string.timerlist_open_text ) );
			mini_protect_setting.setCompoundDrawables( null , drawableOpen , null , null );
		}
	}

	/**
	 * Sets the static flags before starting, so checks made while the service starts already see
	 * protection as on.
	 */
	private void startProtectService() {
		ProtectService.isProtect = true;
		ProtectService.isFirst = true;
		Intent protectIntent = new Intent( MiniKMainActivity.this , ProtectService.class );
		protectIntent.putExtra( "mac" , mDeviceMac );
		protectIntent.putExtra( "direct" , isDirect );
		protectIntent.putExtra( "pwd" , mDeviceModel.getPassword() );
		protectIntent.putExtra( "userIp" , mDeviceModel.getIp() );
		protectIntent.putExtra( "relayType" , mRelayType );
		startService( protectIntent );
	}

	/**
	 * Posts the given what code to mHandler after a 700 ms pause on a background thread.
	 */
	private void refreshHistoryData( final int what ) {
		new Thread( new Runnable() {
			public void run() {
				try {
					Thread.sleep( 700 );
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
				// The message is handled on the main thread, since mHandler was created there.
				Message msg = mHandler.obtainMessage();
				msg.what = what;
				mHandler.sendMessage( msg );
			}
		} ).start();

	}

	/**
	 * Builds the overflow menu from the shared scene-control layout, hiding the rows this device
	 * does not use and relabeling the rest.
	 */
	private void initPop() {
		LayoutInflater inflater = getLayoutInflater();
		// the main frame of pop
		final View contentView = inflater.inflate( R.layout.scene_control_menu , null );
		// These separators and rows belong to other device types.
		contentView.findViewById( R.id.after_share ).setVisibility( View.GONE );
		contentView.findViewById( R.id.after_auto ).setVisibility( View.GONE );
		contentView.findViewById( R.id.after_qr ).setVisibility( View.GONE );
		contentView.findViewById( R.id.after_ddinfo ).setVisibility( View.GONE );
		contentView.findViewById( R.id.update_line ).setVisibility( View.GONE );
		// Reused rows get new labels and icons; scene_control_menu_info is the one whose icon
		// turns red when the version reply asks for it.
		scene_control_menu_edit = (TextView) contentView.findViewById( R.id.scene_control_menu_edit );
		scene_control_menu_edit.setText( getResources().getString( R.string.ddinfo_menu_update ) );
		scene_control_menu_edit.setClickable( true );
		scene_control_menu_edit.setFocusable( true );
		scene_control_menu_info = (TextView) contentView
				.findViewById( R.id.scene_control_menu_update );
		scene_control_menu_info
				.setText( getResources().getString( R.string.ddinfo_name_title ) );
		scene_control_menu_info.setClickable( true );
		scene_control_menu_info.setFocusable( true );
		device_share = (TextView) contentView.findViewById( R.id.device_share );
		device_share.setClickable( true );
		device_share.setFocusable( true );
		device_share.setVisibility( View.VISIBLE );
		Drawable drawableInfo = getResources().getDrawable( R.drawable.zigbee_node_info );
		drawableInfo.setBounds( 0 , 0 , drawableInfo.getMinimumWidth() , drawableInfo.getMinimumHeight() );
		scene_control_menu_info.setCompoundDrawables( drawableInfo , null , null , null );
		Drawable drawableUpdate = getResources().getDrawable( R.drawable.modification_name_icon );
		drawableUpdate.setBounds( 0 , 0 , drawableUpdate.getMinimumWidth() , drawableUpdate.getMinimumHeight() );
		scene_control_menu_edit.setCompoundDrawables( drawableUpdate , null , null , null );
		Drawable drawableshare = getResources().getDrawable( R.drawable.menu_share );
		drawableshare.setBounds( 0 , 0 , drawableshare.getMinimumWidth() , drawableshare.getMinimumHeight() );
		device_share.setCompoundDrawables( drawableshare , null , null , null );
		// Focusable, with a background drawable and outside-touchable, so a tap outside the menu
		// dismisses it.
		pop = new PopupWindow( contentView , LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT , true );
		pop.setBackgroundDrawable( new BitmapDrawable() );
		pop.setOutsideTouchable( true );
		pop.setFocusable( true );
		// Each item dismisses the menu and then runs its action.
		scene_control_menu_edit.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				cancelPopWindow();
				modifyName();
			}
		} );
		scene_control_menu_info.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				showDeviceInfo();
				cancelPopWindow();
			}
		} );
		device_share.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				// 取消弹窗
				cancelPopWindow();
				shareDevice();
			}

		} );
	}

	/**
	 * Null-safe dismiss, used by the menu items.
	 */
	private void cancelPopWindow() {
		if ( pop != null && pop.isShowing() ) {
			pop.dismiss();
		}
	}

	/**
	 * Opens the sharing list for this device; the flag extra is the version number as text, so
	 * version 3 becomes "3".
	 */
	private void shareDevice() {
		if ( pop.isShowing() ) {
			pop.dismiss();
		}
		Bundle b = new Bundle();
		b.putString( "devicemac" , mDeviceModel.getMac() );
		b.putString( "flag" , mDeviceModel.getVersion() + "" );
		Intent is = new Intent();
		is.setClass( MiniKMainActivity.this , AuthDeviceListActivity.class );
		is.putExtras( b );
		startActivity( is );
	}

	/**
	 * Opens the rename dialog with the current name and the MAC as title.
	 */
	private void modifyName() {
		Bundle bundle = new Bundle();
		bundle.putString( "name" , mDeviceModel.getName() );
		bundle.putString( "title" , mDeviceMac );
		bundle.putString( "type" , "deviceInfo" );
		RenameDialog rd = new RenameDialog( MiniKMainActivity.this );
		rd.setBundle( bundle );
		// The dialog saves the name itself; this screen only reloads it on dismiss.
		rd.setOnDismissListener( new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface dialog ) {
				// Calls onResume to reload the possibly renamed device title. The old polling
				// chain is stopped first so that onResume starts only one.
				stopCheckStatus();
				onResume();
			}
		} );
		rd.show();
	}

	/**
	 * @Description: 显示设备信息
	 */
	private void showDeviceInfo() {
		// Device info needs the version reply; until then it asks again and shows a wait alert.
		if ( !isGetVersionOk ) {
			checkDeviceVersion();
			AlertUtil.nomalAlert( getResources().getString( R.string.title_alert ) ,
					getResources().getString( R.string.ddinfo_get_wait ) , MiniKMainActivity.this );
		} else {
			// Direct and battery flags are always passed as false; the result is requested with
			// code 2020.
			Bundle bundleMini = new Bundle();
			bundleMini.putString( "mac" , mDeviceMac );
			bundleMini.putString( "pwd" , mDeviceModel.getPassword() );
			bundleMini.putString( "ddinfo_name" , mDeviceModel.getName() );
			bundleMini.putString( "softV" , mDeviceSoftVersion );
			bundleMini.putString( "hardV" , mDeviceHardVersion );
			bundleMini.putString( "softNew" , mDeviceSoftVersionNew );
			bundleMini.putString( "softInfo" , mDeviceSoftInfo );
			bundleMini.putBoolean( "isUpdate" , isUpdate );
			bundleMini.putBoolean( "isShow" , isShow );
			bundleMini.putBoolean( "hasBattery" , false );
			bundleMini.putBoolean( "isDirect" , false );
			Intent intent = new Intent( MiniKMainActivity.this , DeviceDetailInfoActivity.class );
			intent.putExtras( bundleMini );
			startActivityForResult( intent , 2020 );
		}
	}

	/**
	 * @Description: 接收XMPP消息
	 */
	@Override
	public void XmppConnectionEvent( XmppConnectionEvent event ) {
		// Forwards the text of each XMPP message to the parser.
		doReceiveMsg( event.msg );
	}

	/**
	 * Maps XMPP text to local message codes by its markers; null and unmatched texts are dropped.
	 */
	private void doReceiveMsg( String msg ) {
		if ( msg != null ) {
			Message message = null;
			// 处理接收数据
			if ( msg.contains( "%retry%" ) ) {
				// The retry check comes first, so a retry message is never read as a relay ack
				// even if it ends with "rack".
				message = mHandler.obtainMessage();
				message.what = MSG_DEVICE_RETRY;
				message.obj = msg;
				mHandler.sendMessage( message );
			} else if ( msg.endsWith( "rack" ) ) { // 小K的继电器
				message = mHandler.obtainMessage();
				message.what = MSG_SWITCH_RELAY;
				message.obj = msg;
				mHandler.sendMessage( message );
			} else if ( msg.endsWith( "uack" ) ) { // 小K插在充电器上，USB口的开关
				message = mHandler.obtainMessage();
				message.what = MSG_SWITCH_USB;
				message.obj = msg;
				mHandler.sendMessage( message );
			} else if ( msg.endsWith( "%tack" ) && msg.contains( "%alarm#1025#" )
					&& msg.contains( "unset" ) ) { // 解除冲电保护
				// Only a timer ack that carries the protect marker and "unset" qualifies.
				message = mHandler.obtainMessage();
				message.what = MSG_UNSET_CHARGE_PROTECT;
				message.obj = msg;
				mHandler.sendMessage( message );
			} else if ( msg.contains( "timeout" ) ) {
				message = mHandler.obtainMessage();
				message.what = MSG_XMPP_TIMEOUT;
				message.obj = msg;
				mHandler.sendMessage( message );
			}
		}
	}

	/**
	 * Overrides a RootActivity hook; this screen takes no action on it.
	 */
	@Override
	public void doReceive( Intent intent ) {

	}

	/**
	 * Reads each message twice: first by arg1 for LAN replies (111 state, 113 timers), then by
	 * what for everything else. Most paths return false, and a null timer model ends handling
	 * early.
	 */
	@Override
	public boolean handleMessage( Message msg ) {
		// Logs every message object before dispatch.
		LogUtil.logMsg( MiniKMainActivity.this , "MiniKMainActivity handle接收数据：" + msg.obj );
		switch ( msg.arg1 ) {
			// lan返回的关闭打开的状态
			case 111 :
				// LAN state reply; a null text ends handling.
				String lanInfo = (String) msg.obj;
				if ( lanInfo == null ) {
					return false;
				}
				// A retry reply shows a long toast and changes nothing.
				if ( lanInfo.contains( "retry" ) ) {
					Toast.makeText( MiniKMainActivity.this ,
							getResources().getString( R.string.device_has_been_reset_248 ) ,
							Toast.LENGTH_LONG ).show();
					return false;
				}
				// For an ack like "a%b%c%open%rack", field 3 is "open"; the pending switch timeout
				// is cancelled before the state is applied.
				if ( lanInfo.endsWith( "%rack" ) ) {
					// lan返回的数据
					String ackInfo[] = lanInfo.split( "%" );
					removeWaitTextRunable();
					mDeviceStatus = ackInfo[3];
					updateButtonStatus( mDeviceStatus );
				}
				break;
			// 定时
			case 113 :
				// LAN timer reply, already parsed into a model.
				DeviceInfoModel lanDeviceInfoModel = (DeviceInfoModel) msg.obj;
				isGetTimerInfoOk = true;
				if ( handleTimerSetting( lanDeviceInfoModel ) ) {
					return false;
				}
				break;
			default :
				break;
		}
		switch ( msg.what ) {
			// Remote timer reply; only texts containing "check#" are parsed, anything else is
			// ignored with true.
			case 107 :
				String xmppInfo = (String) msg.obj;
				if ( !xmppInfo.contains( "check#" ) ) {
					return true;
				}
				isGetTimerInfoOk = true;
				String phoneMac = this.phoneMac;
				String password = mDeviceModel.getPassword();
				// Parsed with the current direct flag and device row into the same model type the
				// LAN path uses.
				DeviceInfoModel xmppDeviceInfoModel = Smart2GetInfoUtil
						.getMiniSmart2Info( xmppInfo , isDirect , mDeviceModel );
				if ( handleTimerSetting( xmppDeviceInfoModel ) ) {
					return true;
				}
				break;
				// set的返回
			case MSG_SWITCH_RELAY :
				// Polling restarts here because the remote toggle stopped it.
				startCheckStatus( CHECK_TIME_INTERVAL );
				// The ack arrived in time, so the 5-second fallback is cancelled.
				removeWaitTextRunable();
				String openResponse = (String) msg.obj;
				if ( openResponse != null ) {
					String ackInfo[] = openResponse.split( "%" );
					mDeviceStatus = ackInfo[3];
					updateButtonStatus( mDeviceStatus );
				}
				break;
			case MSG_DEVICE_RETRY :
				// Shown as a short toast, and further switch toasts are then suppressed until an
				// action sets the flag again.
				ToastUtils.showShort( MiniKMainActivity.this ,
						getResources().getString( R.string.device_has_been_reset_248 ) );
				ToastUtils.isShow = false;
				break;
			case MSG_XMPP_TIMEOUT :
				// Restores the button to the last confirmed state, replacing any wait text.
				updateButtonStatus( mDeviceStatus );
				stopCheckStatus();
				// The poll is stopped and restarted only while the screen is open, leaving one
				// pending run.
				if ( isActivityOpen ) {
					startCheckStatus( CHECK_TIME_INTERVAL );
				}
				ToastUtils.showShort( MiniKMainActivity.this , getResources().getString( R.string.timeout ) );
				break;
			// Fired by the 5-second fallback in switchButton; handled like the XMPP timeout with
			// the toast shown first.
			case MSG_UPDATE_SWITCH_RELAY_TIMEOUT :
				ToastUtils.showShort( MiniKMainActivity.this , getResources().getString( R.string.timeout ) );
				updateButtonStatus( mDeviceStatus );
				stopCheckStatus();
				if ( isActivityOpen ) {
					startCheckStatus( CHECK_TIME_INTERVAL );
				}
				break;
			case 1 :
				// Merges a parsed history page into mHistoryData.
				mini_history_refresh.setEnabled( true );
				ArrayList<HashMap<String, String>> responseHistory = (ArrayList<HashMap<String, String>>) msg.obj;
				mini_history_list.onLoadComplete();
				if ( mHistoryData == null ) {
					mHistoryData = new ArrayList<HashMap<String, String>>();
				}
				if ( responseHistory != null ) {
					if ( responseHistory.size() > 0 ) {
						mHistoryData.addAll( responseHistory );
					}
					// When the list holds exactly 200 rows the result size is forced to 13;
					// otherwise the page's own size is passed, so a page of 5 rows gives 5.
					if ( mHistoryData.size() == 200 ) {
						mini_history_list.setResultSize( 13 );
					} else {
						mini_history_list.setResultSize( responseHistory.size() );
					}
				}
				// Called even when the page was null so the adapter exists.
				setHistoryAdapter( mHistoryData );
				break;
			// Runs every 5 s from the Timer; it only writes text once timer info is loaded.
			case MSG_UPDATE_TIMER_SETTING :
				if ( isGetTimerInfoOk ) {
					String minDate = "";
					// The timer text is week, time and state joined; a missing week gives an empty
					// text.
					if ( tm == null || tm.getWeek() == null || "".equals( tm.getWeek() ) ) {
						minDate = "";
					} else {
						minDate = tm.getWeek() + tm.getTime() + tm.getState();
					}
					if ( tm != null ) {
						mini_timer_str.setText( minDate );
					}
					// 设置延时
					if ( delay != null && !"".equals( delay ) && !"allen_close".equals( delay ) ) {
						// delayText is whatever the countdown last wrote in onTick.
						mini_delay_str.setText( delayText );
					}
				}
				break;
			// Raw history reply: field 3 after splitting on "%" holds records joined by "#".
			case 116 :
				mini_history_refresh.setEnabled( true );
				String responseHistoryStr = (String) msg.obj;
				String data[] = responseHistoryStr.split( "%" );
				String historyStr = data[3];
				// An empty page marks history as finished and sets the result size to 0.
				if ( historyStr == null || "".equals( historyStr ) ) {
					isGetHistoryData = false;
					if ( mHistoryData == null ) {
						mHistoryData = new ArrayList<HashMap<String, String>>();
					}
					setHistoryAdapter( mHistoryData );
					mini_history_list.setResultSize( 0 );
					return false;
				}
				// Each record splits on "&" into at least four fields: 0 is time, 2 is action, 3
				// is only logged.
				String[] object = historyStr.split( "#" );
				if ( tempHistoryData == null ) {
					tempHistoryData = new ArrayList<HashMap<String, String>>();
				} else {
					tempHistoryData.clear();
				}
				int len = object.length;
				for ( int i = 0 ; i < len ; i++ ) {
					HashMap<String, String> map = new HashMap<String, String>();
					// For a record "t&x&a&y" the row is time "t" and action "a".
					map.put( "time" , object[i].split( "&" )[0] );
					Log.d( "MiniHistory" , object[i].split( "&" )[3] + "" );
					map.put( "action" , object[i].split( "&" )[2] );
					tempHistoryData.add( map );
					// The cursor comes only from the first record of the first page; for "t&x&a&y"
					// it is "x&a&t".
					if ( i == 0 ) {
						if ( mHistoryData.size() == 0 ) {
							historyTime = object[i].split( "&" )[1] + "&" + object[i].split( "&" )[2] + "&"
									+ object[i].split( "&" )[0];
						}
					}
				}
				// The parsed page is re-posted as what 1 so the merge happens in one place.
				isGetHistoryData = true;
				Message msghistory = new Message();
				msghistory.what = 1;
				msghistory.obj = tempHistoryData;
				mHandler.sendMessage( msghistory );
				break;
			// State reply: field 3 after splitting on "%" is the state.
			case 115 :
				String retry = (String) msg.obj;
				if ( retry != null ) {
					// lan返回的数据
					String ackInfo[] = retry.split( "%" );
					mDeviceStatus = ackInfo[3];
					updateButtonStatus( mDeviceStatus );
				}
				break;
			// Version reply as a map; all four text values and both booleans must be present.
			case 10006 :
				Map changeInfo = (Map) msg.obj;
				mDeviceSoftVersion = changeInfo.get( "softwareolde" ).toString();
				mDeviceHardVersion = changeInfo.get( "hardware" ).toString();
				mDeviceSoftVersionNew = changeInfo.get( "softwarenew" ).toString();
				mDeviceSoftInfo = changeInfo.get( "versioncontent" ).toString();
				isUpdate = (Boolean) changeInfo.get( "isUpdate" );
				isShow = (Boolean) changeInfo.get( "isShow" );
				// When isShow is set, the info icon and the header dots switch to their red
				// versions.
				if ( isShow ) {
					Drawable drawableUpdate = getResources()
							.getDrawable( R.drawable.zigbee_node_info_red );
					drawableUpdate.setBounds( 0 , 0 , drawableUpdate.getMinimumWidth() ,
							drawableUpdate.getMinimumHeight() );
					scene_control_menu_info.setCompoundDrawables( drawableUpdate , null , null , null );
					commonheaderrightbtn
							.setBackgroundResource( R.drawable.titlebar_dotsdarkred_drawable );
				} else {
					Drawable drawableUpdate = getResources().getDrawable( R.drawable.zigbee_node_info );
					drawableUpdate.setBounds( 0 , 0 , drawableUpdate.getMinimumWidth() ,
							drawableUpdate.getMinimumHeight() );
					scene_control_menu_info.setCompoundDrawables( drawableUpdate , null , null , null );
					commonheaderrightbtn
							.setBackgroundResource( R.drawable.titlebar_dotsdark_drawable );
				}
				// Stops further version requests from resume and the info menu.
				isGetVersionOk = true;
				break;
			default :
				break;
		}
		// Every handled path returns false unless one of the returns above was taken.
		return false;
	}

	/**
	 * Cancels the pending switch timeout and drops the runnable so the next toggle creates a new
	 * one.
	 */
	private void removeWaitTextRunable() {
		if ( mWaitTextRunable != null ) {
			mWaitTextCancelHandler.removeCallbacks( mWaitTextRunable );
			mWaitTextRunable = null;
		}
	}

	/**
	 * The parameter is the list the adapter is created with; later calls only notify, so they rely
	 * on that same list being changed in place.
	 */
	private void setHistoryAdapter( List<HashMap<String, String>> mHistoryData ) {
		if ( mHistoryAdapter == null ) {
			mHistoryAdapter = new MiniKHistoryAdapter( MiniKMainActivity.this , mHistoryData , "mini" );
			mini_history_list.setAdapter( mHistoryAdapter );
		} else {
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @Description: 更新按钮状态
	 */
	private void updateButtonStatus( String status ) {
		// Writes the state to the shortcut row and the device row; the views change only when a
		// shortcut exists and the state is "open" or "close".
		if ( mDeviceModel != null ) {
			ShortCutModel shortcut = ShortcutDao.getShortcutByDeviceid( MiniKMainActivity.this ,
					mDeviceModel.getId() );
			// The shortcut stores "closed" for the "close" state; other values leave the views
			// untouched.
			if ( status != null && shortcut != null ) {
				if ( "open".equals( status ) ) {
					shortcut.setIsOn( "open" );
					mini_image.setBackgroundResource( R.drawable.minik_img_on );
					mini_switch_btn.setImageResource( R.drawable.mini_button_on );
					mini_device_state.setText( getResources().getString( R.string.timerlist_open_text ) );
					this.isOpen = true;
				} else if ( "close".equals( status ) ) {
					shortcut.setIsOn( "closed" );
					mini_image.setBackgroundResource( R.drawable.minik_img_off );
					mini_switch_btn.setImageResource( R.drawable.mini_button_off );
					mini_device_state.setText( getResources().getString( R.string.timerlist_close_text ) );
					this.isOpen = false;
				}
				// Saved even when the state matched neither case.
				ShortcutDao.updateShortcut( MiniKMainActivity.this , shortcut );
			}
			// The device row keeps the state as received, including null or unrecognized values.
			mDeviceModel.setStatus( status );
			DeviceDao.updateDevice( MiniKMainActivity.this , mDeviceModel );
		}
	}

	/**
	 * Applies a parsed timer/delay reply. Returns true only when the model is null, which makes
	 * the callers stop handling the message; otherwise it replaces DeviceDetailActivity.timeList
	 * with only the plain timer entries, updates the charge-protect, timer and delay UI, marks
	 * timer info as loaded and, while the screen is active, restarts the 5-second refresh timer.
	 */
	private boolean handleTimerSetting( DeviceInfoModel deviceInfoModel ) {
		if ( deviceInfoModel == null ) {
			return true;
		}
		// Kept for the delay screens.
		miniDelayStr = deviceInfoModel.getMiniDelayStr();
		// The raw list is stored first, then replaced by the filtered list after the loop.
		DeviceDetailActivity.timeLength = deviceInfoModel.getTimerListLength();
		DeviceDetailActivity.timeList = deviceInfoModel.getTimerList();
		// Collects entries with none of the marker codes; these are the plain timers.
		List<String> timeList = new ArrayList<String>();
		boolean protectFound = false;
		// The same loop also decides the protect button from the entries with protect markers.
		for ( int i = 0 ; i < DeviceDetailActivity.timeList.length ; i++ ) {
			if ( DeviceDetailActivity.timeList[i] != null
					&& ( !DeviceDetailActivity.timeList[i].contains( "#1024#" ) )
					&& ( !DeviceDetailActivity.timeList[i].contains( "#1025#" ) )
					&& ( !DeviceDetailActivity.timeList[i].contains( "#1125#" ) )
					&& ( !DeviceDetailActivity.timeList[i].contains( "#1225#" ) )
					&& ( !DeviceDetailActivity.timeList[i].contains( "#1029#" ) )
					&& ( !DeviceDetailActivity.timeList[i].contains( "#1129#" ) ) ) {
				timeList.add( DeviceDetailActivity.timeList[i] );
			}
			// 显示冲电保护是否开启
			if ( DeviceDetailActivity.timeList[i] != null
					&& ( DeviceDetailActivity.timeList[i].contains( "#1025#" )
							|| DeviceDetailActivity.timeList[i].contains( "#1125#" )
							|| DeviceDetailActivity.timeList[i].contains( "#1225#" )
							|| DeviceDetailActivity.timeList[i].contains( "#1029#" ) || DeviceDetailActivity.timeList[i]
							.contains( "#1129#" ) )
					&& ( !DeviceDetailActivity.timeList[i].contains( "#unset#" ) ) ) {
				// The first active protect entry keeps later plain entries from switching the
				// button back off.
				protectFound = true;
				Resources r = this.getResources();
				// 当前时间
				String time = DateUtil.getNowDate( "yyyy-MM-dd-HH:mm:ss" );
				// 过期时间
				String expiredTime = DeviceDetailActivity.timeList[i].split( "#" )[5];
				// Field 5 of the "#"-split entry is the expiry, compared as a string with now in
				// "yyyy-MM-dd-HH:mm:ss", which orders correctly only when both texts use the same
				// zero-padded layout.
				boolean runing = DataUtil.isServiceRunning( MiniKMainActivity.this ,
						ProtectService.class.getName() );
				// With the service running, an unexpired entry just shows on; with it stopped, an
				// unexpired entry also starts the service here.
				if ( runing ) {
					// 已过期
					if ( time.compareTo( expiredTime ) > 0 ) {
						Drawable drawableClose = r.getDrawable( R.drawable.mini_protect_off );
						drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
								drawableClose.getMinimumHeight() );
						mini_protect_setting.setCompoundDrawables( null , drawableClose , null , null );
						mini_protect_str.setText( this.getResources().getString(
								R.string.timerlist_close_text ) );
						ProtectService.isProtect = false;
					} else { // 未过期
						Drawable drawableOpen = r.getDrawable( R.drawable.mini_protect_on );
						drawableOpen.setBounds( 0 , 0 , drawableOpen.getMinimumWidth() ,
								drawableOpen.getMinimumHeight() );
						mini_protect_setting.setCompoundDrawables( null , drawableOpen , null , null );
						mini_protect_str.setText( this.getResources().getString(
								R.string.timerlist_open_text ) );
						ProtectService.isProtect = true;
					}
				} else {
					// 已过期
					if ( time.compareTo( expiredTime ) > 0 ) {
						Drawable drawableClose = r.getDrawable( R.drawable.mini_protect_off );
						drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
								drawableClose.getMinimumHeight() );
						mini_protect_setting.setCompoundDrawables( null , drawableClose , null , null );
						mini_protect_str.setText( this.getResources().getString(
								R.string.timerlist_close_text ) );
						ProtectService.isProtect = false;
					} else { // 未过期
						startProtectService();
						Drawable drawableOpen = r.getDrawable( R.drawable.mini_protect_on );
						drawableOpen.setBounds( 0 , 0 , drawableOpen.getMinimumWidth() ,
								drawableOpen.getMinimumHeight() );
						mini_protect_setting.setCompoundDrawables( null , drawableOpen , null , null );
						mini_protect_str.setText( this.getResources().getString(
								R.string.timerlist_open_text ) );
						ProtectService.isProtect = true;
					}
				}
			} else if ( !protectFound ) {
				// Entries seen before any protect entry set the button off; for entries [plain,
				// protect, plain] the button goes off, then on, and stays on.
				Drawable drawableClose = this.getResources().getDrawable( R.drawable.mini_protect_off );
				drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
						drawableClose.getMinimumHeight() );
				mini_protect_setting.setCompoundDrawables( null , drawableClose , null , null );
				mini_protect_str
						.setText( this.getResources().getString( R.string.timerlist_close_text ) );
				ProtectService.isProtect = false;
			}
		}
		// An empty list never enters the loop, so the off state is set here.
		if ( DeviceDetailActivity.timeList.length == 0 ) {
			Drawable drawableClose = this.getResources().getDrawable( R.drawable.mini_protect_off );
			drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
					drawableClose.getMinimumHeight() );
			mini_protect_setting.setCompoundDrawables( null , drawableClose , null , null );
			mini_protect_str
					.setText( this.getResources().getString( R.string.timerlist_close_text ) );
			ProtectService.isProtect = false;
		}
		// From here on only the plain timers are shared with the timer screen.
		DeviceDetailActivity.timeList = timeList.toArray( new String[timeList.size()] );
		DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;
		// A delay like "x----y" becomes end time "x" and state "y"; null, empty or "allen_close"
		// means none.
		delay = deviceInfoModel.getDelayTime();
		showMiniDelay = deviceInfoModel.getShowMiniDelay();
		if ( delay != null && !"".equals( delay ) && !"allen_close".equals( delay ) ) {
			String[] showDelay = delay.split( "----" );
			delayTime = showDelay[0];
			delayState = showDelay[1];
		}
		// The summary shows the earliest timer in the filtered list.
		tm = TimerUtil.getMinTime( DeviceDetailActivity.timeList );
		// 设置延时
		if ( delay != null && !"".equals( delay ) && !"allen_close".equals( delay ) ) {
			// Starts the countdown to the delay's end time with its target state.
			showTitle( delayTime , delayState );
		} else {
			// With no active delay, showTitle gets a null, empty or "allen_close" time, so the end
			// time equals now and it starts a zero-length countdown that finishes at once.
			showTitle( delay , isOpen ? "y" : "n" );
		}
		// Icons and "no setting" texts are refreshed before the flag is set and the refresh timer
		// restarted.
		updateUI();
		isGetTimerInfoOk = true;
		// Restarts the 5-second text refresh so the new values show at once.
		doTimerAndDelayAnimations();
		return false;
	}

	/**
	 * 处理定时和延时的动画
	 */
	private void doTimerAndDelayAnimations() {
		// Any earlier timer is cancelled first so only one refresh runs.
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		if ( mTimerTask != null ) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// While paused nothing is scheduled; the next timer reply after resume starts it.
		if ( !isActivityOpen ) {
			return;
		}
		if ( mTimer == null ) {
			mTimer = new Timer();
		}
		if ( mTimerTask == null ) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					infoThread();
				}
			};
		}
		if ( mTimer != null && mTimerTask != null ) {
			// First run at once, then every 5000 ms on the Timer's own thread.
			mTimer.schedule( mTimerTask , 0 , 1000 * 5 );
		}

	}

	/**
	 * Posts to mHandler so the views are updated on the main thread, not the Timer thread.
	 */
	private void infoThread() {
		Message msg = Message.obtain();
		msg.what = MSG_UPDATE_TIMER_SETTING;
		mHandler.sendMessage( msg );
	}

	/**
	 * Sets the timer and delay icons and the "no setting" texts from tm, delay and showMiniDelay.
	 */
	private void updateUI() {
		// A null timer or one with no week shows the off icon.
		if ( tm == null || tm.getWeek() == null ) {
			Drawable drawableClose = this.getResources().getDrawable( R.drawable.mini_timer_off );
			drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
					drawableClose.getMinimumHeight() );
			mini_timer_setting.setCompoundDrawables( null , drawableClose , null , null );
		} else {
			Drawable drawableOpen = this.getResources().getDrawable( R.drawable.mini_timer_on );
			drawableOpen.setBounds( 0 , 0 , drawableOpen.getMinimumWidth() ,
					drawableOpen.getMinimumHeight() );
			mini_timer_setting.setCompoundDrawables( null , drawableOpen , null , null );
		}
		// The delay icon is on only when a delay exists and showMiniDelay is "y".
		if ( delay != null && !"".equals( delay ) && "y".equals( showMiniDelay ) ) {
			Drawable drawableOpen = this.getResources().getDrawable( R.drawable.mini_delay_on );
			drawableOpen.setBounds( 0 , 0 , drawableOpen.getMinimumWidth() ,
					drawableOpen.getMinimumHeight() );
			mini_delay_setting.setCompoundDrawables( null , drawableOpen , null , null );
		} else {
			Drawable drawableClose = this.getResources().getDrawable( R.drawable.mini_delay_off );
			drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
					drawableClose.getMinimumHeight() );
			mini_delay_setting.setCompoundDrawables( null , drawableClose , null , null );
		}

		// 没有延时设置
		if ( delay == null || "".equals( delay ) || "allen_close".equals( delay ) ) {
			// Texts for set timers and delays come from the 5-second refresh instead.
			mini_delay_str.setText( this.getResources().getString(
					R.string.doorbell_alarm_no_setting ) );
		}
		// 没有定时设置
		if ( tm == null ) {
			// A timer model with an empty week keeps its text; the refresh writes an empty summary
			// for it.
			mini_timer_str.setText( this.getResources().getString( R.string.doorbell_alarm_no_setting ) );
		}
	}

	/**
	 * 按延时结束时间开始倒计时
	 */
	private void showTitle( String time , String state ) {
		// The end time must use the same "yyyy-MM-dd-HH:mm:ss" layout the timer replies use.
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd-HH:mm:ss" );
		Date now = new Date( System.currentTimeMillis() );
		try {
			long nowTime = now.getTime();
			// A null, empty or "allen_close" time falls back to now, which gives a remaining time
			// of 0. Any end time in the past starts no countdown at all.
			long endTime = ( time != null && !time.equals( "" ) && !"allen_close".equals( time ) ? format.parse( time ) : now ).getTime();
			// End time equal to or after now: an end time 90 s ahead gives remain 90000 and a tick
			// every 1000 ms.
			if ( nowTime < endTime || nowTime == endTime ) {
				long remain = endTime - nowTime;
				if ( dc != null ) {
					dc.cancel();
					dc = null;
				}
				// Any running countdown is cancelled and replaced so only one drives the delay
				// text.
				dc = new DelayCount( remain , 1000 , state );
				dc.start();
			}
		} catch ( ParseException e ) {
			// A time that cannot be parsed starts no countdown.
			e.printStackTrace();
		}
	}

	/**
	 * Counts down to the end of a delay, writing the remaining-time text and, at the end, showing
	 * the switch in the delay's target state.
	 */
	private class DelayCount extends CountDownTimerUtil {
		/**
		 * "n" means the delay turns the switch off; any other value means on.
		 */
		private String delayState;

		public DelayCount( long millisInFuture , long countDownInterval , String delayState ) {
			super( millisInFuture , countDownInterval );
			this.delayState = delayState;
		}

		/**
		 * Clears the delay and shows the target state without waiting for a device reply, saving
		 * it to the device row.
		 */
		public void onFinish() {
			delay = null;
			delayText = null;
			Drawable drawableClose = MiniKMainActivity.this.getResources().getDrawable(
					R.drawable.mini_delay_off );
			drawableClose.setBounds( 0 , 0 , drawableClose.getMinimumWidth() ,
					drawableClose.getMinimumHeight() );
			mini_delay_setting.setCompoundDrawables( null , drawableClose , null , null );
			// "y" shows on; anything else, including "n", shows off.
			if ( "y".equals( delayState ) ) {
				mini_switch_btn.setImageResource( R.drawable.mini_button_on );
				mini_device_state.setText( getResources().getString( R.string.timerlist_open_text ) );
				mDeviceModel.setStatus( "open" );
				DeviceDao.updateDevice( MiniKMainActivity.this , mDeviceModel );
				isOpen = true;
			} else {
				mini_switch_btn.setImageResource( R.drawable.mini_button_off );
				mini_device_state.setText( getResources().getString( R.string.timerlist_close_text ) );
				mDeviceModel.setStatus( "close" );
				DeviceDao.updateDevice( MiniKMainActivity.this , mDeviceModel );
				isOpen = false;
			}
			mini_delay_str.setText( MiniKMainActivity.this.getResources().getString(
					R.string.doorbell_alarm_no_setting ) );
		}

		/**
		 * Writes delayText only; the 5-second refresh puts it on screen.
		 */
		public void onTick( long millisUntilFinished ) {
			// Splits the remainder into days, hours, minutes and seconds; 125000 ms gives 0, 0, 2
			// and 5.
			long day = millisUntilFinished / 1000 / 86400;
			long hour = ( millisUntilFinished / 1000 - day * 86400 ) / 3600;
			long minute = ( millisUntilFinished / 1000 - day * 86400 - hour * 3600 ) / 60;
			long second = ( millisUntilFinished / 1000 - day * 86400 - hour * 3600 - minute * 60 ) / 1;
			// From one minute up the text uses whole minutes (125000 ms gives 2); below one minute
			// it uses seconds (45000 ms gives 45).
			if ( millisUntilFinished / ( 60 * 1000 ) > 0 ) {
				delayText = ( millisUntilFinished / 1000 / 60 )
						+ MiniKMainActivity.this.getResources().getString(
								R.string.minutes_slow_lead_to_deviation_1206 )
						+ ( "n".equals( delayState ) ? MiniKMainActivity.this.getResources().getString(
								R.string.timerlist_close_text ) : MiniKMainActivity.this.getResources()
								.getString( R.string.timerlist_open_text ) );
			} else {
				delayText = second
						+ MiniKMainActivity.this.getResources().getString(
								R.string._seconds_later_1207 )
						+ ( "n".equals( delayState ) ? MiniKMainActivity.this.getResources().getString(
								R.string.timerlist_close_text ) : MiniKMainActivity.this.getResources()
								.getString( R.string.timerlist_open_text ) );
			}
		}
	}

	/**
	 * Overrides a RootActivity hook; this screen adds nothing to it.
	 */
	@Override
	public void initHongMiHeader() {

	}

}
