/*
 * Drives an on-screen air-conditioner remote for one stored remote control: each button press
 * updates the shown mode, fan level and temperature, then builds a four-letter state code and
 * sends it through XMPPUtil to the device found by the control's MAC. A timed sequence of presses
 * can be recorded into recordList and replayed on a background PlayThread. The thread posts each
 * step to the main-thread handler, which clicks the matching button again with the original gaps.
 * The complete action returns the current state code, a title built from the recorded presses and
 * the control id to the caller with RESULT_OK. The fields model, windLevel, temp and isOpened are
 * the shared state that the display methods and getSendString both read.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import androidx.core.view.MenuItemCompat;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as its own MinaListener and MinaResponseTimeOutListener so it can be passed to MinaHandler;
 * the callback methods at the end of the class are all empty.
 */
public class AirControlRecordActivity extends SuperBaseActivity implements MinaListener, MinaResponseTimeOutListener {

    TextView moduleStatus;
    TextView tempCount;
    ImageView du;
    ImageView cold;
    ImageView hot;
    ImageView are;
    ImageView ventilate;
    ImageView autoModel;
    ImageView oneLevel;
    ImageView twoLevel;
    ImageView threeLevel;
    ImageView autoLevel;
    ImageButton openButton;
    ImageButton functionButton;
    ImageButton addButton;
    ImageButton reduceButton;
    ImageButton windButton;
    ImageButton recordButton;
    ImageButton playButton;
    /**
     * Each entry holds a String under "buttonName" and the press time in epoch milliseconds, a
     * Long, under "time". A recording opens with a "begin" entry and closes with an "end" entry.
     * The UI thread appends only while isRecord is true, and the record button stays disabled
     * while PlayThread reads, so writes and playback do not overlap.
     */
    private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
    boolean isOpened = false;
    boolean isRecord = false;
    boolean isPlay = false;

    /**
     * 0 while off. While on, the mode button steps 5, 1, 2, 3, 4 and back to 5, calling
     * setColdModel for 1, setHotModel for 2, setAreModel for 3, setVentilateModel for 4 and
     * setAudoModel for 5. getSendString sends 5 as 0.
     */
    private int model = 0;
    /**
     * 0 while off. Values 1 to 3 light that many fan bars in updateWind, and 4 lights only the
     * autoLevel view. getSendString sends 4 as 0.
     */
    private int windLevel = 0;
    /**
     * Held between 18 and 30 by the add and reduce buttons. closeAirControl, openAirControl and
     * the power-off branch reset it to 25.
     */
    private int temp = 25;
    private FinalDb db;
    private int controlId;
    /**
     * Created in onCreate on the main thread, so PlayThread's messages and the 100 ms release
     * runnables both run on the UI thread.
     */
    private Handler handler;//监听播放
    /**
     * Holds only the latest playback thread, so onDestroy can interrupt it.
     */
    private PlayThread playThread;

    /**
     * Device MAC taken from the stored RemoteControlModel; it forms the XMPP recipient and finds
     * the DeviceModel whose password goes into every message.
     */
    String mac = "";
    private DeviceModel deviceModel;

    private MinaHandler minaHandler;
    private RemoteControlModel controlModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the icon and shows the up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        minaHandler = new MinaHandler(this, this);

        db = FinalDb.create(this);
        // The caller must pass "controlId" as a decimal string; a missing or non-numeric value
        // makes Integer.parseInt throw NumberFormatException during onCreate. The stored control
        // supplies the MAC and the brand fields used in every message.
        controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
        controlModel = db.findById(controlId, RemoteControlModel.class);
        mac = controlModel.getMac();
        deviceModel = DeviceDao.getDeviceByMac(this, mac);

