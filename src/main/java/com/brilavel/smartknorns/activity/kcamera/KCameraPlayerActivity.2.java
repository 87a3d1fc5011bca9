package com.brilavel.smartknorns.activity.kcamera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.KCameraController;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartknorns.component.SerializableArrayList;
import com.brilavel.smartplugcronus.R;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class KCameraPlayerActivity extends RootActivity implements View.OnClickListener
		, OnFunDeviceOptListener
		, MediaPlayer.OnPreparedListener
		, MediaPlayer.OnErrorListener
		, MediaPlayer.OnInfoListener
		, Handler.Callback
		, OnFunDeviceRecordListener
		, IFunSDKResult {
	ImageView arrowDown;
	ImageView arrowLeft;
	ImageView arrowRight;
	ImageView arrowUp;
	ImageView btnScreenRatio;
	View centerindicator;
	DeputyScaleView deputyplaybackscrollbar;
	RelativeLayout fullbtnrl;
	ImageButton fulltalk;
	private String obj;
	ScaleView playbackscrollbar;
	private ScrollViewWithListener scrollView;
	HorizontalScrollView timescroll;
	ImageButton torealtimebtn;
	ImageButton voiceindicator;
	ImageView voiceindicatorls;
	private int currentScrollX = 0;

	private FunDevice mFunDevice = null;

	private RelativeLayout mLayoutVideoWnd = null;

	private FunVideoView mFunVideoView = null;
	private TextView mTextStreamType = null;
	private Button mBtnStream = null;
	private ImageButton mBtnCapture = null;
	private ImageButton mBtnRecord = null;
	private ImageView mBtnScreenRatio = null;
	private RelativeLayout mLayoutRecording = null;
	private RelativeLayout mLayoutControls = null;
	private ImageButton mBtnVoiceTalk = null;
	private TextView mTextVideoStat = null;
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;

	String preset = null;

	SerializableArrayList<Map<String, String>> msgDataList = new SerializableArrayList<Map<String, String>>();
	private int currentBeginMsgNum = 0;
	private Handler handler;

	/**
	 * The message codes are unique to this activity's handler. MESSAGE_AUTO_HIDE_CONTROL_BAR has
	 * no case in mHandler.
	 */
	private final int MESSAGE_PLAY_MEDIA = 0x100;
	private final int MESSAGE_AUTO_HIDE_CONTROL_BAR = 0x102;
	private final int MESSAGE_TOAST_SCREENSHOT_PREVIEW = 0x103;
	private final int MESSAGE_OPEN_VOICE = 0x104;
	/**
	 * 10 s expressed in milliseconds.
	 */
	private final int AUTO_HIDE_CONTROL_BAR_DURATION = 10 * 1000;

	private TalkManager mTalkManager = null;
	//设备是否准备好，可以开始播放了
	private boolean mCanToPlay = false;
	private boolean mLoginWithNewPasswd = false;
	private boolean isSoundOff = false;
	private int timerCounter = 0;
	private long currentPullTime = 0;
	private int currentDirection = 0;

	private List<Integer> prePointList = new ArrayList<Integer>();

	/**
	 * Config names asked of a socket-type device. DEV_CONFIGS holds whichever list is chosen and
	 * stays null until then.
	 */
	private final String[] DEV_CONFIGS_FOR_SOCKET = new String[]{
			"PowerSocket.Image"
	};
	private boolean isRecording = false;
	private final String[] DEV_CONFIGSENCODE = new String[]{
			"EncodeCapability"
	};

	private final String[] DEV_CONFIGS_FOR_CAMERA = new String[]{
			"Simplify.Encode"
	};

	private String[] DEV_CONFIGS = null;

	private boolean isDayGet = false;

	private boolean isFirstDateClick = true;    //初始为true

	private boolean isStartPlayback = false;    //初始为false

	private boolean isFirstIn = true;

	private int testi = 0;

	private long currentTime = 0;
	private boolean isDestory = false;

	private OnVideoViewTouchListener videoViewTouchListener = new OnVideoViewTouchListener();

	private class OnVideoViewTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// During playback the touch is not consumed, so the view handles it normally and no
			// PTZ control starts.
			if (isPlayback) {
				return false;
			}
			doWithTouchEvent(event);
			return true;
		}
	}

	private float lastX = 0F, lastY = 0F;
	private float currentX = 0, currentY = 0;
	private long currentTouchTime = 0;

	// 横屏时滑动控制云台，短按切换控制栏
	private View.OnTouchListener landspaceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					currentTouchTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					// Drops MOVE events that arrive within 300 ms of the last PTZ command sent by
					// a swipe, so a burst of move events cannot flood the device; currentTime is
					// shared by all four directions.
					if (System.currentTimeMillis() - currentTime < 300) {
						break;
					}
					boolean result = false;
					currentX = event.getX();
					currentY = event.getY();
					// A swipe counts only after the finger travels more than 100 px from the DOWN
					// point. Horizontal is tested first, so a diagonal drag of, say, dx=150 and
					// dy=150 turns left or right and never up.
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
					// Every lift of the finger sends the stop flag for all four directions (0 up,
					// 1 down, 2 left, 3 right), because this listener does not track which
					// direction was started.
					onContrlPTZ1(1, true);
					onContrlPTZ1(0, true);
					onContrlPTZ1(2, true);
					onContrlPTZ1(3, true);
					arrowLeft.setVisibility(View.GONE);
					arrowRight.setVisibility(View.GONE);
					arrowDown.setVisibility(View.GONE);
					arrowUp.setVisibility(View.GONE);
					long time = System.currentTimeMillis();
					// lastX/lastY and currentX/currentY still hold the previous gesture's values
					// if this one had no MOVE, so a short tap after a swipe can pass this test
					// again.
					if (lastX - currentX > 100
							|| lastX - currentX < -100
							|| lastY - currentY > 100
							|| lastY - currentY < -100) {
						// The direction arrow stays up for another second only when the press
						// lasted longer than 300 ms, so a quick flick and a tap show no lingering
						// arrow.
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
					// A press shorter than 300 ms counts as a tap and toggles the playback
					// timeline and tabs; in playback mode taps are ignored here.
					if (time - currentTouchTime < 300
							&& !isPlayback) {
						// Direction 0 takes the first branch and every other value the second. The
						// two branches differ in hiding the scroll view with GONE or INVISIBLE and
						// in whether fullbtnrl is shown.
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
								// The record bars redraw only once the record query has filled
								// requestRecordFiles. Before that they keep whatever they last
								// drew.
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
								// Only the first time the timeline opens does it jump to the
								// current time. Later toggles keep the user's scroll position.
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
							// In this branch the back-to-live button is hidden in both cases,
							// which overrides the VISIBLE set just above.
							torealtimebtn.setVisibility(View.GONE);
						}
					}
					break;
			}
			return true;
		}
	};

	private int isSet77 = 0;
	boolean isCruise = false;
	private long lastSpinLeftTime = 0l;
	private long lastSpinRightTime = 0l;
	private long lastSpinUpTime = 0l;
	private long lastSpinDownTime = 0l;
	private KCameraController.ControlListener controlListener = new KCameraController.ControlListener() {

		@Override
		public void turnUp(boolean autoJump) {
			long time = System.currentTimeMillis();
			// Controller turns are throttled to one command per 2 s for each direction, and each
			// direction has its own timestamp. Only up and down pass autoJump through; left and
			// right always send false.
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
			onContrlPTZ1(2, true);
			onContrlPTZ1(3, true);
		}

		@Override
		public void fingerYUp() {
			onContrlPTZ1(1, true);
			onContrlPTZ1(0, true);
		}

		@Override
		public void fingerUp() {
			onContrlPTZ1(1, true);
			onContrlPTZ1(0, true);
			onContrlPTZ1(2, true);
			onContrlPTZ1(3, true);
			// Only the down timestamp is reset, so after lifting the finger a new down turn can be
			// sent at once while the other directions keep their 2 s throttle.
			lastSpinDownTime = 0l;
		}
	};

	private Boolean isAutoJump = false;
	private FunDevRecordFile currentVideoRecord = null;
	private long SDCardTipShowTime = 0;

	// 录像查询结果
	private List<FunDevRecordFile> requestRecordFiles;
	private Boolean isAutoScroll = false;
	List<Button> btns = new ArrayList<Button>();
	private boolean isPlayback = false;
	int hadle = 0;
	int updateProgress = 0;
	private boolean isFirstLoadVideo = true;
	private int timeCount = 0;
	private boolean isAutoChange = false;
	private String currentCameraTime = "";
	private boolean isTimeScroll = false;
	private long lastPlayTime = 0;


	private boolean isFirstPlay = true;
	private boolean isPause = false;

	private Timer checkStatusTimer = null;

	private boolean flag = true;


	private int timescrollbgW = 0, tempTimelineW = 0;

	private List<String> mSettingConfigs = new ArrayList<String>();

	/**
	 * Runs on the thread that created the activity, so playRealMedia and the sound toggle run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MESSAGE_PLAY_MEDIA:
					playRealMedia();
					break;

				case MESSAGE_TOAST_SCREENSHOT_PREVIEW:
					String strFilePath = (String)msg.obj;
					Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_screenshot_preview_success, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_OPEN_VOICE:
					mFunVideoView.setMediaSound(true);
					break;
			}
		}
	};

	// 按住对讲，松开结束
	private View.OnTouchListener mIntercomTouchLs = new View.OnTouchListener() {

		private boolean isGetPermission = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isGetPermission = false;
				// The result is read right after the request call, so the press goes on only if
				// the listener already ran synchronously with no missing or refused permission.
				// Otherwise the DOWN is not consumed, and talk does not start on this press.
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
					startTalk();
					// The portrait indicator is shown only when the requested orientation is
					// neither fixed landscape nor sensor landscape. The landscape indicator is
					// always shown.
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
						voiceindicator.setVisibility(View.VISIBLE);
					voiceindicatorls.setVisibility(View.VISIBLE);
					fulltalk.setBackgroundResource(R.drawable.kcamera_fullscreen_talk_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Talk stops with the value 500 passed to stopTalk.
					stopTalk(500);
					voiceindicator.setVisibility(View.GONE);
					voiceindicatorls.setVisibility(View.GONE);
					fulltalk.setBackgroundResource(R.drawable.kcamera_fullscreen_talk);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Always returns false, so the button keeps its normal touch handling alongside
			// press-to-talk.
			return false;
		}

	};

	private int _msgId = 0xff00ff;
	int _nMaxRate = 25;
	int _nMinSubRes = -1;
	int _nLastRes = 0;
	int _nLastRate = 0;
	public int N_RESOLUTION_COUNT = 20;
	private boolean isGetFileList = false;
	private boolean isFirstConfig = true;

}
