/*
 * Lets the user edit one doorbell button node (name, silence window, sound, volume and push flag)
 * and sends the settings to the device as a command string. The node, its list and its index come
 * from the launching intent, and the starting settings are turned into a command snapshot so
 * leaving can detect unsaved changes. Save and delete start a Smart2Thread to mac@server and show
 * a five-second progress dialog. The reply arrives through XmppConnectionEvent and is parsed into
 * a handler message. The activity then finishes with result 301 after a set, or 300 plus the index
 * after a delete.
 */
package com.brilavel.smartknorns.activity.doorbell;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;

/**
 * 门铃的按钮的信息
 */

public class DoorbellButtonActivity extends RootActivity implements View.OnClickListener, Handler.Callback {
    private static final String TAG = DoorbellButtonActivity.class.getSimpleName();
    private TextView commonheadertitle;
    private Button commonheaderleftbtn;
    private Button commonheaderrightbtn;
    private RelativeLayout commen_top_bar;

    /**
     * The node being edited, taken from mDoorbellNodeList at mIndex; saveSettingToObj writes the
     * screen's values back into it before any command is built.
     */
    private DoorbellNodeModel mNode;
    private TextView doorbell_button_name;
    private SwitchButton doorbell_switch1;
    private RelativeLayout doorbell_button_silence_start;
    private TextView doorbell_button_silence_start_text;
    private RelativeLayout doorbell_button_silence_end;
    private TextView doorbell_button_silence_end_text;
    private TextView doorbell_silence_text;
    private TextView doorbell_button_sound_setting;
    private SeekBar doorbell_alarm_voice_bar;
    private SwitchButton doorbell_switch2;
    private TextView doorbell_button_delete;