        // The layout is inflated after the database lookups, and every findViewById below depends
        // on it having been set.
        setContentView(R.layout.air_control_record);
        moduleStatus = (TextView) findViewById(R.id.moduleStatus);
        tempCount = (TextView) findViewById(R.id.tempCount);
        du = (ImageView) findViewById(R.id.du);
        cold = (ImageView) findViewById(R.id.coldModule);
        hot = (ImageView) findViewById(R.id.hotModule);
        are = (ImageView) findViewById(R.id.arefactionModule);
        ventilate = (ImageView) findViewById(R.id.ventilateModule);
        autoModel = (ImageView) findViewById(R.id.autoModule);
        oneLevel = (ImageView) findViewById(R.id.oneLevel);
        twoLevel = (ImageView) findViewById(R.id.twoLevel);
        threeLevel = (ImageView) findViewById(R.id.threeLevel);
        autoLevel = (ImageView) findViewById(R.id.autoLevel);
        openButton = (ImageButton) findViewById(R.id.openButton);
        functionButton = (ImageButton) findViewById(R.id.functionButton);
        addButton = (ImageButton) findViewById(R.id.addButton);
        reduceButton = (ImageButton) findViewById(R.id.reduceButton);
        windButton = (ImageButton) findViewById(R.id.windButton);
        recordButton = (ImageButton) findViewById(R.id.recordButton);
        playButton = (ImageButton) findViewById(R.id.playButton);


        // Play stays disabled until a recording is stopped, so PlayThread never starts on an empty
        // or half-written recordList.
        playButton.setEnabled(false);


        // Turns each playback message back into a UI action. "begin" and any name not listed match
        // no branch and do nothing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ImageButton currentButton = null;
                final String buttonName = msg.getData().get("buttonName").toString();
                if (buttonName.equals("open")) {
                    currentButton = openButton;
                } else if (buttonName.equals("function")) {
                    currentButton = functionButton;
                } else if (buttonName.equals("add")) {
                    currentButton = addButton;
                } else if (buttonName.equals("reduce")) {
                    currentButton = reduceButton;
                } else if (buttonName.equals("wind")) {
                    currentButton = windButton;
                } else if (buttonName.equals("end")) {
                    recordButton.setBackgroundResource(R.drawable.air_record_on);
                    playButton.setBackgroundResource(R.drawable.air_record_play_on);
                    recordButton.setEnabled(true);
                    playButton.setEnabled(true);
                    isPlay = false;
                    Toast.makeText(AirControlRecordActivity.this, "播放结束", Toast.LENGTH_SHORT).show();
                }

