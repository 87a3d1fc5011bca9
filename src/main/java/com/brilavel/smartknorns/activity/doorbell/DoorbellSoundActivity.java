/*
 * Records a short voice clip, uploads it over HTTP and has a doorbell device download it, then
 * lists the device's stored sounds and the built-in ones. Holding the record button starts a
 * SoundRecorder inside a popup, with amplitude polling and a timer animation. Releasing the
 * button, or the animation ending, stops the recording. Saving uploads the file on a worker thread
 * and then sends the device a "%"-separated XMPP command naming the upload URL. Device replies
 * come in through XmppConnectionEvent, are parsed in doReceiveMsg and are passed to mHandler,
 * whose handleMessage polls every 3 s, stores the sound and opens a rename dialog. fileName,
 * recorder, isComplete and mSoundList are shared across these steps.
 */
package com.brilavel.smartknorns.activity.doorbell;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.adapter.DoorbellSoundAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.SoundRecorder;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.VolumeViewer;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that upload results and parsed device replies reach handleMessage
 * through mHandler, and View.OnClickListener for the save, cancel and play views inside the
 * recording popup.
 */
public class DoorbellSoundActivity extends RootActivity implements View.OnClickListener, Handler.Callback{
    private static final String TAG = "DoorbellSoundActivity";

    private Button commonheaderleftbtn, commonheaderrightbtn;
    private TextView commonheadertitle;
    private RelativeLayout commen_top_bar;

    private ListView doorbell_sound_list;
    private ImageButton doorbell_record_button;

    private Handler mHandler;
    private PopupWindow mPopWindow;

    private ImageView doorbell_voice_record_line_green;
    private TextView doorbell_record_send, doorbell_record_cancel;

    private LinearLayout doorbell_button_send;

    private long mStartRecordTime;
    /**
     * Amplitude polling period: 40 ms gives 25 volume updates per second while recording.
     */
    private final int INTERVAL_TIME = 40; // ms
    private ImageView doorbell_voice_play, doorbell_voice_record_icon;
    private VolumeViewer doorbell_volume_view;
    private SoundRecorder recorder;

    private List<DoorbellSoundModel> mSoundList;

    /**
     * Name of the current recording, set in startRecord. It is used for upload, playback and
     * deletion, and, with ".amr" stripped, as the sound id.
     */
    private String fileName ;

    /**
     * Divisor applied to the recorder amplitude before it is shown, so an amplitude of 2000
     * becomes a volume value of 500.
     */
    private static final int VOICE_SENSITIVITY = 4;
    private static final String VOICE_URL = "http://voice.doorbell-cloud.example:7080/VoiceServlet/voiceServiceServlet";

    /**
     * Codes 10 and 11 come from the upload thread in doSave; codes 100 to 103 come from
     * doReceiveMsg parsing device replies.
     */
    private static final int MSG_SAVE_SUCCESS = 10;
    private static final int MSG_SAVE_FAIL = 11;

    private String mac, pwd, phoneMac;
    private DeviceModel model;
    private static final int MSG_COMPLETE_SAVE = 101;
    private static final int MSG_DELETE_SUCCESS = 102;
    private static final int MSG_START_SAVE = 100;
    private static final int MSG_CHECK_SOUNDS = 103;
    /**
     * Delay in ms between device download checks, both before the first check and between later
     * ones.
     */
    private static final long INTERVAL_CHECK_TIME = 3000;
    /**
     * Cleared when a save starts and set when the device answers "ok". mCheckPollTask stops
     * rescheduling once it is true.
     */
    private boolean isComplete;
    /**
     * Separate handler with no callback that only carries mCheckPollTask; onDestroy removes that
     * task from it.
     */
    private Handler checkHandler;
    /**
     * Holds the most recently shown progress dialog. Each showSuperProgressDialog call replaces
     * it, and the adapter receives whatever instance exists when it is created.
     */
    private SuperProgressDialog pDialog;

