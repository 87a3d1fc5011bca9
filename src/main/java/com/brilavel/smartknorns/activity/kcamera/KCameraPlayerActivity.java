/*
 * Runs one camera's screen: a live stream, playback of the SD-card recordings on a 24-hour
 * timeline, pan/tilt by gestures, three preset points with a cruise between them, snapshots, local
 * recording, push-to-talk and firmware upgrade. onCreate resolves the FunDevice, registers this
 * activity with FunSupport and EventBus, and sends the first device requests. Replies come back
 * through the SDK listener methods, OnFunSDKResult and the EventBus event methods. These change
 * shared flags such as isPlayback, isAutoJump, isAutoScroll and isPause, and post work to
 * `handler`, whose handleMessage acts on numeric codes. Timeline times come from scroll offsets
 * over a strip whose pixel width, timescrollbgW, covers 24 hours. The chosen stream quality is
 * stored per MAC and turned into a stream type and a resolution each time live play starts.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.KCameraController;
import com.brilavel.smartknorns.component.KCameraProgressDialog;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartknorns.component.SerializableArrayList;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.widget.Toast;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartplugcronus.R;
import java.util.ArrayList;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.brilavel.smartknorns.commonutil.EmojiUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.component.KCameraConfirmDialog;
import com.brilavel.smartknorns.component.KCameraRenameDialog;
import com.brilavel.smartknorns.database.dao.KCameraPresetPointDao;
import com.brilavel.smartknorns.database.model.KcameraPresetPointModel;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.config.OPPTZControl;
import com.lib.sdk.struct.SDK_SearchByTime;
import android.content.res.Configuration;
import android.os.Build;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.component.KScrollViewListener;
import com.lib.FunSDK;
import com.lib.funsdk.support.config.DevCmdOPSCalendar;
import com.lib.funsdk.support.models.FunFileData;
import com.brilavel.smartknorns.commonutil.UIFactory;
import com.brilavel.smartknorns.event.KCameraInitVideoClickEvent;
import com.brilavel.smartknorns.event.KCameraShowDirectionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.os.Bundle;
import butterknife.ButterKnife;
import com.google.android.gms.appindexing.AppIndex;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.KCameraBufferEndEvent;
import com.brilavel.smartknorns.event.KCameraIgnoreUpdateEvent;
import com.brilavel.smartknorns.event.KCameraPlayerTouchEvent;
import com.brilavel.smartknorns.event.KCameraRefreshTimeEvent;
import com.brilavel.smartknorns.event.KCameraUpdateNameEvent;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDeviceSocket;
import de.greenrobot.event.EventBus;
import org.json.JSONObject;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DeviceConfigType;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.lib.funsdk.support.config.OPPTZPreset;
import java.io.File;
import java.util.Arrays;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.view.animation.Animation;
import com.brilavel.smartknorns.commonutil.DensityUtil;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.utils.FileUtils;
import android.net.Uri;
import android.util.Log;
import com.basic.G;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.lib.MsgContent;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.lib.funsdk.support.config.SimplifyEncode;
import com.lib.funsdk.support.models.FunStreamType;
import com.brilavel.smartknorns.event.KCameraReloginEvent;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.config.EncodeCapability;
import com.lib.funsdk.support.config.OPCompressPic;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import java.util.Locale;
import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import butterknife.InjectView;
import com.brilavel.smartknorns.database.dao.KCameraMessageDao;
import com.brilavel.smartknorns.event.KCameraMainFloatEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;

/**
 * 播放
 * Camera player screen.
 * Player screen for one camera: live view, playback timeline, PTZ gestures, capture, recording and
 * intercom, wired to the FunSDK listeners it implements and to EventBus events.
 * A single activity acts as the click listener, the device option and record listener, the
 * MediaPlayer prepared, error and info listener, the Handler callback and the SDK result receiver.
 * Callbacks from all of these share the same instance state.
 */