                // Clicking the real button reuses its listener, so replay sends the same commands
                // as the original presses. isRecord is false during playback, so these clicks are
                // not recorded again.
                if (currentButton != null) {
                    currentButton.performClick();//执行该按钮对应的事件
                    currentButton.setPressed(true);
                    final ImageButton v = currentButton;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setPressed(false);
                        }
                    }, 100);//按下按钮100毫秒后弹起按钮
                }
                super.handleMessage(msg);
            }
        };
        // Starts in the shown off state to match isOpened false, model 0 and windLevel 0.
        closeAirControl();
        initEvent();

    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Shows the off state: mode text hidden, "00" and every mode and fan indicator off. It resets
     * temp to 25 but leaves model and windLevel alone, so the power button sets those itself.
     */
    public void closeAirControl() {
        moduleStatus.setVisibility(View.INVISIBLE);
        temp = 25;
        tempCount.setText("00");
        tempCount.setTextColor(getResources().getColor(R.color.air_s0));
        du.setBackgroundResource(R.drawable.air_du_0);
        cold.setBackgroundResource(R.drawable.air_cold_off);
        hot.setBackgroundResource(R.drawable.air_hot_off);
        are.setBackgroundResource(R.drawable.air_are_off);
        ventilate.setBackgroundResource(R.drawable.air_ventilate_off);
        autoModel.setBackgroundResource(R.drawable.air_auto_off);
        oneLevel.setBackgroundResource(R.drawable.air_wind1_0);
        twoLevel.setBackgroundResource(R.drawable.air_wind2_0);
        threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
        autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
    }

    /**
     * Shows the power-on state that the power button pairs with model 5 and windLevel 4: auto mode
     * lit, 25 degrees and the auto fan indicator, all in the air_s3 colour.
     */
    public void openAirControl() {
        temp = 25;
        moduleStatus.setVisibility(View.VISIBLE);
        moduleStatus.setText(getResources().getString(R.string.autoModelText));
        moduleStatus.setTextColor(getResources().getColor(R.color.air_s3));
        tempCount.setText("25");
        tempCount.setTextColor(getResources().getColor(R.color.air_s3));
        du.setBackgroundResource(R.drawable.air_du_3);
        cold.setBackgroundResource(R.drawable.air_cold_off);
        hot.setBackgroundResource(R.drawable.air_hot_off);
        are.setBackgroundResource(R.drawable.air_are_off);
        ventilate.setBackgroundResource(R.drawable.air_ventilate_off);
        autoModel.setBackgroundResource(R.drawable.air_auto_on);
        oneLevel.setBackgroundResource(R.drawable.air_wind1_0);
        twoLevel.setBackgroundResource(R.drawable.air_wind2_0);
        threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
        autoLevel.setBackgroundResource(R.drawable.air_windauto_3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the control again on every resume rather than reusing controlModel, and shows its
        // name as the title.
        RemoteControlModel model = db.findById(controlId, RemoteControlModel.class);
        getActionBar().setTitle(model.getName());
        // On devices whose Build.DEVICE starts with "HM", the name also goes into
        // hongmi_header_title.
        if (Build.DEVICE.startsWith("HM")) {
            TextView hongmi_header_title = (TextView) this.findViewById(R.id.hongmi_header_title);
            hongmi_header_title.setText(model.getName());
        }
        // Paired with MobclickAgent.onPause in onPause for the analytics session of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes PlayThread from Thread.sleep, and its catch returns, so no further
        // steps are posted.
        if (playThread != null) {
            playThread.interrupt();
        }
        // Null drops every pending message and postDelayed runnable on this handler, so no
        // replayed click or button release reaches the views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The power, mode, add, reduce and wind listeners append to recordList before checking
     * isOpened. Presses made while off are therefore still recorded and replayed. The last four of
     * these then change state only when the unit is on.
     */
    public void initEvent() {
        //开关
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the boolean "x" in preferences file "x" is true, each press vibrates for 50
                // ms. It defaults to false.
                SharedPreferences stw = getSharedPreferences("x", Activity.MODE_PRIVATE);
                boolean open = stw.getBoolean("x", false);
                if (open) {
                    final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                }
                if (isRecord) {
                    addRecordButton("open");
                }
                // Power-off resets mode and fan to 0, and power-on sets mode 5 and fan 4. temp
                // ends at 25 either way.
                if (isOpened) {//关闭
                    closeAirControl();
                    model = 0;
                    windLevel = 0;
                    temp = 25;
                    isOpened = false;
                } else {//打开
                    openAirControl();
                    model = 5;
                    windLevel = 4;
                    isOpened = true;
                }
                // Sent after the fields change, so the message carries the new power state.
                sendOpenClose(isOpened);
            }
        });

        //模式
        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecord) {
                    addRecordButton("function");
                }
                if (isOpened) {
                    SharedPreferences stw = getSharedPreferences("x", Activity.MODE_PRIVATE);
                    boolean open = stw.getBoolean("x", false);
                    if (open) {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                    // model is never 0 here: the isOpened guard holds and power-on sets 5. Each
                    // branch sets the field before its display method because those methods pass
                    // model to updateWind.
                    if (model == 5) {
                        model = 1;
                        setColdModel();
                        sendInfraredData();
                    } else if (model == 1) {
                        model = 2;
                        setHotModel();
                        sendInfraredData();
                    } else if (model == 2) {
                        model = 3;
                        setAreModel();
                        sendInfraredData();
                    } else if (model == 3) {
                        model = 4;
                        setVentilateModel();
                        sendInfraredData();
                    } else if (model == 4) {
                        model = 5;
                        setAudoModel();
                        sendInfraredData();
                    }
                }
            }
        });
//加
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecord) {
                    addRecordButton("add");
                }
                if (isOpened) {
                    SharedPreferences stw = getSharedPreferences("x", Activity.MODE_PRIVATE);
                    boolean open = stw.getBoolean("x", false);
                    if (open) {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                    // Held at 30; a press at 30 still resends the unchanged state.
                    temp++;
                    if (temp > 30) {
                        temp = 30;
                    }
                    tempCount.setText(temp + "");
                    sendInfraredData();
                }

            }
        });
