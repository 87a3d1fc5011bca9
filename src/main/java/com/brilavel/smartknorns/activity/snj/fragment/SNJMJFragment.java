/*
 * Fragment whose controls drive SNJMainActivity, which it relies on for device data, the
 * countdown, the time picker and sending commands. onAttach must store the activity before
 * onCreateView runs. onCreateView reads the device settings, binds views with ButterKnife and,
 * when the activity's stored times and default mode allow, restarts the seek bar countdown. A tap
 * on the seek bar runs doclick, after a confirmation when isBengin is true; doclick sends a packet
 * with a checksum. One instance is shared through a static field.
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
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import org.apache.mina.core.session.IoSession;

public class SNJMJFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener {

    private SNJMainActivity snjMainActivity;
    /**
     * The shared instance handed out by getInstanceFragment.
     */
    private static SNJMJFragment snjmjFragment;

    private String mac;
    private DeviceModel model;
    private String phoneMac;
    private String pwd;
    private Handler handler;
    private MinaHandler minaHandler;
    private boolean isShowText;

    private boolean isOpen;
    TextView hotTimeTv;
    CircleSeekBar circleSeekbar;
    TextView snjTemp;
    TextView changeTimeTv;
    TextView makeTv;

    public void changeTimeClick() {
        // Only shows the activity's time picker; doclick reads the picked values back.
        snjMainActivity.setTimePacketVisibility(View.VISIBLE);
    }

    public void makeTimeClick() {
        DataUtil.openWeb(snjMainActivity, "http://" + CommonMap.address("yogurt.example") + "/mijiu.html");
    }

    /**
     * Mode sent by doclick. It is "02" except during a send made while the activity's md is "02";
     * then it is "00".
     */
    private String mode = "02";

    public void onCircleSeekbarClick() {
        // Taps are ignored while the activity's isOnclick flag is set.
        if (!snjMainActivity.isOnclick) {
            if (snjMainActivity.isBengin()) {
                // The positive button carries the cancel text and does nothing. The negative
                // button carries the confirm text and runs doclick.
                new AlertDialog.Builder(new ContextThemeWrapper(snjMainActivity, R.style.MaterialDesign)).setTitle(getResources().getString(R.string.snj_model)).
                        setMessage(getResources().getString(R.string.snj_delete_model)).setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doclick();

                            }

                        }).show();
            } else {
                doclick();
            }
        }
    }

    public void doclick() {
        int hour = snjMainActivity.getTimePacketHour();
        int min = snjMainActivity.getTimePacketMinute();
        // If the activity's md is "02", the send uses mode "00" and clears bengin; otherwise the
        // mode stays "02" and bengin is set.
        if (snjMainActivity.getMd().equals("02")) {
            mode = "00";
            snjMainActivity.setBengin(false);
        } else {
            snjMainActivity.setBengin(true);
        }
        // The countdown starts from the picked hour in both branches.
        snjMainActivity.doCountDown(hour, circleSeekbar);

        // checksum over the packet bytes
        long v = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) + Long.parseLong("01", 16) + Long.parseLong("E0", 16) + Long.parseLong(Long.toHexString(hour), 16) + Long.parseLong(Long.toHexString(min), 16) + Long.parseLong(Long.toHexString(29), 16) + Long.parseLong(Long.toHexString(20), 16) + Long.parseLong(Long.toHexString(Integer.parseInt(mode)), 16) + Long.parseLong("00", 16);
        // v adds the fixed bytes F1, D1, 01 and E0 to hour, min, 29, 20, the mode and 00; each
        // toHexString/parseLong round trip returns its value unchanged. With hour 36, min 0 and
        // mode "02" the sum is 241+209+1+224+36+0+29+20+2 = 762.
        snjMainActivity.sendSwitch(circleSeekbar, (long) hour, (long) min, 29L, 20L, mode, v);
        // Restores the default so the next tap starts from "02" again.
        mode = "02";
    }


    public static SNJMJFragment getInstanceFragment() {
        // Created on the first call; later calls return that same object.
        if (snjmjFragment == null) {
            snjmjFragment = new SNJMJFragment();
        }
        return snjmjFragment;
    }

    public CircleSeekBar getCircle_seekbar() {
        // Null before onCreateView binds views and after onDestroyView resets them.
        return circleSeekbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onAttach having already set snjMainActivity.
        mac = snjMainActivity.getMac();
        isShowText = snjMainActivity.isShowText();
        model = DeviceDao.getDeviceByMac(snjMainActivity, mac);
        phoneMac = NetUtil.getMacAddress(snjMainActivity);
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        // model is looked up in DeviceDao by mac, and its password becomes pwd.
        pwd = model.getPassword();
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        View view = inflater.inflate(R.layout.snj_mj_fragment, container, false);
        // From here on the five view fields are bound, and the code below uses them.
        ButterKnife.inject(this, view);
        int maxTime = snjMainActivity.getMaxTime();
        int littleTiem = snjMainActivity.getLittleTiem();
        // Progress text shows only when both stored times are non-zero and the activity's default
        // mode is 1. In that case the countdown restarts from littleTiem with bengin set; for
        // example, max 36 and littleTiem 10 draw 10 of 36.
        if (maxTime == 0 || littleTiem == 0 || snjMainActivity.getDefMode() != 1) {
            circleSeekbar.setIsShowProgressText(false);
        } else {
            circleSeekbar.setIsShowProgressText(true);
            circleSeekbar.setProgressMax(maxTime);
            circleSeekbar.setProgress(littleTiem);
            snjMainActivity.setBengin(true);
            snjMainActivity.doCountDown(littleTiem, circleSeekbar);
        }
        snjMainActivity.initTimePacket(1);
        // The labels show the fixed values 36 and 29.2 between resource texts, and the time picker
        // is preset to hour 36, minute 0 to match.
        hotTimeTv.setText(snjMainActivity.getString(R.string.def_work_time) + 36 + snjMainActivity.getString(R.string.time_unit));
        snjMainActivity.setTimePacketTime(36, 0);
        snjTemp.setText(snjMainActivity.getString(R.string.heat_temperature) + 29.2 + snjMainActivity.getString(R.string.temperature_unit));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if any other activity hosts the fragment. onCreateView and
        // every click handler depend on this reference.
        snjMainActivity = (SNJMainActivity) activity;
    }

    @Override
    public void receiveMsg(Object object) {
        doBack(object + "");

    }

    @Override
    public boolean handleMessage(Message msg) {


        // Handles no message; returning false lets the Handler run its own handleMessage.
        return false;
    }


    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // Null messages are skipped before doBack is called.
        if (event.msg != null) {
            doBack(event.msg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields bound in onCreateView so the destroyed view is not retained.
        ButterKnife.reset(this);
    }

    private void doBack(String s) {


    }


    @Override
    public void doWhenTimeOut(IoSession ioSession) {

    }
}
