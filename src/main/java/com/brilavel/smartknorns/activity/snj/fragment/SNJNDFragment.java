/*
 * Shows a mode screen with a default work time and temperature, resumes a running countdown on a
 * circular seek bar, and turns a tap on that bar into a device command. SNJMainActivity, stored in
 * onAttach, supplies the device MAC, time picker values, current mode and begin flag, and performs
 * the send through sendSwitch. onCreateView reads the device record, creates the handlers and
 * binds the views, so it depends on onAttach having run first. getInstanceFragment hands out one
 * shared instance.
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
 * DESC:纳豆
 */
public class SNJNDFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener {
    /**
     * Created on the first getInstanceFragment call; every later call returns this same object.
     */
    private static SNJNDFragment snjndFragment;
    /**
     * Package-visible so SNJNDFragment$$ViewInjector can assign it; null before onCreateView binds
     * it and after onDestroyView resets it.
     */
    TextView changeTimeTv;
    TextView hotTimeTv;
    TextView snjTemp;
    CircleSeekBar circleSeekbar;
    TextView makeTv;
    private SNJMainActivity snjMainActivity;
    private MinaHandler minaHandler;
    private Handler handler;
    private String mac;
    private DeviceModel model;
    private String phoneMac;
    private String pwd;
    /**
     * Default work time in hours, loaded into the time picker and shown in hotTimeTv by
     * onCreateView.
     */
    private final int DEF_TIME = 16;
    private boolean isShowText;
    /**
     * Holds "03" between taps; doclick switches it to "00" for one send when the activity already
     * reports "03", then restores it.
     */
    private String mode = "03";


    /**
     * Builds an http address from the host returned by CommonMap.address plus a page path and
     * opens it with the activity as context.
     */
    public void makeTimeClick() {
        String uri = "http://" + CommonMap.address("yogurt.maker.example") + "/nadou.html";
        DataUtil.openWeb(snjMainActivity, uri );
    }

    /**
     * Only reveals the activity's time picker; doclick reads the chosen hour and minute later.
     */
    public void changeTimeClick() {
        snjMainActivity.setTimePacketVisibility(View.VISIBLE);
    }

    /**
     * Taps do nothing while the activity's isOnclick flag is set. If a run has begun, a dialog
     * must be confirmed first: only the negative button, labelled from timerset_set_ok, calls
     * doclick, and the positive cancel button just closes the dialog. Otherwise doclick runs at
     * once.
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

    public void doclick(){
        int hour = snjMainActivity.getTimePacketHour();
        int minute = snjMainActivity.getTimePacketMinute();
        // When the activity's current mode already equals "03", the command carries mode "00" and
        // the begin flag is cleared; any other current mode sends "03" and sets the flag.
        if(snjMainActivity.getMd().equals("03") ){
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
        Long check7 = Long.parseLong(Long.toHexString(38), 16);
        Long check8 = Long.parseLong(Long.toHexString(20), 16);
        Long check9 = Long.parseLong(Long.toHexString(Integer.parseInt(mode)), 16);
        Long check10 = Long.parseLong("00", 16);
        // Parsing toHexString back gives the original non-negative int, so checkFin is a plain
        // sum. Example: hour 16, minute 0, mode "00" gives 241+209+1+224+16+0+38+20+0+0 = 749 =
        // 0x2ED. The four fixed bytes alone total 675, so the hex string always has at least three
        // digits and the two-digit substring below stays in range.
        Long checkFin = check1 + check2 + check3 + check4 + check5 + check6 + check7 +check8 +check9 +check10;

        // The frame ends with the last two hex digits of checkFin (ED in the example) and FA; this
        // text is only logged, while sendSwitch gets the raw hour, minute, fixed values, mode and
        // sum.
        String sendContent = "wan_phone%"+ phoneMac + "%"+ "******" + "%F1D101E0"+ Long.toHexString(hour).toUpperCase() + Long.toHexString(minute).toUpperCase()
                + Long.toHexString(38).toUpperCase()+ Long.toHexString(20).toUpperCase()+ mode + "00"+ Long.toHexString(checkFin).substring(Long.toHexString( checkFin).length()-2).toUpperCase()+"FA"+ "%trans_req";
        LogUtil.logMsg(snjMainActivity, "snj== sendSwitch cmdnd = "+sendContent);
        snjMainActivity.sendSwitch(circleSeekbar,(long) hour,(long) minute,38L,20L,mode,checkFin);
        // Resets the default so the next tap compares against the activity's mode again.
        mode = "03";
    }


    public CircleSeekBar getCircle_seekbar() {
        return circleSeekbar;
    }

    public static SNJNDFragment getInstanceFragment() {
        if (snjndFragment == null) {
            snjndFragment = new SNJNDFragment();
        }
        return snjndFragment;
    }

    /**
     * Colons in the phone MAC become dashes and the result is lowercased, e.g. AA:BB:CC:DD:EE:FF
     * becomes aa-bb-cc-dd-ee-ff. getPassword is called directly on the record found for mac.
     */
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
        View layout = inflater.inflate(R.layout.snj_nd_fragment, container, false);
        ButterKnife.inject(this, layout);
        int max = snjMainActivity.getMaxTime();
        int time = snjMainActivity.getLittleTiem();
        // A countdown is resumed only when the activity reports a non-zero maximum, a non-zero
        // remaining time and default mode 2. The bar then shows its progress text and the activity
        // drives the countdown on it.
        if(max!=0 && time!=0 && snjMainActivity.getDefMode() == 2){
            circleSeekbar.setIsShowProgressText(true);
            circleSeekbar.setProgressMax(max);
            circleSeekbar.setProgress(time);
            snjMainActivity.setBengin(true);
            snjMainActivity.doCountDown(time, circleSeekbar);
        }else{
            circleSeekbar.setIsShowProgressText(false);
        }
        // Every view creation resets the picker to DEF_TIME hours and 0 minutes, whatever was
        // picked before.
        snjMainActivity.setTimePacketTime(DEF_TIME, 0);
        snjMainActivity.initTimePacket(2);
        hotTimeTv.setText(snjMainActivity.getString(R.string.def_work_time) + DEF_TIME+ snjMainActivity.getString(R.string.time_unit));
        snjTemp.setText(snjMainActivity.getString(R.string.heat_temperature) + 38.8 + snjMainActivity.getString(R.string.temperature_unit));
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
        // String concatenation turns a null message into "null" instead of failing.
        String msgTemp = msg + "";
        doBack(msgTemp);
    }

    /**
     * Events without a message are skipped.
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
        // Nulls the bound view fields through SNJNDFragment$$ViewInjector.reset, so they must not
        // be touched after this.
        ButterKnife.reset(this);
    }

    private void doBack(String msg) {

    }
}
