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

/**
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
	 * Public constants, so other classes can refer to them. Changing the text changes what every
	 * user of the constant sends or compares.
	 */
	public static final String OPTIME_SETTING = "OPTimeSetting";
	public static final String OPTIME_QUERY = "OPTimeQuery";
	private String mSysTime;
	private String obj;
	private String currentCameraTime;

    FunVideoView funVideoView;
    
    TextView textVideoStat;
    
    RelativeLayout videocontainer;
    
    private String seeionsid;
    
	RelativeLayout changerpop;
    Button gaoqingbtn;
    Button chaoqingbtn;
    Button biaoqingbtn;
    Button liuchangbtn;

	
	RelativeLayout cruisetab;
	Button cruisetxt;
	Button startcruisebtn;
	Button autocruisebtn;
	
	RelativeLayout controltab;
	Button controltxt;
	
	RelativeLayout rootView;
	RelativeLayout msgtab;
	Button msgtxt;
	
	RelativeLayout shutdownblack;
	
	RelativeLayout cameraheader;
	
	ImageButton mutebtn;
	ImageButton voiceindicator;
	HorizontalScrollView timescroll;
	ImageButton torealtimebtn;
	ImageView voiceindicatorls;
	LinearLayout controllertabs;
	ImageView gesture;
	ImageView msgicon;
	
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
	
	private ScrollViewWithListener scrollView;
	
	
	TextView spinningtip;
	
	//定位的三个小点
	TextView pointlittletxt1;
	TextView pointlittletxt2;
	TextView pointlittletxt3;
	TextView pointtxt1;
	TextView pointtxt2;
	TextView pointtxt3;
	
	ScrollViewWithListener scrollbar;
	ScaleView playbackscrollbar;
	DeputyScaleView deputyplaybackscrollbar;
	ImageButton prepoint1;
	ImageButton prepoint2;
	ImageButton prepoint3;
	View bottomtest;
	TextView txt;
	private boolean isDown;
	int hadle;
	
	KCameraProgressDialog kCameraProgressDialog;
	ProgressDialog progressDialog;
	
	private long mComb_ResolutionMask;
	private int mMaxEncodePowerPerChannel;
	private int mImageSizePerChannel;
	private JSONArray mExImageSizePerChannelEx_Array;
    private long mResolutionMask;
    
    boolean isUpdating;
    
    TextView currentvideotime;
    RelativeLayout scalecontainer;
    private int scalecontainerWidth;
    LinearLayout timescrollbg;
    View centerindicator;
    LinearLayout timescrollcontainer;
    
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
    
    TextView playsts;
    ImageView left_image;
    ImageView right_image;
    TextView indicatortxt;
    
    ImageView green1;
    ImageView green2;
    ImageView green3;
    
    Button commonheaderleftbtn;
    Button commonheaderrightbtn;
    
    int updateProgress;
    private TimerTask scrollTimerTask;
    RelativeLayout one_show;
    
    ImageView arrowUp,arrowDown,arrowLeft,arrowRight;
    /**
     * The buttons and views below are the capture, record, talk, stream and screen-ratio controls
     * named in their comments.
     */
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
    
    int checkUpgrade;
    KCameraController kcc;
    
    boolean isCruise;
    private Timer scrollTimer;
    private int currentDirection;
    private float currentX;
    private float currentY;
    private List<Integer> prePointList;
    //最快左右摇晃间隔时间
    private long lastSpinLeftTime;
    private long lastSpinRightTime;
    private long lastSpinUpTime;
    private long lastSpinDownTime;
    
    
	private GoogleApiClient client;
    
    private String definition;
    private PopupWindow popupWindow;
    
    private long recordtime=0;
    
    private KCameraController.ControlListener controlListener;

	//消息编辑模态对话框
	private Dialog msgDialog;
	private EditText pointTitleTV;
	private PopupWindow popMessageChange;
    RelativeLayout tabrl1;
    RelativeLayout tabrl2;
    RelativeLayout tabrl3;

    /**
     * This blank final has no initializer here. The language requires every constructor to assign
     * it exactly once, or the class does not compile.
     */
    private final int AUTO_HIDE_CONTROL_BAR_DURATION;
    
    private boolean isRecording;
   
    private Timer recordTimer;

    
    KCameraProgressDialog.Builder progressBuilder;
    
	private int ret;
	
	private long currentTouchTime;

    private int testi;
    
    List<Button> btns;
    
    private int timeCount;

    
    private int _msgId;


    private int timescrollbgW;
    private int tempTimelineW;

	/**
	 * Blank final arrays. Each constructor must assign them, but only the reference is fixed; the
	 * array elements can still be changed.
	 */
	private final String DEV_CONFIGS_FOR_CAMERA[];
	private final String DEV_CONFIGS_FOR_SOCKET[];
	private String[] DEV_CONFIGS;
	private boolean isFirstConfig;
	private int isSet77;
	private boolean isStartPlayback;

	/**
	 * Blank final, so it must be assigned in every constructor like the other config arrays.
	 */
	private final String[] DEV_CONFIGSENCODE;

	private boolean isFirstIn;
	private boolean isFirstDateClick;

	private int timerCounter;
	private boolean mCanToPlay;

	private boolean isFirstPlay;
	private boolean isFirstLoadVideo;
	private int music;
	private int pointmusic;
	private SoundPool sp;
	private FunDevice mFunDevice;
	private RelativeLayout mLayoutVideoWnd;
	private FunVideoView mFunVideoView;
	private TextView mTextStreamType;
	private Button mBtnStream;
	private ImageButton mBtnCapture;
	private ImageButton mBtnRecord;
	private ImageView mBtnScreenRatio;
	private RelativeLayout mLayoutRecording;
	private RelativeLayout mLayoutControls;
	private ImageButton mBtnVoiceTalk;
	private TextView mTextVideoStat;
	private TalkManager mTalkManager;
	private boolean mLoginWithNewPasswd;
	/**
	 * The message ids below are blank finals assigned per instance. Each must differ from the
	 * others so the Handler callback can tell the messages apart.
	 */
	private final int MESSAGE_PLAY_MEDIA;
    private final int MESSAGE_AUTO_HIDE_CONTROL_BAR;
    private final int MESSAGE_TOAST_SCREENSHOT_PREVIEW;
    private Handler mHandler;
    private Handler handler;



	/**
	 * Holds a single permission name; the array form lets it be passed wherever a permission array
	 * is expected.
	 */
	static final String[] PERMISSIONS_READ = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

	/**
	 * Table of 20 int entries, indexed by position, so order matters and entries must not be
	 * reordered or removed. The values are kept exactly as given.
	 */
	static final int[] s_fps = new int[] {
		
		0x00063000, 0x00031800, 0x00031800, 0x00018C00, 
		0x00006300, 0x0004B000, 0x00012C00, 0x00038400, 
		0x00005000, 
		0x0000B400, 
		0x00082800, 
		0x000E1000, 
		0x0012C000, 
		0x001D4C00, 
		0x001FA400, 
		0x00232800, 
		0x00283800, 
		0x00300000, 
		0x00507000, 
		0x000FD200,    	
	};
	private float lastX;
	private float lastY;
	private long lastPlayTime;
	private long currentTime;
	private Timer checkStatusTimer;
	private boolean isPause;
	private boolean isDestory;
	private boolean isPlayback;
	private boolean isGetFileList;
	private boolean isAutoChange;
	private List<String> mSettingConfigs;

	private List<FunDevRecordFile> requestRecordFiles;
	private FunDevRecordFile currentVideoRecord;
	private OnVideoViewTouchListener videoViewTouchListener;
	/**
	 * This is a boxed Boolean. Testing it in a condition while it is still null throws
	 * NullPointerException, so it must be assigned before it is first read.
	 */
	private Boolean isAutoScroll;
	private int currentScrollX;
	private String currentSearchDate;
	private long SDCardTipShowTime;

    private Calendar calendar;
    /**
     * This is a boxed Boolean with the same rule: auto-unboxing a null value throws, so assign it
     * before any condition reads it.
     */
    private Boolean isAutoJump;
    private PowerManager pManager;
    private PowerManager.WakeLock mWakeLock;

	private long currentPullTime;
	private boolean isSoundOff;
	private boolean flag;

	/**
	 * Blank final message id. It must not equal any other message id handled by the same Handler.
	 */
	private final int MESSAGE_OPEN_VOICE;
	
	
	private boolean isTimeScroll;
	
	private TranslateAnimation animation;
	private TranslateAnimation animation2;
	
	/**
	 * Touch handler for the video view. During playback it returns false so the event is not
	 * consumed and reaches other listeners. Otherwise every event goes to doWithTouchEvent and is
	 * consumed, so later listeners never see it.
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
	
	private GestureDetector mGestureDetector;

	private View.OnTouchListener landspaceTouchListener;


	private View.OnTouchListener mIntercomTouchLs;

	private boolean isDayGet;

	int _nMaxRate;
	int _nMinSubRes;
	int _nLastRes;
	int _nLastRate;


	private int currentBeginMsgNum;


	public int N_RESOLUTION_COUNT;
	String preset;

	private AlertDialog.Builder builder;


	private AlertDialog alert;

	private String mac;
	
	SerializableArrayList<Map<String, String>> msgDataList;

}
