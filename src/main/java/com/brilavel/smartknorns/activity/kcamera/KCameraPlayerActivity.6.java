package com.brilavel.smartknorns.activity.kcamera;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.KCameraController;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.KCameraBufferEndEvent;
import com.brilavel.smartknorns.event.KCameraIgnoreUpdateEvent;
import com.brilavel.smartknorns.event.KCameraInitVideoClickEvent;
import com.brilavel.smartknorns.event.KCameraPlayerTouchEvent;
import com.brilavel.smartknorns.event.KCameraRefreshTimeEvent;
import com.brilavel.smartknorns.event.KCameraShowDirectionEvent;
import com.brilavel.smartknorns.event.KCameraUpdateNameEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunDeviceSocket;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;

import de.greenrobot.event.EventBus;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player screen for one camera: live view, playback timeline, PTZ gestures, capture, recording and
 * intercom, wired to the FunSDK listeners it implements and to EventBus events.
 */
public class KCameraPlayerActivity extends RootActivity implements View.OnClickListener, OnFunDeviceOptListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, Handler.Callback, OnFunDeviceRecordListener, IFunSDKResult {

    private FunDevice mFunDevice;
    private RelativeLayout mLayoutVideoWnd;
    private FunVideoView mFunVideoView;
    private TextView mTextStreamType;
    private Button mBtnStream;
    private ImageButton mBtnCapture;
    private ImageButton mBtnRecord;
    private ImageView mBtnScreenRatio;
    private RelativeLayout mLayoutRecording;
    private ImageButton mBtnVoiceTalk;
    private TextView mTextVideoStat;
    private TalkManager mTalkManager;
    private boolean mCanToPlay;
    FunVideoView funVideoView;
    RelativeLayout fullbtnrl;
    ImageButton torealtimebtn;
    RelativeLayout layoutPlayWnd;
    TextView commonheadertitle;
    Button commonheaderrightbtn;
    ScrollViewWithListener scrollbar;
    ScaleView playbackscrollbar;
    DeputyScaleView deputyplaybackscrollbar;
    ImageButton voiceindicator;
    ImageView voiceindicatorls;
    ImageButton fulltalk;
    ImageView volumeView;
    TextView textStreamStat;
    TextView textVideoStat;
    Button btnStream;
    ImageView btnScreenRatio;
    ImageButton btnCapture;
    ImageButton btnRecord;
    ImageButton btnVoiceTalk;
    HorizontalScrollView timescroll;
    RelativeLayout changerpop;
    Button chaoqingbtn;
    KCameraController kcc;
    int hadle;

    /**
     * Config names requested when the device is a FunDeviceSocket; onCreate copies one of the two
     * sets into DEV_CONFIGS.
     */
    private final String[] DEV_CONFIGS_FOR_SOCKET;
    /**
     * Every name here is invalidated and then requested again on each onCreate, so the device is
     * always asked afresh.
     */
    private final String DEV_CONFIGSENCODE[];

    private final String[] DEV_CONFIGS_FOR_CAMERA;