    private PopupWindow mPopWindow;
    private NumberPicker hourPicker;
    private NumberPicker minutesPicker;
    private TextView doorbell_time_cancel_tv;
    private TextView doorbell_time_ok_tv;
    private TextView doorbell_time_center_tv;
    private TextView hour_picker_text;
    /**
     * Device record looked up by mac; its password is embedded in every command string.
     */
    private DeviceModel model;
    private String mac;
    private int mStartHour;
    private int mStartMinutes;
    private int mEndHour;
    private int mEndMinutes;
    /**
     * Tells the shared time-picker popup whether it is editing the silence start (true) or end
     * (false); set by onClick before the popup opens and read when OK is pressed.
     */
    private boolean isStartTime;
    /**
     * Sound id shown on screen. Ids longer than three characters name a custom sound stored in
     * DoorbellSoundDao; shorter ones are 1-based positions in the built-in sound array. Defaults
     * to "1".
     */
    private String mSoundId;
    private String phoneMac;
    private String pwd;
    private Handler mHandler;
    /**
     * Handler message codes posted from the reply parser and the timeout callback.
     */
    private static final int MSG_NODE_DELETE_SUCCESS = 210;
    private static final int MSG_NODE_DELETE_FAIL = 211;
    private static final int MSG_NODE_SET_SUCCESS = 212;
    /**
     * Result codes returned to the launching screen: 300 comes with the node's index so the caller
     * can identify the removed entry; 301 carries no data.
     */
    private static final int RES_DELETE_SUCCESS = 300;
    private static final int RES_SET_SUCCESS = 301;
    /**
     * Seek bar maximum; progress 0..4 is stored in the node as voice value 1..5.
     */
    private static final int MAX_VOICE = 4;
    private static final int REQ_BUTTON_TO_SETTING = 1020;
    /**
     * startCmd is the command built from the node as it arrived; endCmd is rebuilt from the
     * current screen on save or back, and comparing the two shows whether anything changed.
     */
    private String startCmd;
    private String endCmd;
    private ArrayList<DoorbellNodeModel> mDoorbellNodeList;
    private int mIndex;
    private SuperProgressDialog pDialog;
    /**
     * Chooses what a timeout means: a failed delete (true) or a failed save (false).
     */
    private boolean isDeleting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_button);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        mHandler = new Handler(this);
        // getDeviceData must run before initView, because setNodeData reads mNode and mSoundId;
        // initView must run before setListeners, because the popup's cancel and OK views only
        // exist after initTimePickerPop.
        getDeviceData();
        initCommonHeader();
        initTopBar();
        initView();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String mNodeId = mNode.getId();
        // Node records are stored under the key mac + node id, not the bare id. If none exists
        // yet, a record with the default button name is saved so the name always has a source.
        // editName calls this method again after the rename dialog closes, to show the new name.
        DoorbellNodeModel doorbellNode = DoorbellNodeDao.findDeviceNodeByMacAndNodeId(this,mac,mac+mNode.getId());
        if(doorbellNode == null){
            doorbellNode = new DoorbellNodeModel();
            doorbellNode.setName(getResources().getString(R.string.doorbell_button_name));
            doorbellNode.setId(mac+mNode.getId());
            doorbellNode.setMac(mac);
            DoorbellNodeDao.saveDeviceNode(this,doorbellNode);
        }
        mNode.setName(doorbellNode.getName());
        doorbell_button_name.setText(doorbellNode.getName());
        commonheadertitle.setText(doorbellNode.getName());
    }

    private void getDeviceData() {
        Intent intent = getIntent();
        mac = intent.getStringExtra("mac");
        // The caller must supply a non-empty node list and a valid index; index defaults to 0 when
        // absent.
        mDoorbellNodeList = (ArrayList<DoorbellNodeModel>) intent.getSerializableExtra("node_list");
        mIndex = intent.getIntExtra("index",0);
        mNode = mDoorbellNodeList.get(mIndex);
        model = DeviceDao.getDeviceByMac(this, mac);
        phoneMac = NetUtil.getMacAddress(this);
        // Normalises the phone MAC for the command header, e.g. "AA:BB:CC" becomes "aa-bb-cc".
        phoneMac = phoneMac.replaceAll(":", "-");
        phoneMac = phoneMac.toLowerCase();
        pwd = model.getPassword();
        if (mNode != null && mNode.getSoundId() != null) {
            mSoundId = mNode.getSoundId();
        } else {
            mSoundId = "1";
        }
        if(mNode != null){
            // Snapshot of the untouched settings, compared later in doBack.
            startCmd = buildSetCmd(mNode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sound chooser's result is handled; the new label and id are kept on screen and
        // in mSoundId, and reach mNode only when saveSettingToObj runs.
        if (requestCode == REQ_BUTTON_TO_SETTING && resultCode == RESULT_OK) {
            doorbell_button_sound_setting.setText(data.getStringExtra("select_value"));
            mSoundId = data.getStringExtra("select_sound_id");
        }
    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    @Override
    public void initHongMiHeader() {
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.doorbell_button_name));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.save));
        commonheaderrightbtn.setTextColor(Color.WHITE);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    private void doSave() {
        saveSettingToObj();
        // The node is overwritten with the screen values first, so the command reflects what the
        // user currently sees.
        endCmd = buildSetCmd(mNode);
        sendSetMsg(endCmd);
    }

    private void doBack() {
        // A node that was never switched on leaves at once without a change check; otherwise
        // saveSettingToObj marks it on, and the rebuilt command is compared with the snapshot.
        if(!mNode.isOn()){
            finish();
            return;
        }
        saveSettingToObj();
        endCmd = buildSetCmd(mNode);
        if(endCmd.equals(startCmd)){
            finish();
        }else{
            // On unsaved changes, the left button discards and finishes, and the right button runs
            // the same save as the header button.
            showWarningDialog(getResources().getString(R.string.doorbell_button_back_tips),
                    getResources().getString(R.string.doorbell_button_back),
                    getResources().getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doSave();
                }
            });
        }
    }

    private void showWarningDialog(String msg, String left, String right,
                                   DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        AlertUtil.showDialog(this, getResources().getString(R.string.prompt), msg, left, right, leftListener, rightListener);
    }

    private void initView() {
        doorbell_button_name = (TextView) findViewById(R.id.doorbell_button_name);
        doorbell_switch1 = (SwitchButton) findViewById(R.id.doorbell_switch1);
        doorbell_button_silence_start = (RelativeLayout) findViewById(R.id.doorbell_button_silence_start);
        doorbell_button_silence_start_text = (TextView) findViewById(R.id.doorbell_button_silence_start_text);
        doorbell_button_silence_end = (RelativeLayout) findViewById(R.id.doorbell_button_silence_end);
        doorbell_button_silence_end_text = (TextView) findViewById(R.id.doorbell_button_silence_end_text);
        doorbell_silence_text = (TextView) findViewById(R.id.doorbell_silence_text);
        doorbell_button_sound_setting = (TextView) findViewById(R.id.doorbell_button_sound_setting);
        doorbell_alarm_voice_bar = (SeekBar) findViewById(R.id.doorbell_alarm_voice_bar);
        doorbell_alarm_voice_bar.setMax(MAX_VOICE);
        doorbell_switch2 = (SwitchButton) findViewById(R.id.doorbell_switch2);
        doorbell_button_delete = (TextView) findViewById(R.id.doorbell_button_delete);
        initTimePickerPop();
        setNodeData(mNode);
    }

    private void sendSetMsg(String msg) {
        // Without a network connection nothing is sent and no dialog appears.
        if(NetUtil.isNetConnect()){
            // Marks this request as a save, so a timeout shows the save-failure toast rather than
            // posting a delete failure.
            isDeleting = false;
            showLoadingDialog();
            // Commands go to the device's XMPP identity, formed from its MAC and the configured
            // server address.
            String toAdress = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Thread t = new Smart2Thread(msg, toAdress, this, phoneMac, null, model, "", null);
            t.start();
        }
    }

    /**
     * If no confirming reply arrives within 5 seconds, the dialog is closed and a save-failure
     * toast is shown. For a delete request the delete-failure message is posted instead.
     */
    private void showLoadingDialog() {
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
                getResources().getString(R.string.waiting),
                getResources().getString(R.string.loading), 5 * 1000,
                new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(SuperProgressDialog pDialog) {
                        // Dismisses through the activity's field, which holds the dialog most
                        // recently returned by ShowDialogUtil.
                        DoorbellButtonActivity.this.pDialog.dismiss();
                        if (isDeleting) {
                            mHandler.sendEmptyMessage(MSG_NODE_DELETE_FAIL);
                        } else {
                            ToastUtils.showShort(DoorbellButtonActivity.this, getResources().getString(R.string.doorbell_save_fail));
                        }
                    }
                });
    }

    /**
     * Builds the wire format
     * "wan_phone%phoneMac%pwd%alarm#msgId#<y|n><start><end>#0&sound,voice,<y|n>,id#set#doorbell%timer".
     * The times come from the argument, while the remaining fields are read from mNode; every call
     * here passes mNode. Returns an empty string for a null node.
     */
    private String  buildSetCmd(DoorbellNodeModel nodeModel){
        String setMsg = "";
        if(nodeModel != null){
            StringBuffer msg = new StringBuffer();
            // TimerUtil formats the "H:MM" times, also receiving the silence flag; both dates are
            // appended with no separator after the y/n flag.
            String startDate = TimerUtil.getDate(nodeModel.getStartTime(), mNode.isSilenceOn(),false);
            String endDate = TimerUtil.getDate(nodeModel.getEndTime(), mNode.isSilenceOn(),false);
            msg.append("alarm").append("#").append(mNode.getMsgId()).append("#")
                    .append((mNode.isSilenceOn())?"y":"n").append(startDate)
                    .append(endDate).append("#").append("0").append("&")
                    .append(mNode.getSoundId()).append(",")
                    .append(mNode.getVoiceValue()).append(",")
                    .append((!mNode.isPush())?"n":"y").append(",")
                    .append(mNode.getId()).append("#")
                    .append("set").append("#").append("doorbell")
                    .append("%").append("timer");
            setMsg = "wan_phone" + "%" + phoneMac + "%" + pwd
                    + "%" + msg.toString();
        }
        return setMsg;
    }

    private void saveSettingToObj() {
        // Marks the node on whenever settings are collected, so later back presses go through the
        // change check.
        mNode.setOn(true);
        mNode.setStartTime(doorbell_button_silence_start_text.getText().toString());
        mNode.setEndTime(doorbell_button_silence_end_text.getText().toString());
        mNode.setSoundId("" + mSoundId);
        // Seek bar progress is 0-based and the stored voice value is 1-based, e.g. progress 2 is
        // stored as "3".
        mNode.setVoiceValue("" + (doorbell_alarm_voice_bar.getProgress() + 1));
        mNode.setPush(doorbell_switch2.getChecked());
        mNode.setSilenceOn(doorbell_switch1.getChecked());
    }

    private void setNodeData(DoorbellNodeModel node) {
        if (node != null) {
            // Times and the silence switch are restored only for a node that is on; otherwise the
            // views keep their layout defaults.
            if (node.isOn()) {
                doorbell_switch1.setChecked(node.isSilenceOn());
                // Times are stored as "H:MM" text, e.g. "22:05" gives hour 22 and minute 5.
                mStartHour = Integer.parseInt(node.getStartTime().split(":")[0]);
                mStartMinutes = Integer.parseInt(node.getStartTime().split(":")[1]);
                mEndHour = Integer.parseInt(node.getEndTime().split(":")[0]);
                mEndMinutes = Integer.parseInt(node.getEndTime().split(":")[1]);
                setSingleTimeText(doorbell_button_silence_start_text, mStartHour, mStartMinutes);
                setSingleTimeText(doorbell_button_silence_end_text, mEndHour, mEndMinutes);
                setAllTimeText();
                switchSilenceMode(node.isSilenceOn());
            }
            // Custom sound ids are longer than three characters and are looked up by mac; if the
            // record is gone, the label falls back to the default sound name.
            if (mSoundId .length() > 3) {
                DoorbellSoundModel sound = DoorbellSoundDao.findDoorbellSoundByMacAndSoundId(this, mac, mSoundId);
                if (sound != null) {
                    doorbell_button_sound_setting.setText(sound.getName());
                } else {
                    doorbell_button_sound_setting.setText(getResources().getString(R.string.doorbell_button_sound0));
                }
            } else {
                // Built-in ids are 1-based, e.g. id "1" shows element 0 of doorbell_sounds_list.
                doorbell_button_sound_setting.setText(getResources().getStringArray(R.array.doorbell_sounds_list)[Integer.parseInt(mSoundId) - 1]);
            }
            if (node.getVoiceValue() != null) {
                // Converts the stored 1..5 voice value back to progress 0..4.
                doorbell_alarm_voice_bar.setProgress(Integer.parseInt(node.getVoiceValue()) - 1);
            }
            doorbell_switch2.setChecked(node.isPush());
        }
    }

    private void setListeners() {
        doorbell_switch1.setOnChangedListener(new SwitchButton.OnChangedListener() {

            @Override
            public void OnChanged(SwitchButton v, boolean checkState) {
                // Toggling silence only changes what is shown; the node is updated on save or
                // back.
                switchSilenceMode(checkState);
            }
        });
        doorbell_button_name.setOnClickListener(this);
        doorbell_button_silence_start_text.setOnClickListener(this);
        doorbell_button_silence_end_text.setOnClickListener(this);
        doorbell_button_sound_setting.setOnClickListener(this);
        doorbell_button_delete.setOnClickListener(this);
        doorbell_time_cancel_tv.setOnClickListener(this);
        doorbell_time_ok_tv.setOnClickListener(this);
    }

    public void switchSilenceMode(boolean checkState) {
        if (checkState) {
            doorbell_button_silence_start.setVisibility(View.VISIBLE);
            doorbell_button_silence_end.setVisibility(View.VISIBLE);
            doorbell_silence_text.setText(doorbell_button_silence_start_text.getText() + "-" + doorbell_button_silence_end_text.getText() + getResources().getString(R.string.doorbell_button_silence_off));
        } else {
            doorbell_button_silence_start.setVisibility(View.GONE);
            doorbell_button_silence_end.setVisibility(View.GONE);
            doorbell_silence_text.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doorbell_button_name:
                editName();
                break;
            case R.id.doorbell_button_silence_start_text:
                isStartTime = true;
                showTimePickerPop();
                break;
            case R.id.doorbell_button_silence_end_text:
                isStartTime = false;
                showTimePickerPop();
                break;
            case R.id.doorbell_button_sound_setting:
                jumpToSetting(REQ_BUTTON_TO_SETTING, doorbell_button_sound_setting);
                break;
            case R.id.doorbell_button_delete:
                // Disabled while the confirmation is open or a delete is pending, so the delete
                // cannot be started twice; cancel and delete failure enable it again.
                doorbell_button_delete.setEnabled(false);
                showWarningDialog(getResources().getString(R.string.doorbell_button_delete_tip),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doorbell_button_delete.setEnabled(true);
                        return;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDeleteMsg();
                    }
                });
                break;
            case R.id.doorbell_time_cancel_tv:
                cancelPop();
                break;
            case R.id.doorbell_time_ok_tv:
                saveTimeSetting();
                break;
            default:
                break;
        }
    }



    private void editName() {
        // RenameDialog receives the node's name, the device MAC as title, the bare node id and the
        // type tag "doorbell_node".
        Bundle bundle = new Bundle();
        bundle.putString("name", mNode.getName());
        bundle.putString("title", mac);
        bundle.putString("node_id", mNode.getId());
        bundle.putString("type", "doorbell_node");
        RenameDialog dialog = new RenameDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onResume();
            }
        });
        dialog.setBundle(bundle);
        dialog.show();
    }

    private void saveTimeSetting() {
        // Reads the pickers into the start or end fields, refreshes the matching label and
        // summary, then closes the popup.
        getTimePickerTime();
        updateTimeView();
        cancelPop();
    }

    private void updateTimeView() {
        if (isStartTime) {
            setSingleTimeText(doorbell_button_silence_start_text, mStartHour, mStartMinutes);
        } else {
            setSingleTimeText(doorbell_button_silence_end_text, mEndHour, mEndMinutes);
        }
        setAllTimeText();
    }

    private void setSingleTimeText(TextView view, int hour, int mimute) {
        // Pads only the minute, e.g. hour 8 and minute 5 give "8:05", minute 30 gives "8:30"; the
        // hour is never padded.
        view.setText(hour + ":" + (mimute / 10 == 0 ? ("0" + mimute) : mimute));
    }

    private void setAllTimeText() {
        // Summary line "start-end" followed by the silence-off suffix text.
        doorbell_silence_text.setText(doorbell_button_silence_start_text.getText() + "-" + doorbell_button_silence_end_text.getText() + getResources().getString(R.string.doorbell_button_silence_off));
    }

    private void getTimePickerTime() {
        if (isStartTime) {
            mStartHour = hourPicker.getValue();
            mStartMinutes = minutesPicker.getValue();
        } else {
            mEndHour = hourPicker.getValue();
            mEndMinutes = minutesPicker.getValue();
        }
    }


    private void initTimePickerPop() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.doorbell_timepicker_pop, null);
        // Built once in initView and reused for both times; full width, content height, dismissed
        // by touching outside.
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setContentView(view);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        hourPicker = (NumberPicker) view.findViewById(R.id.hourpicker);
        minutesPicker = (NumberPicker) view.findViewById(R.id.minuteicker);
        doorbell_time_center_tv = (TextView) view.findViewById(R.id.doorbell_time_center_tv);
        hour_picker_text = (TextView) view.findViewById(R.id.hour_picker_text);
        doorbell_time_cancel_tv = (TextView) view.findViewById(R.id.doorbell_time_cancel_tv);
        doorbell_time_ok_tv = (TextView) view.findViewById(R.id.doorbell_time_ok_tv);
    }

    private void showTimePickerPop() {
        initTimePicker();
        // Dims the activity window to 0.7 alpha while the popup is open; the dismiss listener
        // restores full opacity however the popup closes.
        ColorDrawable dw = new ColorDrawable(0xB3b3b3);
        mPopWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = DoorbellButtonActivity.this.getWindow().getAttributes();
        lp.alpha = 0.7f;
        DoorbellButtonActivity.this.getWindow().setAttributes(lp);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = DoorbellButtonActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                DoorbellButtonActivity.this.getWindow().setAttributes(lp);
            }
        });
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_doorbell_button, null);
        mPopWindow.setAnimationStyle(R.style.timePickerAnim);
        mPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initTimePicker() {
        // Hours run 0..23 and minutes 0..59. The pickers start from the current label's "H:MM"
        // text, so the labels must already hold parseable times.
        hourPicker.setMaxValue(23);
        minutesPicker.setMaxValue(59);
        if (isStartTime) {
            hourPicker.setValue(Integer.parseInt(doorbell_button_silence_start_text.getText().toString().split(":")[0]));
            minutesPicker.setValue(Integer.parseInt(doorbell_button_silence_start_text.getText().toString().split(":")[1]));
            doorbell_time_center_tv.setText(getResources().getString(R.string.doorbell_button_silence_start));
        } else {
            hourPicker.setValue(Integer.parseInt(doorbell_button_silence_end_text.getText().toString().split(":")[0]));
            minutesPicker.setValue(Integer.parseInt(doorbell_button_silence_end_text.getText().toString().split(":")[1]));
            doorbell_time_center_tv.setText(getResources().getString(R.string.doorbell_button_silence_end));
        }
    }

    private void cancelPop() {
        // Safe to call when the popup was never shown or is already closed.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    private void sendDeleteMsg() {
        if(NetUtil.isNetConnect()){
            // Marks the request as a delete, so a timeout posts MSG_NODE_DELETE_FAIL and
            // re-enables the delete button.
            isDeleting = true;
            showLoadingDialog();
            StringBuffer msg = new StringBuffer();
            // The delete command has the same layout as the set command, but with fixed times,
            // sound 1, voice 3, push y and the "unset" action. Only msgId and the node id come
            // from the node, and the two times are sent as separate #-fields, each followed by
            // "y".
            msg.append("wan_phone").append("%").append(phoneMac).append("%")
                    .append(pwd).append("%").append("alarm")
                    .append("#").append(mNode.getMsgId()).append("#")
                    .append("n").append("#")
                    .append("2016-06-16-22:00:00").append("#").append("y").append("#")
                    .append("2016-06-16-08:00:00").append("#").append("y").append("#")
                    .append("0").append("&").append("1").append(",")
                    .append("3").append(",").append("y").append(",")
                    .append(mNode.getId()).append("#")
                    .append("unset").append("#").append("doorbell")
                    .append("%").append("timer");
            String tempStr = msg.toString();
            String toAdress = mac + "@" + CommonMap.XMPPSERVERADDRESS;

            Thread t = new Smart2Thread(tempStr, toAdress, this, phoneMac, null, model, "", null);
            t.start();
        }
    }

    private void jumpToSetting(int reques, TextView result) {
        Intent settinIntent = new Intent(this, DoorbellListSettingActivity.class);
        settinIntent.putExtra("request", reques);
        // Passes the current label, sound id and mac so the chooser can preselect; the result
        // comes back in onActivityResult under the same request code.
        settinIntent.putExtra("select_value", result.getText());
        settinIntent.putExtra("select_sound_id", mSoundId);
        settinIntent.putExtra("mac", mac);
        startActivityForResult(settinIntent, reques);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        doReceiveMsg(event.msg);
    }

    @Override
    public void doReceive(Intent intent) {

    }

    private void doReceiveMsg(String event) {
        // Accepts only replies with five %-parts whose last part is "tack". The fourth part must
        // split into ten #-fields; field 8 holds the action, "unset" or "set", which picks the
        // handler message.
        String[] list = event.split("%");
        if (list.length == 5) {
            if ("tack".equals(list[4])) {
                String split1 = list[3];
                String[] split2 = split1.split("#");
                if (split2.length == 10) {
                    if ("unset".equals(split2[8])) {
                        // Posting through mHandler moves the work from the receiving thread to the
                        // main thread, where views and finish are used.
                        mHandler.sendEmptyMessage(MSG_NODE_DELETE_SUCCESS);
                    }
                    if ("set".equals(split2[8])) {
                        mHandler.sendEmptyMessage(MSG_NODE_SET_SUCCESS);
                    }
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intent returnIntent = new Intent();
        switch (msg.what) {
            case MSG_NODE_DELETE_SUCCESS:
                cancelDialog();
                // The database key is mac + id, so the id is prefixed for the delete and then
                // restored, leaving the node's in-memory id unchanged.
                String mNodeId = mNode.getId();
                mNode.setId(mac+mNode.getId());
                DoorbellNodeDao.deleteDeviceNodeModel(this,mNode);
                mNode.setId(mNodeId);
                // Also tells the server the node's name is back to the default button name.
                updateNameToService();
                returnIntent.putExtra("index",mIndex);
                setResult(RES_DELETE_SUCCESS, returnIntent);
                finish();
                break;
            case MSG_NODE_DELETE_FAIL:
                cancelDialog();
                ToastUtils.showShort(this,getResources().getString(R.string.doorbell_button_delete_fail));
                doorbell_button_delete.setEnabled(true);
                break;
            case MSG_NODE_SET_SUCCESS:
                cancelDialog();
                // A set reply finishes without a change check; the caller receives 301 with an
                // empty intent.
                setResult(RES_SET_SUCCESS, returnIntent);
                finish();
                break;
        }
        // Returning false lets the Handler fall through to its own handleMessage after this
        // callback.
        return false;
    }

    private void updateNameToService() {
        if(NetUtil.isNetConnect()){
            String userid = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
            StringBuffer msg_string = new StringBuffer();
            // Payload "wan_phone%<mac>_<nodeId>%<userid>%<default name>%saveDeviceName",
            // Base64-encoded and prefixed with "saveDeviceName:" before it is sent over Mina.
            msg_string.append("wan_phone").append("%").append(mac).append("_").append(mNode.getId()).append("%").append(userid).append("%");
            msg_string.append(getResources().getString(R.string.doorbell_button_name));
            msg_string.append("%").append("saveDeviceName");
            String msg = "saveDeviceName" + ":" + Base64Util.encode(msg_string.toString());
            try {
                // Send errors are only printed, so the delete result and finish go ahead either
                // way.
                MinaUtil.sendMsg(new MinaHandler(), msg, 3L, 3000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelDialog() {
        // Called from every handler branch; if the dialog has already timed out or been dismissed,
        // nothing happens.
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }
}