    private DoorbellSoundAdapter mDoorbellSoundAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_sound);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // Bound to the main looper with this activity as callback, so messages posted from worker
        // threads are handled on the UI thread.
        mHandler = new Handler(this);
        checkHandler = new Handler();

        getDeviceData();
        initCommonHeader();
        initTopBar();
        initView();
        setListeners();

        // Asks the device which custom sounds it holds; the reply arrives as MSG_CHECK_SOUNDS and
        // rebuilds the local table.
        sendCheckSoundsCmd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded from the database on every resume, and editName's dismiss listener
        // also calls onResume, so new or renamed sounds show up.
        getSoundData();
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        // Stops the 3 s download check so it cannot run again after the activity is destroyed.
        checkHandler.removeCallbacks(mCheckPollTask);
        super.onDestroy();
    }

    /**
     * Needs a device stored under the "mac" extra, because its password is read from the model and
     * is sent in every command.
     */
    private void getDeviceData() {
        mac = getIntent().getStringExtra("mac");
        model = DeviceDao.getDeviceByMac(this, mac);
        phoneMac = NetUtil.getMacAddress(this);
        // The phone MAC is turned into dash-separated lower case, e.g. "AA:BB:CC" becomes
        // "aa-bb-cc", the form used as the second field of each command.
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        pwd = model.getPassword();
    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.doorbell_set_voice));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        doorbell_sound_list = (ListView) findViewById(R.id.doorbell_sound_list);
        doorbell_record_button = (ImageButton) findViewById(R.id.doorbell_record_button);
    }

    /**
     * The first call creates the adapter over mSoundList. Later calls only notify, which works
     * because getSoundData refills that same list object in place.
     */
    private void setAdapter() {
        if (mDoorbellSoundAdapter == null) {
            mDoorbellSoundAdapter = new DoorbellSoundAdapter(this, mSoundList, mac, pDialog);
            doorbell_sound_list.setAdapter(mDoorbellSoundAdapter);
        } else {
            mDoorbellSoundAdapter.notifyDataSetChanged();
        }
    }

    private void setListeners() {
        // On ACTION_DOWN the listener requests RECORD_AUDIO, then WRITE_EXTERNAL_STORAGE. A
        // callback with both arguments null counts as granted. Recording starts only if
        // isGetPermission is true when the check below runs.
        doorbell_record_button.setOnTouchListener(new View.OnTouchListener() {
            // Kept per listener and reset on each ACTION_DOWN, so a permission result from an
            // earlier press is not reused.
            private boolean isGetPermission = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isGetPermission = false;
                    requestPermissionOnlyOne(Manifest.permission.RECORD_AUDIO, new RootActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(String grantedPerm, String deniedPerm) {
                            if ((grantedPerm == null) && (deniedPerm == null)) {
                                requestPermissionOnlyOne(Manifest.permission.WRITE_EXTERNAL_STORAGE, new RootActivity.PermissionListener() {
                                    @Override
                                    public void onPermissionResult(String grantedPerm, String deniedPerm) {
                                        if ((grantedPerm == null) && (deniedPerm == null)) {
                                            isGetPermission = true;
                                        }else {
                                            // A non-null denied permission shows the explanation
                                            // dialog; any other outcome just leaves recording
                                            // blocked.
                                            if (deniedPerm != null) {
                                                showPermissionDeniedDialog(deniedPerm, null);
                                                isGetPermission = false;
                                            }else{
                                                isGetPermission = false;
                                            }
                                        }
                                    }
                                });
                            }else {
                                if (deniedPerm != null) {
                                    showPermissionDeniedDialog(deniedPerm, null);
                                    isGetPermission = false;
                                }else{
                                    isGetPermission = false;
                                }
                            }
                        }
                    });
                }
                // Returning false keeps the event unconsumed, so the button's click listener still
                // fires on release.
                if (!isGetPermission) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // start recording here
                    mStartRecordTime = System.currentTimeMillis();
                    startRecord();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Release only clears the timer animation here; the recording itself is
                    // stopped by the click listener that fires after this touch event.
                    stopTimerAnimation();
                }

                return false;
            }
        });

        doorbell_record_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("DoorbellSoundActivity", "onClick");
                // The popup is showing only while a recording session is open, so a plain click
                // with no recording does nothing.
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    stopRecord();
                }
            }
        });
    }

    private void sendCheckSoundsCmd() {
        // The 5 s dialog is shown even without a network. If no reply closes it, the timeout
        // closes it and shows a toast.
        showSuperProgressDialog(5000);
        if(NetUtil.isNetConnect()) {
            // Commands are "%"-joined fields: "wan_phone%<phoneMac>%<pwd>%check_musicid%doorbell".
            String msg = "wan_phone" + "%" + phoneMac + "%" + pwd + "%" + "check_musicid" + "%" + "doorbell";
            // Addressed to the device's XMPP id, built from its mac and the configured server
            // address.
            String from = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread checkVoice = new Smart2Thread(msg, from, this,
                    phoneMac, null, model, "", null);
            checkVoice.start();
            LogUtil.logMsg(this, "send--->>"+msg);
        }
    }

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stopRecord();
        }
    };

    /**
     * Reads the amplitude, updates the volume view and reposts itself every 40 ms until stopRecord
     * or saveRecordVoice removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = recorder.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, INTERVAL_TIME);
        }
    };

    /**
     * Ending the timer animation calls stopRecord, so the animation resource's duration caps how
     * long one recording can last.
     */
    private Animation initAnimation() {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.doorbell_voice_record_timer);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stopRecord();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return a;
    }

    private void updateDisplay(double signalEMA) {
        // The cast applies before the division, and the division is on integers: 1234.7 becomes
        // 1234, then 308.
        doorbell_volume_view.setVolumeValue((int) signalEMA / VOICE_SENSITIVITY);
    }

    private void startTimerAnimation() {
        Animation a = initAnimation();
        doorbell_voice_record_line_green.startAnimation(a);
    }

    private void stopTimerAnimation() {
        doorbell_voice_record_line_green.clearAnimation();
    }

    private void startRecord() {
        // The popup must be shown first, because initSoundPop looks up the animated line and
        // volume view that the next steps use.
        showSoundPopWindow();
        startTimerAnimation();
        recorder = new SoundRecorder();
        // The name is the mac without dashes plus the current Unix seconds, e.g. mac "AB-CD" at
        // second 1234 gives "ABCD1234.amr".
        fileName = mac.replace("-", "") + System.currentTimeMillis() / 1000 + ".amr";
        recorder.start(fileName);
        mHandler.postDelayed(mPollTask, INTERVAL_TIME);
        switchPlayButton(recorder.isPlaying());
        doorbell_record_button.setImageResource(R.drawable.doorbell_record_button_pressed);
    }

    private void switchPlayButton(boolean isPlaying) {
        if (isPlaying) {
            doorbell_voice_play.setImageResource(R.drawable.doorbell_voice_stop);
        } else {
            doorbell_voice_play.setImageResource(R.drawable.doorbell_voice_play);
        }
    }

    private void switchVoiceView() {
        doorbell_button_send.setVisibility(View.VISIBLE);
        doorbell_voice_play.setVisibility(View.VISIBLE);
        doorbell_volume_view.setVisibility(View.INVISIBLE);
        doorbell_voice_record_icon.setVisibility(View.INVISIBLE);
        doorbell_voice_record_line_green.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops polling, switches the popup from the live-volume view to the play/save view, and stops
     * the recorder.
     */
    private void stopRecord() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);

        switchVoiceView();
        recorder.stop();
        doorbell_record_button.setImageResource(R.drawable.doorbell_record_button);

        // Example: a press held for 1200 ms closes the popup, whose dismiss listener deletes the
        // file; a press of 2000 ms stays open for playback or saving.
        long duration = System.currentTimeMillis() - mStartRecordTime;
        if (duration < 1500) { // recordings shorter than 1.5s are discarded
            cancelSoundPopWindow();
            ToastUtils.showShort(DoorbellSoundActivity.this, getResources().getString(R.string.doorbell_record_too_short));
        }
    }

    /**
     * The early return keeps a popup that is already showing, along with its views, when a new
     * recording starts.
     */
    private void initSoundPop() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            return;
        }

        final View view = LayoutInflater.from(this).inflate(R.layout.doorbell_sound_pop, null);
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        // A square popup half the screen width, e.g. 540×540 px on a 1080 px wide screen.
        int length = dm2.widthPixels / 2;
        mPopWindow = new PopupWindow(view, length, length);
        mPopWindow.setContentView(view);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(true);

        // Every dismissal runs cancelRecordVoice: cancel, a too-short recording, and the dismissal
        // after a successful upload.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // discard the recording whenever the pop window is dismissed
                cancelRecordVoice();
            }
        });

        doorbell_volume_view = (VolumeViewer) view.findViewById(R.id.doorbell_volume_view);
        // Bar sizes are converted from 10 and 20 dip to pixels for the current density.
        doorbell_volume_view.setParams(ScreenUtil.dip2px(this, 10), ScreenUtil.dip2px(this, 20));

        doorbell_voice_record_line_green = (ImageView) view.findViewById(R.id.doorbell_voice_record_line_green);
        doorbell_button_send = (LinearLayout) view.findViewById(R.id.doorbell_button_send);
        doorbell_record_cancel = (TextView) view.findViewById(R.id.doorbell_record_cancel);
        doorbell_record_send = (TextView) view.findViewById(R.id.doorbell_record_send);
        doorbell_record_send.setText(getResources().getString(R.string.save));
        doorbell_voice_play = (ImageView) view.findViewById(R.id.doorbell_voice_play);
        doorbell_voice_record_icon = (ImageView) view.findViewById(R.id.doorbell_voice_record_icon);
        doorbell_volume_view = (VolumeViewer) view.findViewById(R.id.doorbell_volume_view);

        // 需要监听的按键
        doorbell_record_send.setOnClickListener(this);
        doorbell_record_cancel.setOnClickListener(this);
        doorbell_voice_play.setOnClickListener(this);
    }

    /**
     * Stops any playback before deleting the file named by fileName.
     */
    private void cancelRecordVoice() {
        // 删除本次录制的文件
        recorder.stopPlay();
        recorder.deleteRecord(fileName);
    }

    private void showSoundPopWindow() {
        initSoundPop();
        // The freshly inflated layout is only the parent view given to showAtLocation, which
        // centres the popup in the window.
        final View view = LayoutInflater.from(this).inflate(R.layout.activity_doorbell_main, null);
        mPopWindow.setAnimationStyle(R.style.timePickerAnim);
        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void cancelSoundPopWindow() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.doorbell_record_send:
                saveRecordVoice();
                break;
            case R.id.doorbell_record_cancel:
                // Cancel only dismisses the popup; the dismiss listener deletes the recording.
                cancelSoundPopWindow();
                break;
            case R.id.doorbell_voice_play:
                // The recorder gets the play view and its idle image; the button image is then set
                // from the recorder's playing state.
                recorder.play(fileName, doorbell_voice_play, R.drawable.doorbell_voice_play);
                switchPlayButton(recorder.isPlaying());
                break;
        }
    }

    /**
     * isComplete is cleared here so that the later download polling can run for this save.
     */
    private void saveRecordVoice() {
        // save record voice
        recorder.stopPlay();
        isComplete = false;
        mHandler.removeCallbacks(mPollTask);

        doSave();
    }

    /**
     * Uploads on a plain thread to keep network work off the UI thread. A result of "1" means
     * success, and the outcome is handed to mHandler to act on.
     */
    private void doSave() {
        final Map<String, String> params = new HashMap<>();
        params.put("filepath", fileName);
        new Thread() {
            public void run() {
                String result = HttpUtil.uploadFile(fileName, params, VOICE_URL);
                if ("1".equals(result)) {
                    mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_SAVE_FAIL);
                }
            }
        }.start();
    }

    /**
     * Sends "check_voice" to the device; an "ok" reply sets isComplete and ends the polling.
     */
    private void checkTask() {
        if(NetUtil.isNetConnect()) {
            String msg = "wan_phone" + "%" + phoneMac + "%" + pwd + "%" + "check_voice" + "%" + "doorbell_voice";
            String from = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread checkVoice = new Smart2Thread(msg, from, this,
                    phoneMac, null, model, "", null);
            checkVoice.start();
        }
    }

    private void sendCheckDownload() {
        if (checkHandler != null) {
            checkHandler.postDelayed(mCheckPollTask, INTERVAL_CHECK_TIME);
        }
    }

    /**
     * Repeats checkTask every 3 s while isComplete is false. doReceiveMsg also removes it once the
     * device confirms.
     */
    private Runnable mCheckPollTask = new Runnable() {
        public void run() {
            if (!isComplete) {
                checkTask();
                checkHandler.postDelayed(mCheckPollTask, INTERVAL_CHECK_TIME);
            }
        }
    };

    /**
     * Tells the device to fetch the file. The payload is the upload URL with
     * "?filepath=ABCD1234.amr" appended, followed by "#save". A 12 s dialog waits for the reply.
     */
    private void saveByDevice() {
        showSuperProgressDialog(12000);
        if(NetUtil.isNetConnect()) {
            String url = VOICE_URL + "?filepath=" + fileName;
            String msg = "wan_phone" + "%" + phoneMac + "%" + pwd + "%" + url + "#save" + "%" + "doorbell_voice";
            String from = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread doSaveByDevice = new Smart2Thread(msg, from, this,
                    phoneMac, null, model, "", null);
            doSaveByDevice.start();
        }
    }

    /**
     * timeout is in milliseconds. On expiry the dialog is closed and a timeout toast is shown.
     */
    private void showSuperProgressDialog(int timeout) {
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(DoorbellSoundActivity.this,
                getResources().getString(R.string.waiting),
                getResources().getString(R.string.loading), timeout, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog pd) {
                        closeSuperProgressDialog();
                        ToastUtils.showShort(DoorbellSoundActivity.this ,getResources().getString(R.string.timeout));
                    }
                });
    }

    /**
     * Checks for null and for a dialog that is not showing, so calling it twice does no harm.
     */
    private void closeSuperProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void doReceive(Intent msg) {

    }

    /**
     * Every XMPP message goes to doReceiveMsg, which hands the UI work on to mHandler.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        String m = event.msg;
        doReceiveMsg(m);
    }

    /**
     * Save chain: MSG_SAVE_SUCCESS triggers saveByDevice, whose reply gives MSG_START_SAVE, which
     * starts polling. An "ok" reply gives MSG_COMPLETE_SAVE, which stores the sound and opens the
     * rename dialog.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SAVE_SUCCESS:
                // The local file is deleted before the popup is dismissed; the dismiss listener
                // then calls deleteRecord again on the same name.
                recorder.deleteRecord(fileName);
                cancelSoundPopWindow();
                saveByDevice();
                break;
            case MSG_SAVE_FAIL:
                ToastUtils.showShort(DoorbellSoundActivity.this, "上传失败");
                break;
            case MSG_COMPLETE_SAVE:
                closeSuperProgressDialog();
                saveToDatabase();
                editName();
                break;
            case MSG_DELETE_SUCCESS:
                // The id comes from a "delete#…#id" reply. The row is removed, the list is rebuilt
                // and the adapter's dialog is closed.
                deleteFromDatabase((String)msg.obj);
                getSoundData();
                setAdapter();
                mDoorbellSoundAdapter.closeDialog();
                break;
            case MSG_START_SAVE:
                // A status of "10" ends the save with the dialog closed and a toast. Any other
                // status starts the 3 s download checks.
                if (!"10".equals((String)msg.obj)) {
                    sendCheckDownload();
                } else {
                    closeSuperProgressDialog();
                    ToastUtils.showShort(DoorbellSoundActivity.this, getResources().getString(R.string.doorbell_sound_save));
                }
                break;
            case MSG_CHECK_SOUNDS:
                closeSuperProgressDialog();
                LogUtil.logMsg(this, "recieve--->>"+(String)msg.obj);
                updateSoundDatabase((String)msg.obj);
                getSoundData();
                setAdapter();
                break;
        }
        return false;
    }

    /**
     * All rows for this mac are deleted, then one row is added per "#"-separated id. For example
     * "a#b" gives two sounds named with the base name plus 1 and plus 2, so earlier names for this
     * device are replaced.
     */
    private void updateSoundDatabase(String soundIds) {
        DoorbellSoundDao.deleteDoorbellSoundByMac(this, mac);
        if (!"no_musicid".equals(soundIds)) {
            String[] ids = soundIds.split("#");
            for (int i = 0; i < ids.length; i++) {
                DoorbellSoundModel sound = new DoorbellSoundModel();
                sound.setMac(mac);
                sound.setSystem(false);
                sound.setId(ids[i]);
                sound.setName(getResources().getString(R.string.doorbell_button_sound0) + (i+1));
                DoorbellSoundDao.saveDoorbellSound(this, sound);
            }
        }
    }

    private void deleteFromDatabase(String soundId) {
        // Looks up the row by both mac and sound id, so an id stored under another device is not
        // removed.
        DoorbellSoundModel sound = DoorbellSoundDao.findDoorbellSoundByMacAndSoundId(this, mac, soundId);
        DoorbellSoundDao.deleteDoorbellSound(this, sound);
    }

    private void saveToDatabase() {
        DoorbellSoundModel sound = new DoorbellSoundModel();
        // split on the dot keeps the part before the suffix: "ABCD1234.amr" becomes "ABCD1234",
        // the same id that editName passes on.
        sound.setId(fileName.split("\\.")[0]);// remove suffix: .amr
        sound.setMac(mac);
        sound.setName(getResources().getString(R.string.doorbell_button_sound0));
        sound.setSystem(false);
        DoorbellSoundDao.saveDoorbellSound(this, sound);
    }

    /**
     * The bundle passes the default name, the mac as title, the type "sound" and the id.
     * Dismissing the dialog calls onResume to reload the list.
     */
    private void editName() {
        Bundle mbundle = new Bundle();
        mbundle.putString("name", getResources().getString(R.string.doorbell_button_sound0));
        mbundle.putString("title", mac);
        mbundle.putString("type", "sound");
        mbundle.putString("sound_id", fileName.split("\\.")[0]);// remove suffix: .amr
        RenameDialog mRenameDialog = new RenameDialog(this);
        mRenameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onResume();
            }
        });
        mRenameDialog.setBundle(mbundle);
        mRenameDialog.show();
    }

    /**
     * Refills the same list object so the adapter sees the change. Device sounds come first, then
     * one entry per resource string with ids "1", "2", … in array order.
     */
    private void getSoundData() {
        if (mSoundList == null) {
            mSoundList = new ArrayList<>();
        }
        mSoundList.clear();

        List<DoorbellSoundModel> sounds = DoorbellSoundDao.findDoorbellSoundByMac(this, mac);

        for (int i = 0; i < sounds.size(); i++) {
            mSoundList.add(sounds.get(i));
        }

        String[] systemSounds = getResources().getStringArray(R.array.doorbell_sounds_list);
        for (int i = 0; i < systemSounds.length; i++) {
            DoorbellSoundModel sound = new DoorbellSoundModel(systemSounds[i]);
            sound.setId((i + 1)+"");
            sound.setSystem(true);
            mSoundList.add(sound);
        }
    }

    /**
     * Parses a doorbell_vack reply and dispatches it to the handler.
     */
    private void doReceiveMsg(String msg) {
        // Only replies ending in "doorbell_vack" with more than four "%" fields are parsed; field
        // 3 is the payload, split on "#".
        if (msg.endsWith("doorbell_vack") && msg.split("%").length > 4) {
            String[] temp = msg.split("%");
            String res = "";
            if(msg.split("%").length >3){
                res = temp[3];
                String[] data = res.split("#");
                // "x#ok" ends the save; "delete#x#id" reports a removed sound; "x#save#status"
                // reports whether the device started downloading.
                if (data.length == 2) {
                    if ("ok".equals(data[1])) {
                        isComplete = true;
                        // Removing the callback here stops a check that is already queued, as well
                        // as any later rescheduling.
                        checkHandler.removeCallbacks(mCheckPollTask);
                        mHandler.sendEmptyMessage(MSG_COMPLETE_SAVE);
                    }
                } else if (data.length >= 3) {
                    if ("delete".equals(data[0])) {
                        String soundId = data[2];
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_DELETE_SUCCESS;
                        message.obj = soundId;
                        mHandler.sendMessage(message);
                    } else if ("save".equals(data[1])) {
                        String soundStatus = data[2];
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_START_SAVE;
                        message.obj = soundStatus;
                        mHandler.sendMessage(message);
                    }
                }

                // A payload of "no_musicid", or one whose first four characters match field 1 with
                // dashes removed, is treated as the device's id list. Ids built in startRecord
                // begin with the mac without dashes.
                if ("no_musicid".equals(temp[3])){
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_CHECK_SOUNDS;
                    message.obj = temp[3];
                    mHandler.sendMessage(message);
                }else if(temp[1].replace("-","").substring(0,4).equals(temp[3].substring(0,4))){
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_CHECK_SOUNDS;
                    message.obj = temp[3];
                    mHandler.sendMessage(message);
                }

            }
        }
    }
}