    private String[] DEV_CONFIGS;
    /**
     * Set once the OPSCalendar month mask has been handled, so later month results are ignored.
     */
    private boolean isDayGet = false;
    private Calendar calendar;
    private SoundPool sp;
    private int music;
    private int pointmusic;
    private long currentTime;
    private GoogleApiClient client;
    private Handler handler;
    private ScrollViewWithListener scrollView;
    View centerindicator;
    private String mac;
    private String definition;
    private GestureDetector mGestureDetector;
    /**
     * Stays null until recordings have been requested; while it is null, single taps on the video
     * are not consumed.
     */
    private List<FunDevRecordFile> requestRecordFiles;
    private boolean isFirstLoadVideo;
    private KCameraController.ControlListener controlListener;
    private View.OnTouchListener mIntercomTouchLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_player_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        sp = SoundUtil.initSound();
        music = SoundUtil.loadSound(this, sp, R.raw.kaca);
        pointmusic = SoundUtil.loadSound(this, sp, R.raw.switch_sound);
        // Recording stays disabled until something else turns it on; onCreate never re-enables it.
        btnRecord.setEnabled(false);
        EventBus.getDefault().register(this, "KCameraShowDirectionEvent", KCameraShowDirectionEvent.class);
        EventBus.getDefault().register(this, "KCameraPlayerTouchEvent", KCameraPlayerTouchEvent.class);
        scrollbar.setVisibility(View.VISIBLE);
        // Saves a flag under the "KCameraPlayerActivity" preference group; other screens can read
        // it to know this player has been opened.
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "KCameraPlayerActivity", "broadcast", "broadcast");
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Returns false, so later gesture callbacks for this touch depend on how the
                // caller forwards events.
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
                // Direction 0 uses the portrait layout, where the ratio button comes back with the
                // tabs. The other direction keeps the ratio button hidden and the full-screen bar
                // visible.
                if (getScreenDirection() == 0) {
                    // A tap toggles between the playback timeline and the normal controls.
                    // Visibility of scrollView decides which way it goes.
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
                    // In the non-zero direction the back-to-live button stays hidden whichever way
                    // the toggle went.
                    torealtimebtn.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {

                // The vertical check has two branches: a drag of more than 100 px downward sends
                // direction 1, and anything else, including small moves, sends direction 0. The
                // horizontal check below works the same way with 2 and 3.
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
                // v > 5 && v < -5 can never hold, so these stop calls never run. The same holds
                // for v1 below.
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
        calendar = Calendar.getInstance();
        currentTime = System.currentTimeMillis();
        // The mac extra keys every later lookup. Without it the screen shows a message and stops
        // setting up, but the activity is not finished.
        mac = getIntent().getStringExtra("mac");
        if (null == mac) {
            Toast.makeText(this, R.string.please_wait_372, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            MinaRequestTool.getInstance(this).getCameraPx(new MinaListener() {
                @Override
                public void receiveMsg(Object o) {
                    String receiveMsg = "" + o;
                    // The reply is a '%'-separated string, and field 3 carries the resolution. A
                    // reply with fewer than four fields throws inside the callback, which the
                    // surrounding catch does not cover.
                    String info[] = receiveMsg.split("%");
                    // a 720p camera has no ultra-HD option, so the popup is shrunk
                    if (info[3].equals("720")) {
                        chaoqingbtn.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) changerpop.getLayoutParams();
                        // Popup height 120 dp and top margin 40 dp make room for one fewer quality
                        // option.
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
        mFunDevice = FunSupport.getInstance().findDeviceById(devId);
        // If the SDK does not know the device, one is built from the stored record, with the mac
        // as both serial and name, login "admin" and the saved password. With no stored record,
        // the activity finishes.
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
            // An offline device triggers a status refresh for all devices. The single-device
            // request below still runs either way.
            FunSupport.getInstance().requestAllDeviceStatus();
        }
        FunSupport.getInstance().requestDeviceStatus(mFunDevice);
        // The handle from RegUser is the receiver for SDK results such as the upgrade check that
        // follows.
        hadle = FunSDK.RegUser(this);
        FunSDK.DevCheckUpgrade(hadle, mFunDevice.devSn, 0);
        // sync the stored password into the SDK's device list
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mFunDevice.getDevSn());
        if (deviceModel != null) {
            List<FunDevice> lst = FunSupport.getInstance().getDeviceList();
            // Every entry in the SDK list with a matching serial gets the stored password, both on
            // the object and through setDevicePwd.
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
        if (shortCutModel != null) {
            // A camera shortcut with a null or empty title is given the default name and saved
            // back, so later screens see a name.
            if (shortCutModel.getDeviceTitle() == null || shortCutModel.getDeviceTitle().equals("")) {
                shortCutModel.setDeviceTitle(getResources().getString(R.string.kcamera_new));
                ShortcutDao.updateShortcut(this, shortCutModel);
                commonheadertitle.setText(shortCutModel.getDeviceTitle());
            }
            commonheadertitle.setText(shortCutModel.getDeviceTitle());
        }
        // mFunDevice is always non-null here because the branch above either assigns it or
        // returns. This check never fires.
        if (mFunDevice == null) {
            Toast.makeText(this, R.string.kcamera_info_null, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // This activity is the Handler.Callback, so messages posted to handler reach handleMessage
        // on the main thread.
        handler = new Handler(this);
        initVideoScrollBar();
        kcc = (KCameraController) findViewById(R.id.kcc);
        kcc.setOnSizeChangeListener(new KCameraController.SizeChangeListener() {
            @Override
            public void sizeChanged(final int w, final int h, int oldw, int oldh) {
                // The redraw is posted 5 ms later instead of run inside the size callback, so it
                // happens after the layout pass finishes.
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
        // controlListener is passed as it is at this point; any value assigned to it later does
        // not reach kcc.
        kcc.setOnControlListener(controlListener);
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
        mTextVideoStat = (TextView) findViewById(R.id.textVideoStat);
        mBtnVoiceTalk = (ImageButton) findViewById(R.id.btnVoiceTalk);
        mBtnVoiceTalk.setOnClickListener(this);
        // The intercom buttons get both a click listener and a touch listener. mIntercomTouchLs is
        // passed in its current state.
        mBtnVoiceTalk.setOnTouchListener(mIntercomTouchLs);
        fulltalk.setOnClickListener(this);
        fulltalk.setOnTouchListener(mIntercomTouchLs);
        mFunVideoView = (FunVideoView)findViewById(R.id.funVideoView);
        // The fisheye lamp type needs the fisheye rendering mode turned on before playback.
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
                    // Only the first OPSCalendar result is used. The listener is unregistered and
                    // the config is invalidated, so a later request fetches it again.
                    if (name.equals("OPSCalendar") && isDayGet == false) {
                        FunSupport.getInstance().unregisterOnFunDeviceMonthPicListener();
                        jsonObject = jsonObject.getJSONObject("OPSCalendar");
                        JSONArray jsonArray = jsonObject.getJSONArray("Mask");
                        // There are 12 month masks. A reply with more than 12 entries throws, and
                        // the empty catch swallows it, so no day buttons are made.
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
        mCanToPlay = true;
        // Both branches call requestSystemInfo, so login state does not change the flow.
        if (mFunDevice.hasLogin() && mFunDevice.hasConnected()) {
            requestSystemInfo();
        } else {
            requestSystemInfo();
        }
        volumeView.setVisibility(View.GONE);
        voiceindicator.setVisibility(View.GONE);
        voiceindicatorls.setVisibility(View.GONE);
        // registerOnFunDeviceOptListener(this) is called three times in onCreate. Whether repeats
        // are ignored depends on FunSupport.
        FunSupport.getInstance().registerOnFunDeviceRecordListener(this);
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        initTimeScroll();
        // The message-change popup appears only when both stored flags are true.
        if (LocalInfoUtil.getBooleanValueFromSP(this, "kcamera", "is_show_message_pop") && LocalInfoUtil.getBooleanValueFromSP(KCameraPlayerActivity.this, "userinfo", "is_before_416_user")) {
            initMessageChangePop();
        }
        EventBus.getDefault().register(this, "KCameraUpdateNameEvent",KCameraUpdateNameEvent.class);
        EventBus.getDefault().register(this, "KCameraRefreshTimeEvent",KCameraRefreshTimeEvent.class);
        EventBus.getDefault().register(this, "KCameraBufferEndEvent",KCameraBufferEndEvent.class);
        EventBus.getDefault().register(this, "KCameraInitVideoClickEvent",KCameraInitVideoClickEvent.class);
        // The config set depends on the runtime type of mFunDevice. A device built locally above
        // is a plain FunDevice, so it gets the camera set.
        if (mFunDevice instanceof FunDeviceSocket) {
            DEV_CONFIGS = DEV_CONFIGS_FOR_SOCKET;
        } else {
            DEV_CONFIGS = DEV_CONFIGS_FOR_CAMERA;
        }
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        tryGetCameraConfig();
        showWaitDialog();
        // The wait dialog is shown and then hidden 100 ms later, along with the timeline widgets,
        // whether or not the config requests have answered.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hideScrollStuff();
                        hideWaitDialog();
                    }
                },
                100);
        for (String temp : DEV_CONFIGSENCODE) {
            mFunDevice.invalidConfig(temp);
            FunSupport.getInstance().requestDeviceConfig(mFunDevice, temp);
        }
        // The saved quality is read per mac. An unrecognised value keeps the layout's default
        // button text. A null return would throw at equals.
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
        // The client is only built here and not connected.
        client = new GoogleApiClient.Builder(KCameraPlayerActivity.this).addApi(AppIndex.API).build();
        UserModel userModel = UserDao.getFirstUser(KCameraPlayerActivity.this);
        boolean isWifi = NetUtil.isWifiConnected(this);
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        // The literal "unknow" is reported whenever Wi-Fi is off or the converted address fails
        // the IP check.
        String ip ="unknow";
        if(isWifi){
            ip = DataUtil.intToIp255(wifiAdmin.getIPAddress());
            if(!DataUtil.isIP(ip)){
                ip = "unknow";
            }
        }
        try {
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

}