//减
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecord) {
                    addRecordButton("reduce");
                }
                if (isOpened) {
                    SharedPreferences stw = getSharedPreferences("x", Activity.MODE_PRIVATE);
                    boolean open = stw.getBoolean("x", false);
                    if (open) {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                    // Held at 18, which getSendString encodes as offset 1, the letter b.
                    temp--;
                    if (temp < 18) {
                        temp = 18;
                    }
                    tempCount.setText(temp + "");
                    sendInfraredData();
                }
            }
        });

        //风速
        windButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecord) {
                    addRecordButton("wind");
                }
                if (isOpened) {
                    SharedPreferences stw = getSharedPreferences("x", Activity.MODE_PRIVATE);
                    boolean open = stw.getBoolean("x", false);
                    if (open) {
                        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                    // Cycles 1, 2, 3, 4 and back to 1. Right after power-on the value is 4, so the
                    // first press gives 1.
                    windLevel++;
                    if (windLevel > 4) {
                        windLevel = 1;
                    }
                    updateWind(model, windLevel);
                    sendInfraredData();
                }
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting clears the previous sequence and shows the off state with isOpened
                // false. Playback does the same, so a replay begins from the state the recording
                // began from.
                if (!isRecord) {//不在录制，开始录制
                    isRecord = true;
                    recordList.clear();
                    closeAirControl();//关闭空调
                    isOpened = false;
                    // Its timestamp is the reference for the delay before the first real press
                    // during playback.
                    addRecordButton("begin");
                    recordButton.setBackgroundResource(R.drawable.air_record_stop);
                    playButton.setBackgroundResource(R.drawable.air_record_play_off);
                    playButton.setEnabled(false);
                    Toast.makeText(AirControlRecordActivity.this, "已开始录制 \n请逐一点击您想要操作的按键", Toast.LENGTH_SHORT).show();
                } else {
                    // Its timestamp makes playback wait the gap between the last press and the
                    // stop press before giving back the buttons.
                    addRecordButton("end");
                    isRecord = false;
                    recordButton.setBackgroundResource(R.drawable.air_record_on);
                    playButton.setBackgroundResource(R.drawable.air_record_play_on);
                    playButton.setEnabled(true);
                    Toast.makeText(AirControlRecordActivity.this, "录制结束", Toast.LENGTH_SHORT).show();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to the off state, as recording did at its start, so the replayed presses
                // act on the same starting state.
                closeAirControl();//关闭空调
                isOpened = false;

                isPlay = true;
                // A new thread is made each time. Record and play are disabled here and enabled
                // again only by the handler's "end" message, so one playback runs at a time.
                playThread = new PlayThread();
                playThread.start();
                recordButton.setBackgroundResource(R.drawable.air_record_off);
                playButton.setBackgroundResource(R.drawable.air_record_play_off);
                recordButton.setEnabled(false);
                playButton.setEnabled(false);
                Toast.makeText(AirControlRecordActivity.this, "开始播放", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //设置制冷
    public void setColdModel() {
        // Recolours the text to air_s1, lights only the cold indicator and redraws the fan bars
        // from the model field, which the mode button has already set to 1.
        moduleStatus.setText(getResources().getString(R.string.coldModelText));
        moduleStatus.setTextColor(getResources().getColor(R.color.air_s1));
        tempCount.setTextColor(getResources().getColor(R.color.air_s1));
        du.setBackgroundResource(R.drawable.air_du_1);
        cold.setBackgroundResource(R.drawable.air_cold_on);
        hot.setBackgroundResource(R.drawable.air_hot_off);
        are.setBackgroundResource(R.drawable.air_are_off);
        ventilate.setBackgroundResource(R.drawable.air_ventilate_off);
        autoModel.setBackgroundResource(R.drawable.air_auto_off);
        updateWind(model, windLevel);
    }

    //设置制热
    public void setHotModel() {
        // Same pattern as setColdModel, with the air_s2 colour and the hot indicator; updateWind
        // then uses the _2 fan drawables.
        moduleStatus.setText(getResources().getString(R.string.hotModelText));
        moduleStatus.setTextColor(getResources().getColor(R.color.air_s2));
        tempCount.setTextColor(getResources().getColor(R.color.air_s2));
        du.setBackgroundResource(R.drawable.air_du_2);
        cold.setBackgroundResource(R.drawable.air_cold_off);
        hot.setBackgroundResource(R.drawable.air_hot_on);
        are.setBackgroundResource(R.drawable.air_are_off);
        ventilate.setBackgroundResource(R.drawable.air_ventilate_off);
        autoModel.setBackgroundResource(R.drawable.air_auto_off);
        updateWind(model, windLevel);
    }

    //设置除湿
    public void setAreModel() {

        // Uses the shared air_s3 colour; only the are indicator is lit.
        moduleStatus.setText(getResources().getString(R.string.areModelText));
        moduleStatus.setTextColor(getResources().getColor(R.color.air_s3));
        tempCount.setTextColor(getResources().getColor(R.color.air_s3));
        du.setBackgroundResource(R.drawable.air_du_3);
        cold.setBackgroundResource(R.drawable.air_cold_off);
        hot.setBackgroundResource(R.drawable.air_hot_off);
        are.setBackgroundResource(R.drawable.air_are_on);
        ventilate.setBackgroundResource(R.drawable.air_ventilate_off);
        autoModel.setBackgroundResource(R.drawable.air_auto_off);
        updateWind(model, windLevel);
    }

    //设置通风
    public void setVentilateModel() {
        // Uses the shared air_s3 colour; only the ventilate indicator is lit.
        moduleStatus.setText(getResources().getString(R.string.ventilateText));
        moduleStatus.setTextColor(getResources().getColor(R.color.air_s3));
        tempCount.setTextColor(getResources().getColor(R.color.air_s3));
        du.setBackgroundResource(R.drawable.air_du_3);
        cold.setBackgroundResource(R.drawable.air_cold_off);
        hot.setBackgroundResource(R.drawable.air_hot_off);
        are.setBackgroundResource(R.drawable.air_are_off);
        ventilate.setBackgroundResource(R.drawable.air_ventilate_on);
        autoModel.setBackgroundResource(R.drawable.air_auto_off);
        updateWind(model, windLevel);
    }

    //设置自动
    public void setAudoModel() {
        // Same display as the mode part of openAirControl, but it keeps the current temperature
        // and fan level.
        moduleStatus.setText(getResources().getString(R.string.autoModelText));
        moduleStatus.setTextColor(getResources().getColor(R.color.air_s3));
        tempCount.setTextColor(getResources().getColor(R.color.air_s3));
        du.setBackgroundResource(R.drawable.air_du_3);
        cold.setBackgroundResource(R.drawable.air_cold_off);
        hot.setBackgroundResource(R.drawable.air_hot_off);
        are.setBackgroundResource(R.drawable.air_are_off);
        ventilate.setBackgroundResource(R.drawable.air_ventilate_off);
        autoModel.setBackgroundResource(R.drawable.air_auto_on);
        updateWind(model, windLevel);
    }

    //更改风速显示
    public void updateWind(int model, int leve) {
        // Picks the drawable suffix by mode: _1 for model 1, _2 for model 2 and _3 for any other
        // value, matching the colours the mode setters use. Levels 1 to 3 light that many bars,
        // and level 4 lights only the auto view. Any other level, such as 0, leaves all four views
        // unchanged. Example: model 2, level 3 gives wind1_2, wind2_2, wind3_2 and windauto_0.
        if (model == 1) {
            if (leve == 1) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_1);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_0);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 2) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_1);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_1);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 3) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_1);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_1);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_1);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 4) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_0);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_0);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_1);
            }
        } else if (model == 2) {
            if (leve == 1) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_2);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_0);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 2) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_2);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_2);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 3) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_2);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_2);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_2);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 4) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_0);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_0);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_2);
            }
        } else {
            if (leve == 1) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_3);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_0);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 2) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_3);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_3);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 3) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_3);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_3);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_3);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_0);
            } else if (leve == 4) {
                oneLevel.setBackgroundResource(R.drawable.air_wind1_0);
                twoLevel.setBackgroundResource(R.drawable.air_wind2_0);
                threeLevel.setBackgroundResource(R.drawable.air_wind3_0);
                autoLevel.setBackgroundResource(R.drawable.air_windauto_3);
            }
        }
    }

    /**
     * Uses the wall clock, so PlayThread's sleeps equal the real gaps between presses. The handler
     * and getShowTitle skip names they do not list.
     */
    public void addRecordButton(String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("buttonName", name);
        map.put("time", new Date().getTime());
        recordList.add(map);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.complete_button, menu);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the complete button stays in the action bar.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.completeButton), 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes the screen; any other item is treated as the complete action.
        if (item.getItemId() == android.R.id.home){
            this.finish();
            return true;
        } else {
            // The title is empty when no power, mode, add, reduce or wind press was recorded,
            // since "begin" and "end" add nothing. In that case no result is set.
            if(getShowTitle().equals("")){
                Toast.makeText(this,"请先录制",Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            Intent i = new Intent();
            // groupString is the code for the state shown now, after any recording or playback,
            // not the recorded sequence; title names the recorded presses.
            i.putExtra("groupString", getSendString());
            i.putExtra("title", getShowTitle());
            i.putExtra("controlId", getIntent().getStringExtra("controlId"));
            setResult(Activity.RESULT_OK, i);
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each recorded press to a label joined by plus separators and skips "begin" and "end".
     * The final substring drops three characters. After a " + " separator that removes it whole;
     * after the four-character "  + " one, a space is left. Example: open then add gives "开关 + 向上键
     * " with one trailing space.
     */
    public String getShowTitle() {
        String title = "";
        for (int i = 0; i < recordList.size(); i++) {
            String buttonName = recordList.get(i).get("buttonName").toString();
            if (buttonName.equals("open")) {
                title += "开关" + " + ";
            } else if (buttonName.equals("function")) {
                title += "模式键" + "  + ";
            } else if (buttonName.equals("add")) {
                title += "向上键" + "  + ";
            } else if (buttonName.equals("reduce")) {
                title += "向下键" + " + ";
            } else if (buttonName.equals("wind")) {
                title += "风速键" + "  + ";
            }
        }
        if (!title.equals("")) {
            title = title.substring(0, title.length() - 3);
        }
        return title;
    }

    /**
     * The parameter hides the isOpened field. The DeviceModel here is a new lookup by mac, not the
     * field read in onCreate.
     */
    public void sendOpenClose(boolean isOpened) {
        //发开关
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
        // On, auto mode, auto fan, 25 degrees: the state openAirControl shows on power-on.
        String data = "baai";
        // "aaaa" is also what getSendString returns whenever isOpened is false. "baai" equals its
        // result right after power-on: b, then model 5 and windLevel 4 both as 0 (a), then 25
        // minus 17 is 8 (i).
        if (!isOpened) {//关闭发送
            data = "aaaa";
        }
        // The sender id is this phone's MAC, with colons turned into dashes and lowercased. The
        // recipient is the device MAC at CommonMap.XMPPSERVERADDRESS.
        String fromId = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
        String toId = this.mac + "@" + CommonMap.XMPPSERVERADDRESS;
        // Percent-separated fields hold the sender, the device password and operate.
        // Hash-separated fields follow, ending in brand&brandType and the four-letter state, and
        // %uart closes the message. sendInfraredData builds the same layout, so both must change
        // together.
        String content = "wan_phone%" + fromId + "%" + deviceModel.getPassword() + "%operate" + "#" + 3031 + "#" + "emityun" + "#" + controlModel.getBrand() + "&" + controlModel.getBrandType() + "#" + data + "%uart";

        // minaHandler was built with this activity as both listeners. Those callbacks are empty,
        // so replies or timeouts change nothing on screen.
        XMPPUtil.getInstance(this).sendEncodeMessage(toId, content, this, new Handler(), fromId, deviceModel, "", minaHandler);
    }

    /**
     * Sends the current code from getSendString in the same layout as sendOpenClose; called after
     * every mode, temperature and fan change.
     */
    public void sendInfraredData() {
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
        String data = getSendString();
        String fromId = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
        String toId = this.mac + "@" + CommonMap.XMPPSERVERADDRESS;
        String content = "wan_phone%" + fromId + "%" + deviceModel.getPassword() + "%operate" + "#" + 3031 + "#" + "emityun" + "#" + controlModel.getBrand() + "&" + controlModel.getBrandType() + "#" + data + "%uart";

        XMPPUtil.getInstance(this).sendEncodeMessage(toId, content, this, new Handler(), fromId, deviceModel, "", minaHandler);
    }

    /**
     * Encodes the state as four letters, each value added to 'a' (97): b or a for power, mode with
     * 5 sent as 0, fan with 4 sent as 0, and temp minus 17. Example: on, model 1, windLevel 2,
     * temp 20 gives "bbcd". Temperatures 18 to 30 map to b through n. When isOpened is false the
     * result is "aaaa", whatever the other fields hold.
     */
    public String getSendString() {
        String isclose = "b";
        if (!isOpened) {
            isclose = "a";
        }
        String mity = model == 5 ? 0 + "" : model + "";
        String win = windLevel == 4 ? 0 + "" : windLevel + "";
        String temp2 = (temp - 17) + "";
        mity = (char)(Integer.parseInt(mity) + 97) + "";
        win = (char)(Integer.parseInt(win) + 97) + "";
        temp2 = (char)(Integer.parseInt(temp2) + 97) + "";
        return isclose.equals("a") ? "aaaa" : isclose + mity + win + temp2;
    }
    /**
     * 定义线程播放
     */
    class PlayThread extends Thread {
        /**
         * Replays recordList in order, sleeping the recorded gap before each entry and posting its
         * name to the activity's handler.
         */
        @Override
        public void run() {
            // before starts at 0, but the first entry is "begin", which sets before to its own
            // time, so the first sleep is zero. Each later entry sleeps the gap since the one
            // before it.
            long before = 0;
            for (Map<String, Object> map : recordList) {
                String buttonName = map.get("buttonName").toString();
                long time = (Long) map.get("time");
                if (buttonName.equals("begin")) {
                    before = time;
                }
                try {
                    // An interrupt, as sent by onDestroy, ends the loop without posting the
                    // remaining presses or "end".
                    Thread.sleep(time - before);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("buttonName", buttonName);
                msg.setData(b);
                // Posting to the main-thread handler keeps every click and view change off this
                // worker thread. before then moves forward, so the delays are relative, not
                // cumulative.
                AirControlRecordActivity.this.handler.sendMessage(msg);
                before = time;
            }

        }

    }

    /**
     * Fills the custom header views: the title and the back button both close the screen, and the
     * right button repeats the complete action of onOptionsItemSelected.
     */
    @Override
    public void initHongMiHeader() {
        TextView hongmi_header_title = (TextView) this.findViewById(R.id.hongmi_header_title);
        hongmi_header_title.setText(getResources().getString(R.string.air_control));
        hongmi_header_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageButton hongmi_header_back = (ImageButton) this.findViewById(R.id.hongmi_header_back);
        // Finishes on the first touch event, the press itself, and consumes it, so it does not
        // wait for a click.
        hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        ImageButton hongmi_header_rightbtn = (ImageButton) this.findViewById(R.id.hongmi_header_rightbtn);
        hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
        hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check and result as the complete menu item: nothing is returned until at
                // least one press has been recorded.
                if(getShowTitle().equals("")){
                    Toast.makeText(AirControlRecordActivity.this,"请先录制",Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent();
                    i.putExtra("groupString", getSendString());
                    i.putExtra("title", getShowTitle());
                    i.putExtra("controlId", getIntent().getStringExtra("controlId"));
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }

            }
        });
    }

    /**
     * Empty, so a send that times out gives no feedback on this screen.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    /**
     * Empty, so replies passed to this listener are ignored.
     */
    @Override
    public void receiveMsg(Object obj) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

	/**
	 * Empty, so XMPP connection changes have no effect on this screen.
	 */
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
