/*
 * Sibling of the mode-03 screen that sends mode "04" instead. It shows a 24-hour default time and
 * a temperature, resumes a countdown when the activity's default mode is 3, and turns a seek bar
 * tap into a command sent through SNJMainActivity.sendSwitch. The activity, stored in onAttach,
 * provides the MAC, picker values, current mode and begin flag, so onCreateView depends on
 * onAttach having run. getInstanceFragment returns one lazily created shared instance.
 */
package com.brilavel.smartknorns.activity.snj.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.snj.SNJMainActivity;
import com.brilavel.smartknorns.activity.snj.view.CircleSeekBar;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import org.apache.mina.core.session.IoSession;

/**
 * DESC:泡菜
 */
public class SNJPCFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener {
    /**
     * Package-visible so SNJPCFragment$$ViewInjector can assign it; set only between onCreateView
     * and onDestroyView.
     */
    TextView changeTimeTv;
    TextView hotTimeTv;
    TextView snjTemp;
    /**
     * Filled on the first getInstanceFragment call and returned unchanged afterwards.
     */
    private static SNJPCFragment snjpcFragment;
    CircleSeekBar circleSeekbar;
    TextView makeTv;

    private SNJMainActivity snjMainActivity;
    private boolean isOpen;
    private MinaHandler minaHandler;
    private Handler handler;
    private String mac;
    private DeviceModel model;
    private String phoneMac;
    private String pwd;
    /**
     * Default work time in hours, pushed to the picker and shown in hotTimeTv.
     */
    private final int DEF_TIME = 24;
    private boolean isShowText;
    /**
     * Stays "04" between taps; doclick swaps it to "00" for one send when the activity's mode is
     * already "04".
     */
    private String mode = "04";

    /**
     * Opens a page under the host from CommonMap.address, using the activity as context.
     */
    public void makeTimeClick() {
        String uri = "http://" + CommonMap.address("yogurt.maker.example") + "/paocai.html";
        DataUtil.openWeb(snjMainActivity, uri );
    }


    /**
     * Just shows the activity's time picker; doclick reads its hour and minute later.
     */
    public void changeTimeClick() {
        snjMainActivity.setTimePacketVisibility(View.VISIBLE);

    }

    /**
     * Ignored while the activity's isOnclick flag is set. After a run has begun, only the dialog's
     * negative button, labelled from timerset_set_ok, calls doclick, and the cancel button closes
     * it with no effect; before that, doclick runs directly.
     */
    public void onCircleSeekbarClick() {
        if (!snjMainActivity.isOnclick) {
            if(snjMainActivity.isBengin()){
                new AlertDialog.Builder(new ContextThemeWrapper(snjMainActivity, R.style.MaterialDesign))
                        .setTitle(getResources().getString(R.string.snj_model))
                        .setMessage(getResources().getString(R.string.snj_delete_model))
                        .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doclick();
                            }
                        }).show();

            }else{
                doclick();
            }
        }
    }

    private void doclick() {
        int hour = snjMainActivity.getTimePacketHour();
        int minute = snjMainActivity.getTimePacketMinute();

        // A current mode of "04" makes this send mode "00" and clears the begin flag; any other
        // mode sends "04" and sets it.
        if(snjMainActivity.getMd().equals("04") ){
            mode = "00";
            snjMainActivity.setBengin(false);
        }else{
            snjMainActivity.setBengin(true);
        }
        // checksum: sum of all frame bytes
        Long check1 = Long.parseLong("F1", 16);
        Long check2 = Long.parseLong("D1", 16);
        Long check3 = Long.parseLong("01", 16);
        Long check4 = Long.parseLong("E0", 16);
        Long check5 = Long.parseLong(Long.toHexString(hour), 16);
        Long check6 = Long.parseLong(Long.toHexString(minute), 16);
        Long check7 = Long.parseLong(Long.toHexString(29), 16);
        Long check8 = Long.parseLong(Long.toHexString(20), 16);
        Long check9 = Long.parseLong(Long.toHexString(Integer.parseInt(mode)), 16);
        Long check10 = Long.parseLong("00", 16);
        // checkFin is the plain sum of the values, since each toHexString is parsed straight back.
        // Example: hour 24, minute 0, mode "00" gives 675 for the fixed bytes, plus
        // 24+0+29+20+0+0, which is 748 = 0x2EC; with mode "04" it is 752 = 0x2F0.
        Long checkFin = check1 + check2 + check3 + check4 + check5 + check6 + check7 +check8 +check9 +check10;

        // Logs only the mode; sendSwitch receives the hour, minute, fixed values, mode and sum.
        LogUtil.logMsg(snjMainActivity, "snj== sendSwitch modess = "+mode);
        snjMainActivity.sendSwitch(circleSeekbar,(long) hour,(long) minute,29L,20L,mode,checkFin);
        // Puts the default back so the next tap again tests the activity's mode.
        mode ="04";
    }


    public CircleSeekBar getCircle_seekbar() {
        return circleSeekbar;
    }

    public static SNJPCFragment getInstanceFragment() {
        if (snjpcFragment == null) {
            snjpcFragment = new SNJPCFragment();
        }
        return snjpcFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mac = snjMainActivity.getMac();
        isShowText = snjMainActivity.isShowText();
        model = DeviceDao.getDeviceByMac(snjMainActivity, mac);
        phoneMac = NetUtil.getMacAddress(snjMainActivity);
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        pwd = model.getPassword();
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        View layout = inflater.inflate(R.layout.snj_pc_fragment, container, false);
        ButterKnife.inject(this, layout);
        int max = snjMainActivity.getMaxTime();
        int time = snjMainActivity.getLittleTiem();
        // Resumes the countdown only when the maximum and remaining time are both non-zero and the
        // activity's default mode is 3.
        if(max!=0 && time!=0 && snjMainActivity.getDefMode() == 3){
            circleSeekbar.setIsShowProgressText(true);
            circleSeekbar.setProgressMax(max);
            circleSeekbar.setProgress(time);
            snjMainActivity.setBengin(true);
            snjMainActivity.doCountDown(time, circleSeekbar);
        }else{
            circleSeekbar.setIsShowProgressText(false);
        }
        // Resets the picker to DEF_TIME hours and 0 minutes each time the view is created.
        snjMainActivity.setTimePacketTime(DEF_TIME, 0);
        snjMainActivity.initTimePacket(3);
        hotTimeTv.setText(snjMainActivity.getString(R.string.def_work_time) + DEF_TIME+ snjMainActivity.getString(R.string.time_unit));
        snjTemp.setText(snjMainActivity.getString(R.string.heat_temperature)+ 29.2 + snjMainActivity.getString(R.string.temperature_unit));

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        snjMainActivity = (SNJMainActivity) activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void doWhenTimeOut(IoSession ioSession) {

    }

    @Override
    public void receiveMsg(Object msg) {
        // Concatenation yields "null" for a null message rather than throwing.
        String msgTemp = msg + "";
        doBack(msgTemp);
    }

    /**
     * Events carrying no message are ignored.
     */
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        if (event.msg != null) {
            String msgTemp = event.msg;
            doBack(msgTemp);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields through SNJPCFragment$$ViewInjector.reset; the fields are
        // unusable after this.
        ButterKnife.reset(this);
    }


    private void doBack(String msg) {

    }
}
