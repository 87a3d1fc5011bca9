/*
 * Lets the user record a timed sequence of curtain remote key presses and replay it. The record
 * button toggles recording. Each toggle appends a "begin" or "end" marker to recordList. In
 * between, each curtain key click sends that key's learned code through XMPPUtil and appends the
 * press with its timestamp. Replay runs PlayThread, which sleeps the gap between consecutive
 * timestamps and posts each entry to the main-thread Handler, which clicks the matching view
 * again. Completing saves the entries as SceneRecordModel rows and returns a title, the control id
 * and a comma-separated id list, which as the "recordIdx" extra reloads that sequence.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.RemoteControlCodeModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.SceneRecordModel;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

public class CurtainControlRecordActivity extends BaseActivity implements View.OnClickListener,
        MinaListener, MinaResponseTimeOutListener {

    /**
     * Open, close and stop route to this activity's onClick, while record and play get their own
     * listeners in onCreate.
     */
    ImageButton openButton, closeButton,
            stopButton, recordButton, playButton;

    RelativeLayout waitPressLayout;

    /**
     * Remote control row loaded from the "controlId" extra; it supplies the model, the device MAC,
     * the device name used in messages and the learned flag.
     */
    private RemoteControlModel controlModel;
    ImageButton cancelImage;
    ImageButton moduleButton;

    private FinalDb db;
    /**
     * Either 1 or 2, selecting which open/close drawable set is shown; moduleButton toggles it,
     * and doReceive writes it back to controlModel only on the first successful learn.
     */
    private int model = 1;

    /**
     * Keeps startOperate and check retrying after each 3-second timeout; a check reply in
     * doReceive or onDestroy clears it.
     */
    boolean isWait = false;

    private MinaHandler minaHandler;

    /**
     * Code number sent in learn and check messages and saved with a newly learned key.
     */
    private int code;

    /**
     * doReceive signals this condition when a learn or check reply arrives, waking the thread
     * blocked in startOperate or check.
     */
    private Condition condition;
    private Lock lock;
    private Handler handler;
    private int controlId;
    /**
     * Each entry maps "buttonName" to a name or marker, "buttonId" to a view id and "time" to
     * milliseconds; PlayThread and getRecordIdx cast "time" to Long.
     */
    private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
    boolean isRecord = false;
    boolean isPlay = false;
    private PlayThread playThread;
    String mac = "";
    private DeviceModel deviceModel;
    /**
     * Set by loadButtonName from a view's content description, or to "begin"/"end" by the record
     * button; addRecordButton and the code lookup in onClick read buttonEName.
     */
    private String buttonName;
    private String buttonEName;
    private int buttonId;

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Requires a "controlId" extra holding an integer string whose RemoteControlModel row exists;
     * a missing extra makes parseInt throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.curtain_control_record);
        db = FinalDb.create(this);
        minaHandler = new MinaHandler(this, this);
        getSupportActionBar().setHomeButtonEnabled(true);

        lock = new ReentrantLock();
        condition  = lock.newCondition();
        controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
        controlModel = db.findById(controlId, RemoteControlModel.class);
        model = controlModel.getModel();
        mac = controlModel.getMac();
        deviceModel = DeviceDao.getDeviceByMac(this, mac);

        openButton = (ImageButton) findViewById(R.id.openButton);
        openButton.setOnClickListener(this);

        closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        stopButton = (ImageButton) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);

        moduleButton = (ImageButton) findViewById(R.id.modelButton);
        // Toggles model between 1 and 2 and swaps the open/close drawables; the change stays in
        // memory until a key is learned.
        moduleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (model == 1) {
                    model = 2;
                    openButton
                            .setBackgroundResource(R.drawable.curtain2_openbutton);
                    closeButton
                            .setBackgroundResource(R.drawable.curtain2_closebutton);
                } else {
                    model = 1;
                    openButton
                            .setBackgroundResource(R.drawable.curtain1_openbutton);
                    closeButton
                            .setBackgroundResource(R.drawable.curtain1_closebutton);
                }
            }
        });
        if (model == 2) {
            openButton.setBackgroundResource(R.drawable.curtain2_openbutton);
            closeButton.setBackgroundResource(R.drawable.curtain2_closebutton);
        }
        // Once the control has learned a code, its model is fixed, so the toggle is hidden.
        if (controlModel.getIsLearn() == 1) {
            moduleButton.setVisibility(View.GONE);
        }
        recordButton = (ImageButton) findViewById(R.id.recordButton);
        playButton = (ImageButton) findViewById(R.id.playButton);
        // Play stays disabled until a recording exists, either from the record button or from a
        // "recordIdx" extra below.
        playButton.setEnabled(false);


        // Created on the main thread, so replay messages from PlayThread touch views safely here.
        // "begin" does nothing, "end" restores both buttons and clears isPlay, and any other name
        // looks up the view by its stored id.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                View view = null;
                String buttonName = msg.getData().get("buttonName").toString();
                int buttonId = msg.getData().getInt("buttonId");
                if (buttonName.equals("begin")) {

                } else if (buttonName.equals("end")) {
                    recordButton.setBackgroundResource(R.drawable.air_record_on);
                    playButton.setBackgroundResource(R.drawable.air_record_play_on);
                    recordButton.setEnabled(true);
                    playButton.setEnabled(true);
                    isPlay = false;
                    Toast.makeText(CurtainControlRecordActivity.this, "播放结束", Toast.LENGTH_SHORT).show();
                } else {
                    view = (View) findViewById(buttonId);
                }
                if (view != null) {
                    // Replaying goes through onClick, which re-sends a key while isPlay is
                    // true. performClick fires the listener, and setPressed only gives visual
                    // feedback that the 100 ms runnable below clears.
                    view.performClick();
                    view.setPressed(true);
                    final View v = view;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            v.setPressed(false);
                        }
                    }, 100);
                }
                super.handleMessage(msg);
            }
        };
        // buttonName and buttonEName are set before addRecordButton because it stores buttonEName.
        // Starting clears the list and appends a "begin" marker timestamped now; stopping appends
        // an "end" marker, so every recording is bracketed by the two.
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                buttonName = "begin";
                buttonEName = "begin";
                if (!isRecord) {
                    isRecord = true;
                    recordList.clear();
                    addRecordButton(recordButton);
                    recordButton.setBackgroundResource(R.drawable.air_record_stop);
                    playButton.setBackgroundResource(R.drawable.air_record_play_off);
                    playButton.setEnabled(false);
                    Toast.makeText(CurtainControlRecordActivity.this, "已开始录制 \n请逐一点击您想要操作的按键", Toast.LENGTH_SHORT).
                            show();
                } else {
                    buttonName="end";
                    buttonEName="end";
                    addRecordButton(recordButton);
                    isRecord = false;
                    recordButton.setBackgroundResource(R.drawable.air_record_on);
                    playButton.setBackgroundResource(R.drawable.air_record_play_on);
                    playButton.setEnabled(true);
                    Toast.makeText(CurtainControlRecordActivity.this, "录制结束", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // isPlay is set before the thread starts so that replayed clicks pass the check in onClick
        // and send codes. Both buttons stay disabled until the handler receives "end".
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isPlay = true;
                playThread = new PlayThread();
                playThread.start();
                recordButton.setBackgroundResource(R.drawable.air_record_off);
                playButton.setBackgroundResource(R.drawable.air_record_play_off);
                recordButton.setEnabled(false);
                playButton.setEnabled(false);
                Toast.makeText(CurtainControlRecordActivity.this, "开始播放", Toast.LENGTH_SHORT).show();
            }
        });
        // Without "recordIdx" the screen starts empty. Otherwise the ids are split and each row is
        // loaded in order; for example "12,13,14" rebuilds three entries.
        if (getIntent().getStringExtra("recordIdx") == null) {
            return;
        }
        String[] idx = getIntent().getStringExtra("recordIdx").split(",");
        for (int i = 0; i < idx.length; i++) {
            SceneRecordModel recordModel = db.findById(idx[i], SceneRecordModel.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("buttonName", recordModel.getButtonName());
            map.put("buttonId", recordModel.getButtonId());
            map.put("time", recordModel.getPressTime());
            recordList.add(map);
        }
        playButton.setBackgroundResource(R.drawable.air_record_play_on);
        playButton.setEnabled(true);

    }

    /**
     * Appends buttonEName, the view's id and the current time in milliseconds; the timestamps
     * drive PlayThread's delays.
     */
    public void addRecordButton(View view) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("buttonName", buttonEName);
        map.put("buttonId", view.getId());
        map.put("time", new Date().getTime());
        recordList.add(map);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.complete_button, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.completeButton), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * The home item just closes the screen. Any other item completes the recording, which needs a
     * non-empty title, meaning at least one real key between the markers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            if (getShowTitle().equals("")) {
                Toast.makeText(this, "请先录制", Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            Intent i = new Intent();
            i.putExtra("title", getShowTitle());
            i.putExtra("controlId", getIntent().getStringExtra("controlId"));
            i.putExtra("recordIdx", getRecordIdx() + "");
            setResult(RESULT_OK, i);
            finish();
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Joins every name except the "begin" and "end" markers with "  + "; for entries begin, open,
     * stop, end this yields "open  + stop". An empty or marker-only list gives "".
     */
    public String getShowTitle() {
        String title = "";
        for (int i = 0; i < recordList.size(); i++) {
            String buttonName = recordList.get(i).get("buttonName").toString();
            if (buttonName.equals("begin")) {

            } else if (buttonName.equals("end")) {

            } else {
                title += buttonName + "  + ";
            }
        }
        if (!title.equals("")) {
            // Trims the final "  + " separator, for example "open  + stop".
            title = title.substring(0, title.length() - 4);
        }
        return title;
    }

    /**
     * Saves every entry, markers included, as a new SceneRecordModel row, counting them. It then
     * takes the last count rows that findAll returns as the rows just saved and joins their ids
     * with commas. For example, four entries added to a table of 10 rows take subList(10, 14).
     * Each call saves the rows again.
     */
    public String getRecordIdx() {
        String recordIdx = "";
        int count = 0;
        for (int i = 0; i < recordList.size(); i++) {
            Map<String, Object> map = recordList.get(i);
            String buttonName = map.get("buttonName").toString();
            int buttonId = (Integer) map.get("buttonId");
            long time = (Long) map.get("time");
            count++;
            SceneRecordModel recordModel = new SceneRecordModel();
            recordModel.setButtonId(buttonId);
            recordModel.setControlId(controlId);
            recordModel.setButtonName(buttonName);
            recordModel.setPressTime(time);
            db.save(recordModel);
        }
        List<SceneRecordModel> recordModels = db.findAll(SceneRecordModel.class);
        recordModels = recordModels.subList(recordModels.size() - count, recordModels.size());
        for (int i = 0; i < recordModels.size(); i++) {
            SceneRecordModel recordModel = recordModels.get(i);
            recordIdx += recordModel.getId();
            if (i != recordModels.size() - 1) {
                recordIdx += ",";
            }
        }
        return recordIdx;
    }

    /**
     * Sets the header title and wires the back controls to finish; the right button runs the same
     * completion as the menu item.
     */
    @Override
    public void initHongMiHeader() {
        TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
        hongmi_header_title.setText(getResources().getString(
                R.string.curtain_control));
        hongmi_header_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
        // Finishes on any touch event, not only on release, and consumes it.
        hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                finish();
                return true;
            }
        });
        ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
        hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (getShowTitle().equals("")) {
                    Toast.makeText(CurtainControlRecordActivity.this, "请先录制", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent();
                    i.putExtra("title", getShowTitle());
                    i.putExtra("controlId", getIntent().getStringExtra("controlId"));
                    i.putExtra("recordIdx", getRecordIdx() + "");
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View arg0) {

        // Key presses are sent while recording or replaying, and are only added to the sequence
        // while recording. Otherwise the curtain buttons do nothing.
        if (isRecord || isPlay) {

            // Vibrates for 50 ms only when the boolean preference "x" is true.
            SharedPreferences sp = getSharedPreferences("x", Context.MODE_PRIVATE);
            boolean b = sp.getBoolean("x", false);
            if (b) {
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vib.vibrate(50);
            }

            // buttonId and the names stay in fields so that a later learn result in doReceive
            // saves them with the code.
            buttonId = arg0.getId();
            loadButtonName(arg0.getId());
            // Finds the learned code by control id and key name. Only the first match is emitted,
            // and a press is recorded only when a code exists, so unlearned keys show a toast and
            // never enter the sequence.
            List<RemoteControlCodeModel> codeModels = db.findAllByWhere(
                    RemoteControlCodeModel.class, "remoteControlId=" + controlId
                            + " and buttonEName='" + buttonEName + "'");
            if (codeModels != null && codeModels.size() != 0) {
                if (isRecord) {
                    addRecordButton(arg0);
                }
                RemoteControlCodeModel codeModel = codeModels.get(0);
                emitCode(codeModel.getCodeNo());
            } else {
                Toast.makeText(this, "按钮未学习", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void quit() {
        String account = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
        String toAcount = mac + "@" + "kankun-smartplug.com";
        String msg = "wan_phone%" + account + "%" + deviceModel.getPassword()
                + "%operate#3031#quit%uart";
    }

    /**
     * Sends "wan_phone%<account>%<password>%operate#3035#emit#<device name>#<code>%uart" to the
     * device's XMPP address built from its MAC. The account is the phone's MAC with colons
     * replaced by dashes and lowercased, for example "AA:BB" becomes "aa-bb".
     */
    private void emitCode(int code) {
        String account = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
        String toAcount = mac + "@" + "kankun-smartplug.com";
        String msg = "wan_phone%" + account + "%" + deviceModel.getPassword()
                + "%operate#3035#emit#" + controlModel.getDname() + "#" + code
                + "%uart";
        XMPPUtil.getInstance(this).sendEncodeMessage(toAcount, msg, this,
                new Handler(), account, deviceModel, "", minaHandler);
    }

    @Override
    public void receiveMsg(Object msg) {

    }

    /**
     * Splits the message body on "%" and reads the operation from field 3, so the body needs at
     * least four fields. A learn acknowledgement wakes startOperate. A check reply containing "ok"
     * or "fail" wakes check, hides the wait layout and stops the retries.
     */
    @Override
    public void doReceive(Intent intent) {
        String[] bytes = (intent.getStringExtra("msgBody")).split("%");
        if (bytes[3].startsWith("operate#3031#learn#")) {
            lock.lock();
            condition.signalAll();
            lock.unlock();
        }

        if (bytes[3].startsWith("check#3031#learn#")) {
            if (bytes[3].contains("ok") || bytes[3].contains("fail")) {
                lock.lock();
                condition.signalAll();
                lock.unlock();
                if (waitPressLayout != null) {
                    waitPressLayout
                            .setVisibility(View.GONE);
                }
                isWait = false;
                // On success it saves the code for the current key. The first success also fixes
                // the chosen model and marks the control learned, which hides the model toggle
                // next time.
                if (!bytes[3].contains("fail")) {
                    RemoteControlCodeModel codeModel = new RemoteControlCodeModel();
                    codeModel.setButtonId(buttonId);
                    codeModel.setButtonEName(buttonEName);
                    codeModel.setButtonName(buttonName);
                    codeModel.setCodeNo(code);
                    codeModel.setRemoteControlId(controlId);
                    db.save(codeModel);
                    if (controlModel.getIsLearn() == 0) {
                        controlModel.setModel(model);
                        controlModel.setIsLearn(1);
                        db.update(controlModel);
                    }
                }
            }
        }

    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    /**
     * Current time in whole seconds, truncated to int; 5,000 ms gives 5.
     */
    private int getCode() {
        return (int) (new Date().getTime() / 1000);
    }

    /**
     * Both names come from the view's content description; without one they become "", which the
     * code lookup in onClick then uses.
     */
    private void loadButtonName(int id) {
        View view = findViewById(id);
        if (view != null && view.getContentDescription() != null) {
            buttonName = view.getContentDescription().toString();
            buttonEName = view.getContentDescription().toString();
            return;
        }
        buttonEName = "";
        buttonName = buttonEName;
    }

    /**
     * Clearing isWait ends the retry loops after their current wait, and interrupting PlayThread
     * breaks its sleep. removeCallbacksAndMessages drops queued replay messages and pending
     * press-reset runnables.
     */
    @Override
    protected void onDestroy() {
        isWait = false;
        if (playThread != null) {
            playThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        quit();
        super.onDestroy();
    }

    /**
     * Reads recordList in order and sleeps the difference from the previous timestamp, resetting
     * the base at "begin" so its own wait is zero. With begin at 1000, open at 3500, stop at 4200
     * and end at 6000, it sleeps 0, 2500, 700 and 1800 ms before each message. An interrupt stops
     * the loop without posting "end".
     */
    class PlayThread extends Thread {

        @Override
        public void run() {
            long time = 0;
            for (Map<String, Object> map : recordList) {
                String buttonName = map.get("buttonName").toString();
                int buttonId = Integer.parseInt(map.get("buttonId").toString());
                long t = (Long) map.get("time");
                if (buttonName.equals("begin")) {
                    time = t;
                }
                try {
                    sleep(t - time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("buttonName", buttonName);
                bundle.putInt("buttonId", buttonId);
                message.setData(bundle);
                handler.sendMessage(message);
                time = t;
            }


        }

    }

    /**
     * Runs startOperate with the activity's MAC away from the main thread, because each wait there
     * blocks for up to 3 seconds.
     */
    class sendMessageThread extends Thread {

        @Override
        public void run() {
            startOperate(mac);
        }
    }

    /**
     * Builds the learn message and waits up to 3 seconds for doReceive's signal. On timeout it
     * calls itself again while isWait holds; once signalled it moves on to check. Exceptions, such
     * as an interrupt during await, are printed and end the sequence.
     */
    public void startOperate(String mac) {
        String account = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
        String toAcount = mac + "@" + "kankun-smartplug.com";
        String msg = "wan_phone%" + account + "%" + deviceModel.getPassword()
                + "%operate#3031#learn#" + controlModel.getDname() + "#"
                + code + "%uart";
        try {
        lock.lock();
        boolean b = condition.await(3, TimeUnit.SECONDS);
        lock.unlock();
        if (!b) {
            if (isWait) {
                startOperate(mac);
            }
        } else {
            check(mac);
        }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits up to 3 seconds for a check reply signalled by doReceive and repeats on each timeout
     * while isWait holds; a signal ends it.
     */
    public void check(String mac) {
        String account = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
        String toAcount = mac + "@" + "kankun-smartplug.com";
        String msg = "wan_phone%" + account + "%" + deviceModel.getPassword()
                + "%check#3031#learn#" + controlModel.getDname() + "#"
                + code + "%uart";
        try {
            lock.lock();
            boolean b = condition.await(3, TimeUnit.SECONDS);
            lock.unlock();
            if (!b) {
                if (isWait) {
                    check(mac);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