public class KCameraPlayerActivity extends RootActivity
implements View.OnClickListener,
		OnFunDeviceOptListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		Handler.Callback,
		OnFunDeviceRecordListener,
		IFunSDKResult {
	
	
	
	
	/**
	 * Matches the operation name that OnFunSDKResult compares, as a literal, against the message
	 * content of the 5129 set reply.
	 */
	public static final String OPTIME_SETTING = "OPTimeSetting";
	/**
	 * Matches the operation name that OnFunSDKResult compares, as a literal, against the 5131
	 * query reply.
	 */
	public static final String OPTIME_QUERY = "OPTimeQuery";
	/**
	 * Time text in "yyyy-MM-dd HH:mm:ss" form. onTimeSyn writes it before sending OPTimeSetting,
	 * and the OPTimeQuery branch of OnFunSDKResult replaces it with the value getDataObj
	 * extracted.
	 */
	private String mSysTime;
	/**
	 * Holds the value that getDataObj read for its key. It is null when the reply's Ret is
	 * negative or the JSON fails to parse.
	 */
	private String obj;
	/**
	 * Last camera clock text from KCameraRefreshTimeEvent. handleMessage case 9 shows it.
	 * scrollToCameraTime splits it on a space and keeps only the time part, which overwrites this
	 * field.
	 */
	private String currentCameraTime = "";

    /**
     * A separate reference from mFunVideoView. Both playRecordVideoByTime overloads stop and start
     * playback through this field, while live play, capture and recording use mFunVideoView, which
     * onCreate assigns with findViewById.
     */
    FunVideoView funVideoView;
    
    TextView textVideoStat;
    
    RelativeLayout videocontainer;
    
    /**
     * Session id that getDataObj copies from a successful JSON reply.
     */
    private String seeionsid;
    
	/**
	 * Quality chooser panel. When the camera reports a 720 resolution, onCreate hides the ultra-HD
	 * button and shrinks this panel to 120 dp high with a 40 dp top margin.
	 */
	RelativeLayout changerpop;
    Button gaoqingbtn;
    Button chaoqingbtn;
    Button biaoqingbtn;
    Button liuchangbtn;

	
	/**
	 * Cruise tab container; hideTabs and showTabs switch it together with controltab whenever the
	 * timeline is shown or hidden.
	 */
	RelativeLayout cruisetab;
	Button cruisetxt;
	Button startcruisebtn;
	Button autocruisebtn;
	
    //下部工具条
	RelativeLayout controltab;
	Button controltxt;
	
	RelativeLayout rootView;
	RelativeLayout msgtab;
	Button msgtxt;
	
	/**
	 * Black cover shown when btnStop stops the media.
	 */
	RelativeLayout shutdownblack;
	
	RelativeLayout cameraheader;
	
	ImageButton mutebtn;
	ImageButton voiceindicator;
	/**
	 * Horizontal date row. onRequestRecordListSuccess scrolls it fully right 50 ms after a list
	 * arrives, and portrait and landscape layouts reattach it to different anchors.
	 */
	HorizontalScrollView timescroll;
	ImageButton torealtimebtn;
	ImageView voiceindicatorls;
	LinearLayout controllertabs;
	ImageView gesture;
	ImageView msgicon;
	
	/**
	 * Overlay of full-screen buttons used in landscape. Playback hides it, and live mode in
	 * landscape shows it.
	 */
	RelativeLayout fullbtnrl;
	ImageButton floatbtn;
	ImageButton fulltalk;
	ImageButton fullscreenshot;
	ImageButton fullrecord;
	ImageButton fullmute;
	ImageButton fullTorealtime;
	ImageButton fullBack;
	ImageButton fullRecord;
	ImageButton fullShot;
	
	ImageView cruiseicon;
	ImageView controlicon;
	
	RelativeLayout cruisetip;
	RelativeLayout rpop;
	
	/**
	 * The timeline scroller, found by the id scrollbar in initVideoScrollBar. Its scrollX plus
	 * half the screen width is the timeline position under the centre marker.
	 */
	private ScrollViewWithListener scrollView;
	
	
	/**
	 * Label reserved for spin feedback.
	 */
	TextView spinningtip;
	
	//定位的三个小点
	TextView pointlittletxt1;
	/**
	 * Small status line under preset 2. initPoints sets it to the set-up, long-click or not-set
	 * text.
	 */
	TextView pointlittletxt2;
	TextView pointlittletxt3;
	TextView pointtxt1;
	TextView pointtxt2;
	TextView pointtxt3;
	
	/**
	 * Same view id as scrollView. The landscape and portrait layouts re-anchor it, and
	 * changeScaleAlpha fades it.
	 */
	ScrollViewWithListener scrollbar;
	/**
	 * Draws the recordings on the timeline. setRecordDatas, setWidth and setScreenWidth feed it,
	 * and getCurrentRecordVideoFile maps a scroll offset back to a recording.
	 */
	ScaleView playbackscrollbar;
	/**
	 * Second timeline bar fed with the same list. doWhenScrollChange asks it for a recording only
	 * when the main bar finds none under the centre.
	 */
	DeputyScaleView deputyplaybackscrollbar;
	ImageButton prepoint1;
	ImageButton prepoint2;
	ImageButton prepoint3;
	View bottomtest;
	TextView txt;
	/**
	 * Cleared before preset commands are sent, and set again when a Uart.PTZPreset reply arrives.
	 */
	private boolean isDown;
	/**
	 * User handle from FunSDK.RegUser in onCreate. DevCheckUpgrade and DevStartUpgrade use it so
	 * that their replies reach OnFunSDKResult.
	 */
	int hadle = 0;
	
	/**
	 * Upgrade progress dialog. OnFunSDKResult dismisses it on errors or on completion.
	 */
	KCameraProgressDialog kCameraProgressDialog;
	ProgressDialog progressDialog;
	
	/**
	 * Combined resolution mask that GetSubResMark falls back to when the per-resolution sub-stream
	 * mask is 0.
	 */
	private long mComb_ResolutionMask;
	/**
	 * Encode power limit per channel kept with the other capability values.
	 */
	private int mMaxEncodePowerPerChannel;
	/**
	 * Main-stream resolution mask. When it is 0, GetMainResMark uses mResolutionMask instead.
	 */
	private int mImageSizePerChannel;
	/**
	 * Per-resolution sub-stream masks as hex strings. GetSubResMark reads the entry at a
	 * main-resolution index.
	 */
	private JSONArray mExImageSizePerChannelEx_Array;
    /**
     * General resolution capability mask, the fallback in GetMainResMark.
     */
    private long mResolutionMask;
    
    /**
     * True between the 5119 start-upgrade reply and the 5121 stop reply. While it is true, the
     * upgrade dialog does not start another upgrade.
     */
    boolean isUpdating;
    
    /**
     * Shows the camera clock text that handleMessage case 9 receives.
     */
    TextView currentvideotime;
    RelativeLayout scalecontainer;
    /**
     * Last measured width of the timeline scale container. It is refreshed on focus change, on
     * each scroll and when a list arrives.
     */
    private int scalecontainerWidth;
    /**
     * Background strip of the timeline. Its measured width becomes timescrollbgW, the pixel length
     * of 24 hours.
     */
    LinearLayout timescrollbg;
    /**
     * Marker at the horizontal centre of the screen. The time under it is what playback starts
     * from and what indicatortxt shows.
     */
    View centerindicator;
    LinearLayout timescrollcontainer;
    
    /**
     * Sixteen hour-scale images. changeScaleAlpha dims them to 0.65 in landscape and restores 1 in
     * portrait.
     */
    ImageView kcameratimeline1;
    ImageView kcameratimeline2;
    ImageView kcameratimeline3;
    ImageView kcameratimeline4;
    ImageView kcameratimeline5;
    ImageView kcameratimeline6;
    ImageView kcameratimeline7;
    ImageView kcameratimeline8;
    ImageView kcameratimeline9;
    ImageView kcameratimeline10;
    ImageView kcameratimeline11;
    ImageView kcameratimeline12;
    ImageView kcameratimeline13;
    ImageView kcameratimeline14;
    ImageView kcameratimeline15;
    ImageView kcameratimeline16;
    
    /**
     * Shows the live or playback state text under the video.
     */
    TextView playsts;
    ImageView left_image;
    ImageView right_image;
    /**
     * Floating HH:mm label for the position under the centre marker. It is visible only outside
     * portrait and hides 1000 ms after each update.
     */
    TextView indicatortxt;
    
    /**
     * Tab underline markers. Exactly one is visible, matching the panel that ClickMsgTab,
     * ClickControlTab or ClickCruiseTab shows.
     */
    ImageView green1;
    ImageView green2;
    ImageView green3;
    
    /**
     * Header buttons. The right one stays disabled until buffering ends and while a recording is
     * running.
     */
    Button commonheaderleftbtn;
    Button commonheaderrightbtn;
    
	/**
	 * Percentage from the 5120 upgrade progress reply. handleMessage case 8 copies it into the
	 * progress dialog.
	 */
	int updateProgress = 0;
    /**
     * Task of scrollTimer. It logs the player position once a second while playback runs.
     */
    private TimerTask scrollTimerTask;
    /**
     * Gesture hint overlay shown in landscape when the kcmare_fullscreen preference reads "yes". A
     * click on it stops the hint animation.
     */
    RelativeLayout one_show;
    
    /**
     * Direction arrows over the video. Gestures, controller callbacks and
     * KCameraShowDirectionEvent light one of them and hide it later.
     */
    ImageView arrowUp,arrowDown,arrowLeft,arrowRight;
    ImageButton btnCapture;// 图像截取
    ImageButton btnRecord;// 录像
    ImageButton btnVoiceTalk; // 实时语音对讲
    Button btnStream;// 码流切换
    TextView textStreamStat; // 码流状态
    ImageView btnScreenRatio;// 屏幕比例
    LinearLayout layoutVideoControl; // 视讯控制层
    TextView commonheadertitle;
    
    ImageView volumeView;
    TextView recordtxt;
    ImageView imgRecording;
    TextView recordtimetv;
    RelativeLayout layoutRecording;
    RelativeLayout layoutPlayWnd;
    
    /**
     * Result of the 5125 upgrade check. 0 means nothing to install. The confirm dialog passes 1 or
     * 2 to DevStartUpgrade as the upgrade type.
     */
    int checkUpgrade;
    /**
     * Touch controller view. Its callbacks arrive in controlListener, and it is redrawn after size
     * and focus changes.
     */
    KCameraController kcc;
    
	/**
	 * Set by the doStartCruise worker thread. The Uart.PTZPreset handler clears it before it walks
	 * the preset points, so one cruise request runs one tour.
	 */
	boolean isCruise = false;
    /**
     * Timer behind startScrollTimer. Starting replaces any earlier timer, and stopping cancels it
     * and clears isAutoScroll.
     */
    private Timer scrollTimer;
	/**
	 * Written by showAsLandscape and showAsPortrait. getScreenDirection reads the current
	 * configuration instead of this field.
	 */
	private int currentDirection = 0; // 1 = landscape, 0 = portrait
	/**
	 * Latest finger position from ACTION_MOVE. ACTION_UP compares it with lastX and lastY to tell
	 * a swipe from a tap.
	 */
	private float currentX = 0, currentY = 0;
    /**
     * 存储预置点编号
     */
	private List<Integer> prePointList = new ArrayList<Integer>();
    //最快左右摇晃间隔时间
	private long lastSpinLeftTime = 0l;
	/**
	 * Throttle times per direction for controlListener. A new command for one direction is sent
	 * only when more than 2000 ms have passed since the last one. For example, calls at 0 ms and
	 * 1500 ms send one command, while a call at 2100 ms sends a second.
	 */
	private long lastSpinRightTime = 0l;
	private long lastSpinUpTime = 0l;
	private long lastSpinDownTime = 0l;
    
    
	/**
	 * App Indexing client. onStart connects it and starts the view action, and onStop ends the
	 * action and disconnects.
	 */
	private GoogleApiClient client;
    
    /**
     * Stored quality key for this MAC: chaoqing, gaoqing, biaoqing or liuchang. An empty value
     * matches none of the branches, so the stream settings are left unchanged.
     */
    private String definition;
    /**
     * Shared by showLongPop and showShortPop. Each call replaces the reference, and the buttons
     * inside dismiss the current one.
     */
    private PopupWindow popupWindow;
    
    /**
     * Start time of the running local recording. tryToRecord refuses to stop within 3000 ms of it.
     */
    private long recordtime=0;
    
	/**
	 * Turn callbacks apply the 2000 ms throttle per direction, yet light the arrow on every call.
	 * Direction codes follow the log text: 0 up, 1 down, 2 left, 3 right. Finger-up callbacks send
	 * the second argument as true for the released axes.
	 */
	private KCameraController.ControlListener controlListener = new KCameraController.ControlListener() {

		@Override
		public void turnUp(boolean autoJump) {
			// turnUp and turnDown forward autoJump as the second argument, while turnLeft and
			// turnRight pass false.
			long time = System.currentTimeMillis();
			if (time - lastSpinUpTime > 2000) {
				lastSpinUpTime = time;
				//send message
				onContrlPTZ1(0, autoJump);
				LogUtil.logMsg(KCameraPlayerActivity.this, "~~!~~~up");
			}
			arrowRight.setVisibility(View.GONE);
			arrowLeft.setVisibility(View.GONE);
			arrowDown.setVisibility(View.GONE);
			arrowUp.setVisibility(View.VISIBLE);
		}

		@Override
		public void turnRight(boolean autoJump) {
			long time = System.currentTimeMillis();
			if (time - lastSpinRightTime > 2000) {
				lastSpinRightTime = time;
				//send
				onContrlPTZ1(3, false);
				LogUtil.logMsg(KCameraPlayerActivity.this, "~~!~~~right");
			}
			arrowDown.setVisibility(View.GONE);
			arrowLeft.setVisibility(View.GONE);
			arrowUp.setVisibility(View.GONE);
			arrowRight.setVisibility(View.VISIBLE);
		}

		@Override
		public void turnLeft(boolean autoJump) {
			long time = System.currentTimeMillis();
			if (time - lastSpinLeftTime > 2000) {
				lastSpinLeftTime = time;
				//send message
				onContrlPTZ1(2, false);
				LogUtil.logMsg(KCameraPlayerActivity.this, "~~!~~~left");
			}
			arrowRight.setVisibility(View.GONE);
			arrowDown.setVisibility(View.GONE);
			arrowUp.setVisibility(View.GONE);
			arrowLeft.setVisibility(View.VISIBLE);
		}

		@Override
		public void turnDown(boolean autoJump) {
			long time = System.currentTimeMillis();
			if (time - lastSpinDownTime > 2000) {
				lastSpinDownTime = time;
				//send
				onContrlPTZ1(1, autoJump);
				LogUtil.logMsg(KCameraPlayerActivity.this, "~~!~~~down");
			}
			arrowRight.setVisibility(View.GONE);
			arrowLeft.setVisibility(View.GONE);
			arrowUp.setVisibility(View.GONE);
			arrowDown.setVisibility(View.VISIBLE);
		}

		@Override
		public void fingerXUp() {
			// Horizontal release: sends true for both left (2) and right (3), whichever one was
			// moving.
			onContrlPTZ1(2, true);
			onContrlPTZ1(3, true);
		}

		@Override
		public void fingerYUp() {
			// Vertical release: sends true for both down (1) and up (0).
			onContrlPTZ1(1, true);
			onContrlPTZ1(0, true);
		}

		@Override
		public void fingerUp() {
			// Sends true for all four directions. Only lastSpinDownTime is reset, so the next
			// downward turn is sent at once while the other three directions keep their 2000 ms
			// throttle.
			onContrlPTZ1(1, true);
			onContrlPTZ1(0, true);
			onContrlPTZ1(2, true);
			onContrlPTZ1(3, true);
			lastSpinDownTime = 0l;
		}
	};

	//消息编辑模态对话框
	private Dialog msgDialog;
	/**
	 * Taken from the rename dialog builder after the dialog is shown. The positive click handler
	 * reads the new name from it.
	 */
	private EditText pointTitleTV;
	/**
	 * One-time message notice. Dismissing it writes is_show_message_pop as false, and landscape
	 * mode dismisses it.
	 */
	private PopupWindow popMessageChange;
    /**
     * Content panels: ClickMsgTab shows tabrl1, ClickControlTab shows tabrl2, and ClickCruiseTab
     * shows tabrl3.
     */
    RelativeLayout tabrl1;
    RelativeLayout tabrl2;
    RelativeLayout tabrl3;

	/**
	 * 10 s, the same delay that showVideoControlBar writes as the literal 10000.
	 */
	private final int AUTO_HIDE_CONTROL_BAR_DURATION = 10 * 1000;
    
	/**
	 * True while tryToRecord is recording. The timeline scroll listeners return early while it is
	 * set, so scrolling cannot switch to playback.
	 */
	private boolean isRecording = false;
   
    /**
     * Fires message 1 on handler each second while recording. stopRecordTimer cancels it and sets
     * it to null.
     */
    private Timer recordTimer;

    
    /**
     * Builder of the upgrade progress dialog. handleMessage case 8 reaches the bar and the text
     * through it.
     */
    KCameraProgressDialog.Builder progressBuilder;
    
	/**
	 * Ret field of the last JSON reply that getDataObj parsed. A value of 0 or more counts as
	 * success.
	 */
	private int ret;
	
	/**
	 * Time of ACTION_DOWN. A release less than 300 ms later is treated as a tap, and a swipe needs
	 * more than 300 ms to flash its arrow.
	 */
	private long currentTouchTime = 0;

	/**
	 * Counts playbacks started from the timeline.
	 */
	private int testi = 0;
    
	/**
	 * Date buttons in the order genDayBtn created them. Retry paths click the last one to reload
	 * that day's recordings.
	 */
	List<Button> btns = new ArrayList<Button>();
    
	/**
	 * Number of KCameraRefreshTimeEvent events. handleMessage case 9 runs its first-load step when
	 * the count is exactly 3.
	 */
	private int timeCount = 0;

    
	/**
	 * Seed for FunSDK.GetId. GetId stores each returned id back here.
	 */
	private int _msgId = 0xff00ff;


	/**
	 * timescrollbgW is the pixel width of 24 hours and stays 0 until layout. Conversions divide it
	 * by 24 in int arithmetic first: 2890 px gives 120 px per hour, dropping the remainder 10,
	 * then 2 px per minute.
	 */
	private int timescrollbgW = 0, tempTimelineW = 0;

	/**
	 * Final arrays: only the reference is fixed; the array elements can still be changed.
	 */
	private final String[] DEV_CONFIGS_FOR_CAMERA = new String[]{
			"Simplify.Encode"
	};
	/**
	 * Config names used instead of the camera set when the device is a FunDeviceSocket.
	 */
	private final String[] DEV_CONFIGS_FOR_SOCKET = new String[]{
			"PowerSocket.Image"
	};
	/**
	 * Points at the socket or camera array chosen in onCreate. tryGetCameraConfig,
	 * isAllConfigGetted and isCurrentUsefulConfig iterate it, so it must be set before any of them
	 * runs.
	 */
	private String[] DEV_CONFIGS = null;
	private boolean isFirstConfig = true;
    /**
     * 巡航状态标记：
     * 1. 开始巡航
     * 2. 自动巡航
     * 4. 删除77号巡航点
     */
	private int isSet77 = 0;
	/**
	 * Guard so that one settled scroll starts only one playback. It is set when playback starts
	 * and cleared 5000 ms later, or 3000 ms later in autoPlayNextRecordFile.
	 */
	private boolean isStartPlayback = false;    //初始为false

	private final String[] DEV_CONFIGSENCODE = new String[]{
			"EncodeCapability"
	};

	/**
	 * The first time a tap reveals the timeline, it is also scrolled to the current time. Later
	 * reveals keep the position.
	 */
	private boolean isFirstIn = true;
	/**
	 * The first record list to arrive hides the timeline after 50 ms. Later lists leave its
	 * visibility alone.
	 */
	private boolean isFirstDateClick = true;    //初始为true

	/**
	 * Seconds counted by the record timer since recording started. generateRecordTimeString turns
	 * it into HH:mm:ss.
	 */
	private int timerCounter = 0;
	//设备是否准备好，可以开始播放了
	private boolean mCanToPlay = false;

	/**
	 * onResume sets this to true. The first Simplify.Encode set success then only clears it, and
	 * each later success restarts the stream through playMedia.
	 */
	private boolean isFirstPlay = true;
	/**
	 * Makes handleMessage case 9 run its first-load step once.
	 */
	private boolean isFirstLoadVideo = true;
	/**
	 * Sound id of the capture click in sp.
	 */
	private int music;
	/**
	 * Sound id played before jumping to a preset point.
	 */
	private int pointmusic;
	private SoundPool sp;
	/** this device */
	private FunDevice mFunDevice = null;
	/** video window */
	private RelativeLayout mLayoutVideoWnd = null;
	/** video view */
	private FunVideoView mFunVideoView = null;
	/**
	 * Stream quality label; switching quality, playRealMedia and onError rewrite its text.
	 */
	private TextView mTextStreamType = null;
	private Button mBtnStream = null;
	private ImageButton mBtnCapture = null;
	private ImageButton mBtnRecord = null;
	private ImageView mBtnScreenRatio = null;
	private RelativeLayout mLayoutRecording = null;
	private RelativeLayout mLayoutControls = null;
	private ImageButton mBtnVoiceTalk = null;
	private TextView mTextVideoStat = null;
	private TalkManager mTalkManager = null;
	/**
	 * When true, a successful login stores the device's login password through FunDevicePassword.
	 */
	private boolean mLoginWithNewPasswd = false;
	/**
	 * 0x100 is 256. mHandler answers it by starting live play.
	 */
	private final int MESSAGE_PLAY_MEDIA = 0x100;
	/**
	 * 0x102 is 258, the value that showVideoControlBar and hideVideoControlBar pass as a literal.
	 */
	private final int MESSAGE_AUTO_HIDE_CONTROL_BAR = 0x102;
	/**
	 * 0x103 is 259, the value that tryToCapture sends as a literal after a capture succeeds.
	 */
	private final int MESSAGE_TOAST_SCREENSHOT_PREVIEW = 0x103;
	/**
	 * Handles the MESSAGE_* ids above. onDestroy clears and nulls it, and startTalk and stopTalk
	 * act only while it is non-null.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MESSAGE_PLAY_MEDIA:
					playRealMedia();
					break;

				case MESSAGE_TOAST_SCREENSHOT_PREVIEW:
					// Captured file path carried by the message. This case only shows the success
					// toast.
					String strFilePath = (String)msg.obj;
					Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_screenshot_preview_success, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_OPEN_VOICE:
					mFunVideoView.setMediaSound(true);
					break;
			}
		}
	};
    /**
     * Starts as a plain Handler. onCreate replaces it with new Handler(this), so the numeric codes
     * sent with sendEmptyMessage reach handleMessage. onDestroy nulls it, and the record timer
     * task checks it for null before sending.
     */
    private Handler handler = new Handler();



	/**
	 * Permission name array for read access to external storage.
	 */
	static final String[] PERMISSIONS_READ = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Pixel count for each resolution index; GetIndex maps a resolution name to the same index, so
     * the two lists must keep the same order. Example: index 11 gives 921600, which is 1280 x 720.
	 * Table of 20 int entries, indexed by position, so order matters and entries must not be
	 * reordered or removed. The values are kept exactly as given.
	 */
    static final int[] s_fps = {405504, // D1
            202752, // HD1
            202752, // BCIF
            101376, // CIF
            25344, // QCIF
            307200, // VGA
            76800,    // QVGA
            230400, // SVCD
            20480, // QQVGA
            46080, // ND1
            534528, // 650TVL
            921600, // 720P
            1228800, // 1_3M
            1920000, // UXGA
            2073600,// 1080P
            2304000, // WUXGA
            2635776, // 2_5M
            3145728, // 3M
            5271552, // 5M
            1036800, // 1080N
    };
	/**
	 * Gesture start point from ACTION_DOWN. Swipe checks measure against it, with 100 px as the
	 * threshold.
	 */
	private float lastX = 0F, lastY = 0F;
	/**
	 * Time at which onResume last started live play.
	 */
	private long lastPlayTime = 0;
	/**
	 * Time of the last pan/tilt command sent by a gesture, and the start time set in onCreate.
	 * doWhenScrollChange ignores scrolls within 3000 ms of it, so gestures and timeline scrolling
	 * share one clock.
	 */
	private long currentTime = 0;
	/**
	 * Timer that alternates the landscape gesture hint every 4000 ms. switchOrientation and the
	 * hint's click cancel it.
	 */
	private Timer checkStatusTimer = null;
	/**
	 * Set in onPause and cleared in onResume. Several SDK callbacks and landspaceScrollToNow
	 * return at once while it is set.
	 */
	private boolean isPause = false;
	/**
	 * Set at the end of onDestroy. hideMsgDialog does nothing after that.
	 */
	private boolean isDestory = false;
	/**
	 * True while a recording is playing back. Touch gestures then stop steering the camera, and
	 * scrollToNow aligns to the camera clock.
	 */
	private boolean isPlayback = false;
	/**
	 * True after a successful record list request, false after a failed one.
	 */
	private boolean isGetFileList = false;
	/**
	 * Set when onError falls back to the secondary stream. It blocks the first-load step in
	 * handleMessage case 9.
	 */
	private boolean isAutoChange = false;
	/**
	 * Names of configs sent by changeResolution and not yet confirmed. onDeviceSetConfigSuccess
	 * removes each confirmed name and hides the wait dialog once the list is empty.
	 */
	private List<String> mSettingConfigs = new ArrayList<String>(); // 设置标签记录

    /**
     * Stays null until recordings have been requested; while it is null, single taps on the video
     * are not consumed.
     */
	// 录像查询结果
	private List<FunDevRecordFile> requestRecordFiles;
	/**
	 * Recording now playing from the timeline. handleMessage case 6 looks it up in
	 * requestRecordFiles to choose the next one, and toRealTime clears it.
	 */
	private FunDevRecordFile currentVideoRecord = null;
	/**
	 * Listener that forwards touches to doWithTouchEvent unless playback is on.
	 */
	private OnVideoViewTouchListener videoViewTouchListener = new OnVideoViewTouchListener();
	/** True while the time scroll bar is being scrolled by the program */
	private Boolean isAutoScroll = false;
	/**
	 * Scroll offset read when a delayed check runs. Each check compares it with the offset from
	 * when it was scheduled, so the work is done only after the scroll has settled.
	 */
	private int currentScrollX = 0;
	/**
	 * Set to the localised "today" text when genDayBtn relabels today's button.
	 */
	private String currentSearchDate;
	/**
	 * Time of the last waiting toast shown when there is no SD data. The toast repeats only after
	 * 5000 ms.
	 */
	private long SDCardTipShowTime = 0;

    /**
     * Date being browsed. doSearchFile moves it to the clicked day, and both playRecordVideoByTime
     * overloads build midnight of that date from it.
     */
    private Calendar calendar;
	/**
	 * True while the program moves the timeline. scrollCircle, showIndicatorTxt,
	 * doWhenScrollChange and scrollToCameraTime skip their work then. It is cleared 50, 500 or
	 * 1000 ms later, depending on the caller.
	 */
	private Boolean isAutoJump = false;
    /**
     * Screen-bright wake lock. onResume creates and acquires it, and onPause releases it.
     */
    private PowerManager pManager;
    private PowerManager.WakeLock mWakeLock;

	/**
	 * Time of the last pull update.
	 */
	private long currentPullTime = 0;
	private boolean isSoundOff = false; //是否已经静音
	/**
	 * Chooses which of the two hint animations runs next; the timer task flips it after each
	 * start.
	 */
	private boolean flag = true;

	/**
	 * Message id. It must not equal any other message id handled by the same Handler.
	 */
	private final int MESSAGE_OPEN_VOICE = 0x104;
	
	
	/**
	 * Marks a timeline scroll in progress.
	 */
	private boolean isTimeScroll = false;
	
	/**
	 * Hint animations that slide the gesture image 150 px right and left.
	 */
	private TranslateAnimation animation;
	private TranslateAnimation animation2;
	
	/**
	 * Returns false during playback so the touch goes on to other handlers; otherwise it handles
	 * the touch and returns true.
	 */
	private class OnVideoViewTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent e) {
						if(isPlayback){
							return false;
						}
			doWithTouchEvent(e);
			
			return true;
		}
		
	}
	
	/**
	 * Built in onCreate. It toggles the timeline on single taps once recordings have been
	 * requested, and sends pan/tilt commands on scroll.
	 */
	private GestureDetector mGestureDetector;

	// 横屏时滑动控制云台，短按切换控制栏
	private View.OnTouchListener landspaceTouchListener = new View.OnTouchListener() {
		// Landscape touch handler: swiping moves the camera, and a short tap toggles the timeline
		// against the tab bar. It uses the same 100 px threshold and 300 ms tap limit as
		// doWithTouchEvent, but allows one command per 1000 ms instead of per 4000 ms.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					currentTouchTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					// Skips moves for 300 ms after the last command, so small jitter right after a
					// command sends nothing.
					if (System.currentTimeMillis() - currentTime < 300) {
						break;
					}
					boolean result = false;
					currentX = event.getX();
					currentY = event.getY();
					// A finger that starts at x 500 and is now at x 380 gives 120, which is over
					// 100, so it counts as a left swipe and sends code 2.
					if (lastX - currentX > 100) {
						// left
						if (System.currentTimeMillis() - currentTime > 1000) {
							currentTime = System.currentTimeMillis();
							onContrlPTZ1(2, false);
						}
						arrowLeft.setVisibility(View.VISIBLE);
						result = true;
					} else if (lastX - currentX < -100) {
						//right
						if (System.currentTimeMillis() - currentTime > 1000) {
							currentTime = System.currentTimeMillis();
							onContrlPTZ1(3, false);
						}
						arrowRight.setVisibility(View.VISIBLE);
						result = true;
					} else {
						result = false;
					}
					// Vertical swipes are checked only when the horizontal distance stays within
					// 100 px, so a diagonal swipe moves the camera sideways.
					if (!result) {
						if (lastY - currentY > 100) {
							// up
							if (System.currentTimeMillis() - currentTime > 1000) {
								currentTime = System.currentTimeMillis();
								onContrlPTZ1(0, false);
							}
							arrowUp.setVisibility(View.VISIBLE);
						} else if (lastY - currentY < -100) {
							//down
							if (System.currentTimeMillis() - currentTime > 1000) {
								currentTime = System.currentTimeMillis();
								onContrlPTZ1(1, false);
							}
							arrowDown.setVisibility(View.VISIBLE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Releasing sends true for all four codes and hides every arrow before the
					// swipe feedback is decided.
					onContrlPTZ1(1, true);
					onContrlPTZ1(0, true);
					onContrlPTZ1(2, true);
					onContrlPTZ1(3, true);
					arrowLeft.setVisibility(View.GONE);
					arrowRight.setVisibility(View.GONE);
					arrowDown.setVisibility(View.GONE);
					arrowUp.setVisibility(View.GONE);
					long time = System.currentTimeMillis();
					// A swipe of more than 100 px held longer than 300 ms warns when there is no
					// network, then flashes its direction arrow for 1000 ms.
					if (lastX - currentX > 100
							|| lastX - currentX < -100
							|| lastY - currentY > 100
							|| lastY - currentY < -100) {
						if (time - currentTouchTime > 300) {
							if (!NetUtil.isNetConnect()) {
								Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_control_nolnan, Toast.LENGTH_SHORT).show();
							}
							if (lastX - currentX > 100) {
								// left
								arrowRight.setVisibility(View.GONE);
								arrowDown.setVisibility(View.GONE);
								arrowUp.setVisibility(View.GONE);
								arrowLeft.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										arrowLeft.setVisibility(View.GONE);
									}
								}, 1000);

							} else if (lastX - currentX < -100) {
								//right
								arrowLeft.setVisibility(View.GONE);
								arrowDown.setVisibility(View.GONE);
								arrowUp.setVisibility(View.GONE);
								arrowRight.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										arrowRight.setVisibility(View.GONE);
									}
								}, 1000);
							} else if (lastY - currentY > 100) {
								// up
								arrowRight.setVisibility(View.GONE);
								arrowDown.setVisibility(View.GONE);
								arrowLeft.setVisibility(View.GONE);
								arrowUp.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										arrowUp.setVisibility(View.GONE);
									}
								}, 1000);

							} else if (lastY - currentY < -100) {
								//down
								arrowRight.setVisibility(View.GONE);
								arrowLeft.setVisibility(View.GONE);
								arrowUp.setVisibility(View.GONE);
								arrowDown.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										arrowDown.setVisibility(View.GONE);
									}
								}, 1000);

							}
						}
					}

					LogUtil.logMsg(KCameraPlayerActivity.this, "~~~" + (time - currentTouchTime));
					// A release within 300 ms of the press is a tap. Outside playback it switches
					// between showing the timeline and showing the tabs and quality button.
					if (time - currentTouchTime < 300
							&& !isPlayback) {
						// Portrait: hiding the timeline brings back the tabs, the quality button
						// and the ratio button. Showing it hides those and redraws both bars with
						// the current recordings.
						if (getScreenDirection() == 0) {
							if (scrollView.getVisibility() == View.VISIBLE) {
								scrollView.setVisibility(View.GONE);
								centerindicator.setVisibility(View.GONE);
								timescroll.setVisibility(View.GONE);
								torealtimebtn.setVisibility(View.GONE);
								mBtnStream.setVisibility(View.VISIBLE);
								btnScreenRatio.setVisibility(View.VISIBLE);
								showTabs();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										centerindicator.setVisibility(View.GONE);
									}
								}, 3000);
							} else {
								scrollView.setVisibility(View.VISIBLE);
								centerindicator.setVisibility(View.VISIBLE);
								timescroll.setVisibility(View.VISIBLE);
								torealtimebtn.setVisibility(View.VISIBLE);
								mBtnStream.setVisibility(View.GONE);
								btnScreenRatio.setVisibility(View.GONE);
								hideTabs();
								if (requestRecordFiles != null) {
									playbackscrollbar
											.setRecordDatas(requestRecordFiles);
									playbackscrollbar.isDraw = true;
									playbackscrollbar.invalidate();
									deputyplaybackscrollbar
											.setRecordDatas(requestRecordFiles);
									deputyplaybackscrollbar.isDraw = true;
									deputyplaybackscrollbar.invalidate();
								}
								// The first reveal also scrolls to the current time.
								if (isFirstIn) {
									isFirstIn = false;
									scrollToNow();
								}
							}
						} else {
							if (scrollView.getVisibility() == View.VISIBLE) {
								scrollView.setVisibility(View.INVISIBLE);
								centerindicator.setVisibility(View.GONE);
								timescroll.setVisibility(View.GONE);
								torealtimebtn.setVisibility(View.GONE);
								mBtnStream.setVisibility(View.VISIBLE);
								btnScreenRatio.setVisibility(View.GONE);
								fullbtnrl.setVisibility(View.VISIBLE);
								showTabs();
							} else {
								scrollView.setVisibility(View.VISIBLE);
								centerindicator.setVisibility(View.VISIBLE);
								timescroll.setVisibility(View.VISIBLE);
								torealtimebtn.setVisibility(View.VISIBLE);
								mBtnStream.setVisibility(View.GONE);
								btnScreenRatio.setVisibility(View.GONE);
								fullbtnrl.setVisibility(View.VISIBLE);
								hideTabs();
							}
							torealtimebtn.setVisibility(View.GONE);
						}
					}
					break;
			}
			return true;
		}
	};


	// 按住对讲，松开结束
	private View.OnTouchListener mIntercomTouchLs = new View.OnTouchListener() {

		// Set by the permission callback. A press is treated as a talk start only when the
		// permission is granted with no needed or refused entries.
		private boolean isGetPermission = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isGetPermission = false;
				// The check just below reads whatever the callback has set by then. When it is not
				// true, the press is not consumed and talk does not start.
				requestPermissionOnlyOne(Manifest.permission.RECORD_AUDIO, new PermissionListener() {
					@Override
					public void onPermissionResult(String needs, String refused) {
						if(needs==null&&refused==null){
							isGetPermission = true;
						}else if(refused!=null){
							showPermissionDeniedDialog(refused, null);
							isGetPermission=false;
						}else{
							isGetPermission=false;
						}
					}
				});
				if(!isGetPermission){
					return false;
				}
			}

			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// startTalk also mutes playback. The portrait indicator is shown only when the
					// requested orientation is not a landscape one, while the landscape indicator
					// is always shown.
					startTalk();
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
						voiceindicator.setVisibility(View.VISIBLE);
					voiceindicatorls.setVisibility(View.VISIBLE);
					fulltalk.setBackgroundResource(R.drawable.kcamera_fullscreen_talk_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Release stops the talk thread and restores the talk icons. Returning false
					// keeps the touch unconsumed, so click listeners on the same buttons still
					// run.
					stopTalk(500);
					voiceindicator.setVisibility(View.GONE);
					voiceindicatorls.setVisibility(View.GONE);
					fulltalk.setBackgroundResource(R.drawable.kcamera_fullscreen_talk);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return false;
		}

	};

	/**
	 * Makes the month calendar reply be handled once. The January retry clears it so the previous
	 * December's reply is also accepted.
	 */
	private boolean isDayGet = false;

	int _nMaxRate = 25;
	/**
	 * Index of the smallest supported sub-stream resolution. -1 means InitMinSubRes has not found
	 * one yet, so callers run it again.
	 */
	int _nMinSubRes = -1;
	int _nLastRes = 0;
	int _nLastRate = 0;


	private int currentBeginMsgNum = 0;


	/**
	 * 20 resolution slots, the length of s_fps and of the GetIndex and GetString tables.
	 */
	public int N_RESOLUTION_COUNT = 20;
	/**
	 * Preset id chosen in the list dialog. It stays set across dialogs, and when it is empty the
	 * buttons use the first id.
	 */
	String preset = null;

	private AlertDialog.Builder builder = null;


	private AlertDialog alert = null;

	/**
	 * MAC from the intent. It keys the stored quality, mute and preset names and the DAO lookups,
	 * and onCreate stops early when it is null.
	 */
	private String mac;
	
	/**
	 * Message rows for KCameraMsgListAdapter, each a map with date and pic keys.
	 */
	SerializableArrayList<Map<String, String>> msgDataList = new SerializableArrayList<Map<String, String>>();


    /**
     * Full-screen capture button; the same permission-checked capture as the portrait button.
     */
    public void clickFullScreenshot() {
        this.tryToCapture();
    }

    public void clickFullRecord() {
        this.tryToRecord();
    }

    /**
     * 静音操作
     */
    public void clickFullMute() {
        // Toggles mute. The new state is stored as "true" or "false" under kcamera/mute, which
        // playRealMedia and playMedia read when they start a stream.
        if(isSoundOff) {
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
            fullmute.setImageResource(R.drawable.kcamera_full_mute);
            LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera", "mute", "false");
            mFunVideoView.setMediaSound(true);
            isSoundOff = false;
            Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_mute_cancle, Toast.LENGTH_SHORT).show();
        } else {
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
            fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
            LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera", "mute", "true");
            mFunVideoView.setMediaSound(false);
            isSoundOff = true;
            Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_mute_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens device settings, passing this screen's MAC and the FUN_DEVICE_ID extra it was started
     * with.
     */
    public void showSetting() {
        Intent i =new Intent(KCameraPlayerActivity.this,KCameraSettingListActivity.class);
        int devId= getIntent().getIntExtra("FUN_DEVICE_ID",0);
        i.putExtra("mac",mac);
        i.putExtra("FUN_DEVICE_ID",devId);
        startActivity(i);
    }


    /**
     * 添加巡航请求的功能,77点
     * 实现"自动巡航"功能、"开始巡航"功能
     */
    private void addStartPoint(){
        // SetPreset at point 77 on channel 0 stores the current position before a cruise. Both
        // cruise endings send GotoPreset 77 to come back to it.
        OPPTZControl mOPPTZControl = new OPPTZControl("SetPreset", 0, 77);
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, mOPPTZControl);
    }
    /**
     * 删除巡航请求的功能,77点
     */
    private void deleteStartPoint(){
        // Marks state 4 before asking the device to clear point 77.
        isSet77 = 4;
        OPPTZControl mOPPTZControl = new OPPTZControl("ClearPreset", 0, 77);
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, mOPPTZControl);
    }

    /**
     * Cruise needs at least one of the points 117, 127 and 137. isSet77 = 1 makes the next
     * Uart.PTZPreset reply visit each set point in turn.
     */
    public void doStartCruise() {
        if(!prePointList.contains(117) && !prePointList.contains(127) && !prePointList.contains(137)){
            Toast.makeText(KCameraPlayerActivity.this,R.string.kacmera_preset_point_condition,Toast.LENGTH_SHORT).show();
            return ;
        }
        isSet77 =1;
        cruisetip.setVisibility(View.VISIBLE);

        if(prePointList.size()>0 ){
            Toast.makeText(KCameraPlayerActivity.this,R.string.kcamera_preset_point_start,Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(KCameraPlayerActivity.this,R.string.kacmera_preset_point_notset,Toast.LENGTH_SHORT).show();
        }

        // Sets isCruise and stores point 77 off the UI thread. The device's OPPTZControl reply
        // triggers requestPTZPreset, and the Uart.PTZPreset reply then starts the tour 2000 ms
        // later.
        new Thread(){
            @Override
            public void run() {
                LogUtil.logMsg(KCameraPlayerActivity.this,"~~~开始操作预置点");

                isCruise = true;
                //向77号点发送"设置巡航请求"
                addStartPoint();
            }
        }.start();

        // Both cruise buttons stay disabled until handleMessage case 4 or the case 7 timer enables
        // them again.
        startcruisebtn.setEnabled(false);
        autocruisebtn.setEnabled(false);
    }

    /**
     * Automatic cruise: stores point 77 with isSet77 = 2. The Uart.PTZPreset handler then sends
     * message 7, which turns left, turns right 30 s later and returns to 77 after 50 s.
     */
    public void doAutoStartCruise() {
        cruisetip.setVisibility(View.VISIBLE);
        isSet77 = 2;
        new Thread() {
            @Override
            public void run() {
                //向77号点发送"设置巡航请求"
                addStartPoint();
            }
        }.start();
        startcruisebtn.setEnabled(false);
        autocruisebtn.setEnabled(false);
    }

    public void doBack() {
        this.finish();
    }

    /**
     * Each tab method shows exactly one of the three panels and its matching underline.
     */
    public void ClickMsgTab() {
        tabrl1.setVisibility(View.VISIBLE);
        tabrl2.setVisibility(View.GONE);
        tabrl3.setVisibility(View.GONE);
        green1.setVisibility(View.VISIBLE);
        green2.setVisibility(View.GONE);
        green3.setVisibility(View.GONE);
    }

    public void ClickCruiseTab() {
        tabrl1.setVisibility(View.GONE);
        tabrl2.setVisibility(View.GONE);
        tabrl3.setVisibility(View.VISIBLE);
        green1.setVisibility(View.GONE);
        green2.setVisibility(View.GONE);
        green3.setVisibility(View.VISIBLE);
    }

    public void ClickControlTab() {
        tabrl1.setVisibility(View.GONE);
        tabrl2.setVisibility(View.VISIBLE);
        tabrl3.setVisibility(View.GONE);
        green1.setVisibility(View.GONE);
        green2.setVisibility(View.VISIBLE);
        green3.setVisibility(View.GONE);
    }

    /**
     * Sends GotoPreset on channel 0 and clears isDown before the reply arrives.
     */
    private void jumpToPoint(int point) {
        isDown = false;
        OPPTZControl mOPPTZControl = new OPPTZControl("GotoPreset", 0, point);
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, mOPPTZControl);
    }

    /**
     * Sends ClearPreset for the given point on channel 0.
     */
    private void deletePoint(int point) {
        OPPTZControl mOPPTZControl = new OPPTZControl("ClearPreset", 0, point);
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, mOPPTZControl);
    }

    /**
     * A point that is already set plays the switch sound and moves the camera there; an unset
     * point opens the bind dialog.
     */
    public void ClickPrepoint1() {
        if(prePointList.contains(117)){
            SoundUtil.playSound(this,sp,pointmusic);
            jumpToPoint(117);
        }else{
            showConfirmDialog(117,117);
        }
    }

    public void ClickPrepoint2() {
        if(prePointList.contains(127)){
            SoundUtil.playSound(this,sp,pointmusic);
            jumpToPoint(127);
        }else{
            showConfirmDialog(127,127);
        }
    }

    public void ClickPrepoint3() {
        if(prePointList.contains(137)){
            SoundUtil.playSound(this,sp,pointmusic);
            jumpToPoint(137);
        }else {
            showConfirmDialog(137,137);
        }
    }

    /**
     * Rebind and rename menu above a set preset button. x is (anchor width − bubble width) / 2
     * minus a dimension, and y is −(bubble height + anchor height). For example, a 100 px anchor
     * under a 200×80 bubble gives −50 minus the dimension, and −180.
     */
    private void showLongPop(final View anchor, int xPos, final int yPos, final int location) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(R.layout.kcamera_pop_long, null);
        Button rebind = (Button) popView.findViewById(R.id.rebindbtn);
        rebind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebind and rename map the tapped anchor to its point id 117, 127 or 137. An
                // anchor that matches none of them does nothing but close the popup.
                if(anchor.equals(prepoint1)) {
                    showConfirmDialog(location,117);
                } else if(anchor.equals(prepoint2)) {
                    showConfirmDialog(location,127);
                } else if(anchor.equals(prepoint3)) {
                    showConfirmDialog(location,137);
                }
                popupWindow.dismiss();
            }
        });
        Button rename = (Button) popView.findViewById(R.id.renamebtn);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(anchor.equals(prepoint1)) {
                    showRenameDialog(117,117);
                } else if(anchor.equals(prepoint2)) {
                    showRenameDialog(127,127);
                } else if(anchor.equals(prepoint3)) {
                    showRenameDialog(137,137);
                }
                popupWindow.dismiss();
            }
        });
        // Focusable popup, so a back press or an outside touch closes it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Transparent background so that touches outside the popup are detected
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //可通过event判断触摸位置的坐标等操作
                return false;
            }
        });

        int[] location1 = new int[2];
        anchor.getLocationOnScreen(location1);
        Drawable drawable = getResources().getDrawable(R.drawable.kcamera_bubble_big);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int height = bitmap.getHeight() + anchor.getHeight();
        int width = anchor.getWidth() - bitmap.getWidth();
        if(anchor.equals(prepoint1)) {
            // The popup anchors to the tapped button's own view id; an unknown anchor falls back
            // to preset 1's position.
            popupWindow.showAsDropDown(findViewById(R.id.prepoint1), width/2 - getPxFromResource(R.dimen.kcamera_left_prepoint1), -height);
        } else if(anchor.equals(prepoint2)) {
            popupWindow.showAsDropDown(findViewById(R.id.prepoint2), width/2 - getPxFromResource(R.dimen.kcamera_left_prepoint1), -height);
        } else if(anchor.equals(prepoint3)) {
            popupWindow.showAsDropDown(findViewById(R.id.prepoint3), width/2 - getPxFromResource(R.dimen.kcamera_left_prepoint1), -height);
        } else {
            popupWindow.showAsDropDown(findViewById(R.id.prepoint1), width/2 - getPxFromResource(R.dimen.kcamera_left_prepoint1), -height);
        }
    }

    /**
     * Ultra-HD: tag 3 selects the main stream at 1080P. The choice is stored under
     * definition_<mac> so that playRealMedia applies it on the next start.
     */
    public void clickChaoqing() {
        mBtnStream.setText(R.string.kcamera_chaoqing_text);
        /* 切换到 超清 */
        switchMediaStream(3);
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this,"kcamera","definition_"+mac,"chaoqing");
        rpop.setVisibility(View.GONE);
    }

    /**
     * HD: tag 2 selects the main stream at 720P.
     */
    public void clickGaoqing() {
        mBtnStream.setText(R.string.quality_hd);
        /* 切换到 高清 */
        switchMediaStream(2);
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this,"kcamera","definition_"+mac,"gaoqing");
        rpop.setVisibility(View.GONE);
    }

    /**
     * Standard: tag 1 selects the secondary stream at D1.
     */
    public void clickBiaoqing() {
        mBtnStream.setText(R.string.kacmera_biaoqing_text);
        /* 切换到 标清 */
        switchMediaStream(1);
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this,"kcamera","definition_"+mac,"biaoqing");
        rpop.setVisibility(View.GONE);
    }

    /**
     * Fluent: tag 0 selects the secondary stream at CIF.
     */
    public void clickLiuchang() {
        mBtnStream.setText(R.string.quality_flunet);
        /* 切换到 流畅 */
        switchMediaStream(0);
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this,"kcamera","definition_"+mac,"liuchang");
        rpop.setVisibility(View.GONE);
    }

    public void clickRpop() {
        rpop.setVisibility(View.GONE);
    }

    /**
     * Toggles the in-layout quality panel. The position arguments are not used for placement.
     */
    private void showResolutionPop(View anchor, int xPos, int yPos, final int offset) {
        if(rpop.getVisibility() == View.GONE) {
            rpop.setVisibility(View.VISIBLE);
        } else {
            rpop.setVisibility(View.GONE);
        }
    }

    /**
     * Rename dialog titled with the point's current label. The positive button checks, in order,
     * for an empty trimmed name, more than 6 characters and emoji, and calls dismiss only after a
     * valid name is saved.
     */
    private void showRenameDialog(int i,int prepoint) {
        KCameraRenameDialog.Builder builder = new KCameraRenameDialog.Builder(KCameraPlayerActivity.this);

        switch (prepoint){
            case 117:
                builder.setTitle(""+pointtxt1.getText());
                break;
            case 127:
                builder.setTitle(""+pointtxt2.getText());
                break;
            case 137:
                builder.setTitle(""+pointtxt3.getText());
                break;
            default :
                break;
        }

        builder.setPositiveButton(R.string.timerset_set_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pointTitleTV.getText().toString().trim().equals("")){
                    Toast.makeText(KCameraPlayerActivity.this,R.string.kcamera_point_title_name_null,Toast.LENGTH_SHORT).show();
                } else  if (pointTitleTV.getText().length()>6){
                    Toast.makeText(KCameraPlayerActivity.this,R.string.kcamera_point_title_name_oversix,Toast.LENGTH_SHORT).show();
                } else if (EmojiUtil.containsEmoji(""+ pointTitleTV.getText()) ==true){
                    Toast.makeText(KCameraPlayerActivity.this,R.string.kcamera_point_title_notfeet,Toast.LENGTH_SHORT).show();
                }else {

                    // The name is stored under "prepoint" + id + "_" + mac; for point 127 and MAC
                    // AB12 the key is prepoint127_AB12. initPrepointTxt and initPoints read the
                    // same key.
                    LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera", "prepoint" + prepoint + "_" + mac, "" + pointTitleTV.getText());

                    /**
                     *   修改表
                     */
                        KcameraPresetPointModel model = KCameraPresetPointDao.findKcameraPresetPointByMacAndPoint(KCameraPlayerActivity.this, mac, prepoint);
                        // Updates the point's DAO row, or creates it when this MAC has none for
                        // this point yet.
                        if (model != null) {
                                model.setName("" + pointTitleTV.getText());
                                KCameraPresetPointDao.updateKcameraPresetPoint(KCameraPlayerActivity.this, model);
                        } else {
                                model = new KcameraPresetPointModel();
                                model.setName("" + pointTitleTV.getText());
                                model.setPoint(prepoint);
                                model.setMac(mac);
                                KCameraPresetPointDao.saveKcameraPresetPoint(KCameraPlayerActivity.this, model);
                        }

                    switch (prepoint){
                        case 117:
                            pointtxt1.setText(pointTitleTV.getText());
                            break;
                        case 127:
                            pointtxt2.setText(pointTitleTV.getText());
                            break;
                        case 137:
                            pointtxt3.setText(pointTitleTV.getText());
                            break;
                        default :
                            break;
                    }

                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

        // The field is set after show(), before any button can be pressed, so the click handler
        // reads this dialog's input.
        pointTitleTV = builder.getTitlenameTv();
        pointTitleTV.requestFocus();
    }

    /**
     * Labels a point with its stored name, or with the default resource text when nothing is
     * stored.
     */
    private void initPrepointTxt(int prepoint) {
        switch (prepoint) {
            case 117:
                String value1 = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "prepoint" + prepoint+"_"+mac);
                if (value1.equals("")) {
                    pointtxt1.setText(R.string.kcamera_point_name117);
                } else {
                    pointtxt1.setText(value1);
                }
                break;
            case 127:
                String value2 = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "prepoint" + prepoint+"_"+mac);
                if (value2.equals("")) {
                    pointtxt2.setText(getResources().getString(R.string.kcamera_point_name127));
                } else {
                    pointtxt2.setText(value2);
                }
                break;
            case 137:
                String value3 = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "prepoint" + prepoint+"_"+mac);
                if (value3.equals("")) {
                    pointtxt3.setText(R.string.kcamera_point_name137);
                } else {
                    pointtxt3.setText(value3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * After confirmation, binds the point to the current camera position with SetPreset on channel
     * 0 and again on −1, unless the id is over 200. It then re-reads the preset list, so the
     * Uart.PTZPreset reply refreshes prePointList through initPoints.
     */
    private void showConfirmDialog(final int i,final int prepoint) {
        KCameraConfirmDialog.Builder builder = new KCameraConfirmDialog.Builder(KCameraPlayerActivity.this);
        builder.setTitle(getString(R.string.kcamera_bound_new_point));
        builder.setPositiveButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isDown = false;
                if(prepoint<=200) {
                    OPPTZControl setPointContor = new OPPTZControl("SetPreset", 0, prepoint);
                    FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, setPointContor);
                    OPPTZControl setPointContor1 = new OPPTZControl("SetPreset", -1, prepoint);
                    FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, setPointContor1);
                }
                requestPTZPreset();
                initPrepointTxt(prepoint);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Single-button popup that binds point 1. It is placed at xPos minus two thirds of the anchor
     * width in integer steps: a width of 100 gives 100 / 3 × 2 = 66.
     */
    private void showShortPop(View anchor, int xPos, final int yPos, final int location) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(R.layout.kcamera_pop_short, null);
        Button bindpoint = (Button) popView.findViewById(R.id.bindpointbtn);
        bindpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(location,1);
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Transparent background so that touches outside the popup are detected
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //可通过event判断触摸位置的坐标等操作
                return false;
            }
        });

        popupWindow.showAtLocation(anchor, Gravity.TOP, xPos - anchor.getWidth()/3*2, yPos);
    }

    /**
     * Converts a dimension resource to whole pixels.
     */
    private int getPxFromResource(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    /**
     * Long press on an unset point opens the bind dialog; on a set point it opens the
     * rebind/rename menu. Returning true consumes the long press.
     */
    public boolean LongClickPrepoint1(){
            if(!prePointList.contains(117)){
                showConfirmDialog(117,117);
            }else {
                int[] location = new int[2];
                prepoint1.getLocationOnScreen(location);
                showLongPop(prepoint1, location[0] - 460, location[1] - 100, 1);
            }
        return true;
    }

    public boolean LongClickPrepoint2(){
        if(!prePointList.contains(127)){
            int[] location = new int[2];
            prepoint2.getLocationOnScreen(location);
            showConfirmDialog(127,127);
        }else {
            int[] location = new int[2];
            prepoint2.getLocationOnScreen(location);
            showLongPop(prepoint2, location[0] -460 , location[1] - 100, 2);
        }
        return true;
    }

    public boolean LongClickPrepoint3(){
        if(!prePointList.contains(137)){
            int[] location = new int[2];
            prepoint3.getLocationOnScreen(location);
            showConfirmDialog(137,137);
        }else {
            int[] location = new int[2];
            prepoint3.getLocationOnScreen(location);
            showLongPop(prepoint3, location[0] -460 , location[1] - 100, 3);
        }
        return true;
    }

    /**
     * Channel bitmask with only the given bit set: channel 0 gives 1, channel 2 gives 4.
     */
    private  int MasktoInt(int maskid) {
        int mask = 0 ;
        int base = 1;
        base = base << maskid;
        mask |= base;
        System.out.println("TTTT-------maskofchannel = "+mask);

        return mask;
    }

    /**
     * Searches the SD card for one day's recordings. The reply arrives in
     * onRequestRecordListSuccess or onRequestRecordListFailed.
     */
    private void doSearchFile(String datetext) {
        // Expects text shaped like "M月D日", for example "3月15日", which gives month "3" and day
        // "15". Input without "月", or with a non-numeric part, throws before any request is sent.
        // The year is the current year, or the previous one for a month later than the current
        // month.
        String month = datetext.split("月")[0];
        String day = datetext.split("月")[1].replace("日", "");
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        if (Integer.parseInt(month) - 1 > now.get(Calendar.MONTH)) {
            year--;
        }
        // Calendar months are zero-based, so month 3 is stored as 2 and converted back with +1
        // below. Setting the date moves the shared calendar.
        calendar.set(year, Integer.parseInt(month)-1, Integer.parseInt(day));

        int[] searchDate = new int[3];
        searchDate[0] = calendar.get(Calendar.YEAR);
        searchDate[1] = calendar.get(Calendar.MONTH)+1;
        searchDate[2] = calendar.get(Calendar.DAY_OF_MONTH);

        // The query covers the whole day from 00:00:00 to 23:59:59 for file type 0 and stream
        // types 0, on the current channel expressed as a bitmask.
        SDK_SearchByTime searchByTime = new SDK_SearchByTime();
        searchByTime.st_6_nHighStreamType = 0;
        searchByTime.st_7_nLowStreamType = 0;
        searchByTime.st_1_nLowChannel = MasktoInt(mFunDevice.CurrChannel);

        searchByTime.st_2_nFileType = 0;
        searchByTime.st_3_stBeginTime.st_0_year = searchDate[0];
        searchByTime.st_3_stBeginTime.st_1_month = searchDate[1];
        searchByTime.st_3_stBeginTime.st_2_day = searchDate[2];
        searchByTime.st_3_stBeginTime.st_4_hour = 0;
        searchByTime.st_3_stBeginTime.st_5_minute = 0;
        searchByTime.st_3_stBeginTime.st_6_second = 0;

        searchByTime.st_4_stEndTime.st_0_year = searchDate[0];
        searchByTime.st_4_stEndTime.st_1_month = searchDate[1];
        searchByTime.st_4_stEndTime.st_2_day = searchDate[2];
        searchByTime.st_4_stEndTime.st_4_hour = 23;
        searchByTime.st_4_stEndTime.st_5_minute = 59;
        searchByTime.st_4_stEndTime.st_6_second = 59;

        FunSupport.getInstance().requestDeviceFileListByTime(mFunDevice, searchByTime);
    }

	/**
	 * Plays a recording by file data on the current channel, after stopping any current stream.
	 */
	private void playRecordVideoByFile(FunFileData ffd) {
		mFunVideoView.stopPlayback();
		mFunVideoView.playRecordByFile(mFunDevice.getDevSn(), ffd.getFileData(), mFunDevice.CurrChannel);
	}

	/**
	 * Plays a recording between its own start and end times, after stopping any current stream.
	 */
	private void playRecordVideoByFile(FunDevRecordFile recordfile){
		mFunVideoView.stopPlayback();
		mFunVideoView.playRecordByTime(mFunDevice.getDevSn(),
				recordfile.recStartTime,
				recordfile.recEndTime,
				mFunDevice.CurrChannel);

	}
    /**
     * Decides what a settled timeline scroll should play. Each branch re-checks after a delay and
     * acts only when the scroll offset has not changed since it was scheduled.
     */
    private void doWhenScrollChange(final int fScrollX) {
        long currentTime = System.currentTimeMillis();
        // Ignores scrolls within 3000 ms of the last gesture command or of the start time set in
        // onCreate.
        if (currentTime - KCameraPlayerActivity.this.currentTime < 3000) {
            return;
        }
        // Without recordings, shows a waiting toast instead, at most once per 5000 ms.
        if (requestRecordFiles == null || requestRecordFiles.size() == 0) {
            if (currentTime - SDCardTipShowTime > 5000) {
                Toast.makeText(KCameraPlayerActivity.this, "\u6b63\u5728\u83b7\u53d6SD\u5361\u6570\u636e\uff0c\u8bf7\u7b49\u5f85", Toast.LENGTH_SHORT).show();
                SDCardTipShowTime = KCameraPlayerActivity.this.currentTime;
            }
            return;
        }

        final int width = getWindowManager().getDefaultDisplay().getWidth();
        scalecontainerWidth = scalecontainer.getWidth();
        // The strip width is measured once and cached when it is still 0.
        if (timescrollbgW == 0) {
            timescrollbgW = timescrollbg.getWidth();
        }
        // Wraps the timeline at its ends first. A wrap sets isAutoJump, and the check below then
        // stops here.
        scrollCircle();
        if(isAutoJump){
            return;
        }
        // Recording under the centre marker on the main bar, and on the second bar as a fallback.
        final FunDevRecordFile ffd = playbackscrollbar.getCurrentRecordVideoFile(scrollView, fScrollX, width);
        final FunDevRecordFile ffddeputy = deputyplaybackscrollbar.getCurrentRecordVideoFile(scrollView, fScrollX, width);
        if (ffd != null) {
            // 1000 ms later, plays the file only if the same recording is still under the centre.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentScrollX = scrollView.getScrollX();

                    if (fScrollX != currentScrollX) {
                        return;
                    }
                    FunDevRecordFile curffd = playbackscrollbar.getCurrentRecordVideoFile(scrollView, currentScrollX, width);
                    if (ffd != null) {
						if(ffd.equals(curffd)){
							if (!isStartPlayback) {
								currentVideoRecord = curffd;
								isStartPlayback = true;
								fullbtnrl.setVisibility(View.GONE);
								testi++;
								// The first playback after live mode shows the playback-mode text
								// and stores the state "playback". Otherwise the wait text is
								// shown.
								if ("broadcast".equals(LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, KCameraPlayerActivity.class.getSimpleName(), "broadcast"))) {
									mTextVideoStat.setText(R.string.kacmera_play_back_model);
									LocalInfoUtil.saveValue(KCameraPlayerActivity.this, KCameraPlayerActivity.class.getSimpleName(),"broadcast", "playback");
								} else {
									mTextVideoStat.setText(R.string.wait_for_moment_1416);
								}
								mTextVideoStat.setVisibility(View.VISIBLE);
								// startpos is the file's start in pixels, and xpos is how far the
								// centre lies past it. With 120 px per hour, a start at 10:30:00
								// is at 1260 px; a scrollX of 780 on a 1080 px screen puts the
								// centre at 1320, giving xpos 60.
								float oneHourlength = timescrollbgW / 24;
								float oneMinLength = oneHourlength / 60f;
								String starttime = curffd.getRecStartTime();
								float startpos = DateUtil.getHour(starttime)
										* oneHourlength + DateUtil.getMin(starttime) * oneMinLength + DateUtil.getSec(starttime) * (oneMinLength / 60f);
								int xpos = (int) ((scrollView.getScrollX()
										+ width / 2 - startpos));
								isPlayback = true;
								playRecordVideoByTime(curffd, xpos);
								playsts.setText("\u56de\u653e\u4e2d...");
								torealtimebtn.setVisibility(View.VISIBLE);
								// Frees the guard after 5000 ms so a later scroll can start
								// another playback.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										isStartPlayback = false;
									}
								}, 5000);

								startScrollTimer();
							}
						}
					}
				}
			}, 1000);
		} else if (ffddeputy != null) {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					currentScrollX = scrollView.getScrollX();

					if (fScrollX != currentScrollX) {
						return;
					}
					FunDevRecordFile curffd = deputyplaybackscrollbar.getCurrentRecordVideoFile(scrollView, currentScrollX, width);
					if (ffddeputy != null && ffddeputy.equals(curffd)) {
						if (!isStartPlayback) {
							currentVideoRecord = curffd;
							isStartPlayback = true;
							fullbtnrl.setVisibility(View.GONE);
							testi++;
							if ("broadcast".equals(LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, KCameraPlayerActivity.class.getSimpleName(), "broadcast"))) {
								mTextVideoStat.setText(R.string.kacmera_play_back_model);
								LocalInfoUtil.saveValue(KCameraPlayerActivity.this, KCameraPlayerActivity.class.getSimpleName(),"broadcast", "playback");
							} else {
								mTextVideoStat.setText(R.string.wait_for_moment_1416);
							}
							mTextVideoStat.setVisibility(View.VISIBLE);
							float oneHourlength = timescrollbgW / 24;
							float oneMinLength = oneHourlength / 60f;
							String starttime = curffd.getRecStartTime();
							float startpos = DateUtil.getHour(starttime)
									* oneHourlength + DateUtil.getMin(starttime) * oneMinLength + DateUtil.getSec(starttime) * (oneMinLength / 60f);
							int xpos = (int) ((scrollView.getScrollX()
									+ width / 2 - startpos));
							playRecordVideoByTime(curffd, xpos);
							torealtimebtn.setVisibility(View.VISIBLE);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									isStartPlayback = false;
								}
							}, 5000);

						}
					}

				}
			}, 1000);
		} else {

			// No recording under the cursor: snap to the start of the recording that follows the gap.
			handler.postDelayed(new Runnable() {
				// 2500 ms after the scroll, looks for the gap between one recording's end and the
				// next one's start (the first recording is paired with the last), and moves the
				// centre to the next start. With the centre at 1000 px in a gap from 900 to 1100
				// px, it scrolls so that 1101 px sits under the centre.
				@Override
				public void run() {
					int xpos = 0;
					List<FunDevRecordFile> ls = playbackscrollbar.getRecordLs();
					if (ls == null) {
						return;
					}
					currentScrollX = scrollView.getScrollX();
					if (fScrollX != currentScrollX) {
						return;
					}

					int mSranX = getWindowManager().getDefaultDisplay().getWidth() / 2;
					int ls_leng = ls.size();
					for (int i = 0; i < ls_leng; i++) {
						int tmp_index = 0 != i ? i - 1 : ls.size() - 1;
						String starttime = ls.get(i).getRecStartTime();
						String endtime = ls.get(tmp_index).getRecEndTime();
						float oneHourlength = timescrollbgW / 24;
						float oneMinLength = oneHourlength / 60f;
						float oneSeclength = oneMinLength / 60f;
						float startpos = DateUtil.getHour(starttime)
								* oneHourlength + DateUtil.getMin(starttime) * oneMinLength + DateUtil.getSec(starttime) * oneSeclength;
						float endpos = DateUtil.getHour(endtime)
								* oneHourlength + DateUtil.getMin(endtime) * oneMinLength + DateUtil.getSec(endtime) * oneSeclength;
						float xposnow = (scrollView.getScrollX() + mSranX);
						if (xposnow <= startpos && xposnow >= endpos) {
							xpos = (int) startpos;
							break;
						}
					}

					if (xpos != 0) {
						scrollView.scrollTo(xpos - mSranX + 1, 0);
					}
				}
			}, 2500);
		}
	}

	/**
	 * Writes the HH:mm under the centre. With 120 px per hour and 2 px per minute, scrollX 1000 on
	 * a 1080 px screen gives 1540 px: hour 12, then (1540 − 1440) / 2 = 50, so "12:50".
	 */
	private void showIndicatorTxt(int mScrollX) {
        if(isAutoJump){
            return;
        }
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			indicatortxt.setVisibility(View.VISIBLE);
		} else {
			indicatortxt.setVisibility(View.GONE);
		}
		float oneHourlength = timescrollbgW / 24;
		float oneMinLength = oneHourlength / 60f;
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int mSranX = width / 2;
		int endxpos = mScrollX + mSranX;
		LogUtil.logMsg(KCameraPlayerActivity.this, "~~~indicator:" + width + " " + endxpos / oneMinLength + " " + oneMinLength + " " + mScrollX);
		float curpos = endxpos / oneHourlength;
		// Positions past 24 hours are taken back by one day.
		if (curpos > 24) {
			curpos = curpos - 24;
		}
		int hour = (int) curpos;

		float minpos = endxpos - (hour * (int) oneHourlength);

		minpos /= oneMinLength;
		String hourstr = hour > 9 ? hour + "" : "0" + hour;
		int min = (int) (minpos > 60 ? minpos % 60 : minpos);
		String minstr = min > 9 ? min + "" : "0" + min;
		indicatortxt.setText(hourstr + ":" + minstr);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				indicatortxt.setVisibility(View.GONE);
			}
		}, 1000);
	}

	// Wraps the timeline around when it is scrolled past either end.
	private void scrollCircle() {
        // At scroll offset 0 it jumps to the far end, timescrollbgW − 1; past timescrollbgW it
        // jumps to 1. isAutoJump stays set for 50 ms so the jump itself does not wrap again or
        // start playback.
        LogUtil.logMsg(KCameraPlayerActivity.this, "~~~scrollCircle:" + scrollView.getScrollX());
		scalecontainerWidth = scalecontainer.getWidth();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		if (scrollView.getScrollX() == 0) {
            if(!isAutoJump){
                isAutoJump = true;
                LogUtil.logMsg(KCameraPlayerActivity.this, "~~~scrollCircle:to zero");
                scrollView.scrollTo(timescrollbgW - 1, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAutoJump = false;
                    }
                }, 50);
            }
		} else if (scrollView.getScrollX() > timescrollbgW ) {
            if(!isAutoJump){
                isAutoJump = true;
                LogUtil.logMsg(KCameraPlayerActivity.this, "~~~scrollCircle:to end");
                scrollView.scrollTo(1, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAutoJump = false;
                    }
                }, 50);
            }
		}
	}

	/**
	 * Wires the timeline scroll callback. Below API level 23 it uses the scroller's own listener,
	 * and from 23 the platform scroll-change listener. Both bodies run the same steps in the same
	 * order.
	 */
	private void initVideoScrollBar() {

		scrollView = (ScrollViewWithListener) findViewById(R.id.scrollbar);
		final int SDK_INT = Build.VERSION.SDK_INT;
		if (SDK_INT < 23) {
			scrollView.setScrollViewListener(new KScrollViewListener() {

				public void onScrollChanged(
						ScrollViewWithListener scrollView, int x, int y,
						int oldx, int oldy) {
					LogUtil.logMsg(KCameraPlayerActivity.this, "isRecording" + isRecording + " isPause:" + isPause + " isAutoScroll:" + String.valueOf(isAutoScroll));

					// No recordings: records the time, shows the throttled waiting toast and stops
					// before wrapping or playing.
					if (requestRecordFiles == null || requestRecordFiles.size() == 0) {
						currentTime = System.currentTimeMillis();
						if (currentTime - SDCardTipShowTime > 5000) {
							Toast.makeText(KCameraPlayerActivity.this, "\u6b63\u5728\u83b7\u53d6SD\u5361\u6570\u636e\uff0c\u8bf7\u7b49\u5f85", Toast.LENGTH_SHORT).show();
							SDCardTipShowTime = currentTime;
						}
						return;
					}

					scrollCircle();
					// Recording or a paused screen stops the callback after the wrap. Programmatic
					// scrolls (isAutoScroll) still update the time label but do not choose a file.
					if (isRecording) {
						return;
					}
					if (isPause) {
						return;
					}

					if (!isAutoScroll) {
						doWhenScrollChange(x);
					}
					showIndicatorTxt(x);

				}
			});
		} else {
			scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					LogUtil.logMsg(KCameraPlayerActivity.this, "isRecording" + isRecording + " isPause:" + isPause + " isAutoScroll:" + String.valueOf(isAutoScroll));

					if (requestRecordFiles == null || requestRecordFiles.size() == 0) {
						currentTime = System.currentTimeMillis();
						if (currentTime - SDCardTipShowTime > 5000) {
							Toast.makeText(KCameraPlayerActivity.this, "\u6b63\u5728\u83b7\u53d6SD\u5361\u6570\u636e\uff0c\u8bf7\u7b49\u5f85", Toast.LENGTH_SHORT).show();
							SDCardTipShowTime = currentTime;
						}

						return;
					}

					scrollCircle();
					if (isRecording) {
						return;
					}
					if (isPause) {
						return;
					}

					if (!isAutoScroll) {
						doWhenScrollChange(scrollX);
					}
					showIndicatorTxt(scrollX);
				}
			});
		}

	}

	/**
	 * Plays a recording from a pixel offset into it. The start is midnight of the browsed date
	 * plus the file's recStartTime, plus the seconds the offset stands for. Math.abs makes an
	 * offset left of the start count forward.
	 */
	private void playRecordVideoByTime(FunDevRecordFile recordfile,
			int curScrollx) {
		// The pixel offset is divided by the pixels per second of the 24-hour strip. With a strip
		// 2880 px wide that is 1/30 px per second, so an offset of 60 px gives 1800 seconds into
		// the recording.
		int seconds = (int) (curScrollx / (timescrollbgW / 24 / 60f / 60f));
		funVideoView.stopPlayback();
		int[] timenow = new int[] { calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
				0, 0, 0 };
		int starttime = FunSDK.ToTimeType(timenow) + recordfile.recStartTime;
		int endtime = FunSDK.ToTimeType(timenow) + recordfile.recEndTime;
		int currtime = starttime + Math.abs(seconds);

		funVideoView.playRecordByTime(mFunDevice.getDevSn(), currtime, endtime, mFunDevice.CurrChannel);
		funVideoView.setMediaSound(true);
	}

	/**
	 * Asks the device for the current month's recording calendar, all events of type h264. The
	 * reply goes to the month-picture listener registered in onCreate.
	 */
	private void initTimeScroll() {
		Calendar calendar = Calendar.getInstance();
		DevCmdOPSCalendar opsCalendar = (DevCmdOPSCalendar) mFunDevice
				.checkConfig("OPSCalendar");
		opsCalendar.setEvent("*");
		opsCalendar.setFileType("h264");
		opsCalendar.setRev("");
		opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
		opsCalendar.setYear(calendar.get(Calendar.YEAR));
		FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, opsCalendar);

		// In January, also request December of the previous year.
		if (calendar.get(Calendar.MONTH) + 1 == 1) {
			// In January it also asks for December of the previous year 2000 ms later, clearing
			// isDayGet so that the reply is handled.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isDayGet = false;
					Calendar c = Calendar.getInstance();
					DevCmdOPSCalendar op = (DevCmdOPSCalendar) mFunDevice
							.checkConfig("OPSCalendar");
					op.setEvent("*");
					op.setFileType("h264");
					op.setRev("");
					op.setMonth(12);
					op.setYear(c.get(Calendar.YEAR) - 1);
					FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice,
							op);
				}
			}, 2000);
		}
	}

    /**
     * Adds one date button per entry of the list to the date row, then clicks the last one so the
     * most recent listed day is loaded at once.
     */
    private void genDayBtn(List<String> has) {
        for (final String fTxt : has) {
            Button btn = new Button(this);
            btn.setBackgroundResource(0);
            btn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
            btn.setText(fTxt);
            btn.setPadding(0, 0, 0, 0);
            btn.setMaxLines(1);
            btn.setTextSize(12);

            // Today's date is formatted with a two-digit month. A leading zero is removed by
            // cutting the first and the last character and adding 日 back: "03月05日" becomes
            // "3月05日".
            Date date2 = new Date();
            SimpleDateFormat sDateFormat2 = new SimpleDateFormat("MM月dd日");
            String today2 = sDateFormat2.format(date2);
            // 去掉月份的前导零
            if (today2.startsWith("0")) {
                today2 = today2.substring(1, today2.length() - 1) + "日";
            }
            if (today2.equals(fTxt)) {
                currentSearchDate = getResources().getString(R.string.today_1458);
                btn.setText(getResources().getString(R.string.today_1458));
            }

            // A click marks this button, searches its day, and for a day other than today moves
            // the timeline to its start while isAutoJump is held for 1000 ms.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //切换文字颜色
                    for (int i = 0; i < timescrollcontainer.getChildCount(); i++) {
                        ((TextView) timescrollcontainer.getChildAt(i)).setTextColor(getResources()
                                .getColor(xm.com.xmuilibrary.R.color.white));
                    }
                    ((TextView) v).setTextColor(getResources().getColor(R.color.kcamera_bar_selected));

                    doSearchFile(fTxt);

                    Date date = new Date();
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("M月dd日");
                    String today = sDateFormat.format(date);//点击的日期按钮和今天的日期进行对比
                    // today here has no leading zero on the month and is not relabelled, so it is
                    // compared with the raw date text passed in.
                    if (!today.equals(fTxt)) {
                        isAutoJump = true;
                        scrollView.scrollTo(1, 0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAutoJump = false;
                            }
                        }, 1000);
                    }

                }
            });
            // Buttons are 60 dp by 20 dp, with a 60 px left margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIFactory.dip2px(this, 60.0f),
                    UIFactory.dip2px(this, 20.0f));
            lp.leftMargin = 60;
            btn.setLayoutParams(lp);
            timescrollcontainer.addView(btn);
            timescrollcontainer.invalidate();
            scrollView.invalidate();
            btns.add(btn);
        }
        if (btns.size() > 0) {
            btns.get(btns.size() - 1).performClick();
        }
    }

    /**
     * Leaves playback: stores the "broadcast" state, restarts the live stream, hides the timeline,
     * brings back the tabs and stops the scroll timer.
     */
    public void toRealTime() {
        isPlayback = false;
        mFunVideoView.stopPlayback();
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "KCameraPlayerActivity", "broadcast", "broadcast");
        Toast.makeText(this, R.string.kcamera_broadcast_model, Toast.LENGTH_SHORT).show();
        playRealMedia();

        torealtimebtn.setVisibility(View.GONE);
        mBtnStream.setVisibility(View.VISIBLE);
        btnScreenRatio.setVisibility(View.VISIBLE);
        hideScrollStuff();
        showTabs();
        isAutoScroll = false;
        stopScrollTimer();
        currentVideoRecord = null;
        playsts.setText("直播中...");
        if (getScreenDirection() == 1) {
            fullbtnrl.setVisibility(View.VISIBLE);
            if (getScreenDirection() == 0) {
                btnScreenRatio.setVisibility(View.VISIBLE);
            } else {
                btnScreenRatio.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full-screen back button: returns to portrait with the timeline hidden and the tabs shown.
     */
    public void clickFullBackBtn() {
        switchOrientation();
        hideScrollStuff();
        showTabs();
    }

    public void clickFullRecordBtn() {
        tryToRecord();
    }

    public void clickFullShotBtn() {
        tryToCapture();
    }

    /**
     * Restarts live from full screen and brings back the overlay 2000 ms later. The ratio button
     * stays hidden in landscape.
     */
    public void clickFullToRealtime() {
        mFunVideoView.stopPlayback();
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "KCameraPlayerActivity", "broadcast", "broadcast");
        Toast.makeText(this, R.string.kcamera_broadcast_model, Toast.LENGTH_SHORT).show();
        playRealMedia();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fullbtnrl.setVisibility(View.VISIBLE);
                if (getScreenDirection() == 0) {
                    btnScreenRatio.setVisibility(View.VISIBLE);
                } else {
                    btnScreenRatio.setVisibility(View.GONE);
                }
            }
        }, 2000);
    }

    /**
     * Formats a millisecond offset from the browsed calendar's current instant as HH:mm:ss.
     */
    public String stampToDate(int l) {
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DATE);
        long dtime = calendar.getTimeInMillis() + l;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        Date dd = new java.util.Date(dtime);
        String stime = sDateFormat.format(dd);
        LogUtil.logMsg(KCameraPlayerActivity.this, "~~~" + stime);
        return stime;
    }

    /**
     * Replaces any running scroll timer with one that logs the player position every 1000 ms on
     * the timer thread.
     */
    private void startScrollTimer() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        scrollTimer = new Timer();
        scrollTimerTask = new TimerTask() {
            @Override
            public void run() {
                int currpos = mFunVideoView.getPosition();
                LogUtil.logMsg(KCameraPlayerActivity.this, "~~~position" + currpos + "-" + stampToDate(mFunVideoView.getPosition()));
            }
        };
        scrollTimer.schedule(scrollTimerTask, 0, 1_000);
    }

    /**
     * Does nothing when no timer is running. Otherwise it cancels the timer and also clears
     * isAutoScroll.
     */
    private void stopScrollTimer() {
        if (null != scrollTimer) {
            scrollTimer.cancel();
            scrollTimer = null;
            isAutoScroll = false;
        }
    }

    /**
     * Hides the video surface and shows it again 1000 ms later. Exceptions from views not yet set
     * up are printed.
     */
    public void KCameraInitVideoClickEvent(KCameraInitVideoClickEvent event) {
        try {
            mFunVideoView.mSufaceView.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFunVideoView.mSufaceView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lights the named arrow, then hides all four 1000 ms later. Names other than left, right, up
     * and down change nothing.
     */
    public void KCameraShowDirectionEvent(KCameraShowDirectionEvent event) {
        if (event.direction.equals("left")) {
            arrowLeft.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }, 1000);
        } else if (event.direction.equals("right")) {
            arrowRight.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }, 1000);
        } else if (event.direction.equals("up")) {
            arrowUp.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }, 1000);
        } else if (event.direction.equals("down")) {
            arrowDown.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Builds the screen: binds views, loads sounds, subscribes to events, resolves the device and
     * sends the first status, upgrade, config and calendar requests. A null MAC or an unknown
     * device ends it early, leaving mCanToPlay false, so onResume does not start the stream.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_player_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        sp = SoundUtil.initSound();
        music = SoundUtil.loadSound(this, sp, R.raw.kaca);
        pointmusic = SoundUtil.loadSound(this, sp, R.raw.switch_sound);
        // Recording stays disabled until handleMessage case 9 sees the third clock refresh.
        btnRecord.setEnabled(false);
        // Each registration names the method that receives that event type, so renaming an event
        // method breaks its delivery.
        EventBus.getDefault().register(this, "KCameraShowDirectionEvent", KCameraShowDirectionEvent.class);
        EventBus.getDefault().register(this, "KCameraPlayerTouchEvent", KCameraPlayerTouchEvent.class);
        scrollbar.setVisibility(View.VISIBLE);
        // Starts in the live state, which doWhenScrollChange reads to pick the playback-mode text.
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "KCameraPlayerActivity", "broadcast", "broadcast");
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
                LogUtil.logMsg(KCameraPlayerActivity.this, "~~~onShowPress action:" + event.getAction());
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (requestRecordFiles == null) {
                    return false;
                }
                if (getScreenDirection() == 0) {
                    if (scrollView.getVisibility() == View.VISIBLE) {
                        scrollView.setVisibility(View.INVISIBLE);
                        centerindicator.setVisibility(View.GONE);
                        timescroll.setVisibility(View.GONE);
                        torealtimebtn.setVisibility(View.GONE);
                        mBtnStream.setVisibility(View.VISIBLE);
                        btnScreenRatio.setVisibility(View.VISIBLE);
                        showTabs();
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        centerindicator.setVisibility(View.VISIBLE);
                        timescroll.setVisibility(View.VISIBLE);
                        torealtimebtn.setVisibility(View.VISIBLE);
                        mBtnStream.setVisibility(View.GONE);
                        btnScreenRatio.setVisibility(View.GONE);
                        hideTabs();
                    }
                } else {
                    if (scrollView.getVisibility() == View.VISIBLE) {
                        scrollView.setVisibility(View.INVISIBLE);
                        centerindicator.setVisibility(View.GONE);
                        timescroll.setVisibility(View.GONE);
                        torealtimebtn.setVisibility(View.GONE);
                        mBtnStream.setVisibility(View.VISIBLE);
                        btnScreenRatio.setVisibility(View.GONE);
                        fullbtnrl.setVisibility(View.VISIBLE);
                        showTabs();
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        centerindicator.setVisibility(View.VISIBLE);
                        timescroll.setVisibility(View.VISIBLE);
                        torealtimebtn.setVisibility(View.VISIBLE);
                        mBtnStream.setVisibility(View.GONE);
                        btnScreenRatio.setVisibility(View.GONE);
                        fullbtnrl.setVisibility(View.VISIBLE);
                        hideTabs();
                    }
                    torealtimebtn.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {

                if (event1.getY() - event.getY() > 100) {
                    onContrlPTZ1(1, true);
                } else if (event1.getY() - event.getY() < 100) {
                    onContrlPTZ1(0, true);
                }
                if (event1.getX() - event.getX() > 100) {
                    onContrlPTZ1(2, true);
                } else if (event1.getX() - event.getX() < 100) {
                    onContrlPTZ1(3, true);
                }
                if (v > 5 && v < -5) {
                    onContrlPTZ1(2, true);
                    onContrlPTZ1(3, true);
                    LogUtil.logMsg(KCameraPlayerActivity.this, "~~~stopX");
                }
                if (v1 > 5 && v1 < -5) {
                    onContrlPTZ1(1, true);
                    onContrlPTZ1(0, true);
                    LogUtil.logMsg(KCameraPlayerActivity.this, "~~~stopY");
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }


            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });
        commonheaderrightbtn.setEnabled(false);
        // Browsing starts on today; doSearchFile moves this calendar to the clicked day.
        calendar = Calendar.getInstance();
        // Setting this to now makes doWhenScrollChange ignore scrolls during the first 3000 ms.
        currentTime = System.currentTimeMillis();
        mac = getIntent().getStringExtra("mac");
        if (null == mac) {
            Toast.makeText(this, R.string.please_wait_372, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The reply is split on '%'. A fourth field of "720" hides the ultra-HD button and
            // shrinks the quality panel.
            MinaRequestTool.getInstance(this).getCameraPx(new MinaListener() {
                @Override
                public void receiveMsg(Object o) {
                    String receiveMsg = "" + o;
                    String info[] = receiveMsg.split("%");
                    // a 720p camera has no ultra-HD option, so the popup is shrunk
                    if (info[3].equals("720")) {
                        chaoqingbtn.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) changerpop.getLayoutParams();
                        layoutParams.height = ScreenUtil.dip2px(KCameraPlayerActivity.this, 120);
                        layoutParams.topMargin = ScreenUtil.dip2px(KCameraPlayerActivity.this, 40);
                        changerpop.setLayoutParams(layoutParams);
                    }
                }
            }, mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        commonheadertitle.setText(R.string.kcamera_media_play);
        int devId = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
        // Looks the device up by the intent id. Failing that, it builds one from the stored row
        // with the admin login and the stored password, and closes the screen when no row exists.
        mFunDevice = FunSupport.getInstance().findDeviceById(devId);
        if (mFunDevice == null) {
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
            mFunDevice = new FunDevice();
            if (null == deviceModel) {
                Toast.makeText(this, "waiting", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            mFunDevice.devSn = deviceModel.getMac();
            mFunDevice.devName = deviceModel.getMac();
            mFunDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
            mFunDevice.loginName = "admin";
            mFunDevice.loginPsw = deviceModel.getPassword();
        }
        if (mFunDevice.devStatus == FunDevStatus.STATUS_OFFLINE) {
            Toast.makeText(this, R.string.device_is_offline_388, Toast.LENGTH_SHORT).show();
            // An offline device triggers a status refresh for all devices before its own status is
            // requested.
            FunSupport.getInstance().requestAllDeviceStatus();
        }
        FunSupport.getInstance().requestDeviceStatus(mFunDevice);
        // The user handle makes the upgrade-check reply arrive in OnFunSDKResult as code 5125.
        hadle = FunSDK.RegUser(this);
        FunSDK.DevCheckUpgrade(hadle, mFunDevice.devSn, 0);
        // sync the stored password into the SDK's device list
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mFunDevice.getDevSn());
        // Copies the stored password onto the matching entries in the SDK device list and into
        // FunSupport.
        if (deviceModel != null) {
            List<FunDevice> lst = FunSupport.getInstance().getDeviceList();
            for (int i = 0; i < lst.size(); i++) {
                if (lst.get(i).getDevSn().equals(mFunDevice.getDevSn())) {
                    FunDevice mFunDeviceNew = lst.get(i);
                    mFunDeviceNew.loginPsw = deviceModel.getPassword();
                    FunSupport.getInstance().setDevicePwd(deviceModel.getMac(), deviceModel.getPassword());
                }
            }
        }
        ShortCutModel shortCutModel = ShortcutDao.getCameraShortcutByMac(this, mac);
        DeviceDao.getDeviceByMac(this, mac);
        // Shows the shortcut's title, storing a default title first when it is empty.
        if (shortCutModel != null) {
            if (shortCutModel.getDeviceTitle() == null || shortCutModel.getDeviceTitle().equals("")) {
                shortCutModel.setDeviceTitle(getResources().getString(R.string.kcamera_new));
                ShortcutDao.updateShortcut(this, shortCutModel);
                commonheadertitle.setText(shortCutModel.getDeviceTitle());
            }
            commonheadertitle.setText(shortCutModel.getDeviceTitle());
        }
        if (mFunDevice == null) {
            Toast.makeText(this, R.string.kcamera_info_null, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // From here, numeric messages sent through handler reach handleMessage.
        handler = new Handler(this);
        initVideoScrollBar();
        kcc = (KCameraController) findViewById(R.id.kcc);
        kcc.setOnSizeChangeListener(new KCameraController.SizeChangeListener() {
            @Override
            public void sizeChanged(final int w, final int h, int oldw, int oldh) {
                // Redraws the controller 5 ms after a size change, once the new size has settled.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        kcc.mDraw();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 5);
                    }
                }, 5);
            }
        });
        kcc.setOnControlListener(controlListener);
        // These lookups fill the m-prefixed view fields that the rest of the screen uses.
        mLayoutVideoWnd = (RelativeLayout) findViewById(xm.com.xmuilibrary.R.id.layoutPlayWnd);
        mBtnStream = (Button) findViewById(R.id.btnStream);
        mBtnCapture = (ImageButton) findViewById(R.id.btnCapture);
        mBtnRecord = (ImageButton) findViewById(R.id.btnRecord);
        mBtnScreenRatio = (ImageView) findViewById(R.id.btnScreenRatio);
        playbackscrollbar = (ScaleView) findViewById(R.id.playbackscrollbar);
        deputyplaybackscrollbar = (DeputyScaleView) findViewById(R.id.deputyplaybackscrollbar);
        mLayoutRecording = (RelativeLayout) findViewById(R.id.layout_recording);
        mBtnStream.setOnClickListener(this);
        mBtnCapture.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mBtnScreenRatio.setOnClickListener(this);
        findViewById(R.id.btnDevCapture).setOnClickListener(this);
        findViewById(R.id.btnDevRecord).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);
        mTextVideoStat = (TextView) findViewById(R.id.textVideoStat);
        mBtnVoiceTalk = (ImageButton) findViewById(R.id.btnVoiceTalk);
        mBtnVoiceTalk.setOnClickListener(this);
        mBtnVoiceTalk.setOnTouchListener(mIntercomTouchLs);
        fulltalk.setOnClickListener(this);
        fulltalk.setOnTouchListener(mIntercomTouchLs);
        mFunVideoView = (FunVideoView)findViewById(R.id.funVideoView);
        // Lamp fisheye devices switch the player to fisheye mode.
        if (mFunDevice.devType == FunDevType.EE_DEV_LAMP_FISHEYE) {
            mFunVideoView.setFishEye(true);
        }
        mFunDevice.isSupportPTZ();
        mFunVideoView.setOnPreparedListener(this);
        mFunVideoView.setOnErrorListener(this);
        mFunVideoView.setOnInfoListener(this);
        mTextStreamType = (TextView) findViewById(R.id.textStreamStat);
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().registerOnFunDeviceMonthPicListener(new FunSupport.OnFunDeviceMonthPicListener() {
            @Override
            public void onResult(FunDevice funDevice, String jsonMonthPic) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonMonthPic);
                    String name = jsonObject.getString("Name");
                    if (name.equals("OPSCalendar") && isDayGet == false) {
                        FunSupport.getInstance().unregisterOnFunDeviceMonthPicListener();
                        jsonObject = jsonObject.getJSONObject("OPSCalendar");
                        JSONArray jsonArray = jsonObject.getJSONArray("Mask");
                        int[] mask = new int[12];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mask[i] = jsonArray.getInt(i);
                        }
                        List<String> lstDays = maskToList(mask);
                        genDayBtn(lstDays);
                        isDayGet = true;
                        mFunDevice.invalidConfig("OPSCalendar");
                    }
                } catch (Exception e) {

                }
            }
        });
        scrollView.setHorizontalScrollBarEnabled(false);
        showVideoControlBar();
        mTalkManager = new TalkManager(mFunDevice);
        // Allows onResume to start live play.
        mCanToPlay = true;
        // Both branches request SystemInfo. Its reply marks the device ready and asks for the PTZ
        // presets.
        if (mFunDevice.hasLogin() && mFunDevice.hasConnected()) {
            requestSystemInfo();
        } else {
            requestSystemInfo();
        }
        volumeView.setVisibility(View.GONE);
        voiceindicator.setVisibility(View.GONE);
        voiceindicatorls.setVisibility(View.GONE);
        FunSupport.getInstance().registerOnFunDeviceRecordListener(this);
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        initTimeScroll();
        // The message notice is shown only when both stored flags are true; dismissing it clears
        // the first one.
        if (LocalInfoUtil.getBooleanValueFromSP(this, "kcamera", "is_show_message_pop") && LocalInfoUtil.getBooleanValueFromSP(KCameraPlayerActivity.this, "userinfo", "is_before_416_user")) {
            initMessageChangePop();
        }
        EventBus.getDefault().register(this, "KCameraUpdateNameEvent",KCameraUpdateNameEvent.class);
        EventBus.getDefault().register(this, "KCameraRefreshTimeEvent",KCameraRefreshTimeEvent.class);
        EventBus.getDefault().register(this, "KCameraBufferEndEvent",KCameraBufferEndEvent.class);
        EventBus.getDefault().register(this, "KCameraInitVideoClickEvent",KCameraInitVideoClickEvent.class);
        // Socket devices track the socket config set, and all others track the camera set.
        if (mFunDevice instanceof FunDeviceSocket) {
            DEV_CONFIGS = DEV_CONFIGS_FOR_SOCKET;
        } else {
            DEV_CONFIGS = DEV_CONFIGS_FOR_CAMERA;
        }
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        tryGetCameraConfig();
        // The wait dialog is hidden again 100 ms later, together with the timeline.
        showWaitDialog();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hideScrollStuff();
                        hideWaitDialog();
                    }
                },
                100);
        // Encode capability is refetched each time so that the resolution mask helpers read fresh
        // values.
        for (String temp : DEV_CONFIGSENCODE) {
            mFunDevice.invalidConfig(temp);
            FunSupport.getInstance().requestDeviceConfig(mFunDevice, temp);
        }
        // Restores the stored quality label before the first stream starts.
        definition = LocalInfoUtil.getValueFromSP(this, "kcamera", "definition_" + mac);
        if (definition.equals("chaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.kcamera_chaoqing_text));
        } else if (definition.equals("gaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.quality_hd));
        } else if (definition.equals("biaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.kacmera_biaoqing_text));
        } else if (definition.equals("liuchang")) {
            mBtnStream.setText(getResources().getString(R.string.quality_flunet));
        }
        isFirstLoadVideo = true;
        client = new GoogleApiClient.Builder(KCameraPlayerActivity.this).addApi(AppIndex.API).build();
        UserModel userModel = UserDao.getFirstUser(KCameraPlayerActivity.this);
        // The reported IP is the Wi-Fi address only when on Wi-Fi and the text parses as an IP;
        // otherwise it is "unknow".
        boolean isWifi = NetUtil.isWifiConnected(this);
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        String ip ="unknow";
        if(isWifi){
            ip = DataUtil.intToIp255(wifiAdmin.getIPAddress());
            if(!DataUtil.isIP(ip)){
                ip = "unknow";
            }
        }
        try {
            // Reports this module with the MAC, the first user's mobile number and the IP. The
            // reply is not acted on.
            MinaRequestTool.getInstance(this).moduleReport(new MinaListener() {
                @Override
                public void receiveMsg(Object o) {
                    String receiveMsg = "" + o;
                    if (receiveMsg.endsWith("%rack")) {

                    }
                }
            }, mac, userModel.getMobilenum(),ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().register(KCameraPlayerActivity.this,"KCameraIgnoreUpdateEvent",KCameraIgnoreUpdateEvent.class);
    }


    /**
     * Puts the plain dots image back on the header button when an update is ignored elsewhere.
     */
    public void KCameraIgnoreUpdateEvent(KCameraIgnoreUpdateEvent event) {
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
    }

    /**
     * Touches from another component are handled like direct touches on the video.
     */
    public void KCameraPlayerTouchEvent(KCameraPlayerTouchEvent event) {
        LogUtil.logMsg(this, "~~~start touch");
        doWithTouchEvent(event.motionEvent);
    }

    /**
     * When a played recording ends and a list is loaded, stops the player. If a file was playing,
     * message 6 then starts the next one.
     */
    public void KCameraBufferEndEvent(KCameraBufferEndEvent event) {
        if (requestRecordFiles != null && requestRecordFiles.size() > 0){
            mFunVideoView.stopPlayback();

            if (currentVideoRecord != null){
                handler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Dismisses the message dialog unless the screen is already destroyed.
     */
    public void hideMsgDialog() {
        if (isDestory) {
            return;
        }
        if (msgDialog != null) {
            msgDialog.dismiss();
        }
    }

    /**
     * Counts clock refreshes and passes the text to handleMessage case 9 through the handler.
     */
    public void KCameraRefreshTimeEvent(KCameraRefreshTimeEvent event) {
        timeCount++;
        currentCameraTime = event.msg;
        Message message = new Message();
        message.obj = currentCameraTime;
        message.what = 9;
        handler.sendMessage(message);
    }


    /**
     * Clears each tracked config so that it is fetched fresh. Common configs are requested for the
     * device and per-channel configs for the current channel. Names in neither list are skipped.
     */
    private void tryGetCameraConfig() {
        if (mFunDevice != null) {
            for (String config : DEV_CONFIGS) {
                mFunDevice.invalidConfig(config);
                if (contains(DeviceConfigType.DeviceConfigCommon, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config);
                } else if (contains(DeviceConfigType.DeviceConfigByChannel, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config, mFunDevice.CurrChannel);
                }
            }
        }
    }

    /**
     * Linear membership test over the array.
     */
    public static boolean contains(String[] arr, String targetValue) {
        if (Arrays.asList(arr).contains(targetValue)) {
            return true;
        }
        return false;
    }

    public void KCameraUpdateNameEvent(KCameraUpdateNameEvent event) {
        commonheadertitle.setText(event.msg);
    }

    /**
     * Turns month masks into date texts. Index i is month i + 1, and bit j is day j + 1,
     * zero-padded. mask[2] = 5 sets bits 0 and 2, giving month 3 days 01 and 03. Duplicate texts
     * are kept once.
     */
    public List<String> maskToList(int[] arrays) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arrays.length; i++) {
            for (int j = 0; j < 31; j++) {
                if ((arrays[i] & (1 << j)) != 0) {
                    String date = (i + 1) + getResources().getString(xm.com.xmuilibrary.R.string.month) + ((j + 1) < 10 ? "0" + (j + 1) : (j + 1)) + getResources().getString(xm.com.xmuilibrary.R.string.day);
                    if (!list.contains(date)) {
                        list.add(date);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Unsubscribes first so that no event touches views during teardown. It stops playback,
     * recording and the scroll timer, empties and nulls both handlers, and stops talk.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopMedia();
        stopScrollTimer();
        dismissMsgPop();
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mTalkManager != null) {
            mTalkManager.setTalkSound(false);
            mTalkManager.onStopTalk();
        }
        isDestory = true;
        super.onDestroy();
    }

    /**
     * Restarts the screen after 1000 ms when the device is ready: live play, timeline hidden, tabs
     * shown, playback flag cleared. isAutoScroll is held during that second.
     */
    @Override
    protected void onResume() {
        LogUtil.logMsg(this, "onresume");
        ToastUtils.isShow = true;
        isPause = false;
        isFirstPlay = true;
        if (mCanToPlay) {
            commonheaderrightbtn.setEnabled(false);
            isAutoScroll = true ;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastPlayTime = System.currentTimeMillis();
                    playRealMedia();
                    hideScrollStuff();
                    torealtimebtn.setVisibility(View.GONE);
                    fullTorealtime.setVisibility(View.GONE);
                    isAutoScroll = false;
                    scrollView.setVisibility(View.GONE);
                    centerindicator.setVisibility(View.GONE);
                    timescroll.setVisibility(View.GONE);
                    mBtnStream.setVisibility(View.VISIBLE);
                    // The screen-ratio button is shown only in portrait.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        btnScreenRatio.setVisibility(View.GONE);
                    } else {
                        btnScreenRatio.setVisibility(View.VISIBLE);
                    }
                    showTabs();
                    isPlayback = false;
                }
            }, 1000);
        }
        super.onResume();
        pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen stays bright while visible; onPause releases the lock.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "lock");
        mWakeLock.acquire();
    }

    /**
     * Stops talk sound, playback and any recording before marking the screen paused. The paused
     * flag makes SDK callbacks return early.
     */
    @Override
    protected void onPause() {
        closeTalkChannelVoice();
        stopMedia();
        isPause = true;
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        scrollToNow();
        super.onPause();
    }

    /**
     * In landscape, back returns to portrait; in portrait it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    /**
     * Sets one alpha on all hour-scale images, the timeline bar and the date row.
     */
    private void changeScaleAlpha(float flag){
        kcameratimeline1.setAlpha(flag);
        kcameratimeline2.setAlpha(flag);
        kcameratimeline3.setAlpha(flag);
        kcameratimeline4.setAlpha(flag);
        kcameratimeline5.setAlpha(flag);
        kcameratimeline6.setAlpha(flag);
        kcameratimeline7.setAlpha(flag);
        kcameratimeline8.setAlpha(flag);
        kcameratimeline9.setAlpha(flag);
        kcameratimeline10.setAlpha(flag);
        kcameratimeline11.setAlpha(flag);
        kcameratimeline12.setAlpha(flag);
        kcameratimeline13.setAlpha(flag);
        kcameratimeline14.setAlpha(flag);
        kcameratimeline15.setAlpha(flag);
        kcameratimeline16.setAlpha(flag);
        scrollbar.setAlpha(flag);
        timescroll.setAlpha(flag);
    }

    /**
     * onConfigurationChanged > showAsLandscape or showAsPortrait
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation already applied and rebuilds the matching layout. The timeline
        // alpha is set 500 ms later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showAsLandscape();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeScaleAlpha(0.65f);
                }
            }, 500);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showAsPortrait();
            scrollbar.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeScaleAlpha(1f);
                }
            }, 500);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dispatches the player's own buttons by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtnInTopLayout:
                onBackPressed();
                break;
            case R.id.btnCapture:
                tryToCapture();
                break;
            case R.id.btnDevCapture:
                startPictureList();
                break;
            case R.id.btnDevRecord:
                startRecordList();
                break;
            //Preset Get
            case R.id.btnGetPreset:{
                // Lists the device's stored preset ids, sorted. Go sends GotoPreset and Delete
                // sends ClearPreset for the chosen id, or for the first id when none was picked.
                OPPTZPreset opptzPreset = (OPPTZPreset)mFunDevice.getConfig("Uart.PTZPreset");
                if (opptzPreset != null) {
                    int[] ids = opptzPreset.getIds();
                    Arrays.sort(ids);
                    if (ids == null || ids.length <= 0) {
                        return;
                    }

                    final String[] idStrs = new String[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        idStrs[i] = Integer.toString(ids[i]);
                    }


                    alert = null;
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign));
                    alert = builder.setTitle(R.string.user_select_preset)
                            .setSingleChoiceItems(idStrs, 0,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            preset = idStrs[which];
                                        }
                                    })
                            .setPositiveButton(R.string.common_skip,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            if (TextUtils.isEmpty(preset)) {
                                                preset = idStrs[0];
                                            }
                                            int id = Integer.parseInt(preset);
                                            OPPTZControl PTZControl = new OPPTZControl("GotoPreset", 0, id);
                                            FunSupport.getInstance().requestDeviceCmdGeneral(
                                                    mFunDevice, PTZControl);
                                        }
                                    })
                            .setNegativeButton(R.string.delete,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            if (TextUtils.isEmpty(preset)) {
                                                preset = idStrs[0];
                                            }
                                            int id = Integer.parseInt(preset);
                                            OPPTZControl PTZControl = new OPPTZControl("ClearPreset", 0, id);
                                            FunSupport.getInstance().requestDeviceCmdGeneral(
                                                    mFunDevice, PTZControl);

                                        }
                                    }).create();
                    alert.show();
                }
            }
            break;
            case R.id.btnPlay:
                playRealMedia();
                break;
            case R.id.btnRecord:
                tryToRecord();
                break;
            case R.id.btnScreenRatio:
                switchOrientation();
                break;
            //Preset Set
            case R.id.btnSetPreset:
                // Reads a numeric preset id; an empty entry means 1 and ids over 200 are ignored.
                // It is stored with SetPreset on channel 0 and then −1.
                final EditText editText = new EditText(this);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign))
                        .setTitle(R.string.user_input_preset_number)
                        .setView(editText)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                                int presetNumber = 1;
                                String numberStr = editText.getText().toString();
                                if (TextUtils.isEmpty(numberStr)) {
                                    presetNumber = 1;
                                } else {
                                    presetNumber = Integer.parseInt(numberStr);
                                }

                                if (presetNumber > 200) {
                                    return;
                                }

                                OPPTZControl PTZControl = new OPPTZControl("SetPreset", 0, presetNumber);
                                FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, PTZControl);

                                PTZControl = new OPPTZControl("SetPreset", -1, presetNumber);
                                FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, PTZControl);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

                break;
            case R.id.btnSettings:
                startDeviceSetup();
                break;
            case R.id.btnStop:
                // Covers the video with the black view and stops playback and recording.
                shutdownblack.setVisibility(View.VISIBLE);
                stopMedia();
                break;
            case R.id.btnStream: {
                // Opens the quality panel. The offsets differ for landscape and portrait requests,
                // though showResolutionPop only toggles the panel.
                int[] shotcut = new int[2];
                mBtnStream.getLocationOnScreen(shotcut);
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        showResolutionPop(mBtnStream, (shotcut[0] - 830), shotcut[1] - 250, 1);
                    }
                } else {
                    showResolutionPop(mBtnStream, (shotcut[0] - 470), shotcut[1] - 250, 1);

                }
            }
            break;
        }
    }

    /**
     * Sends message 1 every 1000 ms from 0 ms on, then counts the tick; handleMessage case 1 shows
     * the running time.
     */
    private void startRecordTimer() {
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                    timerCounter++;
                }
            }
        }, 0, 1000);
    }

    /**
     * Expects a running timer; stopMedia checks for null before calling it.
     */
    private void stopRecordTimer() {
        recordTimer.cancel();
        recordTimer = null;
    }

    /**
     * Toggles local recording once storage permission is granted. It requires an active, unpaused
     * player. A stop within 3000 ms of the start is refused with a toast.
     */
    private void tryToRecord() {

        requestPermissionOnlyOne(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
            @Override
            public void onPermissionResult(String permissionError, String permissionRefuse) {
                if (permissionError == null && permissionRefuse == null) {
                    if (!mFunVideoView.isPlaying() || mFunVideoView.isPaused()) {
                        LogUtil.logMsg(KCameraPlayerActivity.this, getResources().getString(R.string.media_record_failure_need_playing));
                        return;
                    }
                    if (mFunVideoView.bRecord) {
                        if (System.currentTimeMillis() - recordtime < 3000) {
                            Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_videotape_short, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        isRecording = false;
                        commonheaderrightbtn.setEnabled(true);
                        stopRecordTimer();
                        mFunVideoView.stopRecordVideo();
                        mLayoutRecording.setVisibility(View.INVISIBLE);
                        toastRecordSucess(mFunVideoView.getFilePath());
                        mBtnRecord.setImageResource(R.drawable.kcamera_record_icon);
                        fullrecord.setImageResource(R.drawable.kcamera_full_record);
                    } else {
                        isRecording = true;
                        commonheaderrightbtn.setEnabled(false);
                        recordtime = System.currentTimeMillis();

                        // Files go to the video folder under a millisecond-timestamp name, and the
                        // folder is created if it is missing.
                        String parentPath = CommonMap.KCAMERAVIDEOPATH;
                        File file = new File(parentPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String path = parentPath+"/"+System.currentTimeMillis()+".mp4";
                        mFunVideoView.startRecordVideo(path);
                        mLayoutRecording.setVisibility(View.VISIBLE);
                        LogUtil.logMsg(KCameraPlayerActivity.this, getResources().getString(R.string.media_record_start));
                        timerCounter = 0;
                        startRecordTimer();
                        mBtnRecord.setImageResource(R.drawable.kcamera_record_icon_pressed);
                        fullrecord.setImageResource(R.drawable.kcamera_full_record_pressed);
                    }
                } else {
                    if (permissionRefuse != null) {
                        showPermissionDeniedDialog(permissionRefuse, null);
                    }
                }
            }
        });
    }

    /**
     * Takes a snapshot once permission is granted and the player is active. The click sound plays
     * first, then the image is saved under a millisecond-timestamp name.
     */
    private void tryToCapture() {

        requestPermissionOnlyOne(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
            @Override
            public void onPermissionResult(String permissionError, String permissionRefuse) {
                if (permissionError == null && permissionRefuse == null) {
                    if (!mFunVideoView.isPlaying()) {
                        LogUtil.logMsg(KCameraPlayerActivity.this, getResources().getString(R.string.media_capture_failure_need_playing));
                        return;
                    }
                    SoundUtil.playSound(KCameraPlayerActivity.this, sp, music);

                    String parentPath = CommonMap.KCAMERAPICPATH;
                    File file = new File(parentPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String path = parentPath+"/"+System.currentTimeMillis()+".jpg";
                    String capturePath = mFunVideoView.captureImage(path);
                    if(!TextUtils.isEmpty(capturePath)) {
                        Message message = new Message();
                        message.what = 259;
                        message.obj = capturePath;
                        // Message 259 is MESSAGE_TOAST_SCREENSHOT_PREVIEW on mHandler, delivered
                        // 100 ms later.
                        mHandler.sendMessageDelayed(message, 100);

                    }
                } else {
                    if (permissionRefuse != null) {
                        showPermissionDeniedDialog(permissionRefuse, null);
                    }
                }
            }
        });
    }

	// Screenshot preview
	private void toastScreenShotPreview(final String path) {
		// Preview dialog for a capture. Save copies it into FunPath.PATH_PHOTO unless a file of
		// that name is already there; Delete removes the original.
		View view = getLayoutInflater().inflate(R.layout.xm_screenshot_preview,
				null, false);
		ImageView iv = (ImageView) view
				.findViewById(R.id.iv_screenshot_preview);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		iv.setImageBitmap(BitmapFactory.decodeFile(path));
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.MaterialDesign))
				.setTitle(R.string.device_socket_capture_preview)
				.setView(view)
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File mFile = new File(path);
								File file = new File(FunPath.PATH_PHOTO
										+ File.separator + mFile.getName());
								if (file.exists()) {
									LogUtil.logMsg(
											KCameraPlayerActivity.this,
											KCameraPlayerActivity.this
													.getResources()
													.getString(
															R.string.device_socket_capture_exist));
								} else {
									FileUtils
											.copyFile(path, FunPath.PATH_PHOTO
													+ File.separator
													+ mFile.getName());
									LogUtil.logMsg(
											KCameraPlayerActivity.this,
											KCameraPlayerActivity.this
													.getResources()
													.getString(
															R.string.device_socket_capture_save_success));
								}

							}
						})
				.setNegativeButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FunPath.deleteFile(path);
								LogUtil.logMsg(
										KCameraPlayerActivity.this,
										KCameraPlayerActivity.this
												.getResources()
												.getString(
														R.string.deleted_successfully_1242));
							}
						}).show();
	}

	/**
	 * Shows only the success toast; the path is not used.
	 */
	private void toastRecordSucess(final String path) {
		Toast.makeText(this, R.string.kcamera_recording_success,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Slides the main bar up from 42 dp over 200 ms if it is hidden, and re-arms message 258 for
	 * 10000 ms.
	 */
	private void showVideoControlBar() {
		if (playbackscrollbar.getVisibility() != View.VISIBLE) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
					UIFactory.dip2px(this, 42), 0);
			translateAnimation.setDuration(200);
			playbackscrollbar.startAnimation(translateAnimation);
			playbackscrollbar.setVisibility(View.VISIBLE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			new TranslateAnimation(0, 0, -UIFactory.dip2px(this, 48), 0)
					.setDuration(200);
		}
		mHandler.removeMessages(258);
		mHandler.sendEmptyMessageDelayed(258, 10000);
	}

	/**
	 * Slides the main bar down by 42 dp and cancels the pending 258 message.
	 */
	private void hideVideoControlBar() {
		if (playbackscrollbar.getVisibility() != View.GONE) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
					0, UIFactory.dip2px(this, 42));
			translateAnimation.setDuration(200);
			playbackscrollbar.startAnimation(translateAnimation);
			playbackscrollbar.setVisibility(View.GONE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			new TranslateAnimation(0, 0, 0, -UIFactory.dip2px(this, 48))
					.setDuration(200);
		}
		mHandler.removeMessages(258);
	}

	// Landscape Mode
	/*** Play the video in landscape */
	private void showAsLandscape() {
		// Switches the window to full screen and the video to full height. After 500 ms it
		// rearranges the overlay, the timeline and the quality panel. Playback or live mode
		// decides the final widget set 500 ms after that.
		try {
			// Hide pop-up
			dismissMsgPop();
			// Set the current status of horizontal
			currentDirection = 1;
			// Hide status bar
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			/* Revise layout parameters */
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutVideoWnd
					.getLayoutParams();
			layoutParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
			layoutParams.topMargin = 0;
			mLayoutVideoWnd.setLayoutParams(layoutParams);
			/* Shift the play status label */
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) playsts
					.getLayoutParams();
			params2.leftMargin = ScreenUtil.dip2px(this, 40);
			playsts.setLayoutParams(params2);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					cameraheader.setVisibility(View.GONE);
					fullRecord.setVisibility(View.GONE);
					fullShot.setVisibility(View.GONE);
					fullBack.setVisibility(View.VISIBLE);
					mBtnScreenRatio.setVisibility(View.GONE);
					mBtnStream.setVisibility(View.VISIBLE);

					// The hint appears and its 4000 ms alternation timer starts only when the
					// stored flag reads "yes".
					String isFirsr = LocalInfoUtil.getValueFromSP(
							KCameraPlayerActivity.this,
							"KCameraPlayerActivity", "kcmare_fullscreen");

					// Each hint animation runs 2000 ms, reversed, with 2 repeats, moving 150 px
					// right or left.
					animation = new TranslateAnimation(0, 150, 0, 0);

					animation2 = new TranslateAnimation(0, -150, 0, 0);
					animation.setDuration(2000);
					animation.setRepeatCount(2);
					animation.setRepeatMode(Animation.REVERSE);
					animation2.setDuration(2000);
					animation2.setRepeatCount(2);
					animation2.setRepeatMode(Animation.REVERSE);
					if ("yes".equals(isFirsr)) {
						one_show.setVisibility(View.VISIBLE);
						LocalInfoUtil.saveValue(
								KCameraPlayerActivity.this,
								"KCameraPlayerActivity",
								"kcmare_fullscreen", "yes");
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								animation.cancel();
								animation2.cancel();
								if (flag) {
									gesture.setAnimation(animation);
									animation.startNow();
								} else {
									gesture.setAnimation(animation2);
									animation2.startNow();
								}
								flag = !flag;
							}
						};
						checkStatusTimer = new Timer();
						// Alternate the gesture hint animation every 4 seconds
						checkStatusTimer.schedule(timerTask, 0, 4000);
					} else
						one_show.setVisibility(View.GONE);
					one_show.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							one_show.setVisibility(View.GONE);
							if (checkStatusTimer != null) {
								animation.cancel();
								animation2.cancel();

								checkStatusTimer.cancel();
								checkStatusTimer = null;
							}
						}
					});

					RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mBtnStream
							.getLayoutParams();
					// The quality button's top margin is a raw 800 px in landscape and 400 px in
					// portrait.
					layoutParams2.topMargin = 800;
					mBtnStream.setLayoutParams(layoutParams2);

					int height = getWindowManager().getDefaultDisplay()
							.getHeight();
					RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) scrollbar
							.getLayoutParams();
					params3.removeRule(RelativeLayout.ALIGN_TOP);
					params3.addRule(RelativeLayout.ABOVE,R.id.timescroll);
					scrollbar.setLayoutParams(params3);
					// isAutoScroll is held for 2000 ms so the jump to the current time does not
					// choose a recording.
					isAutoScroll = true;
					landspaceScrollToNow();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							isAutoScroll = false;

						}
					}, 2000);

					RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mBtnStream
							.getLayoutParams();
					RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) rpop
							.getLayoutParams();
					// The panel's top margin is the screen height minus 160 dp, the quality
					// button's height, its bottom margin and 10 px.
					params5.topMargin = height - ScreenUtil.dip2px(KCameraPlayerActivity.this, 160) - mBtnStream.getHeight() - params4.bottomMargin
							- 10;

					RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) timescroll
							.getLayoutParams();
					params6.removeRule(RelativeLayout.ALIGN_TOP);
					params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					timescroll.setLayoutParams(params6);

					if (isPlayback) {
						fullbtnrl.setVisibility(View.GONE);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								torealtimebtn.setVisibility(View.GONE);
								fullTorealtime.setVisibility(View.GONE);
								torealtimebtn.setVisibility(View.VISIBLE);
								fullbtnrl.setVisibility(View.GONE);
								showScrollStuff();

							}
						}, 500);

					} else {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								fullbtnrl.setVisibility(View.VISIBLE);
								hideScrollStuff();
								fullTorealtime
										.setVisibility(View.GONE);
								torealtimebtn.setVisibility(View.GONE);
								fullbtnrl.setVisibility(View.VISIBLE);

							}
						}, 500);

					}
				}
			}, 500);
			// In landscape, clicks on the video and on its surface toggle the timeline through
			// OnVideoViewClickListener.
			mFunVideoView.setOnClickListener(new OnVideoViewClickListener());
			mFunVideoView.mSufaceView.setOnClickListener(new OnVideoViewClickListener());
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// Hide the message popup
	private void dismissMsgPop() {
		// Safe to call before the notice exists.
		if (popMessageChange != null) {
			popMessageChange.dismiss();
		}
	}

	// Portrait display mode
	/*** Play the video in portrait */
	private void showAsPortrait() {

		// Leaves full screen and sets the video to 240 dp, then to 200 dp with no margin 100 ms
		// later. The date row and the timeline are reattached to their portrait anchors.
		currentDirection = 0;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutVideoWnd
				.getLayoutParams();
		layoutParams.height = UIFactory.dip2px(this, 240);
		layoutParams.topMargin = UIFactory.dip2px(this, 48);
		mLayoutVideoWnd.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) playsts.getLayoutParams();
		params5.leftMargin = ScreenUtil.dip2px(this, 10);
		playsts.setLayoutParams(params5);
		// Modify the full-screen status of the control bar
		cameraheader.setVisibility(View.VISIBLE);
		fullBack.setVisibility(View.GONE);
		mBtnStream.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				fullbtnrl.setVisibility(View.GONE);
				fullBack.setVisibility(View.GONE);
				rootView.invalidate();
				mLayoutVideoWnd.invalidate();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutVideoWnd
						.getLayoutParams();
				LogUtil.logMsg(KCameraPlayerActivity.this,
						layoutParams.height + "~~~");
				layoutParams.topMargin = 0;
				layoutParams.height = DensityUtil.dip2px(
						KCameraPlayerActivity.this, 200);
				mLayoutVideoWnd.setLayoutParams(layoutParams);
				fullRecord.setVisibility(View.GONE);
				mBtnStream.setVisibility(View.VISIBLE);
				mBtnScreenRatio.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) mBtnStream.getLayoutParams();
				tempLayoutParams.topMargin = 400;
				mBtnStream.setLayoutParams(tempLayoutParams);

				RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) timescroll.getLayoutParams();
				params6.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params6.addRule(RelativeLayout.ALIGN_TOP, R.id.controllertabs);
				timescroll.setLayoutParams(params6);

				RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) scrollbar
						.getLayoutParams();
				tParams.removeRule(RelativeLayout.ABOVE);
				tParams.addRule(RelativeLayout.ALIGN_TOP, R.id.layoutVideoControl);
				scrollbar.setLayoutParams(tParams);
				if (isPlayback) {

					showScrollStuff();
					mBtnStream.setVisibility(View.GONE);
					btnScreenRatio.setVisibility(View.GONE);

					fullTorealtime.setVisibility(View.GONE);
				}
				// isAutoScroll is held for 5000 ms around the jump to the current time.
				isAutoScroll = true;
				scrollToNow();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isAutoScroll = false;

					}
				}, 5000);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnStream.getLayoutParams();
				RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) rpop.getLayoutParams();
				params7.topMargin = 0;

			}
		}, 100);
		// After 2000 ms, playback keeps the timeline and the live button; live mode hides them.
		if (isPlayback) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					torealtimebtn.setVisibility(View.VISIBLE);
					fullTorealtime.setVisibility(View.GONE);
					fullbtnrl.setVisibility(View.GONE);
					showScrollStuff();

				}
			}, 2000);

		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					hideScrollStuff();
					fullTorealtime.setVisibility(View.GONE);
					fullbtnrl.setVisibility(View.GONE);
					torealtimebtn.setVisibility(View.GONE);
				}
			}, 2000);

		}
	}

	/**
	 * Switch video landscape and portrait
	 */
	private void switchOrientation() {

		// Stops the landscape hint if it is running, then flips the requested orientation.
		if (checkStatusTimer != null) {
			animation.cancel();
			animation2.cancel();

			checkStatusTimer.cancel();
			checkStatusTimer = null;
			one_show.setVisibility(View.GONE);
		}
		// A request that is not landscape becomes sensor landscape; otherwise portrait is
		// requested, and the video is resized to 200 dp 100 ms later.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// vertical mode switch
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					rootView.invalidate();
					mLayoutVideoWnd.invalidate();
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutVideoWnd
							.getLayoutParams();
					LogUtil.logMsg(KCameraPlayerActivity.this,
							layoutParams.height + "~~~");
					layoutParams.topMargin = 0;
					layoutParams.height = DensityUtil.dip2px(
							KCameraPlayerActivity.this, 200);
					mLayoutVideoWnd.setLayoutParams(layoutParams);
					fullRecord.setVisibility(View.GONE);
					mBtnStream.setVisibility(View.VISIBLE);
					mBtnScreenRatio.setVisibility(View.VISIBLE);
				}
			}, 100);
		}

	}

	/**
	 * Opens device settings for this device in a new task.
	 */
	private void startDeviceSetup() {
		Intent intent = new Intent(this, KCameraSettingListActivity.class);

			intent.putExtra("mac", mac);
			intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
	}



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        kcc.mDraw();
        scalecontainerWidth = playbackscrollbar.getWidth();
        timescrollbgW = timescrollbg.getWidth();
        if(timescrollbgW==0){
            return;
        }
        tempTimelineW = kcameratimeline1.getWidth();
        LogUtil.logMsg(this,"~~~old:"+(timescrollbgW/1440));
        LogUtil.logMsg(this,"~~~new:"+tempTimelineW);
        //设置关键帧录象条宽度
        playbackscrollbar.setWidth(timescrollbgW);
        deputyplaybackscrollbar.setWidth(timescrollbgW);
        //设置屏幕宽度
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        playbackscrollbar.setScreenWidth(screenWidth);
        deputyplaybackscrollbar.setScreenWidth(screenWidth);
        //设置录象文件list
        if (requestRecordFiles != null) {
            playbackscrollbar.setRecordDatas(requestRecordFiles);
            deputyplaybackscrollbar.setRecordDatas(requestRecordFiles);
        }
        playbackscrollbar.setScreenWidth(screenWidth);
        deputyplaybackscrollbar.setScreenWidth(screenWidth);

        playbackscrollbar.invalidate();
        playbackscrollbar.isDraw = true;
        deputyplaybackscrollbar.invalidate();
        deputyplaybackscrollbar.isDraw = true;

    }

    /**
     * Formats timerCounter as HH:mm:ss: 3725 gives 1 hour, 2 minutes and 5 seconds, "01:02:05".
     */
    private String generateRecordTimeString() {
        int hour = timerCounter / 3600;
        int min = (timerCounter - hour * 3600) / 60;
        int sec = timerCounter - hour * 3600 - min * 60;
        String hourstr = hour + "";
        String minstr = min + "";
        String secstr = sec + "";
        String timeStr = null;
        if (hour < 10) {
            hourstr = "0" + hour;
        }
        if (min < 10) {
            minstr = "0" + min;
        }
        if (sec < 10) {
            secstr = "0" + sec;
        }

        timeStr = hourstr + ":" + minstr + ":" + secstr;

        return timeStr;
    }

    /**
     * Numeric codes sent on handler: 1 record clock tick, 4 end of cruise, 6 play next recording,
     * 7 automatic cruise, 8 upgrade progress, 9 camera clock. Returns false in all cases.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                String time1 = generateRecordTimeString();
                Log.v("recordtime", time1);
                recordtimetv.setText(time1);
                break;
            case 4:
                // End of cruise: enables both buttons again, goes back to point 77 and sets
                // isSet77 to 3.
                cruisetip.setVisibility(View.GONE);
                startcruisebtn.setEnabled(true);
                autocruisebtn.setEnabled(true);
                jumpToPoint(77);
                isSet77 = 3;
                break;
            case 6:

                // Sorts by start time and plays the file after the current one. When the current
                // file is not in the list, indexOf gives −1 and the first file plays.
                Collections.sort(requestRecordFiles, new Comparator<FunDevRecordFile>() {

                    @Override
                    public int compare(FunDevRecordFile lhs,
                                       FunDevRecordFile rhs) {
                        // The comparator orders files by start time, so the "next" file picked
                        // below is the one that starts after the current one.
                        return lhs.getRecStartTime().compareTo(rhs.getRecStartTime());
                    }
                });


                int index = requestRecordFiles.indexOf(currentVideoRecord);
                if (index < requestRecordFiles.size() - 1) {
                    FunDevRecordFile temprecorder = requestRecordFiles.get(index + 1);
                    autoPlayNextRecordFile(temprecorder);
                }

                break;

            case 7:
                try {
                    // Automatic cruise: sends left at once and right after 30 s, then restores the
                    // buttons and point 77 after 50 s.
                    onContrlPTZ1(2, false);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onContrlPTZ1(3, false);
                        }
                    }, 1000 * 30);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            cruisetip.setVisibility(View.GONE);
                            startcruisebtn.setEnabled(true);
                            autocruisebtn.setEnabled(true);
                            jumpToPoint(77);
                            isSet77 = 3;
                        }
                    }, 1000 * 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 8:
                progressBuilder.getProgressbar().setProgress(updateProgress);
                progressBuilder.getContent().setText(getString(R.string.kcamera_new_progress) + updateProgress + "%");
                break;
            case 9:
                // The third refresh on the first load, unless the stream was forced down, enables
                // recording and sends the phone's time to the camera.
                currentCameraTime = message.obj + "";
                currentvideotime.setText(currentCameraTime);
                if (currentCameraTime.contains("1970-")) {

                }
                if (isFirstLoadVideo && (timeCount == 3) && !isAutoChange) {
                    isFirstLoadVideo = false;
                    if (definition.equals("chaoqing")
                            || definition.equals("gaoqing") ||
                            definition.equals("biaoqing")
                            ) {
                    } else if (definition.equals("liuchang")) {
                    }
                    btnRecord.setEnabled(true);

                    onTimeSyn();

                }
                // When the camera clock reads :30 seconds, the timeline is realigned to it, once a
                // minute.
                if (currentCameraTime.endsWith(":30")) {
                    scrollToCameraTime();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Centres the timeline on the camera clock. The text must hold a space before the time. With
     * 120 px per hour, a time part of 08:15:00 is at 990 px, so a 1080 px screen scrolls to 450.
     * isAutoJump is cleared 500 ms later even if parsing fails.
     */
    private void scrollToCameraTime() {
        if (isAutoJump) {
            return;
        }
        try {
            isAutoJump = true;
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            float textBgwperHour = timescrollbgW / 24;
            float textBgwperMin = textBgwperHour / 60;
            float textBgwperSec = textBgwperMin / 60;
            String[] strs = currentCameraTime.split(" ");
            currentCameraTime = strs[1];
            float tobePoint = DateUtil.getHour(currentCameraTime)
                    * textBgwperHour + DateUtil.getMin(currentCameraTime)
                    * textBgwperMin + DateUtil.getSec(currentCameraTime)
                    * textBgwperSec;
            scrollView.scrollTo((int) (tobePoint - screenWidth / 2), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isAutoJump = false;
            }
        }, 500);
    }

    /**
     * Centres the timeline on the next file's start. After 5000 ms it plays from one pixel into
     * that file, frees the guard 3000 ms later and starts the scroll timer. It does nothing while
     * the guard is set.
     */
    private void autoPlayNextRecordFile(final FunDevRecordFile recordFile) {
        try {
            if (recordFile != null && !isStartPlayback) {
                currentVideoRecord = recordFile;
                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                float textBgwperHour = timescrollbgW / 24;
                float textBgwperMin = textBgwperHour / 60;
                float textBgwperSec = textBgwperMin / 60;
                String startTime = recordFile.getRecStartTime();
                float tobePoint = DateUtil.getHour(startTime)
                        * textBgwperHour + DateUtil.getMin(startTime)
                        * textBgwperMin + DateUtil.getSec(startTime)
                        * textBgwperSec;
                scrollView.scrollTo((int) (tobePoint - screenWidth / 2), 0);
                isStartPlayback = true;
                fullbtnrl.setVisibility(View.GONE);
                if ("broadcast".equals(LocalInfoUtil.getValueFromSP(this, "KCameraPlayerActivity", "broadcast"))) {
                    mTextVideoStat.setText(getResources().getString(R.string.kacmera_play_back_model));
                    LocalInfoUtil.saveValue(this, "KCameraPlayerActivity", "broadcast", "playback");
                } else {
                    mTextVideoStat.setText(getResources().getString(R.string.please_wait_372));
                }
                mTextVideoStat.setVisibility(View.VISIBLE);
                isPlayback = true;
                mFunVideoView.stopPlayback();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playRecordVideoByTime(recordFile, 1);
                        torealtimebtn.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                isStartPlayback = false;
                            }
                        }, 3 * 1000);
                        startScrollTimer();
                    }
                }, 5 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the list flag. After 2000 ms it retries by clicking the last date, or by fetching the
     * calendar again when there are no date buttons.
     */
    @Override
    public void onRequestRecordListFailed(Integer errorCode) {
        isGetFileList = false;
        Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_getfile_fail, Toast.LENGTH_SHORT).show();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (btns != null && btns.size() > 0) {
                    btns.get(btns.size() - 1).performClick();
                } else {
                    initTimeScroll();
                }

            }
        }, 2 * 1000);

    }

    /**
     * Parses a JSON reply. A Ret of 0 or more stores SessionID and the key's value and returns
     * true; otherwise obj becomes null.
     */
    private boolean getDataObj(String json, String key) {
        boolean result = false;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            ret = jsonObject.getInt("Ret");
            if (ret >= 0) {
                seeionsid = jsonObject.getString("SessionID");
                obj = jsonObject.getString(key);
                result = true;
            } else {
                obj = null;
            }
        } catch (JSONException e) {
            obj = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Result codes: 5129 time-set reply, 5131 time-query reply, 5120 upgrade progress (arg1 1
     * download, 3 install, 10 finished), 5119 upgrade started, 5121 upgrade stopped, 5125 upgrade
     * check. Returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 5129) {
            if ("OPTimeSetting".equals(msgContent.str)) {
                if (msg.arg1 >= 0) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        formatter.parse(mSysTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (msg.what == 5131) {
            if ("OPTimeQuery".equals(msgContent.str)) {
                if (msg.arg1 >= 0) {
                    if (msgContent.pData != null) {
                        if (getDataObj(G.ToString(msgContent.pData),
                                "OPTimeQuery")) {
                            mSysTime = obj;
                            if (mSysTime != null) {
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                try {
                                    formatter.parse(mSysTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        switch (msg.what) {
            case 5120:
                System.out.println("DEV_ON_UPGRADE_PROGRESS1:" + msg.arg1 + "fff:" + msg.arg2);
                switch (msg.arg1) {
                    case 1: // 下载状态
                        // A progress value from 0 to 100 is handed to the UI thread as message 8;
                        // any other value closes the dialog.
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            updateProgress = msg.arg2;
                            handler.sendEmptyMessage(8);
                        } else {
                            Log.e("devicedewnload", "Error");
                            if (kCameraProgressDialog != null) {
                                kCameraProgressDialog.dismiss();
                            }
                        }
                        break;

                    case 3: // 升级状态
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            updateProgress = msg.arg2;
                            handler.sendEmptyMessage(8);
                        } else {
                            Log.e("deviceupdate", "Error");
                            if (kCameraProgressDialog != null) {
                                kCameraProgressDialog.dismiss();
                            }
                        }
                        break;
                    case 10:
                        System.out.println("complete");
                        // A finished upgrade with a negative result reports failure. Otherwise it
                        // clears checkUpgrade, refreshes device status and closes the dialog.
                        if (msg.arg2 < 0) {
                            System.out.println("complete1");
                            Log.e("deviceupdatecomplete", "Error");
                            Toast.makeText(this, R.string.kcamera_update_error, Toast.LENGTH_SHORT).show();
                            if (kCameraProgressDialog != null) {
                                kCameraProgressDialog.dismiss();
                            }
                        } else {
                            checkUpgrade = 0;
                            Toast.makeText(this, R.string.kcamera_update_success, Toast.LENGTH_SHORT).show();
                            FunSupport.getInstance().requestAllDeviceStatus();
                            kCameraProgressDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5119: // 开始升级回调
                if (msg.arg1 < 0) {
                    Toast.makeText(this, R.string.kcamera_update_fail, Toast.LENGTH_LONG).show();
                }
                isUpdating = true;
                break;

            case 5121: // 停止升级回调
                if (msg.arg1 < 0) {
                    Log.e("STOP_UPDATE", "Error");
                }
                isUpdating = false;
                break;
            case 5125:
                if (msg.arg1 < 0) {
                    LogUtil.logMsg(this, "fail to update");
                    if (progressBuilder != null) {
                        kCameraProgressDialog.dismiss();
                    }
                } else {
                    // A positive check result stores the upgrade type and asks the user; 0 means
                    // the firmware is current.
                    checkUpgrade = msg.arg1;
                    if (checkUpgrade == 0) {
                        LogUtil.logMsg(this, "already");
                    } else {
                        showConfirmDialog();
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * INVISIBLE keeps the tabs' space so the layout does not shift.
     */
    private void hideTabs() {
        controltab.setVisibility(View.INVISIBLE);
        cruisetab.setVisibility(View.INVISIBLE);
    }

    private void showTabs() {
        controltab.setVisibility(View.VISIBLE);
        cruisetab.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        // Builds the App Indexing view action for this page, used by onStart and onStop.
        Thing object = new Thing.Builder()
                .setName("KCameraPlayer Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            client.connect();
            AppIndex.AppIndexApi.start(client, getIndexApiAction());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            AppIndex.AppIndexApi.end(client, getIndexApiAction());
            client.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles touches on the video in live mode: a press records the origin, moves pan or tilt the
     * camera, and a release stops it and either flashes the swipe arrow or toggles the timeline on
     * a tap.
     */
    public void doWithTouchEvent(MotionEvent motionEvent) {
        if (isPlayback) {
            return;
        }
        // Releasing the finger sends the stop variant (second argument true) for all four
        // directions, whichever one was active, then hides every arrow.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            onContrlPTZ1(1, true);
            onContrlPTZ1(0, true);
            onContrlPTZ1(2, true);
            onContrlPTZ1(3, true);
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.GONE);
            long currentTimeMillis = System.currentTimeMillis();
            // A swipe over 100 px held more than 300 ms warns when there is no network and lights
            // its arrow for 1000 ms.
            if ((this.lastX - this.currentX > 100.0f || this.lastX - this.currentX < -100.0f ||
                    this.lastY - this.currentY > 100.0f || this.lastY - this.currentY < -100.0f) &&
                    currentTimeMillis - this.currentTouchTime > 300) {
                if (!NetUtil.isNetConnect()) {
                    Toast.makeText(this, R.string.kcamera_control_nolnan, Toast.LENGTH_SHORT).show();
                }
                if (this.lastX - this.currentX > 100.0f) {
                    arrowRight.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrowLeft.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else if (this.lastX - this.currentX < -100.0f) {
                    arrowLeft.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrowRight.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else if (this.lastY - this.currentY > 100.0f) {
                    arrowRight.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrowUp.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else if (this.lastY - this.currentY < -100.0f) {
                    arrowRight.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrowDown.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }
            LogUtil.logMsg(this, "~~~" + (currentTimeMillis - this.currentTouchTime));
            // A release within 300 ms is a tap and toggles the timeline against the tabs, in
            // portrait and landscape alike.
            if (currentTimeMillis - this.currentTouchTime < 300) {

                if (isPlayback) {
                    return;
                }

                if (getScreenDirection() == 0) {

                    if (this.scrollView.getVisibility() == View.VISIBLE) {
                        this.scrollView.setVisibility(View.GONE);
                        this.centerindicator.setVisibility(View.GONE);
                        this.timescroll.setVisibility(View.GONE);
                        this.torealtimebtn.setVisibility(View.GONE);
                        mBtnStream.setVisibility(View.VISIBLE);
                        btnScreenRatio.setVisibility(View.VISIBLE);
                        showTabs();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                centerindicator.setVisibility(View.GONE);
                            }
                        }, 3000);
                    } else {
                        this.scrollView.setVisibility(View.VISIBLE);
                        this.centerindicator.setVisibility(View.VISIBLE);
                        this.timescroll.setVisibility(View.VISIBLE);
                        this.torealtimebtn.setVisibility(View.VISIBLE);
                        mBtnStream.setVisibility(View.GONE);
                        btnScreenRatio.setVisibility(View.GONE);
                        hideTabs();

                        if (this.requestRecordFiles != null) {
                            this.playbackscrollbar.setRecordDatas(this.requestRecordFiles);
                            this.playbackscrollbar.isDraw = true;
                            this.playbackscrollbar.invalidate();
                            this.deputyplaybackscrollbar.setRecordDatas(this.requestRecordFiles);
                            this.deputyplaybackscrollbar.isDraw = true;
                            this.deputyplaybackscrollbar.invalidate();
                        }
                        if (isFirstIn) {
                            isFirstIn = false;
                            scrollToNow();
                        }
                    }

                } else {

                    if (this.scrollView.getVisibility() == View.VISIBLE) {
                        this.scrollView.setVisibility(View.INVISIBLE);
                        this.centerindicator.setVisibility(View.GONE);
                        this.timescroll.setVisibility(View.GONE);
                        this.torealtimebtn.setVisibility(View.GONE);
                        mBtnStream.setVisibility(View.VISIBLE);
                        btnScreenRatio.setVisibility(View.GONE);
                        fullbtnrl.setVisibility(View.VISIBLE);
                        showTabs();
                    } else {
                        this.scrollView.setVisibility(View.VISIBLE);
                        this.centerindicator.setVisibility(View.VISIBLE);
                        this.timescroll.setVisibility(View.VISIBLE);
                        this.torealtimebtn.setVisibility(View.VISIBLE);
                        mBtnStream.setVisibility(View.GONE);
                        btnScreenRatio.setVisibility(View.GONE);
                        fullbtnrl.setVisibility(View.VISIBLE);
                        hideTabs();
                    }
                    torealtimebtn.setVisibility(View.GONE);
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // It records the gesture origin and start time that the move and release checks
            // measure against.
            lastX = motionEvent.getX();
            lastY = motionEvent.getY();
            currentTouchTime = System.currentTimeMillis();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves are ignored for 300 ms after the last pan/tilt
            // command. A new command for the same swipe is sent at most once every 4000 ms, while
            // the arrow stays lit.
            if (System.currentTimeMillis() - this.currentTime < 300)
                return;
            // Horizontal movement takes priority. A finger that goes from y 600 to y 450 with
            // little sideways travel is an upward swipe and sends code 0.
            currentX = motionEvent.getX();
            currentY = motionEvent.getY();
            boolean fIsX = false;
            if (lastX - currentX > 100.0f) {
                fIsX = true;
                if (System.currentTimeMillis() - currentTime > 4000) {
                    currentTime = System.currentTimeMillis();
                    onContrlPTZ1(2, false);
                }
                arrowLeft.setVisibility(View.VISIBLE);
            } else if (lastX - currentX < -100.0f) {
                fIsX = true;
                if (System.currentTimeMillis() - currentTime > 4000) {
                    currentTime = System.currentTimeMillis();
                    onContrlPTZ1(3, false);
                }
                arrowRight.setVisibility(View.VISIBLE);
            }
            if (!fIsX) {
                if (lastY - currentY > 100.0f) {
                    if (System.currentTimeMillis() - currentTime > 4000) {
                        currentTime = System.currentTimeMillis();
                        onContrlPTZ1(0, false);
                    }
                    arrowUp.setVisibility(View.VISIBLE);
                } else if (lastY - currentY < -100.0f) {
                    if (System.currentTimeMillis() - currentTime > 4000) {
                        currentTime = System.currentTimeMillis();
                        onContrlPTZ1(1, false);
                    }
                    arrowDown.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    /**
     * Starts a device login; success arrives in onDeviceLoginSuccess and failure in
     * onDeviceLoginFailed.
     */
    private void loginDevice() {
        DeviceDao.getDeviceByMac(this, mFunDevice.getDevSn());
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
    }

    /**
     * The SystemInfo reply marks the device ready and, for PTZ devices, asks for presets.
     */
    private void requestSystemInfo() {
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
    }

    /**
     * Asks for the preset list on channel 0. The reply runs initPoints and continues any cruise
     * waiting on isSet77.
     */
    private void requestPTZPreset() {
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Uart.PTZPreset", 0);
    }

    /**
     * Opens the device file grid filtered to jpg files.
     */
    private void startPictureList() {
        Intent intent = new Intent(this, KCameraPicGridActivity.class);
        intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());
        intent.putExtra("FILE_TYPE", "jpg");
        FunDevType devType = mFunDevice.devType;
        FunDevType type = FunDevType.EE_DEV_SPORTCAMERA;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the device file grid filtered to h264 and mp4 files.
     */
    private void startRecordList() {
        Intent intent = new Intent(this, KCameraPicGridActivity.class);
        intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());
        intent.putExtra("FILE_TYPE", "h264;mp4");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * True only when the active network is Wi-Fi.
     */
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Starts live play. It warns when off Wi-Fi but continues. The stored quality picks the stream
     * type and resolution. Remote devices are opened by serial number, and local ones by the Wi-Fi
     * gateway IP.
     */
    private void playRealMedia() {
        if (!isWifi(this)) {
            Toast.makeText(this, R.string.kcamera_use_play_vedio, Toast.LENGTH_SHORT).show();
        }
        mFunVideoView.stopPlayback();
        mTextVideoStat.setText(R.string.media_player_opening);
        mTextVideoStat.setVisibility(View.VISIBLE);
        definition = LocalInfoUtil.getValueFromSP(this, "kcamera", "definition_" + mac);
        if (definition.equals("chaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.kcamera_chaoqing_text));
            mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
            changeResolution("1080P");
        } else if (definition.equals("gaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.quality_hd));
            mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
            changeResolution("720P");
        } else if (definition.equals("biaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.kacmera_biaoqing_text));
            mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
            changeResolution("D1");
        } else if (definition.equals("liuchang")) {
            mBtnStream.setText(getResources().getString(R.string.quality_flunet));
            mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
            changeResolution("CIF");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeTalkChannelVoice();
                if (mFunDevice.isRemote)
                    mFunVideoView.setRealDevice(mFunDevice.getDevSn(), mFunDevice.CurrChannel);
                else {
                    String ip = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
                    mFunVideoView.setRealDevice(ip, mFunDevice.CurrChannel);
                }
                // A stored mute of "true", or no stored value, starts muted; any other value
                // starts with sound.
                String sound = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "mute");
                if (sound.equals("true")) {
                    mFunVideoView.setMediaSound(false);
                    mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
                    fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
                    isSoundOff = true;
                } else {
                    if (sound.equals("")) {
                        mFunVideoView.setMediaSound(false);
                        mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
                        fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
                        isSoundOff = true;
                    } else {
                        mFunVideoView.setMediaSound(true);
                        mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
                        fullmute.setImageResource(R.drawable.kcamera_full_mute);
                        isSoundOff = false;
                    }
                }
                mFunVideoView.getStreamType();
            }
        }, 300);
        playsts.setText("直播中...");
    }

    /**
     * Restarts live play without changing stream or resolution. It runs after an encode config has
     * been applied.
     */
    private void playMedia() {
        if (!isWifi(this)) {
            Toast.makeText(this, R.string.kcamera_use_play_vedio, Toast.LENGTH_SHORT).show();
        }
        mFunVideoView.stopPlayback();
        mTextVideoStat.setText(R.string.media_player_opening);
        mTextVideoStat.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFunDevice.isRemote)
                    mFunVideoView.setRealDevice(mFunDevice.getDevSn(), mFunDevice.CurrChannel);
                else {
                    String ip = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
                    mFunVideoView.setRealDevice(ip, mFunDevice.CurrChannel);
                }
                String sound = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "mute");
                if (sound.equals("true")) {
                    mFunVideoView.setMediaSound(false);
                    mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
                    fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
                    isSoundOff = true;
                } else {
                    if (sound.equals("")) {
                        mFunVideoView.setMediaSound(false);
                        mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
                        fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
                        isSoundOff = true;
                    } else {
                        mFunVideoView.setMediaSound(true);
                        mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
                        fullmute.setImageResource(R.drawable.kcamera_full_mute);
                        isSoundOff = false;
                    }
                }
                mFunVideoView.getStreamType();
            }
        }, 300);
    }

    /**
     * Stops the record timer if it runs, then stops playback and recording.
     */
    private void stopMedia() {
        if (recordTimer != null) {
            stopRecordTimer();
        }
        if (mFunVideoView != null) {
            mFunVideoView.stopPlayback();
            mFunVideoView.stopRecordVideo();
        }
    }

    private void pauseMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.pause();
        }
    }

    private void resumeMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.resume();
        }
    }

    /**
     * One-time notice shown full screen 400 ms after setup. Dismissing it stores false so it is
     * not shown again.
     */
    private void initMessageChangePop() {
        View popMessageChangeView = getLayoutInflater().inflate(R.layout.pop_kcamera_message, null);
        Button share = (Button) popMessageChangeView.findViewById(R.id.text_got_it);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMsgPop();
            }
        });
        popMessageChange = new PopupWindow(popMessageChangeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popMessageChange.setBackgroundDrawable(new BitmapDrawable());
        popMessageChange.setOutsideTouchable(true);
        popMessageChange.setFocusable(true);
        popMessageChange.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera", "is_show_message_pop", false);
            }
        });
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popMessageChange.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            }
        }, 400);
    }

    /**
     * Sets the secondary-stream resolution in the cached encode config and sends it to the device.
     */
    private void changeExtraResolution(String res) {
        if (_nMinSubRes == -1) {
            InitMinSubRes();
        }
        SimplifyEncode config = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
        config.extraFormat.video.Resolution = res;
        FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, config);
    }

    /**
     * Quality tags: 0 secondary CIF, 1 secondary D1, 2 main 720P, 3 main 1080P. Other tags change
     * nothing.
     */
    private void switchMediaStream(int tag) {
        if (mFunVideoView != null) {
            switch (tag) {
                case 0:
                    mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                    changeResolution("CIF");
                    break;
                case 1:
                    mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                    changeResolution("D1");
                    break;
                case 2:
                    mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
                    changeResolution("720P");
                    break;
                case 3:
                    mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
                    changeResolution("1080P");
                    break;
            }
        }
    }

    /**
     * Turns off talk audio if a talk manager exists.
     */
    private void closeTalkChannelVoice() {
        if (mTalkManager != null) {
            mTalkManager.setTalkSound(false);
        }

    }

    /**
     * Synchronized so that concurrent callers do not interleave their updates of the stored id.
     */
    public synchronized int GetId() {
        return _msgId = FunSDK.GetId(_msgId, this);
    }

    /**
     * 开启对讲
     */
    private void startTalk() {
        // Starts the talk channel and mutes playback without storing the mute setting, so
        // playRealMedia's next start restores the stored choice.
        if (mTalkManager == null || mHandler == null || mFunVideoView == null) {
            return;
        }
        mTalkManager.onStartTalk();
        if (!isSoundOff) {
            mFunVideoView.setMediaSound(false);
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
            fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
            isSoundOff = true;
        }
    }

    /**
     * 停止对讲
     */
    private void stopTalk(int key) {
        // Stops the talk thread, turns talk sound back on and resets the mute icons and flag.
        if (mTalkManager != null && mHandler != null && mFunVideoView != null) {
            mTalkManager.onStopThread();
            mTalkManager.setTalkSound(true);
        }
        if (isSoundOff) {
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
            fullmute.setImageResource(R.drawable.kcamera_full_mute);
            isSoundOff = false;
        }
    }

    /**
     * Sends the phone's local time, formatted "yyyy-MM-dd HH:mm:ss", as OPTimeSetting with a 5000
     * ms timeout; the reply comes back as code 5129.
     */
    private void onTimeSyn() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        mSysTime = sdf.format(cal.getTime());

        JSONObject json = new JSONObject();
        try {
            json.put("Name", "OPTimeSetting");
            json.put("SessionID", 1);
            json.put("OPTimeSetting", mSysTime);
            FunSDK.DevSetConfigByJson(GetId(), mFunDevice.getDevSn(), "OPTimeSetting", json.toString(), -1, 5000, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For this device only, and not while paused, it saves a new password if one was used, syncs
     * the time and asks for SystemInfo again.
     */
    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {
        if (isPause )
            return;
        if (mFunDevice != null && funDevice != null && mFunDevice.getId() == funDevice.getId()) {
            if (mLoginWithNewPasswd) {
                FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), mFunDevice.loginPsw);
            }
            onTimeSyn();
            requestSystemInfo();
        }
    }

    /**
     * Error −10005 triggers a new login after 3000 ms, followed by a reload of the last date or of
     * the calendar. Other errors are ignored.
     */
    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
        if (errCode == -10005) {
            // 延时后重新登录
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginDevice();
                    if (btns != null && btns.size() > 0) {
                        btns.get(btns.size() - 1).performClick();
                    } else {
                        initTimeScroll();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Main-stream resolution mask, falling back to the general mask when the per-channel value is
     * 0.
     */
    int GetMainResMark() {
        //如果没有主分辨率掩码项，以分辨率能力掩码为主开掩码
        return mImageSizePerChannel == 0 ? (int) mResolutionMask : mImageSizePerChannel;
    }

    /**
     * Pixel count for a resolution index. An index outside the table gives D1's count, 405504.
     */
    int GetResolutionSize(int nIndex) {
        if (nIndex >= 0 && nIndex < s_fps.length) {
            return s_fps[nIndex];
        }
        return s_fps[0];
    }

    /**
     * Sets the main-stream resolution for 720P or 1080P, or the secondary one for D1 or CIF, then
     * sends the encode config and records its name as pending. Without a cached config it fetches
     * encode capability instead.
     */
    private void changeResolution(String resolutionID) {
        if (_nMinSubRes == -1)
            InitMinSubRes();
        SimplifyEncode encode = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
        if (encode != null) {
            if (resolutionID.equals("720P") || resolutionID.equals("1080P")) {
                encode.mainFormat.video.Resolution = resolutionID;
            }
            if (resolutionID.equals("D1") || resolutionID.equals("CIF")) {
                encode.extraFormat.video.Resolution = resolutionID;
            }
            mSettingConfigs.clear();
            synchronized (mSettingConfigs) {
                mSettingConfigs.add(encode.getConfigName());
            }
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, encode);
        } else {
            for (String config : DEV_CONFIGSENCODE) {
                mFunDevice.invalidConfig(config);
                FunSupport.getInstance().requestDeviceConfig(mFunDevice, config);
            }
        }
    }


    /**
     * Bits of the mask whose pixel count times nMinSize fits in nMaxSize. Mask 8 (CIF, 101376)
     * with nMinSize 2 and nMaxSize 300000 keeps bit 3, since 202752 ≤ 300000.
     */
    int GetResMark(int nMaxSize, int nMinSize, int nResolutionMask) {
        int nResRet = 0;
        for (int i = 0; i <= 20; ++i) {
            if ((nResolutionMask & (1 << i)) != 0 && (GetResolutionSize(i)) * nMinSize <= nMaxSize) {
                nResRet |= (1 << i);
            }
        }
        return nResRet;
    }


    /**
     * Reads a hex mask after a two-character prefix: "0x0008" gives 8, CIF only. A missing or zero
     * entry falls back to the combined mask.
     */
    int GetSubResMark(int nMain) {
        int mark = 0;
        if (mExImageSizePerChannelEx_Array != null) {
            String szRes = mExImageSizePerChannelEx_Array.optString(nMain);
            if (szRes != null && szRes.length() > 2) {
                mark = Integer.parseInt(szRes.substring(2, szRes.length()), 16);
            }
        }
        //为0的时候，以通用组合掩码为准
        return mark == 0 ? (int) mComb_ResolutionMask : mark;
    }

    /**
     * Scans every main resolution the device supports and every sub-stream allowed with it,
     * keeping the index with the fewest pixels in _nMinSubRes. With no bits set it stays −1. It
     * returns 0.
     */
    int InitMinSubRes() {
        int nResMin = 0;
        int nMainResMask = GetMainResMark();
        //遍历主码流每种分辨率，找到所支持的子码流中分辨率最小的一个
        for (int i = 0; i < N_RESOLUTION_COUNT; ++i) {
            if ((nMainResMask & (1 << i)) != 0) {
                //获取在当前主分辨率下，所有的可选的子码流
                int nSubResMask = GetSubResMark(i);
                for (int j = 0; j < N_RESOLUTION_COUNT; ++j) {
                    if ((nSubResMask & 1 << j) != 0 && (nResMin == 0 || nResMin > GetResolutionSize(j))) {
                        nResMin = GetResolutionSize(j);
                        _nMinSubRes = j;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Config replies. SystemInfo marks the device ready, Uart.PTZPreset rebuilds the points and
     * continues a cruise, and OPPTZControl asks for presets again. Nothing is done while paused.
     */
    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String jsonName, int param2) {
        if (isPause) {
            return;
        }
        if ("SystemInfo".equals(jsonName)) {
            mCanToPlay = true;
            MyUtils.detectWifiNetwork(this);
            if (mFunDevice.isSupportPTZ()) {
                requestPTZPreset();
                Log.v("prepoint", "request");
            }
        } else if ("Uart.PTZPreset".equals(jsonName)) {
            LogUtil.logMsg(this, "~~~预置点设置成功");
            if (!isDown) {
                isDown = true;
            }
            initPoints();
            // Two seconds after the preset list, state 1 visits points 117, 127 and 137 that are
            // set, 6 s apart, on a worker thread, then sends message 4. State 2 sends message 7.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSet77 == 1) {
                        new Thread() {
                            @Override
                            public void run() {
                        try {
                            if (isCruise) {
                                isCruise = false;
                                if (prePointList.contains(117)) {
                                    jumpToPoint(117);
                                    // This wait runs on a worker thread, so the UI is not
                                    // blocked.
                                    Thread.sleep(6000);
                                }
                                if (prePointList.contains(127)) {
                                    jumpToPoint(127);
                                    Thread.sleep(6000);
                                }
                                if (prePointList.contains(137)) {
                                    jumpToPoint(137);
                                    Thread.sleep(6000);
                                }
                                handler.sendEmptyMessage(4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                            }
                        }.start();
                    } else if (isSet77 == 2) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                handler.sendEmptyMessage(7);
                            }
                        }.start();
                    }

                }
            }, 2000);
        } else if ("OPPTZControl".equals(jsonName)) {
            LogUtil.logMsg(this, "~~~预置点操作成功");
            requestPTZPreset();
            if (isSet77 == 4) {
                deleteStartPoint();
            }
        }
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()) {
            if (isCurrentUsefulConfig(jsonName)) {
                isAllConfigGetted();
                SimplifyEncode encode = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
                if (encode != null) {
                    int mainvideo = encode.mainFormat.video.Quality;
                }
            }
        }

        // Computes the smallest sub-stream resolution once the capability data can be read, and
        // logs the encode capability when both configs are cached.
        if (_nMinSubRes == -1) {
            InitMinSubRes();
        }
        SimplifyEncode encode = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
        EncodeCapability caps = (EncodeCapability) mFunDevice.getConfig("EncodeCapability");
        if (encode != null && caps != null) {
            LogUtil.logMsg(this, caps.ImageSizePerChannel + " " + caps.ResolutionMask + " " + caps.Comb_ResolutionMask + " " + caps.ExImageSizePerChannelEx + " " + caps.MaxEncodePowerPerChannel);
            Log.d("TTT", "Resolution: " + encode.mainFormat.video.Resolution + "Index: " + GetIndex(encode.mainFormat.video.Resolution));
        }

        if (_nMinSubRes == -1) {
            InitMinSubRes();
        }
    }

    /**
     * Resolution name to its s_fps index, the inverse of GetString; unknown names give −1.
     */
    int GetIndex(String Resolution) {
        if (Resolution.equals("D1")) {
            return 0;
        } else if (Resolution.equals("HD1")) {
            return 1;
        } else if (Resolution.equals("BCIF")) {
            return 2;
        } else if (Resolution.equals("CIF")) {
            return 3;
        } else if (Resolution.equals("QCIF")) {
            return 4;
        } else if (Resolution.equals("VGA")) {
            return 5;
        } else if (Resolution.equals("QVGA")) {
            return 6;
        } else if (Resolution.equals("SVCD")) {
            return 7;
        } else if (Resolution.equals("QQVGA")) {
            return 8;
        } else if (Resolution.equals("ND1")) {
            return 9;
        } else if (Resolution.equals("650TVL")) {
            return 10;
        } else if (Resolution.equals("720P")) {
            return 11;
        } else if (Resolution.equals("1_3M")) {
            return 12;
        } else if (Resolution.equals("UXGA")) {
            return 13;
        } else if (Resolution.equals("1080P")) {
            return 14;
        } else if (Resolution.equals("WUXGA")) {
            return 15;
        } else if (Resolution.equals("2_5M")) {
            return 16;
        } else if (Resolution.equals("3M")) {
            return 17;
        } else if (Resolution.equals("5M")) {
            return 18;
        } else if (Resolution.equals("1080N")) {
            return 19;
        }
        return -1;
    }

    /**
     * True when every tracked config is cached on the device.
     */
    private boolean isAllConfigGetted() {
        for (String config : DEV_CONFIGS) {
            if (mFunDevice.getConfig(config) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the name is one of the tracked configs.
     */
    private boolean isCurrentUsefulConfig(String name) {
        for (int i = 0; i < DEV_CONFIGS.length; i++) {
            if (DEV_CONFIGS[i].equals(name)) {
                return true;
            }
        }
        return false;
    }


    /**
     * A failed preset command shows a preset error; any other failure closes the wait dialog and
     * shows the SDK error text.
     */
    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String jsonName, Integer errCode) {
        if ("OPPTZControl".equals(jsonName)) {
            //设置预置点时发生错误
            Toast.makeText(getApplicationContext(), R.string.user_set_preset_fail, Toast.LENGTH_SHORT).show();
        } else {
            hideWaitDialog();
            showToast(FunError.getErrorStr(errCode));
        }
    }


    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {
        LogUtil.logMsg(this, "onDeviceFileListChanged");
    }

    /**
     * Hides the timeline, the centre marker and the date row.
     */
    private void hideScrollStuff() {
        scrollView.setVisibility(View.GONE);
        centerindicator.setVisibility(View.GONE);
        timescroll.setVisibility(View.GONE);
    }

    /**
     * Shows the timeline, the centre marker and the date row.
     */
    private void showScrollStuff() {
        scrollView.setVisibility(View.VISIBLE);
        centerindicator.setVisibility(View.VISIBLE);
        timescroll.setVisibility(View.VISIBLE);
    }

    /**
     * Centres the timeline on now. During playback it uses the camera clock. Without a list it
     * retries through landspaceScrollToNow after 1000 ms, and with a 0 strip width it stops. With
     * 120 px per hour, 14:30:00 is 1740 px, so a 1080 px screen scrolls to 1201.
     */
    private void scrollToNow() {
        if (isPlayback) {
            scrollToCameraTime();
        } else {
            List<FunDevRecordFile> recordLs = playbackscrollbar.getRecordLs();
            if (requestRecordFiles == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        landspaceScrollToNow();
                    }
                }, 1000);
                return;
            }
            Collections.sort(requestRecordFiles, new Comparator<FunDevRecordFile>() {
                @Override
                public int compare(FunDevRecordFile lhs, FunDevRecordFile rhs) {
                    return lhs.getRecStartTime().compareTo(rhs.getRecEndTime());
                }
            });
            FunDevRecordFile lastItem = null;
            try {
                lastItem = recordLs.get(recordLs.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String strNowTime = df.format(date);
            //获取当前应该定位到的点
            timescrollbgW = timescrollbg.getWidth();
            if (timescrollbgW == 0) //如果宽度为0的话，说明布局文件还没有加载好，这时跳出方法
                return;
            int totalScrollW = timescrollbgW;
            float bigW = totalScrollW / 24;
            float smallW = bigW / 60.0F;
            float softW = smallW / 60.0F;
            int cuW = (int) (Integer.parseInt(strNowTime.split(":")[0]) * bigW) + (int) (Integer.parseInt(strNowTime.split(":")[1]) * smallW) + (int) (Integer.parseInt(strNowTime.split(":")[2]) * softW);
            //屏幕宽度
            int swidth = getWindowManager().getDefaultDisplay().getWidth();
            int avg = swidth / 4;
            if (lastItem != null) {
                float locatRight = lastItem.getLocationRight();
                if (locatRight > (cuW - swidth / 2)) {
                    scrollView.scrollTo(cuW - swidth / 2 + 1, 0);
                    return;
                }
            }
            scrollView.scrollTo(cuW - swidth / 2 + 1, 0);
        }
    }

    /**
     * Same as scrollToNow but skipped while paused and without the extra pixel: 1740 px on a 1080
     * px screen scrolls to 1200.
     */
    private void landspaceScrollToNow() {
        if (isPause)
            return;
        if (isPlayback) {
            scrollToCameraTime();
        } else {
            List<FunDevRecordFile> recordLs = playbackscrollbar.getRecordLs();
            if (requestRecordFiles == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        landspaceScrollToNow();
                    }
                }, 1000);
                return;
            }
            Collections.sort(requestRecordFiles, new Comparator<FunDevRecordFile>() {
                @Override
                public int compare(FunDevRecordFile lhs, FunDevRecordFile rhs) {
                    return lhs.getRecStartTime().compareTo(rhs.getRecEndTime());
                }
            });
            FunDevRecordFile lastItem = null;
            try {
                lastItem = recordLs.get(recordLs.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String strNowTime = df.format(date);
            //获取当前应该定位到的点
            timescrollbgW = timescrollbg.getWidth();
            if (timescrollbgW == 0) //如果宽度为0的话，说明布局文件还没有加载好，这时跳出方法
                return;
            int totalScrollW = timescrollbgW;
            float bigW = totalScrollW / 24;
            float smallW = bigW / 60.0F;
            float softW = smallW / 60.0F;
            int cuW = (int) (Integer.parseInt(strNowTime.split(":")[0]) * bigW) + (int) (Integer.parseInt(strNowTime.split(":")[1]) * smallW) + (int) (Integer.parseInt(strNowTime.split(":")[2]) * softW);
            //屏幕宽度
            int swidth = getWindowManager().getDefaultDisplay().getWidth();
            int avg = swidth / 4;
            if (lastItem != null) {
                float locatRight = lastItem.getLocationRight();
                if (locatRight > (cuW - swidth / 2)) {
                    scrollView.scrollTo(cuW - swidth / 2, 0);
                    return;
                }
            }
            scrollView.scrollTo(cuW - swidth / 2, 0);
        }
    }


    /*******************************************************************
     * onRequestRecordListSuccess:
     * 功能:请求设备上的录像数据源成功回调
     * @param list 播放器可用的录像源数据
     ********************************************************************/
    @Override
    public void onRequestRecordListSuccess(List<FunDevRecordFile> list) {
        // Stores the list and redraws both bars, then centres on now. The first list hides the
        // timeline after 50 ms, and the date row is scrolled to its right end. Only isGetFileList
        // changes while paused.
        isGetFileList = true;
        if (isPause)
            return;
        if (list == null) return;
        this.requestRecordFiles = list;
        playbackscrollbar.setRecordDatas(list);
        playbackscrollbar.isDraw = true;
        playbackscrollbar.invalidate();
        deputyplaybackscrollbar.setRecordDatas(list);
        deputyplaybackscrollbar.isDraw = true;
        deputyplaybackscrollbar.invalidate();
        scalecontainerWidth = playbackscrollbar.getWidth();
        scrollToNow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirstDateClick) {
                    isFirstDateClick = false;
                    hideScrollStuff();
                }
            }
        }, 50);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timescroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 50);
    }

    /**
     * function:根据需要播放录像的文件，播放录像
     */
    private void playRecordVideoByTime(FunDevRecordFile recordFile) {
        // Plays a whole recording, from midnight of the browsed date plus its start offset to
        // midnight plus its end offset, with sound on.
        funVideoView.stopPlayback();
        int[] iArray = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0};
        int recStartTimeLong = FunSDK.ToTimeType(iArray) + recordFile.recStartTime;
        int recEndTimeLong = FunSDK.ToTimeType(iArray) + recordFile.recEndTime;
        funVideoView.playRecordByTime(mFunDevice.getDevSn(), recStartTimeLong, recEndTimeLong, mFunDevice.CurrChannel);
        funVideoView.setMediaSound(true);
    }

    /*******************************************************************
     * onDeviceFileListChanged:
     * 功能:文件源数据回调
     * @param funDevice 查询的设备对象
     * @param list 播放器可用的录像源数据
     * @param i 扩展字段
     ********************************************************************/
    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] list, byte[] i) {
        // Ignores replies for other devices. An empty file list hides the timeline.
        List<FunFileData> recordFiles = new ArrayList<>();
        if (funDevice == null || mFunDevice == null || funDevice.getId() != mFunDevice.getId()) {
            return;
        }
        for (H264_DVR_FILE_DATA h264_dvr_file_data : list) {
            recordFiles.add(new FunFileData(h264_dvr_file_data, new OPCompressPic()));
        }
        if (recordFiles.size() == 0) {
            scrollView.setVisibility(View.GONE);
            centerindicator.setVisibility(View.GONE);
            timescroll.setVisibility(View.GONE);
        }
    }

    /*******************************************************************
     * onError:
     * 功能:播放中出现错误回调
     * @param mediaPlayer 视频播放器对象
     * @param what 失败类型
     * @param extra 错误码
     *@return 错误已处理
     ********************************************************************/
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Shows the error code and the device MAC, then logs in again. Codes −210008 and −210009
        // switch to the secondary stream at once; other codes reload the last date and restart
        // live after 5000 ms. A sticky relogin event is posted and true is returned.
        DeviceModel model = DeviceDao.getDeviceByMac(this,mac);
        if (model != null)
            ToastUtils.showShort(this,getString(R.string.kcamera_have_error)+"(code:"+ extra+"), sn:"+model.getMac()+" "+FunError.getErrorStr(extra));
        else ToastUtils.showShort(this,getString(R.string.kcamera_have_error)+"(code:"+ extra+")"+FunError.getErrorStr(extra));

        ToastUtils.isShow=false;

        loginDevice();
        if (-210009 != extra && -210008 != extra) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btns != null && btns.size() > 0) {
                        btns.get(btns.size() - 1).performClick();
                    } else {
                        initTimeScroll();
                    }
                    playRealMedia();
                }
            }, 5000);
        } else {
            if (mFunVideoView != null) {
                mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                mBtnStream.setText(getString(R.string.quality_flunet));
                isAutoChange = true;
                playRealMedia();
            }
        }
        commonheaderrightbtn.setEnabled(false);

        EventBus.getDefault().postSticky(new KCameraReloginEvent());
        return true;

    }

    /**
     * Rebuilds the point state from the device. The DAO rows for this MAC are cleared, only ids
     * 117, 127 and 137 are kept, and each kept point gets its label, icon and a fresh DAO row.
     * Unset points show the not-set text.
     */
    private void initPoints() {
        prePointList.clear();
        KCameraPresetPointDao.deleteKcameraPresetPointByMac(this, mac);
        OPPTZPreset preset=(OPPTZPreset)mFunDevice.getConfig("Uart.PTZPreset");
        if(preset!=null){
            int[] getIds=preset.getIds();
            if(getIds!=null){

                Arrays.sort(getIds);
                if(getIds!=null&&getIds.length>0){

                        for(int i=0;i<getIds.length;i++){
                            if(getIds[i]==117||getIds[i]==127||getIds[i]==137)
                                prePointList.add(getIds[i]);
                        }

                }
            }
        }

        Collections.sort(prePointList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if (lhs < rhs) {
                    return -1;
                } else if (lhs > rhs) {
                    return 1;
                }
                return 0;
            }
        });
        if (prePointList.contains(Integer.valueOf(117))) {
            String kcameraPoint1 = LocalInfoUtil.getValueFromSP(this, "kcamera", "prepoint117" + "_" + mac);
            if (kcameraPoint1.equals("")) {
                pointtxt1.setText(R.string.kcamera_point_name1);
                pointlittletxt1.setText(R.string.kcamera_set_up);
                prepoint1.setImageResource(R.drawable.kcamera_cruisepoint1_pressed);
            } else {
                pointtxt1.setText(kcameraPoint1);
                pointlittletxt1.setText(R.string.kcamera_set_up);
                prepoint1.setImageResource(R.drawable.kcamera_cruisepoint1_pressed);

            }
            initKcameraPrepoint(117, pointtxt1.getText().toString());
        }
        if (prePointList.contains(Integer.valueOf(127))) {
            String kcameraPoint2 = LocalInfoUtil.getValueFromSP(this, "kcamera", "prepoint127" + "_" + mac);
            if (kcameraPoint2.equals("")) {
                pointtxt2.setText(R.string.kcamera_point_name2);
                pointlittletxt2.setText(R.string.kcamera_set_up);
                prepoint2.setImageResource(R.drawable.kcamera_cruisepoint2_pressed);
            } else {
                pointtxt2.setText(kcameraPoint2);
                pointlittletxt2.setText(R.string.kcamera_set_up);
                prepoint2.setImageResource(R.drawable.kcamera_cruisepoint2_pressed);

            }
            initKcameraPrepoint(127, pointtxt2.getText().toString());
        }
        if (prePointList.contains(Integer.valueOf(137))) {
            String kcameraPoint3 = LocalInfoUtil.getValueFromSP(this, "kcamera", "prepoint137" + "_" + mac);
            if (kcameraPoint3.equals("")) {
                pointtxt3.setText(R.string.kcamera_point_name3);
                pointlittletxt3.setText(R.string.kcamera_set_up);
                prepoint3.setImageResource(R.drawable.kcamera_cruisepoint3_pressed);
            } else {
                pointtxt3.setText(kcameraPoint3);
                pointlittletxt3.setText(R.string.kcamera_set_up);
                prepoint3.setImageResource(R.drawable.kcamera_cruisepoint3_pressed);

            }
            initKcameraPrepoint(137, pointtxt3.getText().toString());
        }

        if (prePointList.contains(Integer.valueOf(117))) {
            pointlittletxt1.setText(R.string.kcamera_longclick_update);
            prepoint1.setImageResource(R.drawable.kcamera_cruisepoint1_pressed);
        } else {
            pointlittletxt1.setText(KCameraPlayerActivity.this.getString(R.string.device_not_set));
            prepoint1.setImageResource(R.drawable.kcamera_cruisepoint1);
        }
        if (prePointList.contains(Integer.valueOf(127))) {
            pointlittletxt2.setText(R.string.kcamera_longclick_update);
            prepoint2.setImageResource(R.drawable.kcamera_cruisepoint2_pressed);
        } else {
            pointlittletxt2.setText(KCameraPlayerActivity.this.getString(R.string.device_not_set));
            prepoint2.setImageResource(R.drawable.kcamera_cruisepoint2);
        }
        if (prePointList.contains(Integer.valueOf(137))) {
            pointlittletxt3.setText(R.string.kcamera_longclick_update);
            prepoint3.setImageResource(R.drawable.kcamera_cruisepoint3_pressed);
        } else {
            pointlittletxt3.setText(KCameraPlayerActivity.this.getString(R.string.device_not_set));
            prepoint3.setImageResource(R.drawable.kcamera_cruisepoint3);
        }

    }

    /**
     * Creates or updates the DAO row for one point with its current label.
     */
    private void initKcameraPrepoint(int prepoint, String pointname) {
        KcameraPresetPointModel pointModel = KCameraPresetPointDao.findKcameraPresetPointByMacAndPoint(this, mac, prepoint);
        if (pointModel == null) {
            KcameraPresetPointModel kcameraPresetPointModel = new KcameraPresetPointModel();
            kcameraPresetPointModel.setMac(mac);
            kcameraPresetPointModel.setPoint(prepoint);
            kcameraPresetPointModel.setName(pointname);
            KCameraPresetPointDao.saveKcameraPresetPoint(this, kcameraPresetPointModel);
        } else {
            pointModel.setName(pointname);
            KCameraPresetPointDao.updateKcameraPresetPoint(this, pointModel);
        }
    }


    /**
     * Buffering start shows the buffering text. Buffering end hides it, enables the header button
     * and refreshes the points.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
        {
            mTextVideoStat.setText(R.string.media_player_buffering);
            mTextVideoStat.setVisibility(View.VISIBLE);
        }
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
        {
            mTextVideoStat.setVisibility(View.GONE);
            commonheaderrightbtn.setEnabled(true);
            initPoints();
        }
        return true;
    }

    /**
     * Stops talk audio, then toggles mute and stores the new state the same way as clickFullMute.
     */
    public void ClickMuteBtn() {
        closeTalkChannelVoice();
        if (isSoundOff) {
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
            fullmute.setImageResource(R.drawable.kcamera_full_mute);
            LocalInfoUtil.saveValue(this, "kcamera", "mute", "false");
            mFunVideoView.setMediaSound(true);
            isSoundOff = false;
            Toast.makeText(this, getString(R.string.kcamera_mute_cancle), Toast.LENGTH_SHORT).show();
        } else {
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
            fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
            LocalInfoUtil.saveValue(this, "kcamera", "mute", "true");
            mFunVideoView.setMediaSound(false);
            isSoundOff = true;
            Toast.makeText(this, getString(R.string.kcamera_mute_set), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Set-config replies. ModifyPassword stores a fixed password. Simplify.Encode restarts the
     * stream, except the first time after onResume. Other configs for this device are removed from
     * the pending list and show a saved toast. Nothing is done while paused.
     */
    @Override
    public void onDeviceSetConfigSuccess(FunDevice device, String configName) {
        if (isPause) {
            return;
        }
        if ("ModifyPassword".equals(configName)) {
            FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), "123");
            hideWaitDialog();
            showToast(R.string.user_forget_pwd_reset_passw_success);
        } else {
            hideWaitDialog();
        }
        if (configName.equals("Simplify.Encode")) {
            LogUtil.logMsg(this, "isFirstPlay:" + isFirstPlay);
            if (!isFirstPlay) {
                playMedia();
            } else {
                isFirstPlay = false;
            }
            return;
        }
        if (mFunDevice != null && device.getId() == mFunDevice.getId()) {
            synchronized (mSettingConfigs) {
                if (mSettingConfigs.contains(configName)) {
                    mSettingConfigs.remove(configName);
                }
                if (mSettingConfigs.size() == 0) {
                    hideWaitDialog();
                }
            }

            Toast.makeText(this, R.string.kcamera_save_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops playback and after 1000 ms posts a sticky float event with the device id and MAC, then
     * closes this screen.
     */
    public void ClickFloatBtn() {
        mFunVideoView.stopPlayback();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int id = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
                KCameraMainFloatEvent kCameraMainFloatEvent = new KCameraMainFloatEvent(id, mac);
                EventBus.getDefault().postSticky(kCameraMainFloatEvent);
                finish();
            }
        }, 1000);
    }

    /**
     * Direction codes 0 up, 1 down, 2 left, 3 right. The second argument is false while moving and
     * true on release.
     */
    private void onContrlPTZ1(int type, boolean isStart) {
        FunSupport.getInstance().requestDevicePTZControl(mFunDevice, type, isStart);
    }

    /**
     * 1 for landscape; 0 for portrait and any other orientation.
     */
    private int getScreenDirection() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return 1;
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return 0;
        return 0;
    }

    /**
     * In landscape, back returns to portrait with the timeline hidden, and every other key is
     * consumed; portrait uses the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                switchOrientation();
                hideScrollStuff();
                showTabs();
                return false;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Asks before upgrading. OK starts upgrade type 1 or 2 with a progress dialog unless one is
     * running; the other button stores update = false for this MAC. A stored true marks the header
     * button red.
     */
    private void showConfirmDialog() {
        KCameraConfirmDialog.Builder builder = new KCameraConfirmDialog.Builder(KCameraPlayerActivity.this);
        builder.setTitle(getString(R.string.kcamera_chech_upgrade));
        builder.setPositiveButton(getString(R.string.timerset_set_ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkUpgrade == 1 || checkUpgrade == 2) {
                            if (!isUpdating) {
                                progressBuilder =new KCameraProgressDialog.Builder(KCameraPlayerActivity.this);
                                progressBuilder.setProgress(0);
                                progressBuilder.setContenttxt(getString(R.string.kcamera_updateing));
                                progressBuilder.setTitlename(getString(R.string.prompt));
                                kCameraProgressDialog = progressBuilder.create();
                                kCameraProgressDialog.setCanceledOnTouchOutside(false);
                                kCameraProgressDialog.show();
                                FunSDK.DevStartUpgrade(hadle, mFunDevice.devSn, checkUpgrade, 0);
                            }
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("暂不升级",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //修改sp
                        LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera_" + mac, "update", false);
                        dialog.dismiss();
                    }
                });

        builder.create().show();

        if (LocalInfoUtil.getBooleanValueFromSP(this, "kcamera_" + mac, "update")) {
            commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
        }

    }


    /**
     * Index to resolution name, the inverse of GetIndex; unknown indexes give D1.
     */
    String GetString(int res) {
        switch (res) {
            case 0:
                return "D1";
            case 1:
                return "HD1";
            case 2:
                return "BCIF";
            case 3:
                return "CIF";
            case 4:
                return "QCIF";
            case 5:
                return "VGA";
            case 6:
                return "QVGA";
            case 7:
                return "SVCD";
            case 8:
                return "QQVGA";
            case 9:
                return "ND1";
            case 10:
                return "650TVL";
            case 11:
                return "720P";
            case 12:
                return "1_3M";
            case 13:
                return "UXGA";
            case 14:
                return "1080P";
            case 15:
                return "WUXGA";
            case 16:
                return "2_5M";
            case 17:
                return "3M";
            case 18:
                return "5M";
            case 19:
                return "1080N";
        }
        return "D1";
    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice device) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice device, Integer errCode) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    /**
     * Handler for the black cover; it does nothing.
     */
    public void clickShutdownBlack() {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice device, String option) {

    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice device, Integer errCode) {

    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice device, String option, Integer errCode) {


    }

    /**
     * Landscape video click: the same timeline toggle as a tap, and nothing during playback.
     */
    private class OnVideoViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isPlayback) {
                return;
            }

            if (getScreenDirection() == 0) {
                if (scrollView.getVisibility() == View.VISIBLE) {
                    scrollView.setVisibility(View.GONE);
                    centerindicator.setVisibility(View.GONE);
                    timescroll.setVisibility(View.GONE);
                    torealtimebtn.setVisibility(View.GONE);
                    mBtnStream.setVisibility(View.VISIBLE);
                    btnScreenRatio.setVisibility(View.VISIBLE);
                    showTabs();
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    centerindicator.setVisibility(View.VISIBLE);
                    timescroll.setVisibility(View.VISIBLE);
                    torealtimebtn.setVisibility(View.VISIBLE);
                    mBtnStream.setVisibility(View.GONE);
                    btnScreenRatio.setVisibility(View.GONE);
                    hideTabs();
                    if (requestRecordFiles != null) {
                        playbackscrollbar.setRecordDatas(requestRecordFiles);
                        playbackscrollbar.isDraw = true;
                        playbackscrollbar.invalidate();

                        deputyplaybackscrollbar.setRecordDatas(requestRecordFiles);
                        deputyplaybackscrollbar.isDraw = true;
                        deputyplaybackscrollbar.invalidate();
                    }
                    if (isFirstIn) {
                        isFirstIn = false;
                        scrollToNow();
                    }
                }
            } else {
                if (scrollView.getVisibility() == View.VISIBLE) {
                    scrollView.setVisibility(View.INVISIBLE);
                    centerindicator.setVisibility(View.GONE);
                    timescroll.setVisibility(View.GONE);
                    torealtimebtn.setVisibility(View.GONE);
                    mBtnStream.setVisibility(View.VISIBLE);
                    btnScreenRatio.setVisibility(View.GONE);
                    fullbtnrl.setVisibility(View.VISIBLE);
                    showTabs();
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    centerindicator.setVisibility(View.VISIBLE);
                    timescroll.setVisibility(View.VISIBLE);
                    torealtimebtn.setVisibility(View.VISIBLE);
                    mBtnStream.setVisibility(View.GONE);
                    btnScreenRatio.setVisibility(View.GONE);
                    fullbtnrl.setVisibility(View.VISIBLE);
                    hideTabs();
                }
                torealtimebtn.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    /**
     * Message list adapter. Each row's date text is split on '-' into year, month, day, hour and
     * minute. A message counts as read when a DAO row exists for its picture URL. A new view is
     * inflated for every row.
     */
    public class KCameraMsgListAdapter extends ArrayAdapter<Map<String, String>> {
        private List<Map<String, String>> list;

        public KCameraMsgListAdapter(Context context, List<Map<String, String>> list) {
            super(context, 0, list);
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity activity = (Activity) getContext();
            Map<String, String> map = list.get(position);
            LayoutInflater li = activity.getLayoutInflater();
            View view = li.inflate(R.layout.kcamera_msg_list_item, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            String date = map.get("date");

            String datestr = date.split("-")[0] + "/" + date.split("-")[1] + "/" + date.split("-")[2] + " " + date.split("-")[3] + getString(R.string.doorbell_hour) + date.split("-")[4] + getString(R.string.device_setup_record_minute);
            holder.datetv.setText(datestr);
            holder.picurl.setText(map.get("pic"));
            if (KCameraMessageDao.getKCameraMessageByPicUrl(KCameraPlayerActivity.this, map.get("pic")) == null) {
                holder.msgicon.setImageResource(R.drawable.kcamera_msg_unread_icon);
                holder.des.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.black));
                holder.datetv.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.black));
            } else {
                holder.msgicon.setImageResource(R.drawable.kcamera_msg_read_icon);
                holder.des.setTextColor(getResources().getColor(R.color.gray));
                holder.datetv.setTextColor(getResources().getColor(R.color.gray));

            }
            return view;
        }


        /**
         * Views of one message row, bound by ButterKnife from the injected ids.
         */
        class ViewHolder {
            @InjectView(R.id.datetv)
            TextView datetv;
            @InjectView(R.id.des)
            TextView des;
            @InjectView(R.id.picurl)
            TextView picurl;
            @InjectView(R.id.msgicon)
            ImageView msgicon;
            @InjectView(R.id.msgarrow)
            ImageView msgarrow;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
