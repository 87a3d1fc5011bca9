package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.KCameraConfirmDialog;
import com.brilavel.smartknorns.component.KCameraProgressDialog;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartknorns.database.dao.KCameraMessageDao;
import com.brilavel.smartknorns.database.dao.KCameraPresetPointDao;
import com.brilavel.smartknorns.database.model.KcameraPresetPointModel;
import com.brilavel.smartknorns.event.KCameraMainFloatEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.config.OPPTZPreset;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.widget.FunVideoView;

import de.greenrobot.event.EventBus;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class KCameraPlayerActivity extends RootActivity implements View.OnClickListener ,OnFunDeviceOptListener,
        MediaPlayer.OnInfoListener, Handler.Callback, OnFunDeviceRecordListener, IFunSDKResult,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener{


    Button commonheaderrightbtn;
    RelativeLayout fullbtnrl;
    ImageButton fullmute;
    ImageView btnScreenRatio, msgicon;
    TextView pointtxt1, pointtxt2, pointtxt3, pointlittletxt1, pointlittletxt2, pointlittletxt3;
    ImageButton mutebtn, prepoint1, prepoint2, prepoint3, torealtimebtn;
    HorizontalScrollView timescroll;
    View centerindicator;
    ScaleView playbackscrollbar;
    DeputyScaleView deputyplaybackscrollbar;
    private ScrollViewWithListener scrollView;

    private Button mBtnStream;
    private FunDevice mFunDevice;
    private Handler handler;

    private TextView mTextVideoStat;

    private FunVideoView mFunVideoView;
    private String mac;
    private boolean isSoundOff;
    private List<Integer> prePointList;
    private List<String> mSettingConfigs;// 设置标签记录
    private boolean isFirstIn;
    private List<FunDevRecordFile> requestRecordFiles;
    private boolean isPlayback;
    int hadle;
    int checkUpgrade;
    KCameraProgressDialog kCameraProgressDialog;
    boolean isUpdating;
    KCameraProgressDialog.Builder progressBuilder;
    private boolean isFirstPlay;
    private boolean isPause;

    /**
     * Rebuilds the three preset buttons from the device's "Uart.PTZPreset" config and rewrites the
     * stored preset rows for this mac. It is run again each time buffering ends, so it must stay
     * repeatable: list and rows are cleared before being filled.
     */
    private void initPoints() {
        prePointList.clear();
        // Stored presets for this mac are wiped first, so the table holds only what the device
        // reports now and anything the device has dropped does not linger.
        KCameraPresetPointDao.deleteKcameraPresetPointByMac(this, mac);
        OPPTZPreset preset=(OPPTZPreset)mFunDevice.getConfig("Uart.PTZPreset");
        if(preset!=null){
            int[] getIds=preset.getIds();
            if(getIds!=null){

                // Sorts the device's preset ids in place so they are scanned in ascending order; a
                // null array is skipped above, and an empty one adds nothing.
                Arrays.sort(getIds);
                if(getIds!=null&&getIds.length>0){

                        for(int i=0;i<getIds.length;i++){
                            // Only ids 117, 127 and 137 are kept, one per preset button; any other
                            // id from the device is ignored.
                            if(getIds[i]==117||getIds[i]==127||getIds[i]==137)
                                prePointList.add(getIds[i]);
                        }

                }
            }
        }

        // Ascending numeric order, e.g. [137, 117] becomes [117, 137]. The checks below use
        // contains(), so they do not depend on this order.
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
            // A saved name is looked up under a key built from the id and the mac, e.g.
            // "prepoint117_" followed by the mac. An empty value means no custom name, and the
            // default label is shown instead.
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
            // The row is saved with whatever label the button shows now, so a preset with no
            // custom name is stored under its default name.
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

        // This second pass sets the final hint and icon for all three buttons. It overrides the
        // hint set above, and it also resets buttons whose id the device did not report to the
        // "not set" state.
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
     * Writes one row per mac and preset id. A new row is inserted if none exists, otherwise only
     * the name is updated, so calling this again for the same id never adds a duplicate.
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
     * Shows a buffering notice while the stream stalls. When buffering ends it enables the header
     * button and reloads presets, since the device config is read only then. Returning true marks
     * every info event as handled.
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
     * Flips mute state. The talk channel is closed first in both cases. The new state is saved
     * under "kcamera"/"mute" as the string "true" or "false", not as a boolean.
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
     * Results that arrive after pausing are dropped, so no dialog or toast touches a paused
     * screen.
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
        // An encode-config success restarts playback, except on the first one, which only clears
        // isFirstPlay. The return skips the per-config bookkeeping and the save toast below.
        if (configName.equals("Simplify.Encode")) {
            LogUtil.logMsg(this, "isFirstPlay:" + isFirstPlay);
            if (!isFirstPlay) {
                playMedia();
            } else {
                isFirstPlay = false;
            }
            return;
        }
        // Only results for the device shown on this screen count. Each config name is removed from
        // the pending list once, and the wait dialog closes only when nothing is pending. The lock
        // guards the list against concurrent callers.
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
     * Playback stops right away. The float event is posted sticky after a one-second delay so that
     * a receiver registered later still gets the device id and mac. The activity then finishes.
     */
    public void ClickFloatBtn() {
        mFunVideoView.stopPlayback();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 0 is used when the intent has no device id.
                int id = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
                KCameraMainFloatEvent kCameraMainFloatEvent = new KCameraMainFloatEvent(id, mac);
                EventBus.getDefault().postSticky(kCameraMainFloatEvent);
                finish();
            }
        }, 1000);
    }

    private void onContrlPTZ1(int type, boolean isStart) {
        FunSupport.getInstance().requestDevicePTZControl(mFunDevice, type, isStart);
    }

    /**
     * Returns 1 for landscape and 0 for portrait. Any other orientation also yields 0 and is
     * treated as portrait.
     */
    private int getScreenDirection() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return 1;
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return 0;
        return 0;
    }

    /**
     * In landscape, Back returns to portrait and restores the tabs instead of leaving, and every
     * other key is swallowed. In portrait, keys go to the default handling.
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
     * The positive button starts an upgrade only when checkUpgrade is 1 or 2 and none is running.
     * That value is passed on as the upgrade type. The progress dialog cannot be dismissed by
     * touching outside it.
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

        // A red dot marks the header button while the stored update flag for this mac is set.
        if (LocalInfoUtil.getBooleanValueFromSP(this, "kcamera_" + mac, "update")) {
            commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
        }

    }


    /**
     * Maps a resolution index to its label. Indices 0 to 19 have labels, and any other value falls
     * back to "D1", the same as index 0.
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
     * During playback the touch is passed on (false), so the click listener and the scroll bar get
     * it. In live view, touches are handled here and consumed.
     */
    private class OnVideoViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (isPlayback) {
                return false;
            }

            doWithTouchEvent(event);
            return true;
        }

    }

    /**
     * Toggles the playback timeline. In portrait, the stream and ratio buttons swap places with
     * the timeline and the tabs hide. In landscape, the full-screen button bar stays visible and
     * the jump-to-live button is always hidden afterwards.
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
                    // Record data is pushed to both scales only if it has been loaded, and they
                    // are redrawn.
                    if (requestRecordFiles != null) {
                        playbackscrollbar.setRecordDatas(requestRecordFiles);
                        playbackscrollbar.isDraw = true;
                        playbackscrollbar.invalidate();

                        deputyplaybackscrollbar.setRecordDatas(requestRecordFiles);
                        playbackscrollbar.isDraw = true;
                        deputyplaybackscrollbar.invalidate();
                    }
                    // Jumps to the current time only the first time the timeline is opened; later
                    // openings keep the scroll position.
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
     * A fresh row is inflated on every call and convertView is never reused, so each row always
     * matches its map. Each map needs a "date" and a "pic" entry.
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

            // "date" must have at least five dash-separated parts, otherwise indexing throws. For
            // example "2020-05-01-13-07" becomes "2020/05/01 13" + hour label + "07" + minute
            // label.
            String datestr = date.split("-")[0] + "/" + date.split("-")[1] + "/" + date.split("-")[2] + " " + date.split("-")[3] + getString(R.string.doorbell_hour) + date.split("-")[4] + getString(R.string.device_setup_record_minute);
            holder.datetv.setText(datestr);
            holder.picurl.setText(map.get("pic"));
            // A message counts as read once a stored message with the same picture url exists.
            // Unread rows are black with the unread icon, and read rows are gray.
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


        class ViewHolder {
            @InjectView(R.id.kcamera_video_msg_date)
            TextView datetv;
            @InjectView(R.id.kcamera_msg_descript)
            TextView des;
            @InjectView(R.id.kcamera_msg_pic_url)
            TextView picurl;
            @InjectView(R.id.kcamera_msg_date_icon)
            ImageView msgicon;
            @InjectView(R.id.kcamera_msg_arrow)
            ImageView msgarrow;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }







}
