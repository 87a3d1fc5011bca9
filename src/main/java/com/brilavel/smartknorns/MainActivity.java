/*
 * Hosts the four-tab home screen and runs the background work around it. At creation it prepares
 * the local database, re-syncs the phone with the account over the Mina socket, starts the UDP
 * broadcast service, and registers and logs in a camera account through FunSupport. Most work goes
 * through the static mHandler, whose handleMessage switches on what codes posted by EventBus
 * subscriber methods, background threads and utility callbacks; MessageServiceHandler handles
 * arg1-coded messages. Shared-device and authorization replies from getAllAuth are written into
 * the device and shortcut tables. A draggable floating window plays a FunSupport camera stream
 * once the device has returned its SystemInfo config.
 */
package com.brilavel.smartknorns;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.LoginActivity;
import com.brilavel.smartknorns.activity.kcamera.KCameraPlayerActivity;
import com.brilavel.smartknorns.activity.kcamera.KcameraScreen;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.biz.RetrofitService.RetrofitServiceImp.XiongmaiServiceImpl;
import com.brilavel.smartknorns.commonutil.AppUtil;
import com.brilavel.smartknorns.commonutil.AutoUpload;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.ConfigUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.ImageUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.PermissionsChecker;
import com.brilavel.smartknorns.commonutil.UpdateDatabase;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.commonutil.synchronization.SceneUtil;
import com.brilavel.smartknorns.commonutil.synchronization.UploadUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.BindFailRecordModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.AddToShortcutEvent;
import com.brilavel.smartknorns.event.BadgeEvent;
import com.brilavel.smartknorns.event.HomeProgressBarEvent;
import com.brilavel.smartknorns.event.KCameraMainFloatEvent;
import com.brilavel.smartknorns.event.KCameraReloginEvent;
import com.brilavel.smartknorns.event.PhoneOnlineStateEvent;
import com.brilavel.smartknorns.event.UserLoginValidateEvent;
import com.brilavel.smartknorns.event.WebLoadEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.event.XmppReloginEvent;
import com.brilavel.smartknorns.fragment.HomeDeviceFragment;
import com.brilavel.smartknorns.fragment.HomeDiscoverFragment;
import com.brilavel.smartknorns.fragment.HomeMyInfoFragment;
import com.brilavel.smartknorns.fragment.HomeMySceneFragment;
import com.brilavel.smartknorns.receiver.ConnectionChangeReceiver;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartknorns.service.UpdateService;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunLoginListener;
import com.lib.funsdk.support.OnFunRegisterListener;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.tsz.afinal.FinalDb;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import retrofit2.Call;

/**
 * Implements the FunSupport, MediaPlayer and touch listener interfaces itself, so camera SDK
 * callbacks, video view callbacks and drags on the floating window all arrive at this one
 * instance, which is also the Handler.Callback behind mHandler.
 */
public class MainActivity extends FragmentActivity implements Handler.Callback,
		MinaSSLReceiveListener, OnFunLoginListener, OnFunDeviceOptListener, OnFunDeviceListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, View.OnTouchListener, OnFunRegisterListener {

    private static final String TAG="MainActivity";
	/**
	 * Static reference to the live instance, set in onCreate; the tab listener and reportCameraSNs
	 * use it as a Context.
	 */
	public static MainActivity ma;
	private TabHost.TabSpec tabSpec1;
	private TabHost.TabSpec tabSpec2;
	private TabHost.TabSpec tabSpec3;
	private TabHost.TabSpec tabSpec4;
	private TabHost.TabSpec tabSpec5;

	private FragmentTabHost mTabHost;

	public View iv_filter;

	/**
	 * Built with this activity as its callback in onCreate and set to null in onDestroy; the
	 * background thread in XmppReloginEvent and some delayed runnables check it for null before
	 * posting.
	 */
	public static Handler mHandler;

	/**
	 * Created in initConnection and read by renewSceneData on the background thread that
	 * initConnection starts.
	 */
	private FinalDb db;
	/**
	 * Sends the getUserInfo request in onCreate; the reply comes back through doReceive.
	 */
	private MinaSSLUtil minaSSLUtil;

	/**
	 * MessageServiceHandler on the main looper; besides its own arg1 messages, it posts the
	 * delayed runnables for UPDATE_NOTICE polling, the reconnect sequence and the floating camera.
	 */
	private MessageServiceHandler handler;
	/**
	 * Display width in pixels, captured once in onCreate.
	 */
	public static int screenWidth;
	RelativeLayout baseView;
	Intent baseUdpBroadcastService;

	private View v1, v2, v3, v4;

	/**
	 * True while the floating camera window is shown; message 4 sets it, and clickCloseBtn,
	 * clickFullBtn and onLoginFailed clear it.
	 */
	public boolean isVisible = false;

	public KcameraScreen kcamerascreen;// 浮动窗口

	ImageButton kcameraclosebtn, kcamerafullbtn;
	public FunVideoView mFunVideoView;// realplaysdk控件

	private static final String PACKAGE_URL_SCHEME = "package:";// 方案

	private PermissionsChecker mPermissionsChecker; // 权限检测器

	private String shareMac;

	/**
	 * Connectivity receiver singleton, registered in registerNetStsReceiver and unregistered in
	 * onDestroy.
	 */
	private ConnectionChangeReceiver myReceiver;


	/**
	 * Device id and MAC of the camera in the floating window, filled from KCameraMainFloatEvent
	 * and passed to KCameraPlayerActivity by clickFullBtn.
	 */
	private int cameraId = 0;
	private String cameraMac;

	/**
	 * Read from the userinfo preferences in onCreate; the key open_app_one plus userid keeps the
	 * daily open-app point separate for each user.
	 */
	public String userid;
	private String mac;

	/**
	 * Handler with no listener, used for the saveFriends messages in getAllAuth, which are sent
	 * without waiting for a reply.
	 */
	private MinaHandler nullHandler = new MinaHandler();

	/**
	 * Background timer created in onPause; startNetcmd and stopNetcmd cancel it, so it runs only
	 * from a pause until the next resume or its own first background tick.
	 */
	private Timer timer;

    /**
     * isReportCameraSN turns true once reportCameraSNs gets an HTTP 200; mReportCameraSNCount
     * limits onLoginSuccess to seven attempts, counts 0 to 6.
     */
    private boolean isReportCameraSN;
    private int mReportCameraSNCount;
	/**
	 * what code that makes handleMessage run AutoUpload.upLoad for the current user.
	 */
	private static final int ISNEEDUPLOAD = 1001;
	private XMPPUtil xmppUtil;
	/**
	 * Air-conditioner brand map that dealXml fills from AirConBrand.xml; it is swapped for a new
	 * map as a whole, not edited in place.
	 */
	public static Map<String, String> airMap = new HashMap<String, String>();
	private String hasNewMessage;
	private String hasNewFound;

    /**
     * Runs on its own thread because HmsInstanceId.getToken blocks on network work and must not
     * run on the main thread. When AppUtil.isHuaWei is true, the app id from the AGConnect config
     * is used to fetch an HCM token, which is saved under push_info/token only when it is
     * non-empty. On every other device HMS push is turned off. Any failure is only logged.
     */
    private void initAVOS() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (AppUtil.isHuaWei()) {
                        //手动获取华为推送token
                        String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString("client/app_id");
                        String token = HmsInstanceId.getInstance(MainActivity.this)
                                .getToken(appId, "HCM");
                        if (!TextUtils.isEmpty(token)) {
                            Log.i("KonKeHuaWeiPushReceiver", "HuaWeiPush token:" + token);
                            LocalInfoUtil.saveValue(MainActivity.this,"push_info","token",token);
                        }
                    } else {
                        //关闭所有push
                        HmsMessaging.getInstance(MainActivity.this).turnOffPush();
                    }
                } catch (Exception e) {
                    Log.i("KonKeHuaWeiPushReceiver", "HuaWeiPush getToken failed, " + e);
                }

            }
        }.start();

    }

    /**
     * Download URL and version code read by the upgrade dialog in MessageServiceHandler; that
     * dialog appears only when the installed version code is below newVerCode.
     */
    private String downurl;
	private int newVerCode = 0;
	private Button hiddenbtn;
	/**
	 * Time of the last back press that showed the exit hint; onKeyDown compares the next press
	 * against it.
	 */
	private long exitTime = 0;
	/**
	 * Lets the device update done on exit in onKeyDown run once per activity instance.
	 */
	private boolean canExceit = true;

	/**
	 * Cleared before SystemInfo is requested for the floating camera and set when that config
	 * arrives.
	 */
	private boolean mCanToPlay = false;

	private long lastLoginTime = 0;

	/**
	 * Guards message 2 so only one reconnect sequence runs at a time; runnables clear it after 3
	 * seconds (message 2) or 2 seconds (message 3).
	 */
	private boolean isRelogin = false;
	/**
	 * True when the starting intent carries isLogin; it chooses the download or sync path in
	 * onCreate and in message 127.
	 */
	private boolean isLogin;
	/**
	 * The camera shown in the floating window, looked up by cameraId two seconds after message 4.
	 */
	private FunDevice mFunDevice = null;
	/**
	 * False from onPause until onResume; onDeviceLoginSuccess and onDeviceGetConfigSuccess return
	 * early while it is false.
	 */
	private boolean isMainOn = true;
	private String username = "";

	/**
	 * Set once the expired-login dialog has been requested, so repeated fail events don't stack
	 * dialogs; cleared in onResume.
	 */
	private boolean isFail = false;
	private boolean isPause = false;
	// 处理锁屏页面
	private final BroadcastReceiver screenLockReceiver = new BroadcastReceiver() {
		// Screen off stops LAN scanning. Any other action this receiver gets restarts networking,
		// but only while the app is in the foreground; only screen on is registered besides screen
		// off.
		@Override
		public void onReceive(Context context, Intent intent) {

			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				stopNetcmd();
			} else {
				if (AppUtil.isForeground(MainActivity.this)) {
					startNetcmd();
				}
			}
		}
	};



	// 启动网络连接与设备扫描
	private void startNetcmd() {

		// Cancelling here is what ends the background timer from onPause once the activity
		// resumes. A cancelled Timer can't take new tasks, so onPause creates a fresh one each
		// time.
		if (timer != null) {
			timer.cancel();
		}

		// xmpp连接
		boolean isNetConnect = NetUtil.isNetConnect();
		// When NetUtil.isNetConnect returns false, this posts XmppReloginEvent, which starts the
		// login check thread, and asks XMPPUtil to set up its connection.
		if (!isNetConnect) {
			EventBus.getDefault().post(new XmppReloginEvent());
			XMPPUtil.getInstance(MainActivity.this).initXMPPConnect();
			Log.d(TAG, "xmpp connect");
		}

		// 局域网设备扫描广播
		Intent intent = new Intent();
		// Start and stop go out as the same action and differ only in the msgBody extra, startScan
		// or stopScan.
		intent.putExtra("msgBody", "startScan");
		intent.setAction("norvoro.udpbroadcast");
		sendBroadcast(intent);
	}

	/**
	 * Called from the background timer and on screen off. It also cancels the timer, so when it
	 * runs inside the timer's own task, that run is the last one.
	 */
	private void stopNetcmd() {
		// 关闭搜索设备
		if (timer != null) {
			timer.cancel();
		}

		Log.d(TAG, "xmpp close connection");

		// 局域网设备扫描广播
		Intent intent = new Intent();
		intent.putExtra("msgBody", "stopScan");
		intent.setAction("norvoro.udpbroadcast");
		sendBroadcast(intent);
	}

	// 注册屏幕开关广播
	private void registerScreenActionReceiver() {
		// Screen on and off broadcasts reach only receivers registered in code, which is why they
		// are registered here and not in a manifest.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		MainActivity.this.registerReceiver(screenLockReceiver, filter);
	}

	/**
	 * Stops the stream and hides the floating window and its two buttons. The FunSupport option
	 * listener registered by message 4 stays registered.
	 */
	public void clickCloseBtn() {

		mFunVideoView.stopPlayback();
		mFunVideoView.setVisibility(View.GONE);
		kcameraclosebtn.setVisibility(View.GONE);
		kcamerafullbtn.setVisibility(View.GONE);
		kcamerascreen.setVisibility(View.GONE);
		isVisible = false;
	}

	/**
	 * Does the same teardown as clickCloseBtn, then hands the same camera id and MAC to
	 * KCameraPlayerActivity so playback continues full screen.
	 */
	public void clickFullBtn() {

		mFunVideoView.stopPlayback();
		mFunVideoView.setVisibility(View.GONE);
		kcameraclosebtn.setVisibility(View.GONE);
		kcamerafullbtn.setVisibility(View.GONE);
		kcamerascreen.setVisibility(View.GONE);
		isVisible = false;

		Intent intent = new Intent(MainActivity.this, KCameraPlayerActivity.class);
		intent.putExtra("FUN_DEVICE_ID", cameraId);
		intent.putExtra("mac", cameraMac);
		startActivity(intent);

	}

	/**
	 * EventBus subscriber that records the camera and posts message 4, which shows the floating
	 * window from the main thread.
	 */
	public void KCameraMainFloatEvent(KCameraMainFloatEvent event) {
		cameraId = event.devid;
		Message message = new Message();
		cameraId = event.devid;
		cameraMac = event.mac;
		message.what = 4;
		mHandler.sendMessage(message);

	}

	/**
	 * Forwards the connection event to mHandler as message 1, with the event as obj.
	 */
	public void XmppConnectionEvent(XmppConnectionEvent obj) {
		Message message = new Message();
		message.what = 1;
		message.obj = obj;
		mHandler.sendMessage(message);

	}

	// 重连事件
	public void KCameraReloginEvent(KCameraReloginEvent event) {
		// Message 5 re-runs the camera account registration on the main thread.
		mHandler.sendEmptyMessage(5);
	}

	/**
	 * Uses the name-based register overload of this EventBus version: each event type goes to the
	 * public method whose name is passed, here the event class name. Renaming one of those methods
	 * silently stops its delivery.
	 */
	private void initEvent() {
		EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
		EventBus.getDefault().register(this, "XmppReloginEvent", XmppReloginEvent.class);
		EventBus.getDefault().register(this, "BadgeEvent", BadgeEvent.class);
		EventBus.getDefault().register(this, "KCameraMainFloatEvent", KCameraMainFloatEvent.class);
		EventBus.getDefault().register(this, "KCameraReloginEvent", KCameraReloginEvent.class);
		EventBus.getDefault().register(this, "UserLoginValidateEvent", UserLoginValidateEvent.class);

	}

	/**
	 * Removes all of this activity's subscriptions at once; called from onDestroy.
	 */
	private void uninitEvent() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Maps the event text to a tab badge. shop shows the discover tab's badge; scene and scene_off
	 * show and hide the scene tab's; my and my_no show and hide the profile tab's. Any other text,
	 * such as new_message from message 111, changes nothing here.
	 */
	public void BadgeEvent(BadgeEvent event) {

		if ("shop".equals(event.msg)) {
			ImageView iv = (ImageView) v3.findViewById(R.id.badge);
			iv.setVisibility(View.VISIBLE);
		} else {

			if ("scene".equals(event.msg)) {
				ImageView iv = (ImageView) v2.findViewById(R.id.badge);
				iv.setVisibility(View.VISIBLE);
			} else if ("scene_off".equals(event.msg)) {
				ImageView iv = (ImageView) v2.findViewById(R.id.badge);
				iv.setVisibility(View.GONE);

			} else if ("my".equals(event.msg)) {
				ImageView iv = (ImageView) v4.findViewById(R.id.badge);
				iv.setVisibility(View.VISIBLE);
			} else if ("my_no".equals(event.msg)) {
				ImageView iv = (ImageView) v4.findViewById(R.id.badge);
				iv.setVisibility(View.GONE);
			}
		}

	}


	// xmpp重新连接，并校验登录状态
	public void XmppReloginEvent(XmppReloginEvent event) {

		// The credential check runs on a background thread because HttpUtil.post blocks. Without a
		// network it posts message 3, the no-network path. Otherwise it first posts message 2, the
		// reconnect sequence, then posts mobilenum and pwd to the login check service. A status of
		// fail posts a sticky UserLoginValidateEvent, which leads to the expired-login dialog. Any
		// other status, or an exception while sending or parsing, ends the thread silently.
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result;
				try {
					// mHandler is null after onDestroy, so the thread stops instead of posting to
					// a finished activity.
					if (mHandler == null) {
						return;
					}
					if(!NetUtil.isNetworkConnected(MainActivity.this)){
						mHandler.sendEmptyMessage(3);
						return;
					}
					mHandler.sendEmptyMessage(2);
					String username = LocalInfoUtil.getValueFromSP(MainActivity.this,"userinfo","username");
					String password = LocalInfoUtil.getValueFromSP(MainActivity.this,"userinfo","userpwd");
					// There is nothing to validate when either stored credential is empty.
					if ("".equals(username) || "".equals(password)) {
						return;
					}

					List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("mobilenum", username));
                    params.add(new BasicNameValuePair("pwd", password));
                    result = HttpUtil.post("http://login-server.example:8080/LoginValidate/check.do", params);
                    Log.e("登录验证","登录验证===="+result);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.get("status").toString();
                    if (status == null || "".equals(status)) {
                        return;
                    } else if (status.equals("fail")) {
                        //发送UserLoginValidateEvent事件
                        EventBus.getDefault().postSticky(new UserLoginValidateEvent("fail"));
                    }
				} catch (Exception e) {
				}
			}
		}.start();

	}

	/*
	 * 登录失效
	 */
	public void UserLoginValidateEvent(UserLoginValidateEvent event){
		// fail requests the expired-login dialog through ToastShow only while the activity isn't
		// paused and no dialog has been requested since the last onResume. finsh clears the flag
		// and closes this activity.
		if("fail".equals(event.msg)){
			if(!isPause && !isFail) {
				Message message = Message.obtain();
				message.what = ToastShow;
				message.obj = event.msg;
				mHandler.sendMessage(message);
				isFail = true;
			}
		}else if("finsh".equals(event.msg)){
			isFail = false;
			finish();
		}
	}

	/**
	 * Static, blocking GET on the URL mapped by HttpUtil.local; it must not run on the main
	 * thread, where Android forbids network access. Lines are joined without separators, so a body
	 * of lines a and b returns ab. On an exception it returns whatever was read so far, which is
	 * an empty string if nothing was read.
	 */
	public static String doGet(final String url) {
		String result = "";
		BufferedReader reader = null;
		try {
			URL loadurl = new URL(com.brilavel.smartknorns.commonutil.HttpUtil.local(url));
			URLConnection connection = loadurl.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			connection.connect();
			connection.getHeaderFields();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		}
		return result;
	}

	/**
	 * Schedules a background check 1 second after pausing and every 10 seconds after that. A tick
	 * does nothing while the app is still in the foreground. Once it isn't, the tick uploads the
	 * user's data when user_date_update is false and no upload is running, then stopNetcmd cancels
	 * this timer. So each stretch in the background triggers at most one upload. isMainOn is also
	 * cleared, which the FunSupport callbacks check.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (!AppUtil.isForeground(MainActivity.this)) {
					if (LocalInfoUtil.getBooleanValueFromSP(MainActivity.this,
							"user_date_update", "user_date_update") == false) {
						if (!UploadUtil.isUpdateLoad) {
							AutoUpload.upLoad(MainActivity.this, userid);
						}
					}
					stopNetcmd();
				}
			}
		};
		// A new Timer is needed each time, because startNetcmd and stopNetcmd cancel the previous
		// one.
		timer = new Timer();
		timer.schedule(timerTask, 1000, 10000);
		isShare = false;
		isMainOn = false;
		MobclickAgent.onPause(MainActivity.this);
	}

	//统计时长
	@Override
	protected void onResume() {
		// The order matters here. The pause timer is cancelled only through startNetcmd, and the
		// UPDATE_NOTICE poll started below keeps waiting until DOWNLOAD_NOTICE clears
		// isNeedDownload before it calls getAllAuth.
		super.onResume();
		isFail = false;
		isPause = false;
		// 添加积分点(添加情景模式)
		if (LocalInfoUtil.getBooleanValueFromSP(MainActivity.this, "addSence_point", "addSence_point") == false) {
			// Each ADDTOCLOUD request repeats on every resume until the ERRUPDATE branch of
			// handleMessage saves the matching flag as true.
			Message message = Message.obtain();
			message.what = ADDTOCLOUD;
			message.obj = "addSence";
			mHandler.sendMessage(message);
		}

		if (LocalInfoUtil.getBooleanValueFromSP(MainActivity.this, "addNewDevice_point", "addNewDevice_point") == false) {
			Message message = Message.obtain();
			message.what = ADDTOCLOUD;
			message.obj = "addDevice";
			mHandler.sendMessage(message);
		}
		synchAuth();
		startNetcmd();
		mHandler.sendEmptyMessage(UPDATE_NOTICE);

		{
			// Dates are compared as yyyy-MM-dd strings, so once ERRUPDATE has stored today's date,
			// the open-app point is not requested again that day. The "" + prefix turns a null
			// saved value into the text null, which never equals a date.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = format.format(new Date());
			String savedDate = LocalInfoUtil.getValueFromSP(MainActivity.this, "open_app_one" + userid, "open_app_one" + userid);
			if (!currentDate.equals("" + savedDate) == true) {
				// 如果当天日期与保存在本地的日期不一致
				Handler handler = new Handler();
				// Delayed by two seconds using a new handler on the main looper; the point request
				// itself still goes through mHandler.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Message message = Message.obtain();
						message.what = ADDTOCLOUD;
						// 添加积分点(打开应用)
						message.obj = "openApp";
						mHandler.sendMessage(message);
					}
				}, 2000);
			}
		}

		isMainOn = true;

		try {
			MobclickAgent.onResume(MainActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Public entry point that asks the server again for authorization and shared-device lists
	 * through getAllAuth.
	 */
	public void refreshData() {
		getAllAuth();
	}

	/**
	 * 显示提示信息
	 */
	private void showMissingPermissionDialog() {
		// A dialog the user can't dismiss without choosing: the negative button closes this
		// activity, and the positive one opens the app's system settings page through
		// startAppSettings.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this,R.style.MaterialDesign));
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.string_help_text);

		// 拒绝, 退出应用
		builder.setNegativeButton(R.string.update_exit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startAppSettings();
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 启动应用的设置
	 */
	private void startAppSettings() {
		// The data URI must be package: followed by this app's package name, so the details screen
		// knows which app to show.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse(PACKAGE_URL_SCHEME + getPackageName());
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * on destory
	 */
	@Override
	protected void onDestroy() {
		// The XMPP release and the screen receiver unregistration sit inside a try that ignores
		// failures. Both handlers drop their pending messages and are set to null, which the null
		// checks in posted runnables and background threads rely on.
		super.onDestroy();
		Log.e("=========", "=======onDestroy=====");
		unregisterReceiver(myReceiver);
		uninitEvent();
		try {
			XMPPUtil.getInstance(this).releaseConnection();
			unregisterReceiver(screenLockReceiver);
		} catch (Exception e) {
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Inflates one tab indicator with an icon and a label for index 1 to 4 (device, scene, store,
	 * me); any other index keeps the layout's defaults. onCreate keeps the returned views as v1 to
	 * v4 so BadgeEvent can find each tab's badge.
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.home_tab_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		TextView textView = (TextView) view.findViewById(R.id.textview);

		switch (index) {
			case 1:
				imageView.setImageResource(R.drawable.home_device_btn_tab);
				textView.setText(this.getResources().getString(R.string.device));
				break;
			case 2:
				imageView.setImageResource(R.drawable.home_scene_btn_tab);
				textView.setText(this.getResources().getString(R.string.scene_title));
				break;
			case 3:
				imageView.setImageResource(R.drawable.home_discover_btn_tab);
				textView.setText(this.getResources().getString(R.string.store));
				break;
			case 4:
				imageView.setImageResource(R.drawable.home_profile_btn_tab);
				textView.setText(this.getResources().getString(R.string.main_me));
				break;
		}
		return view;
	}

	/**
	 * what codes for handleMessage. ADDTOCLOUD calls AutoUpload.addPoint with mHandler; ERRUPDATE
	 * stores that an event's point was recorded; UPDATE_NOTICE polls until DOWNLOAD_NOTICE has
	 * run; DOWNLOAD and DOWNLOADAB start an UploadUtil download built with true or false;
	 * SYNCHRONIZATION and SYNCHRONIZATIONANDDONOTDOWN ask the user to confirm an upload or a
	 * download; ToastShow shows the expired-login dialog.
	 */
	private static final int ADDTOCLOUD = 130;
	private static final int ERRUPDATE = 131;
	private static final int SYNCHRONIZATION = 123;
	private static final int DOWNLOAD = 124;
	private static final int SYNCHRONIZATIONANDDONOTDOWN = 125;
	private static final int DOWNLOADAB = 126;
	private static final int UPDATE_NOTICE = 120;
	private static final int DOWNLOAD_NOTICE = 121;
	private static final int ToastShow = 1000;

	/**
	 * Cleared by DOWNLOAD_NOTICE; while it is true, UPDATE_NOTICE re-posts itself every 500 ms
	 * instead of calling getAllAuth.
	 */
	private boolean isNeedDownload = true;

	/**
	 * Set when a shared-device list arrives in getAllAuth, and cleared in onPause.
	 */
	public boolean isShare = false;

	/**
	 * Returns early when there is no data. For RESULT_CANCELED, the result extra chooses the toast
	 * and the page. success and processing load the PaySuccessed page for the returned order id;
	 * fail loads the cancelpay page for this user. Pages go out as sticky WebLoadEvents, so a
	 * subscriber that registers later still receives the last one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			Toast.makeText(MainActivity.this, this.getResources().getString(R.string.parameter_error_1132),
					Toast.LENGTH_SHORT).show();
		} else if (resultCode == RESULT_CANCELED) {
			String returnResult = data.getStringExtra("result");
			String returnOrderid = data.getStringExtra("orderid");
			if (returnResult.equals("success")) {
				Toast.makeText(MainActivity.this, this.getResources().getString(R.string.payment_success_1133),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault()
						.postSticky(new WebLoadEvent(
								"http://" + CommonMap.address("shop.example") + "/KCredit/index.php/Home/PaySuccessed/" + "index/orderid/"
										+ returnOrderid + "/paysts/" + "success"));
			} else if (returnResult.equals("processing")) {
				Toast.makeText(MainActivity.this, this.getResources().getString(R.string.under_handling_1134),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault()
						.postSticky(new WebLoadEvent(
								"http://" + CommonMap.address("shop.example") + "/KCredit/index.php/Home/PaySuccessed/" + "index/orderid/"
										+ returnOrderid + "/paysts/" + "success"));
			} else if (returnResult.equals("fail")) {
				Toast.makeText(MainActivity.this, this.getResources().getString(R.string.payment_fails_1135),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().postSticky(new WebLoadEvent(
						"http://" + CommonMap.address("shop.example") + "/KCredit/index.php/Home/Address/cancelpay/" + "userid/" + userid));
			}
		}
	}

	/**
	 * Runs on the main thread for every message sent to mHandler. The arg1 == 991 check sits
	 * before and apart from the switch. getAllAuth sends that message with what left at 0, which
	 * matches no case. So only the shared-device dialog, the deleteOppoAuthDevList request, the
	 * sticky share event and the reset of user_date_update to false run. That reset makes the
	 * background timer upload again. The method returns false except in message 2 when
	 * NetUtil.isNetConnect is true.
	 */
	@Override
	public boolean handleMessage(Message message) {
		// 收到他人分享的设备授权
		if (message.arg1 == 991) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this,R.style.MaterialDesign))
					.setTitle(this.getResources().getString(R.string.authorization_reminder_1136))
					.setMessage(this.getResources().getString(R.string.new_device_authorization_was_granted_1137))
					.setPositiveButton(this.getResources().getString(R.string.auto_ok), null);
			builder.show();
			deleteOppoAuthDevList();
			EventBus.getDefault().postSticky(new AddToShortcutEvent("share", "", ""));
			LocalInfoUtil.saveValue(MainActivity.this, "user_date_update", "user_date_update", false);
		}
		switch (message.what) {
			// Confirms a recorded point: each obj value shows a toast and stores the flag or date
			// that stops onResume from requesting that point again.
			case ERRUPDATE:
				if ("openApp".equals(message.obj.toString())) {
					Toast.makeText(MainActivity.this, R.string.addpoint_open_app, Toast.LENGTH_SHORT).show();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String dateString = format.format(new Date());
					LocalInfoUtil.saveValue(MainActivity.this, "open_app_one" + userid, "open_app_one" + userid,
							dateString);
				} else if ("addDevice".equals(message.obj.toString())) {
					Toast.makeText(MainActivity.this, R.string.addpoint_add_device, Toast.LENGTH_SHORT).show();
					LocalInfoUtil.saveValue(MainActivity.this, "addNewDevice_point", "addNewDevice_point", true);

				} else if ("addSence".equals(message.obj.toString())) {
					Toast.makeText(MainActivity.this, R.string.addpoint_add_sence, Toast.LENGTH_SHORT).show();
					LocalInfoUtil.saveValue(MainActivity.this, "addSence_point", "addSence_point", true);

				}
				break;
			// obj chooses the event name and the value string passed to AutoUpload.addPoint:
			// openApp with 2, addDevice and addSence with 5. Any other obj does nothing.
			case ADDTOCLOUD:
				if ("openApp".equals(message.obj.toString())) {
					AutoUpload.addPoint(MainActivity.this, userid, "2", "openApp", mHandler);
				} else if ("addDevice".equals(message.obj.toString())) {
					AutoUpload.addPoint(MainActivity.this, userid, "5", "addDevice", mHandler);
				} else if ("addSence".equals(message.obj.toString())) {
					AutoUpload.addPoint(MainActivity.this, userid, "5", "addSence", mHandler);
				}
				break;
			case UPDATE_NOTICE:
				if (isNeedDownload) {
					// Posted on MessageServiceHandler so the poll repeats every 500 ms; the null
					// check stops it once onDestroy has cleared mHandler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(UPDATE_NOTICE);
							}
						}
					}, 500);
				} else {
					getAllAuth();
				}
				break;

			// Ends the UPDATE_NOTICE poll, then checks firmware at most once per day. If
			// fireware_isshow_my differs from today's yyyy-MM-dd date,
			// FirewareService.checkAllDeviceVersion runs with mHandler; otherwise the profile
			// badge is hidden.
			case DOWNLOAD_NOTICE:
				isNeedDownload = false;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String fireware_isshow_mydate = format.format(new Date());
				String fireware_isshow_my = LocalInfoUtil.getValueFromSP(MainActivity.this, "fireware_isshow_my", "fireware_isshow_my");
				if(!fireware_isshow_mydate.equals(fireware_isshow_my)) {
					FirewareService.checkAllDeviceVersion(MainActivity.this, false , true, MainActivity.mHandler);
				}else {
					EventBus.getDefault().postSticky(new BadgeEvent(
							"my_no"));
				}

				break;
			case DOWNLOAD:

				UploadUtil download = new UploadUtil(this, true);
				download.download();
				break;
			case DOWNLOADAB:
				UploadUtil downloadAB = new UploadUtil(this, false);
				downloadAB.download();
				break;
			// Asks whether to download server data; accepting starts UploadUtil(true).download().
			// Declining refreshes authorization and sends synchroFriends. The message holds this
			// phone's MAC in lowercase with dashes, then an underscore, then the comma-joined MACs
			// of shortcut devices for which DataUtil.checkMac doesn't return 1, for example
			// aa-bb-cc-dd-ee-ff_m1,m2.
			case SYNCHRONIZATIONANDDONOTDOWN:
				AlertDialog.Builder downLoadBuilder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this,R.style.MaterialDesign))
						.setTitle(this.getResources().getString(R.string.confirm_download_971))
						.setMessage(this.getResources().getString(R.string.confirm_download_info_972))
						.setPositiveButton(this.getResources().getString(R.string.auto_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UploadUtil download = new UploadUtil(MainActivity.this, true);
										download.download();
									}
								})
						.setNegativeButton(this.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										getAllAuth();
										String macAddress = NetUtil.getMacAddress(MainActivity.this).replaceAll(":", "-")
												.toLowerCase(Locale.ENGLISH);
										String devMacs = "";
										List<ShortCutModel> devices = ShortcutDao.getDeviceAll(MainActivity.this);
										for (int x = 0; x < devices.size(); x++) {
											if (DataUtil.checkMac(MainActivity.this,
													devices.get(x).getDeviceMac()) == 1) {
												continue;
											}
											String mac = devices.get(x).getDeviceMac();
											devMacs += "," + mac;
										}
										// Drops the leading comma left by the loop, so ,m1,m2
										// becomes m1,m2; with no devices the string stays empty.
										devMacs = devMacs.equals("") ? devMacs : devMacs.substring(1);
										String info_Q = macAddress + "_" + devMacs;
										try {
											MinaUtil.sendMsgWithNoResponse(new MinaHandler(),
													"synchroFriends:" + EncryptUtil.minaEncode(info_Q));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
				downLoadBuilder.show();
				break;

			// A confirmed upload sets BaseApplication.isQuit before UploadUtil(true).upload()
			// runs; cancel just closes the dialog.
			case SYNCHRONIZATION:
				AlertDialog.Builder downUpLoadBuilder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this,R.style.MaterialDesign)).setTitle(
						this.getResources().getString(R.string.confirm_upload_969))
						.setMessage(this.getResources().getString(R.string.confirm_upload_info_970))
						.setPositiveButton(this.getResources().getString(R.string.auto_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										BaseApplication.isQuit = true;
										UploadUtil upload = new UploadUtil(MainActivity.this, true);
										upload.upload();
									}
								})
						.setNegativeButton(this.getResources().getString(R.string.cancel), null);
				downUpLoadBuilder.show();
				break;
			// After a data check, a fresh login goes to the download confirmation; otherwise
			// control goes straight to DOWNLOAD_NOTICE.
			case 127:
				if (mHandler != null) {
					if (isLogin) {
						mHandler.sendEmptyMessage(SYNCHRONIZATIONANDDONOTDOWN);
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_NOTICE);
					}
				}
				break;
			// obj success shows the profile badge; anything else hides it.
			case 222:
				if ("success".equals(message.obj.toString())) {
					EventBus.getDefault().postSticky(new BadgeEvent("my"));
				} else {
					EventBus.getDefault().postSticky(new BadgeEvent("my_no"));
				}

				break;

			// The dialog can't be cancelled, so the only way out is the button. It clears the
			// KSmartLoginInfo preferences and opens LoginActivity.
			case ToastShow:
				new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this,R.style.MaterialDesign))
						.setTitle(R.string.user_login_pwd_erre_title)
						.setMessage(R.string.user_login_pwd_erre_info)
						.setPositiveButton(getResources().getString(R.string.timerset_set_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										LocalInfoUtil.clearValues(MainActivity.this, "KSmartLoginInfo");
										Intent intent3 = new Intent(MainActivity.this,LoginActivity.class);
										startActivity(intent3);
									}
								})
						.setCancelable(false).show();
				break;
			case 111:
				if ("new".equals(LocalInfoUtil.getValueFromSP(MainActivity.this, "hasNewMessage", "hasNewMessageClick"))) {
					EventBus.getDefault().postSticky(new BadgeEvent("new_message"));
				}
				break;
			case ISNEEDUPLOAD:
				AutoUpload.upLoad(MainActivity.this, userid);
				break;

			// Reconnect sequence requested by XmppReloginEvent. When NetUtil.isNetConnect is true,
			// it only posts a PhoneOnlineStateEvent. Otherwise, unless a sequence is already
			// running, it waits 100 ms, clicks the hidden button and shows the progress bar. Three
			// seconds later it hides the bar, posts PhoneOnlineStateEvent and allows the next run.
			case 2:

				if (NetUtil.isNetConnect()) {
					EventBus.getDefault().postSticky(new PhoneOnlineStateEvent());
					return true;
				}
				if (!isRelogin) {
					isRelogin = true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hiddenbtn.performClick();
							EventBus.getDefault().postSticky(new HomeProgressBarEvent("show"));
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									isRelogin = false;
									EventBus.getDefault().postSticky(new HomeProgressBarEvent("hide"));
									EventBus.getDefault().postSticky(new PhoneOnlineStateEvent());
								}
							}, 3000);
						}
					}, 100);
				}

				break;
			// No-network path. The toast shows only while the activity isn't paused. After 2
			// seconds the progress bar is hidden, isRelogin is cleared and the offline text is
			// sent with PhoneOnlineStateEvent.
			case 3:

				if (!NetUtil.isNetConnect()) {
					if(!isPause) {
						Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					}
				}

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isRelogin = false;
						EventBus.getDefault().postSticky(new HomeProgressBarEvent("hide"));
						EventBus.getDefault().postSticky(new PhoneOnlineStateEvent(MainActivity.this.getResources().getString(R.string.no_network)));

					}
				}, 2000);

				break;
			// Shows the floating camera window and points the video view's callbacks at this
			// activity. After 2 seconds the camera is looked up by cameraId and SystemInfo is
			// requested. onDeviceGetConfigSuccess then starts the stream through playRealMedia; if
			// no device has that id, nothing plays.
			case 4:

				FunSupport.getInstance().registerOnFunDeviceOptListener(this);
				mFunVideoView.setVisibility(View.VISIBLE);
				kcamerafullbtn.setVisibility(View.VISIBLE);
				kcameraclosebtn.setVisibility(View.VISIBLE);
				kcamerascreen.setVisibility(View.VISIBLE);
				isVisible = true;
				Toast.makeText(MainActivity.this, "进入小屏模式", Toast.LENGTH_SHORT).show();
				// 设置监听
				mFunVideoView.setOnPreparedListener(this);
				mFunVideoView.setOnErrorListener(this);
				mFunVideoView.setOnInfoListener(this);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mFunDevice = FunSupport.getInstance().findDeviceById(cameraId);
						if (mFunDevice == null) {
							return;
						}

						mCanToPlay = false;
						if (mFunDevice.hasLogin() && mFunDevice.hasConnected()) {
							FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
						} else {
							FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
						}
						FunSupport.getInstance().registerOnFunDeviceOptListener(MainActivity.this);

					}
				}, 2 * 1000);

				break;
			// Registers the camera account again. The stored camerapwd is reused; if it is empty,
			// a password is derived and saved: the first 15 characters of MD5_32 of kon plus the
			// user name, followed by a fixed suffix. The account name is 15 characters of MD5_16
			// of the user name when the name contains @, otherwise kon plus the name. Both
			// register callbacks then log in.
			case 5:

				String username = LocalInfoUtil.getValueFromSP(MainActivity.this,"userinfo","username");
				String password = LocalInfoUtil.getValueFromSP(MainActivity.this,"userinfo","camerapwd");

				if("".equals(password)){
					password = MD5Util.MD5_32("kon"+username).substring(0, 15)+"69996";
					LocalInfoUtil.saveValue(MainActivity.this,"userinfo","camerapwd",password);
				}

				FunSupport.getInstance().registerOnFunRegisterListener(this);

				if(username.contains("@")){
					String md5_16KLong = MD5Util.MD5_16(username).substring(0, 15);
					FunSupport.getInstance().doRegister(md5_16KLong,password);
				}else{
					FunSupport.getInstance().doRegister("kon"+username,password);
				}
				break;

			case 444:
				ConfigUtil.getVerCode(MainActivity.this);
				break;
		}
		return false;
	}

	/**
	 * Handles the reply to the getUserInfo request that onCreate sends over SSL. Only text
	 * containing getUserInfo is parsed. res must carry the method getUserInfo, and each datalist
	 * entry's imageData and imageType are saved through SceneUtil. A failure on one entry skips
	 * only that entry; malformed outer JSON is ignored.
	 */
	@Override
	public void doReceive(String obj) {
		if (obj.contains("getUserInfo")) {
			FinalDb.create(this);
			try {
				JSONObject js = new JSONObject(obj);
				String res = js.get("res") + "";
				if (res != null && !"".equals(res)) {
					JSONObject js_res = new JSONObject(res);
					String method = js_res.get("method") + "";
					if ("getUserInfo".equals(method)) {
						JSONArray js_det = new JSONArray(js.get("datalist")
								.toString());// 获取data节点中的内容JsonObject
						if (js_det.length() != 0) {
							for (int i = 0; i < js_det.length(); i++) {
								JSONObject data = (JSONObject) js_det.get(i);
								// 用户头像
								try {
									SceneUtil.saveImage(MainActivity.this,
											data.getString("imageData"),
											data.getString("imageType"));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Set-up order is needed here: the static reference and mHandler come first, the database
	 * upgrade comes before resetIcon reads the tables, and MessageServiceHandler exists before the
	 * delayed runnables are posted on it.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		LogUtil.logMsg(this,"~~~begin init main");
		super.onCreate(savedInstanceState);
		// Set first so code reached from the calls below can already use the static reference.
		ma = this;
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		setContentView(R.layout.home_pannel);
		StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.bamboo_green),77);
		ButterKnife.inject(this);
		iv_filter = findViewById(R.id.v_filter);
		username = LocalInfoUtil.getValueFromSP(this, "userinfo", "username");
		// mHandler must exist before onResume and before any event or callback posts to it.
		mHandler = new Handler(this);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）

		// 更新数据库
		UpdateDatabase.initDatabase(MainActivity.this);
		resetIcon();

		// 同步手机mac和用户id
		synchPhoneMacAndUserId();

		userid = LocalInfoUtil.getValueFromSP(MainActivity.this, "userinfo", "userid");
		LogUtil.logMsg(null,"BaseApplication== userid = " + userid);

		MobclickAgent.onProfileSignIn(userid);
		// 加载消息管理
		if (handler == null) {
			// Created on the main looper because the runnables posted on it touch views.
			handler = new MessageServiceHandler(Looper.myLooper(),
					MainActivity.this);
		}

		initConnection();
		initEvent();
		initAVOS();

		minaSSLUtil = new MinaSSLUtil(MainActivity.this);

		// 检测头像
		boolean imagebool = false;
		// The profile is fetched from the server only when the stored avatar path is empty or
		// processing the image throws. The reply arrives in doReceive, which saves the image.
		String imageurl = LocalInfoUtil.getValueFromSP(MainActivity.this, "userface", "faceimage");
		if (!imageurl.equals("")) {
			try {
				// 转化为圆角图片
				ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeFile(imageurl));
				imagebool = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!imagebool) {
			try {
				String userId = LocalInfoUtil.getValueFromSP(
						MainActivity.this, "userinfo", "userid");
				// 组装json请求
				JSONObject rul_json = new JSONObject();
				try {
					rul_json.put("method", "getUserInfo");
					JSONObject json = new JSONObject();
					json.put("userid",userId);
					rul_json.put("data", json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.logMsg(MainActivity.this, "updatata======" + rul_json.toString());
				minaSSLUtil.sendSSLMsg(rul_json.toString(), MainActivity.this);
			} catch (Exception e) {
			}

		}

		mac = NetUtil.getMacAddress(MainActivity.this);

		// 隐藏进度
		hiddenbtn = (Button) findViewById(R.id.hiddenbtn);
		// Invisible button whose click hides the home progress bar; other code triggers it through
		// performClick.
		hiddenbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					EventBus.getDefault().postSticky(new HomeProgressBarEvent("hide"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		isLogin = getIntent().getBooleanExtra("isLogin", false);
		isNeedDownload = true;
		// One second after start, a fresh login posts DOWNLOAD when UploadUtil reports a download
		// is needed. Otherwise AutoUpload.downLoad runs with mHandler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hiddenbtn.performClick();
				if (isLogin) {
					UploadUtil upload = new UploadUtil(MainActivity.this, true);
					if (upload.isNeedDownload()) {
						mHandler.sendEmptyMessage(DOWNLOAD);
					} else {
						AutoUpload.downLoad(MainActivity.this, mHandler, userid);
					}
				} else {
					AutoUpload.downLoad(MainActivity.this, mHandler, userid);
				}
			}
		}, 1000);

		// Tab ids home, scene, discover and profile are matched by the change listener below and
		// also sent to MobclickAgent as event names.
		mTabHost = (FragmentTabHost) this.findViewById(R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		v1 = getTabItemView(1);
		tabSpec1 = mTabHost.newTabSpec("home").setIndicator(v1);
		mTabHost.addTab(tabSpec1, HomeDeviceFragment.class, null);

		v2 = getTabItemView(2);
		tabSpec2 = mTabHost.newTabSpec("scene").setIndicator(v2);
		mTabHost.addTab(tabSpec2, HomeMySceneFragment.class, null);

		v3 = getTabItemView(3);
		tabSpec3 = mTabHost.newTabSpec("discover").setIndicator(v3);
		mTabHost.addTab(tabSpec3, HomeDiscoverFragment.class, null);

		v4 = getTabItemView(4);
		tabSpec4 = mTabHost.newTabSpec("profile").setIndicator(v4);
		mTabHost.addTab(tabSpec4, HomeMyInfoFragment.class, null);

		// Opening discover or scene while its badge is visible hides the badge and copies the new
		// red-point value into the matching save key. An empty or missing value is not copied.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				if (tabId.equals("discover")) {
					ImageView discoverbadge = (ImageView) v3.findViewById(R.id.badge);
					if (discoverbadge.getVisibility() == View.VISIBLE) {
						discoverbadge.setVisibility(View.GONE);
						String newbadge = LocalInfoUtil.getValueFromSP(ma,"konke_ad", "new_red_point");
						if (newbadge != null && !"".equals(newbadge)) {
							LocalInfoUtil.saveValue(ma, "konke_ad", "save_red_point", newbadge);
						}
					}
				} else if (tabId.equals("scene")) {
					ImageView discoverbadge = (ImageView) v2.findViewById(R.id.badge);
					if (discoverbadge.getVisibility() == View.VISIBLE) {
						discoverbadge.setVisibility(View.GONE);
						String newbadge = LocalInfoUtil.getValueFromSP(ma, "konke_ad", "new_scene_red_point");
						if (newbadge != null && !"".equals(newbadge)) {
							LocalInfoUtil.saveValue(ma, "konke_ad", "save_scene_red_point", newbadge);
						}
					}
				}

				try {
					MobclickAgent.onEvent(MainActivity.this, tabId);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		baseUdpBroadcastService = new Intent(MainActivity.this, BaseUdpBroadcastService.class);
		startService(baseUdpBroadcastService);

		// FunSupport login and device callbacks arrive at this activity; onLoginSuccess then
		// reports the camera serials.
		FunSupport.getInstance().registerOnFunLoginListener(this);
		FunSupport.getInstance().registerOnFunDeviceListener(this);

		if(FunSupport.getInstance().getAutoLogin()){
			FunSupport.getInstance().loginByLastUser();
		}

		// Same credential derivation as message 5; whichever way registration ends, the register
		// callbacks log in with these values.
		String password = LocalInfoUtil.getValueFromSP(this,"userinfo","camerapwd");

		if("".equals(password)){
			password = MD5Util.MD5_32("kon"+username).substring(0, 15)+"69996";
			LocalInfoUtil.saveValue(this,"userinfo","camerapwd",password);
		}

		FunSupport.getInstance().registerOnFunRegisterListener(this);

		if(username.contains("@")){
			String md5_16KLong = MD5Util.MD5_16(username).substring(0, 15);
			FunSupport.getInstance().doRegister(md5_16KLong,password);
		}else{
			FunSupport.getInstance().doRegister("kon"+username,password);
		}
		kcamerascreen.setOnTouchListener(this);

		{
			// Camera serials are uploaded on every create until one upload succeeds and stores
			// isUpload as yes; an empty value or no means try again.
			String isUpload = LocalInfoUtil.getValueFromSP(this, "CameraInfo", "isUpload");
			if (isUpload.equals("") || isUpload.equals("no")) {
				uploadCameraData();
			}
		}

		LogUtil.logMsg(MainActivity.this,"~~~end init main");
        // Both receivers are registered last and removed in onDestroy.
        registerNetStsReceiver();
		registerScreenActionReceiver();
	}

	/**
	 * Sends the MAC of each kcamera shortcut, encoded with minaEncode, through
	 * HttpUtil.uploadCameraSN. Any single reply that decodes to success sets isUpload to yes.
	 * Errors are ignored, so the next onCreate tries again.
	 */
	private void uploadCameraData() {

		List<ShortCutModel> list = ShortcutDao.getCameraShortcut(this);

		for (ShortCutModel model : list) {
			String mac = model.getDeviceMac();
			String encodeMac = EncryptUtil.minaEncode(mac);
			String device_Type = model.getShortcutType();
			if (device_Type.equals("kcamera")) {

				HttpUtil.uploadCameraSN(this, encodeMac, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String minaDecode = EncryptUtil.minaDecode(response);
						if (minaDecode.equals("success")) {
							LocalInfoUtil.saveValue(MainActivity.this, "CameraInfo", "isUpload", "yes");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
			}

		}
	}

	/**
	 * 注册广播接收器
	 */
	private void registerNetStsReceiver() {
		// Listens for connectivity changes using the shared ConnectionChangeReceiver instance,
		// which onKeyDown resets on exit.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = ConnectionChangeReceiver.getInstance();
		MainActivity.this.registerReceiver(myReceiver, filter);
	}

	/**
	 * With common/testServer set to yes, the XMPP and Mina hosts are redirected before anything
	 * connects. The brand XML parsing and the scene reset run on a background thread, keeping
	 * asset parsing and database writes off the main thread. A parse failure is logged, and the
	 * scene reset still runs.
	 */
	private void initConnection() {
		// 测试参数调整
		String isTestServer = LocalInfoUtil.getValueFromSP(this, "common", "testServer");
		if (isTestServer.equals("yes")) {
			CommonMap.XMPPSERVERADDRESS = CommonMap.address("test-server.example");
			CommonMap.MINAHOST = CommonMap.address("test-server.example");
		}

		// 初始化数据库
		db = FinalDb.create(this);

		mac = NetUtil.getMacAddress(MainActivity.this);

		new Thread() {
			@Override
			public void run() {
				try {
					dealXml();
				} catch (Exception e) {
					e.printStackTrace();
				}

				renewSceneData();
			};
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		return false;
	}

	private void stopMedia() {

		if (mFunVideoView != null) {
			mFunVideoView.stopPlayback();
			mFunVideoView.stopRecordVideo();
		}

	}

	private void checkPermissions() {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		return;
	}

	// 拖动小屏窗口
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Drags the floating window so it stays centred under the finger. Touch coordinates are
		// relative to the view. For example, with leftMargin 100, width 200 and a touch at x 150,
		// the new leftMargin is 100 + 150 - 100 = 150. The same applies vertically. Returning true
		// consumes the gesture.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kcamerascreen.getLayoutParams();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				params.leftMargin = (int) (params.leftMargin + event.getX() - kcamerascreen.getWidth() / 2);
				params.topMargin = (int) (params.topMargin + event.getY() - kcamerascreen.getHeight() / 2);
				break;
			case MotionEvent.ACTION_MOVE:
				params.leftMargin = (int) (params.leftMargin + event.getX() - kcamerascreen.getWidth() / 2);
				params.topMargin = ((int) (params.topMargin + event.getY()))
						- kcamerascreen.getHeight() / 2;
				break;
		}
		kcamerascreen.setLayoutParams(params);// 通过设置LayoutParams改变view的位置
		return true;
	}

	/**
	 * Runs after the FunSupport account login. It requests every device status, then reports
	 * camera serials until a report succeeds or seven attempts have been made.
	 */
	@Override
	public void onLoginSuccess() {

		LogUtil.logMsg(this,"~~~login success");

		// 拉取所有设备状态
		FunSupport.getInstance().requestAllDeviceStatus();

        if (!isReportCameraSN && mReportCameraSNCount < 7) {
            reportCameraSNs();
            mReportCameraSNCount++;
        }
	}

    /**
     * Collects the MACs of version-10 devices for which FunSupport accepts a status request on a
     * temporary monitor device. It then posts header (platform, userName, requestAPI
     * upLoadReportSN) and payload (sn array) through XiongmaiServiceImpl. Nothing is sent when no
     * MAC qualifies. Only HTTP 200 marks the report done; other codes and failures are just
     * logged, so the next login tries again.
     */
    private void reportCameraSNs() {
        JSONArray jsonArray = new JSONArray();
        List<DeviceModel> devicesByVersion = DeviceDao.getDeviceByVersion(ma, 10);
        if (devicesByVersion != null && !devicesByVersion.isEmpty()) {
            for (DeviceModel deviceModel : devicesByVersion) {
                String mac = deviceModel.getMac();
                FunDevice tempFunDevice = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, mac);
                if (deviceModel != null && FunSupport.getInstance().requestDeviceStatus(tempFunDevice)) {
                    jsonArray.put(mac);
                }
            }

            if (jsonArray.length() > 0) {

                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject header = new JSONObject();
                    JSONObject payload = new JSONObject();
                    header.put("platform", "Android");
                    header.put("userName", username);
                    header.put("requestAPI", "upLoadReportSN");
                    payload.put("sn", jsonArray);
                    jsonObject.put("header", header);
                    jsonObject.put("payload", payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                XiongmaiServiceImpl.getInstance().reportCameraSNs(jsonObject.toString(), new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        LogUtil.logMsg(MainActivity.ma, response.toString());
                        if (response.code() == 200) {
                            MainActivity.this.isReportCameraSN = true;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.logMsg(MainActivity.ma, call.toString());
                    }
                });
            }
        }
    }

    /**
     * A failed camera account login hides the floating window and its buttons.
     */
    @Override
	public void onLoginFailed(Integer errorCode) {

		mFunVideoView.setVisibility(View.GONE);
		kcamerafullbtn.setVisibility(View.GONE);
		kcameraclosebtn.setVisibility(View.GONE);
		kcamerascreen.setVisibility(View.GONE);
		isVisible = false;

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onAPDeviceListChanged() {

	}

	@Override
	public void onDeviceListChanged() {

	}

	@Override
	public void onRequestSendCodeSuccess() {
		LogUtil.logMsg(this,"~~~onRequestSendCodeSuccess");

	}

	@Override
	public void onRequestSendCodeFailed(Integer errorCode) {
		LogUtil.logMsg(this,"~~~onRequestSendCodeFailed");

	}

	/**
	 * Logs in with the same derived name and password that registration used.
	 * onRegisterNewUserFailed does the same, so an account that already exists still gets logged
	 * in.
	 */
	@Override
	public void onRegisterNewUserSuccess() {
		LogUtil.logMsg(this,"~~~onRegisterNewUserSuccess");
		String username = LocalInfoUtil.getValueFromSP(this,"userinfo","username");
		String password = LocalInfoUtil.getValueFromSP(this,"userinfo","camerapwd");

		if("".equals(password)){
			password = MD5Util.MD5_32("kon"+username).substring(0, 15)+"69996";
			LocalInfoUtil.saveValue(this,"userinfo","camerapwd",password);
		}

		if(username.contains("@")){

			String md5_16KLong = MD5Util.MD5_16(username).substring(0, 15);
			FunSupport.getInstance().login(md5_16KLong,password);
		}else{
			FunSupport.getInstance().login("kon"+username,password);
		}

	}

	@Override
	public void onRegisterNewUserFailed(Integer errorCode) {
		LogUtil.logMsg(this,"~~~onRegisterNewUserFailed");

		String username = LocalInfoUtil.getValueFromSP(this,"userinfo","username");
		String password = LocalInfoUtil.getValueFromSP(this,"userinfo","camerapwd");

		if("".equals(password)){
			password = MD5Util.MD5_32("kon"+username).substring(0, 15)+"69996";
			LocalInfoUtil.saveValue(this,"userinfo","camerapwd",password);
		}

		if(username.contains("@")){

			String md5_16KLong = MD5Util.MD5_16(username).substring(0, 15);
			FunSupport.getInstance().login(md5_16KLong,password);
		}else{
			FunSupport.getInstance().login("kon"+username,password);
		}


	}

	/**
	 * After a requestDeviceAdd, refreshes the floating camera's status and reloads the device
	 * list; a failed add reloads the list too.
	 */
	@Override
	public void onDeviceAddedSuccess() {
		FunSupport.getInstance().requestDeviceStatus(mFunDevice);
		FunSupport.getInstance().requestDeviceList();

	}

	@Override
	public void onDeviceAddedFailed(Integer errorCode) {

		FunSupport.getInstance().requestDeviceList();
	}




	// 对图标的重置
	private void resetIcon() {


		// Stored icons are resource ids, which Android may renumber between builds; this sets them
		// again on each start. Remote controls get a drawable by type code. A shortcut of type
		// device with a non-zero relatedid takes DataUtil.getIcon of its device's version; every
		// other shortcut takes getPlugIcon of its type. Each shortcut is written back, and one
		// whose device is gone keeps its old icon.
		List<RemoteControlModel> remoteControlModels = RemoteControlDao.getAll(this);

		for (int i = 0; i < remoteControlModels.size(); i++) {

			RemoteControlModel remoteControlModel = remoteControlModels.get(i);
			if (remoteControlModel.getType() == 9) {
				remoteControlModel.setPhoto(R.drawable.home_garage);
			} else if (remoteControlModel.getType() == 3) {
				remoteControlModel.setPhoto(R.drawable.home_curtain);
			} else if (remoteControlModel.getType() == 4) {
				remoteControlModel.setPhoto(R.drawable.home_masterrc_icon);
			} else if (remoteControlModel.getType() == 7) {
				remoteControlModel.setPhoto(R.drawable.home_mirc_icon);
			} else if (remoteControlModel.getType() == 6) {
				remoteControlModel.setPhoto(R.drawable.home_stereo_icon);
			} else if (remoteControlModel.getType() == 2) {
				remoteControlModel.setPhoto(R.drawable.home_tvrc_icon);
			} else if (remoteControlModel.getType() == 1) {
				remoteControlModel.setPhoto(R.drawable.home_aircondition_icon);
			} else if (remoteControlModel.getType() == 8) {
				remoteControlModel.setPhoto(R.drawable.home_appletvrc_icon);
			} else if (remoteControlModel.getType() == 10) {
				remoteControlModel.setPhoto(R.drawable.home_gh);
			} else if (remoteControlModel.getType() == 11) {
				remoteControlModel.setPhoto(R.drawable.home_menci);
			} else if (remoteControlModel.getType() == 12) {
				remoteControlModel.setPhoto(R.drawable.home_magic_control);
			}
		}

		List<ShortCutModel> shortcutlists = ShortcutDao.getAllShortcut(this);
		for (int i = 0; i < shortcutlists.size(); i++) {
			ShortCutModel shortCutModel = shortcutlists.get(i);
			String shortcutType = shortCutModel.getShortcutType();
			if (shortCutModel.getRelatedid() != 0 && shortcutType.equals("device")) {
				DeviceModel deviceModel = DeviceDao.getDeviceById(MainActivity.this, shortCutModel.getRelatedid());
				if (deviceModel != null) {
					shortCutModel.setIcon(DataUtil.getIcon(deviceModel.getVersion()));
				}
			} else {
				shortCutModel.setIcon(DataUtil.getPlugIcon(shortcutType));

			}
			ShortcutDao.updateShortcut(MainActivity.this, shortCutModel);
		}

	}

	// 同步手机mac和用户id
	public void synchPhoneMacAndUserId() {

		// Tells the server this phone's MAC belongs to the logged-in user. For example,
		// AA:BB:CC:DD:EE:FF becomes aa-bb-cc-dd-ee-ff inside
		// wan_phone%aa-bb-cc-dd-ee-ff%userid%synPhoneAndUserid_req. Nothing is sent when no user
		// id is stored, and failures are only logged.
		try {
			// macid
			String macAddress = NetUtil.getMacAddress(MainActivity.this)
					.replaceAll(":", "-").toLowerCase(Locale.ENGLISH);

			String userId = LocalInfoUtil.getValueFromSP(this, "userinfo",
					"userid");

			if (userId != null && !userId.equals("")) {
				String info_Q = "wan_phone" + "%" + macAddress + "%"
						+ userId + "%" + "synPhoneAndUserid_req";
				MinaHandler minaHandler = new MinaHandler();
				MinaUtil.sendMsgWithNoResponse(minaHandler,
						"synPhoneAndUserid:" + EncryptUtil.minaEncode(info_Q));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 重新发送之前绑定失败的主/子绑定请求
	@SuppressWarnings("unchecked")
	private void synchAuth() {
		// Retries each stored failed bind. sub records send subBind with
		// wan_phone%mac%userid%sub_bind_req; other records send mainBind with the phone's own MAC
		// added. Each request gets its own handler. Its reply deletes the record matching the MAC
		// in field 1 of the %-split reply and the flag, so records stay until the server answers.
		// A reply containing sub is treated as sub even if it also contains main.
		String userId = LocalInfoUtil.getValueFromSP(this, "userinfo",
				"userid");
		if (userId == null || userId.equals(""))
			return;

		FinalDb db = FinalDb.create(this);
		List<BindFailRecordModel> bindList = db
				.findAll(BindFailRecordModel.class);
		for (int i = 0; i < bindList.size(); i++) {
			String macAddress = bindList.get(i).getMac();
			MinaHandler minaHandler = new MinaHandler(new MinaListener() {

				@Override
				public void receiveMsg(Object msg) {
					FinalDb db = FinalDb.create(MainActivity.this);
					String message = msg.toString();
					String[] receive = message.split("%");
					try {
						if (message.contains("sub")) {
							String mac = receive[1];
							// Single quotes are doubled so the MAC can sit inside the SQL string
							// literal given to deleteByWhere.
							db.deleteByWhere(BindFailRecordModel.class, "mac='"
									+ mac.replace("'", "''") + "' and flag='sub'");
						} else if (message.contains("main")) {
							String mac = receive[1];
							db.deleteByWhere(BindFailRecordModel.class, "mac='"
									+ mac.replace("'", "''") + "' and flag='main'");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, null);
			if (bindList.get(i).getFlag().equals("sub")) {

				String info_Q = "wan_phone%" + macAddress + "%" + userId
						+ "%" + "sub_bind_req";

				try {
					MinaUtil.sendMsg(minaHandler,
							"subBind:" + EncryptUtil.minaEncode(info_Q));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				String info_Q = "wan_phone%" + macAddress + "%" + userId
						+ "%" + NetUtil.getMacAddress(MainActivity.this)
						+ "%main_bind_req";
				LogUtil.logMsg(MainActivity.this, "=========MainActivity-MainBind===" + info_Q);
				try {
					MinaUtil.sendMsg(minaHandler,
							"mainBind:" + EncryptUtil.minaEncode(info_Q));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	// 获取所有设备的权限
	@SuppressWarnings("unchecked")
	private void getAllAuth() {
		// Sends two requests through one handler. getAllDevAuth carries the #-joined MACs of every
		// device whose version isn't 1. getOppoAuthDevList asks for devices other accounts have
		// shared with this user. receiveMsg tells the two replies apart by the
		// getOppoAuthDevList_resp marker.
		MinaHandler minaHandler = new MinaHandler(new MinaListener() {

			@Override
			public void receiveMsg(Object msg) {
				try {

					Log.e("==========", "===getAllAuth===message=======" + msg);
					// Shared-list reply. Field 1 of the %-split text holds &-separated entries,
					// each a #-separated mac, version, password and, for version 72, a door type.
					// A new MAC becomes a device and a shortcut; a known MAC gets its password,
					// version and a shortcut if one is missing. Each entry is acknowledged with
					// saveFriends, and a non-empty list ends with the 991 message.
					if (msg.toString().contains("getOppoAuthDevList_resp")) {
						// 获取分享给本账号的设备列表
						isShare = true;
						String message = msg.toString();
						String[] alldeviceMac = message.split("%");

						String deviceall = alldeviceMac[1];
						if (!deviceall.equals("")) {
							String[] alldetail = deviceall.split("&");

							String macAddress = NetUtil.getMacAddress(MainActivity.this)
									.replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
							for (int d = 0; d < alldetail.length; d++) {
								List<String> list = null;
								String[] lastdetail = null;
								if (!alldetail[d].equals("")) {
									list = new ArrayList<>();
									String[] asRes = alldetail[d].split("#");
									for (String param: asRes){
										list.add(param);
									}
									// Pads short entries so index 2 exists: aa-bb#10 becomes
									// aa-bb, 10 and an empty password. A version-72 entry with
									// four fields gets an empty string inserted at index 3, which
									// moves its fourth field to index 4. An entry with only one
									// field throws here, and the outer catch drops the rest of the
									// reply.
									if (list.get(1).equals("10") && list.size() == 2) {
										list.add(2, "");
									}
									if (list.get(1).equals("72") && list.size() == 4) {
										list.add(3, "");
									}
									lastdetail = list.toArray(new String[list.size()]);
									if (lastdetail.length >= 3) {
										shareMac = lastdetail[0];
										DeviceModel deviceModel = DeviceDao.getDeviceByMac(MainActivity.this, lastdetail[0]);
										if (deviceModel == null) {
											DeviceModel deviceModelnew = new DeviceModel();
											deviceModelnew.setFlag("new");
											deviceModelnew.setIp("");
											deviceModelnew.setMac(lastdetail[0]);
											// A non-numeric version throws, and through the outer
											// catch processing of the reply ends.
											int version = Integer.parseInt(lastdetail[1]);
											deviceModelnew.setVersion(version);
											if (version == 7) {
												deviceModelnew.setName(MainActivity.this.getResources().getString(R.string.smart_extension_socket_181));
											} else if (version == 8) {
												deviceModelnew.setName(MainActivity.this.getResources().getString(R.string.micro_extension_socket_956));
											} else if (version == 9) {
												deviceModelnew.setName(MainActivity.this.getResources().getString(R.string.smart_package_185));
												DeviceNodeDao.deleteDeviceNodeByDeviceMac(MainActivity.this, deviceModelnew.getMac());
												DevicePluginDao.deleteAllByMac(MainActivity.this, deviceModelnew.getMac());
											}  else if (version == 10) {

												deviceModelnew.setName(getString(R.string.kcamera));
												deviceModelnew.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
												deviceModelnew.setVersion(version);

												// 添加摄像机
												FunDevice funDevice = new FunDevice();
												funDevice.devSn = deviceModelnew.getMac();
												funDevice.devName = deviceModelnew.getMac();
												funDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
												funDevice.loginName = "admin";
												deviceModelnew.setPassword(lastdetail[2]);
												funDevice.loginPsw = deviceModelnew.getPassword();

												FunSupport.getInstance().requestDeviceAdd(funDevice);
												LocalInfoUtil.saveValue(MainActivity.this,"kcamera","definition_"+deviceModelnew.getMac(),"biaoqing");

												FunSupport.getInstance().setDevicePwd(deviceModelnew.getMac(), deviceModelnew.getPassword());

											}  else if (version == 62 || version == 61) {
												deviceModelnew.setName(MainActivity.this.getResources().getString(R.string.doorbell_name));
												DoorbellSoundDao.deleteDoorbellSoundByMac(MainActivity.this, deviceModelnew.getMac());
												DoorbellNodeDao.deleteDeviceNodeByDeviceMac(MainActivity.this, deviceModelnew.getMac());

											} else if (version == 72) {
												deviceModelnew.setDoorType(lastdetail[3]);
												deviceModelnew.setName(MainActivity.this.getResources().getString(R.string.doorlock_name));
												deviceModelnew.setMulIndex(lastdetail[0].replace("-", ":").toUpperCase());
											} else {
												deviceModelnew.setDefaultName(MainActivity.this);
											}
											deviceModelnew.setStatus("closed");
											deviceModelnew.setTime(DateUtil.getTimestamp());
											deviceModelnew.setPassword(lastdetail[2]);
											deviceModelnew.setShortCutExists("off");
											deviceModelnew.setIsDirect(CommonMap.DEVICEISDIRECT_NO);
											deviceModelnew.setFlag("new");
											deviceModelnew.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);

											DeviceDao.saveDevice(MainActivity.this, deviceModelnew);
											// The saved device's id is taken from the last row
											// returned by getAllDevice, so this relies on the new
											// row coming last.
											List<DeviceModel> devices = DeviceDao.getAllDevice(MainActivity.this);
											DeviceModel deviceModelsave = devices.get(devices.size() - 1);
											ShortCutModel shortCutModel = new ShortCutModel();
											shortCutModel.setIcon(DataUtil.getIcon(deviceModelsave.getVersion()));
											shortCutModel.setIsOn("open");
											shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);

											// The order number equals the current shortcut count,
											// which places the new shortcut after the existing
											// ones.
											shortCutModel.setOrderNo(ShortcutDao.getShortcutCount(MainActivity.this));
											shortCutModel.setRelatedid(deviceModelsave.getId());
											if (version == 10) {
												shortCutModel.setShortcutType("kcamera");
											} else {
												shortCutModel.setShortcutType("device");
											}
											shortCutModel.setDeviceMac(deviceModelsave.getMac());
											shortCutModel.setTitle(MulDeviceUtil.getMulDeviceTitle(deviceModelsave, ""));

											ShortcutDao.saveShortcut(MainActivity.this, shortCutModel);

										} else {
											// A known MAC that arrives as a three-field version-10
											// entry is turned into a camera, and it gets a kcamera
											// shortcut if it has none.
											if (lastdetail.length == 3 && lastdetail[1].equals("10")) {
												deviceModel.setPassword(lastdetail[2]);
												deviceModel.setVersion(10);
												deviceModel.setName(getString(R.string.kcamera));
												deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
												DeviceDao.updateDevice(MainActivity.this, deviceModel);

												ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(MainActivity.this, deviceModel.getMac());

												// 添加摄像机
												FunDevice funDevice = new FunDevice();
												funDevice.devSn = deviceModel.getMac();
												funDevice.devName = deviceModel.getMac();
												funDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
												funDevice.loginName = "admin";
												funDevice.loginPsw = deviceModel.getPassword();
												FunSupport.getInstance().requestDeviceAdd(funDevice);

												if (shortCutModel == null) {
													ShortCutModel shortCutModelsnew = new ShortCutModel();
													shortCutModelsnew.setIcon(DataUtil.getIcon(deviceModel.getVersion()));
													shortCutModelsnew.setIsOn("open");
													shortCutModelsnew.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);

													shortCutModelsnew.setOrderNo(ShortcutDao.getShortcutCount(MainActivity.this));
													shortCutModelsnew.setRelatedid(deviceModel.getId());
													shortCutModelsnew.setShortcutType("kcamera");
													shortCutModelsnew.setDeviceMac(deviceModel.getMac());
													shortCutModelsnew.setTitle(MulDeviceUtil.getMulDeviceTitle(deviceModel, ""));

													ShortcutDao.saveShortcut(MainActivity.this, shortCutModelsnew);
												}
											} else {
												deviceModel.setPassword(lastdetail[2]);
                                                int version = Integer.parseInt(lastdetail[1]);
                                                if (version == 72) {
                                                    deviceModel.setDoorType(lastdetail[3]);
                                                    deviceModel.setMulIndex(lastdetail[0].replace("-", ":").toUpperCase());
                                                }

												deviceModel.setVersion(version);
												DeviceDao.updateDevice(MainActivity.this, deviceModel);

												ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(MainActivity.this, deviceModel.getMac());
												if (shortCutModel == null) {

													ShortCutModel shortCutModelsnew = new ShortCutModel();
													shortCutModelsnew.setIcon(DataUtil.getIcon(deviceModel.getVersion()));
													shortCutModelsnew.setIsOn("open");
													shortCutModelsnew.setIsOnline(deviceModel.getIsOnline());

													shortCutModelsnew.setOrderNo(ShortcutDao.getShortcutCount(MainActivity.this));
													shortCutModelsnew.setRelatedid(deviceModel.getId());
													shortCutModelsnew.setShortcutType("device");
													shortCutModelsnew.setDeviceMac(deviceModel.getMac());
													shortCutModelsnew.setTitle(MulDeviceUtil.getMulDeviceTitle(deviceModel, ""));

													ShortcutDao.saveShortcut(MainActivity.this, shortCutModelsnew);

												} else {
													shortCutModel.setIcon(DataUtil.getIcon(deviceModel.getVersion()));
													ShortcutDao.updateShortcut(MainActivity.this, shortCutModel);
												}
											}

										}

										// saveFriends pairs this phone's MAC with the shared
										// device's MAC, for example
										// aa-bb-cc-dd-ee-ff_11-22-33-44-55-66, and is sent without
										// waiting for a reply.
										String info_Q = macAddress + "_" + lastdetail[0];
										try {
											MinaUtil.sendMsgWithNoResponse(nullHandler, "saveFriends:" + EncryptUtil.minaEncode(info_Q));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

							}

							// 弹出授权提醒
							Message authMessage = new Message();
							authMessage.arg1 = 991;
							mHandler.sendMessage(authMessage);
						}
					} else {
						// Authorization reply. Field 2 holds #-separated mac&auth pairs, the
						// reverse separators of the shared list. For example, x%y%m1&1#m2&0 sets
						// isAuth to 1 on m1 and 0 on m2; unknown MACs are skipped.
						FinalDb.create(MainActivity.this);
						String message = msg.toString();
						String[] alldeviceMac = message.split("%");
						String deviceall = alldeviceMac[2];
						String[] alldetail = deviceall.split("#");
						for (int i = 0; i < alldetail.length; i++) {
							if (!alldetail[i].equals("")) {
								String[] detail = alldetail[i].split("&");
								DeviceModel deviceModel = DeviceDao.getDeviceByMac(MainActivity.this, detail[0]);
								if (deviceModel != null) {
									deviceModel.setIsAuth(detail[1]);
									DeviceDao.updateDevice(MainActivity.this, deviceModel);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, null);

		String userId = LocalInfoUtil.getValueFromSP(MainActivity.this,
				"userinfo", "userid"); // 获取用户id
		FinalDb db = FinalDb.create(MainActivity.this);
		List<DeviceModel> devices = db.findAll(DeviceModel.class);
		String alldeivemac = "";
		for (int j = 0; j < devices.size(); j++) {
			if (devices.get(j).getVersion() == 1) {
				continue;
			}
			alldeivemac += "#" + devices.get(j).getMac();
		}
		// Strips the leading #. Devices A (version 3), B (version 1) and C (version 10) give #A#C,
		// which becomes A#C.
		alldeivemac = alldeivemac.length() > 0 ? alldeivemac.substring(1) : alldeivemac;
		String info_Q = "wan_phone" + "%" + userId + "%" + alldeivemac + "%auth_req";

		try {
			MinaUtil.sendMsg(minaHandler, "getAllDevAuth:" + EncryptUtil.minaEncode(info_Q));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String info_Q2 = "wan_phone" + "%" + userId + "%getOppoAuthDevList%getOppoAuthDevList_req";
		try {
			// minaHandler != null,要接receiveMsg回调
			MinaUtil.sendMsg(minaHandler, "getOppoAuthDevList:" + EncryptUtil.minaEncode(info_Q2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 分享授权处理完后删除
	public void deleteOppoAuthDevList() {

		// Called from the 991 branch of handleMessage after the authorization dialog, asking the
		// server to delete this user's shared-device list.
		String info_Q = "wan_phone" + "%"
				+ LocalInfoUtil.getValueFromSP(MainActivity.this, "userinfo", "userid") + "%deleteOppoAuthDevList%deleteOppoAuthDevList_req";
		try {
			MinaUtil.sendMsg(new MinaHandler(), "deleteOppoAuthDevList:" + EncryptUtil.minaEncode(info_Q));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main-looper handler that dispatches on arg1, not on what. arg1 0 hides the home progress
	 * bar. arg1 444 offers an upgrade when the installed version code is below newVerCode and, on
	 * accept, starts UpdateService with that version and the download URL.
	 */
	@SuppressLint("HandlerLeak")
	class MessageServiceHandler extends Handler {
		private Context context;

		public MessageServiceHandler(Looper looper, Context c) {
			super(looper);
			context = c;

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.arg1) {

					case 0:
						String info = (String) msg.obj;
						try {
							// 去掉LoadingWeb环形进度
							EventBus.getDefault().postSticky(new HomeProgressBarEvent("hide"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					case 444:// 新版本升级提示
						if (ConfigUtil.getVerCode(MainActivity.this) < newVerCode) {
							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this,R.style.MaterialDesign));
							builder.setTitle(MainActivity.this.getResources().getString(R.string.software_upgrades_1138))
									.setMessage(MainActivity.this.getResources().getString(R.string.new_version_suggested_to_upgrade_1139)).
									setPositiveButton(MainActivity.this.getResources().getString(R.string.updateapp), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(MainActivity.this,
													UpdateService.class);
											intent.putExtra("titleId", newVerCode);
											intent.putExtra("downurl", downurl);
											startService(intent);
										}
									}).
									setNegativeButton(MainActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
						break;
				}
			}

		}
	}

	/**
	 * Back needs two presses within 2000 ms. A press at 10000 ms with exitTime 0 shows the hint
	 * and sets exitTime; a press at 11500 ms comes 1500 ms later and exits. On exit, version-1
	 * devices and their shortcuts are marked online once per instance, the scene hint flag is set
	 * and the connectivity receiver is reset. MobclickAgent is told the process ends before
	 * finish. Other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2000毫秒，则不退出
				Toast.makeText(getApplicationContext(),this.getResources().getString(R.string.pressAgainToExit),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();// 更新mExitTime
			} else {
				if(canExceit){
					canExceit = false;
					List<DeviceModel> deviceModelss = DeviceDao.getDeviceByVersion(this,1);
					for (int i = 0; i < deviceModelss.size(); i++) {
						DeviceModel deviceModel = deviceModelss.get(i);
						deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
						DeviceDao.updateDevice(this,deviceModel);
						ShortCutModel shortCutModel = ShortcutDao.getShortcutByMac(this,deviceModel.getMac());
						if(shortCutModel == null){
							continue;
						}
						shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
						ShortcutDao.updateShortcut(this,shortCutModel);
					}
				}

				LocalInfoUtil.saveValue(this, "sceneSm", "isSceneSmShow", true);
				ConnectionChangeReceiver.getInstance().setFirst(true);
				MobclickAgent.onKillProcess(this);
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Ignored while paused or when there is no floating camera; for that camera it requests
	 * SystemInfo again, and the config's arrival starts playback.
	 */
	@Override
	public void onDeviceLoginSuccess(FunDevice funDevice) {
		LogUtil.logMsg(this,"~~~onDeviceLoginSuccess");
		if(!isMainOn){
			return;
		}
		if(mFunDevice == null || funDevice == null){
			return;
		}
		if(mFunDevice.getId() == funDevice.getId()){
			FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
		}

	}

	@Override
	public void onDeviceLoginFailed(FunDevice funDevice,Integer errorCode) {
	}

	/**
	 * Starts the floating-window stream when SystemInfo arrives, unless the activity is paused;
	 * other config names are ignored.
	 */
	@Override
	public void onDeviceGetConfigSuccess(FunDevice device, String configName, int nSeq) {
		LogUtil.logMsg(this,"~~~onDeviceGetConfigSuccess");
		if(!isMainOn){
			return;
		}
		if("SystemInfo".equals(configName)){
			mCanToPlay = true;
			if(MyUtils.detectWifiNetwork(this)){
				if(isPause){
					return;
				}
				playRealMedia();
			}else{
				if(isPause){
					return;
				}
				playRealMedia();
			}
		}
	}

	/**
	 * Stops any running stream, then points the view at the device serial for a remote device or
	 * at the Wi-Fi gateway IP for a local one, on the device's current channel. The kcamera mute
	 * preference sets the sound: true or unset mutes, and any other value turns sound on.
	 */
	private void playRealMedia(){
		mFunVideoView.stopPlayback();
		if(mFunDevice.isRemote){
			mFunVideoView.setRealDevice(mFunDevice.getDevSn(), mFunDevice.CurrChannel);
		}else{
			String ip = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
			mFunVideoView.setRealDevice(ip, mFunDevice.CurrChannel);
		}
		FunStreamType type = FunStreamType.STREAM_SECONDARY;
		mFunVideoView.getStreamType();
		String m= LocalInfoUtil.getValueFromSP(MainActivity.this,"kcamera","mute");

		if(m.equals("true")){
			mFunVideoView.setMediaSound(false);
		}else if(m.equals("")){
			mFunVideoView.setMediaSound(false);
		}else{
			mFunVideoView.setMediaSound(true);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onDeviceOptionFailed(FunDevice device, String option,
									 Integer errorCode) {

	}

	@Override
	public void onDeviceOptionSuccess(FunDevice device, String action) {
		LogUtil.logMsg(this,"~~~onDeviceOptionSuccess");
	}

	@Override
	public void onDeviceSetConfigSuccess(FunDevice device, String action) {

	}

	@Override
	public void onDeviceSetConfigFailed(FunDevice funDevice,String configName, Integer errorCode) {

	}

	@Override
	public void onDeviceGetConfigFailed(FunDevice device, Integer errorCode) {
	}

	@Override
	public void onDeviceFileListChanged(FunDevice device) {
		LogUtil.logMsg(this,"~~~onDeviceFileListChanged");
	}

	@Override
	public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

	}

	@Override
	public void onDeviceChangeInfoFailed(FunDevice funDevice,Integer errorCode) {

	}

	@Override
	public void onDeviceStatusChanged(FunDevice device) {

	}

	@Override
	public void onDeviceRemovedSuccess() {

	}

	@Override
	public void onDeviceRemovedFailed(Integer errorCode) {

	}

	@Override
	public void onDeviceFileListChanged(FunDevice device, H264_DVR_FILE_DATA[] files, byte[] data) {
		LogUtil.logMsg(this,"~~~onDeviceFileListChanged");
	}

	@Override
	public void onLanDeviceListChanged() {

	}

	// 将执行中的情景状态重置
	private void renewSceneData() {
		// Scenes still at status 2 are set back to 1 and saved. This runs at start on the
		// background thread started by initConnection.
		List<SceneModel> scenes = db.findAll(SceneModel.class);
		for (SceneModel sceneM : scenes) {
			if (sceneM.getStatus() == 2) {
				sceneM.setStatus(1);
				db.update(sceneM);
			}
		}
	}



	// 解析空调品牌列表
	public void dealXml() throws Exception {
		// Reads AirConBrand.xml from assets as dict elements of alternating key and string
		// children. Each string is stored under the most recent key, so key A followed by string 1
		// maps A to 1. Whitespace text nodes don't match either name and are skipped. An empty key
		// or string element has no first child and throws, leaving airMap unchanged.
		InputStream inputStream = getAssets().open("AirConBrand.xml");
		Map<String, String> tempMap = new HashMap<String, String>();
		String key = "";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document dom;
		try {
			dom = builder.parse(inputStream);
		} finally {
			// The asset stream is closed even when parsing fails.
			inputStream.close();
		}
		Element root = dom.getDocumentElement();
		NodeList nodeList = root.getElementsByTagName("dict");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node n = nodeList.item(i);
			NodeList nodeList2 = n.getChildNodes();
			for (int j = 0; j < nodeList2.getLength(); j++) {

				Node node = nodeList2.item(j);
				String nodeName = node.getNodeName();
				if (nodeName.equals("key")) {
					key = node.getFirstChild().getNodeValue();
				} else if (nodeName.equals("string")) {
					tempMap.put(key, node.getFirstChild().getNodeValue());
				}
			}
		}

		// The map is built locally and assigned in one step, so readers see either the old map or
		// the complete new one.
		airMap = tempMap;

	}
}
