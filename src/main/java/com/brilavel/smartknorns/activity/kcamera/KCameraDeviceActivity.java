/*
 * Shows device details, firmware upgrade state, a light switch and time sync for one camera found
 * by the "FUN_DEVICE_ID" intent extra. onCreate sends every query: the time query, the SystemInfo
 * and Status.NatInfo configs, the version and light-state configs, and an upgrade check. Replies
 * come back by three routes: config-success callbacks, which refresh the system info; onResult,
 * which fills the version labels and the light switch; and OnFunSDKResult, which handles upgrade
 * and time messages. Upgrade progress goes from OnFunSDKResult to handleMessage through handler
 * and updateProgress. onDestroy removes the listeners and SDK registrations that onCreate adds.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.basic.G;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.UIFactory;
import com.brilavel.smartknorns.component.KCameraConfirmDialog;
import com.brilavel.smartknorns.component.KCameraProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.KCameraIgnoreUpdateEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.StatusNetInfo;
import com.lib.funsdk.support.config.SystemInfo;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface is a callback target: FunSupport gets it as the opt and get-json
 * listener, FunSDK through RegUser and GetId, and handler as its Handler.Callback.
 */
public class KCameraDeviceActivity extends Activity implements
        View.OnClickListener, OnFunDeviceOptListener, IFunSDKResult,FunSupport.OnFunDeviceGetJsonListener,
        Handler.Callback{

    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    RelativeLayout cameraheader;
    TextView devicehardwareversiontv;
    TextView devicesoftwareversiontv;
    TextView mactv;
    Button updatebtn;
    TextView commonheadertitle;
    ImageButton kcamera_light_con;
    ImageView kcameraicon;
    TextView textView8;
    ImageView reddot;
    TextView ddinfoSetText;
    TextView ddinfoSetSmText;

    /**
     * Set once in onCreate from the intent's device id; if no device is found the activity
     * finishes before any command is sent.
     */
    private FunDevice mFunDevice = null;
    /**
     * Holds the QR bitmap built in refreshSystemInfo; the old one is recycled when a new one
     * replaces it, and again in onDestroy.
     */
    private Bitmap mQrCodeBmp = null;

    /**
     * Seed for FunSDK.GetId; each GetId call stores the returned id here, so onDestroy unregisters
     * the latest one.
     */
    private int _msgId = 0xFF00FF;
    /**
     * Built only when the user confirms an upgrade in showConfirmDialog; handleMessage writes
     * progress through the builder's views.
     */
    KCameraProgressDialog.Builder progressBuilder;
    KCameraProgressDialog kCameraProgressDialog;

    /**
     * Counts taps on the camera icon; the tenth tap opens the re-register dialog and resets it to
     * 0.
     */
    int clickCount=0;

    /**
     * Holds the local time string written by onTimeSyn, replaced by the device time when a
     * time-query reply parses.
     */
    private String mSysTime;
    /**
     * Read from the "mac" intent extra and passed on to the firmware activity.
     */
    private String mac;


    public void doBack() {
        finish();
    }
    /**
     * Offers an upgrade only when checkUpgrade is 1 or 2. Every other value, including -1 before
     * any check result and 0 after "already latest", shows the "already latest" dialog instead.
     */
    private void showConfirmDialog(){
        if(checkUpgrade==1 || checkUpgrade==2){
            KCameraConfirmDialog.Builder builder = new KCameraConfirmDialog.Builder(
                    KCameraDeviceActivity.this);
            builder.setTitle("您连接的设备有新版本可以升级，是否升级?");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again at click time because checkUpgrade can change while
                            // the dialog is open; for example, a completed upgrade sets it to 0.
                            if(checkUpgrade==1 || checkUpgrade==2){
                                // isUpdating becomes true only after a successful 5119 reply.
                                // Until then a confirm builds a progress dialog at 0% and starts
                                // the upgrade under mHandler, so its replies reach OnFunSDKResult.
                                // checkUpgrade is passed as the upgrade type.
                                if(!isUpdating){
                                    progressBuilder=new KCameraProgressDialog.Builder(KCameraDeviceActivity.this);
                                    progressBuilder.setProgress(0);
                                    progressBuilder.setContenttxt("正在升级");
                                    progressBuilder.setTitlename("提示");
                                    kCameraProgressDialog=progressBuilder.create();
                                    // Touches outside do not close the progress dialog; only the
                                    // failure and completion branches in OnFunSDKResult dismiss
                                    // it.
                                    kCameraProgressDialog.setCanceledOnTouchOutside(false);
                                    kCameraProgressDialog.show();
                                    FunSDK.DevStartUpgrade(mHandler,
                                            mFunDevice.devSn, checkUpgrade, 0);
                                }else{
                                    Toast.makeText(KCameraDeviceActivity.this,"设备正在升级...",Toast.LENGTH_SHORT).show();
                                }

                            }
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton("暂不升级",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else{
            // When no upgrade is offered, both buttons only dismiss the dialog.
            KCameraConfirmDialog.Builder builder = new KCameraConfirmDialog.Builder(
                    KCameraDeviceActivity.this);
            builder.setTitle("已经是最新版本");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

    }
    /**
     * Looks up the stored model by the device serial and toasts the serial with its saved
     * password. Any exception from the lookup or the toast is printed, and the method returns true
     * in every case.
     */
    public boolean longclickkcameraicon(){
        try {
            DeviceModel resultDeviceModel = DeviceDao.getDeviceByMac(KCameraDeviceActivity.this, mFunDevice.getDevSn());
            Toast.makeText(KCameraDeviceActivity.this,mFunDevice.getDevSn()+" "+ resultDeviceModel.getPassword(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    public void clickKcameraicon(){
        clickCount++;
        // Example: nine taps do nothing; the tenth opens the dialog and sets the count to 0, so
        // the dialog needs ten more taps to open again.
        if(clickCount == 10){
            clickCount = 0;
            // The button labelled cancel is the positive one and does nothing; the negative
            // button, labelled with R.string.ok, does the upload.
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign))
                    .setTitle("提示")
                    .setMessage("是否重新向服务器注册此摄像机")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {//设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The serial is encoded before the upload and the reply is decoded.
                            // Only a decoded "success" stores isUpload=yes under CameraInfo; any
                            // other reply leaves the stored value as it is, and a Volley error
                            // stores "no".
                            String encodedCameraSN = EncryptUtil.minaEncode(mFunDevice.getDevSn());
                            HttpUtil.uploadCameraSNWithFocus(KCameraDeviceActivity.this, encodedCameraSN,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            String decodedResponse = EncryptUtil.minaDecode(response);
                                            if (decodedResponse.equals("success")) {
                                                LocalInfoUtil.saveValue(KCameraDeviceActivity.this, "CameraInfo",
                                                        "isUpload", "yes");
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            LocalInfoUtil.saveValue(KCameraDeviceActivity.this, "CameraInfo",
                                                    "isUpload", "no");
                                        }
                                    });
                        }
                    })
                    .show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be injected before the header text and listeners are set on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_device_setting_pannel);
        ButterKnife.inject(this);
        StatusBarUtil.setColor(KCameraDeviceActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        // Created on the main thread with this activity as callback, so message 8 posted from
        // OnFunSDKResult is handled in handleMessage on that thread.
        handler = new Handler(this);
        commonheadertitle.setText("设备信息");
        commonheaderrightbtn.setVisibility(View.GONE);
        findViewById(R.id.backBtnInTopLayout).setOnClickListener(this);
        int loginId = getIntent().getIntExtra(
                "FUN_DEVICE_ID", 0);
        mFunDevice = FunSupport.getInstance().findDeviceById(loginId);
        if (mFunDevice == null) {
            finish();
            return;
        }

        // The time query runs under a fresh GetId id; its reply is handled in the 5131 case of
        // OnFunSDKResult, which matches on OPTimeQuery.
        FunSDK.DevCmdGeneral(GetId(), mFunDevice.getDevSn(), 1452, OPTIME_QUERY, -1, 5000, null, 0, 0);
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().registerOnFunDeviceGetJsonListener(this);
        // mHandler must be set before DevCheckUpgrade, because it is the user id under which the
        // check, start and stop upgrade calls return.
        mHandler = FunSDK.RegUser(this);
        requestSystemInfo();
        // The check result arrives as message 5125 and sets checkUpgrade, the button text and the
        // red dot.
        FunSDK.DevCheckUpgrade(mHandler,mFunDevice.devSn,0);
        // Opens the firmware activity with the same device id, the mac and the software version
        // currently shown.
        updatebtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(KCameraDeviceActivity.this,KCameraFirmwareDesActivity.class);
                intent.putExtra("FUN_DEVICE_ID",
                        getIntent().getIntExtra("FUN_DEVICE_ID", 0));
                intent.putExtra("mac",mac);
                intent.putExtra("currentversion",devicesoftwareversiontv.getText());
                startActivity(intent);
            }
        });
        // Asks for the version config and the light state; both are handled in onResult.
        doGetHardware();
        kcamera_light_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag stays null until onResult has read a light state, so taps before then
                // are ignored.
                if(kcamera_light_con.getTag()==null) return;
                int tagint = (Integer)kcamera_light_con.getTag();
                // Only a tag of 1 counts as on here, while onResult shows any non-zero state as
                // on. For example, a state of 2 shows the open image, and a tap sets tag and ison
                // to 1. The image and tag change before the whole stateJo is sent back with the
                // new ison.
                if (tagint == 1) {
                    kcamera_light_con.setTag(0);
                    kcamera_light_con.setImageResource(R.drawable.kcamera_switch_close);
                    if (stateJo!=null){
                        try {
                            stateJo.getJSONObject("FbExtraStateCtrl").put("ison",0);
                            FunSupport.getInstance().requestDeviceSetConfig(
                                    mFunDevice, stateJo.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    kcamera_light_con.setTag(1);
                    kcamera_light_con.setImageResource(R.drawable.kcamera_switch_open);
                    try {
                        stateJo.getJSONObject("FbExtraStateCtrl").put("ison",1);
                        FunSupport.getInstance().requestDeviceSetConfig(
                                mFunDevice, stateJo.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mac = getIntent().getStringExtra("mac");
        EventBus.getDefault().register(this, KCameraIgnoreUpdateEvent.class.getSimpleName(), KCameraIgnoreUpdateEvent.class);
    }
    /**
     * Called by EventBus because onCreate registered this method name, equal to the event class's
     * simple name; it hides the upgrade red dot.
     */
    public void KCameraIgnoreUpdateEvent(KCameraIgnoreUpdateEvent event){
        reddot.setVisibility(View.GONE);
    }

    /**
     * Synchronized so that concurrent callers do not interleave reading and storing _msgId.
     */
    public synchronized int GetId() {
        _msgId = FunSDK.GetId(_msgId, this);
        return _msgId;
    }
    /**
     * Toggles the upgrade: starts it when an update of type 1 or 2 is known and none is running,
     * otherwise stops it. Other checkUpgrade values, such as -1 or 0, do nothing.
     */
    public void onUpdate(View arg0) {
        if(checkUpgrade==1 || checkUpgrade==2){
            if(!isUpdating){
                FunSDK.DevStartUpgrade(mHandler,
                        mFunDevice.devSn, checkUpgrade, 0);
            }
            else{
                FunSDK.DevStopUpgrade(mHandler,
                        mFunDevice.devSn, 0);
            }


        }
    }


    /**
     * The opt and get-json listeners, the SDK user from RegUser, the message id from GetId and the
     * EventBus registration are removed here.
     */
    @Override
    protected void onDestroy() {
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        FunSupport.getInstance().removeOnFunDeviceGetJsonListener(this);
        FunSDK.UnRegUser(mHandler);
        FunSDK.UnRegUser(_msgId);
        EventBus.getDefault().unregister(this);
        if (mQrCodeBmp != null) {
            mQrCodeBmp.recycle();
            mQrCodeBmp = null;
        }
        super.onDestroy();
    }

    /**
     * Only the back button is given this listener in onCreate; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.backBtnInTopLayout){
            finish();
        }
    }

    /**
     * Writes the hardware string into mactv, the same view onResult fills with DevType, so the
     * later reply wins. Builds a 600-pixel QR code of the serial number, and the old bitmap is
     * recycled only if a new one was created.
     */
    private void refreshSystemInfo() {
        if (mFunDevice == null) {
            return;
        }
        SystemInfo systemInfo = (SystemInfo) mFunDevice
                .getConfig("SystemInfo");
        if (systemInfo != null) {
            mactv.setText(systemInfo.getHardware());
            Bitmap bmp = UIFactory.createCode(systemInfo.getSerialNo(), 600,
                    0xFF202020);
            if (bmp != null) {
                if (mQrCodeBmp != null) {
                    mQrCodeBmp.recycle();
                }
                mQrCodeBmp = bmp;
            }
        }

        StatusNetInfo netInfo = (StatusNetInfo) mFunDevice
                .getConfig("Status.NatInfo");
    }

    /**
     * Each successful reply comes back through onDeviceGetConfigSuccess, which calls
     * refreshSystemInfo.
     */
    private void requestSystemInfo() {
        FunSupport.getInstance().requestDeviceConfig(mFunDevice,
                "SystemInfo");
        FunSupport.getInstance().requestDeviceConfig(mFunDevice,
                "Status.NatInfo");

    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int seq) {
        LogUtil.logMsg(this,"~~~configname:"+configName);
        // Refreshes only for this activity's device and the two system configs; the version config
        // is just logged here because onResult reads its fields.
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()
                && ("SystemInfo".equals(configName) || "Status.NatInfo".equals(configName)))
        {
            refreshSystemInfo();
        }
        else if(mFunDevice != null && "Custom.CustomVerionCfg".equals(configName)){
            LogUtil.logMsg(this,"~~~"+mFunDevice.getConfig("Custom.CustomVerionCfg").toString());

        }
        else{
            LogUtil.logMsg(this,"~~~"+configName);
        }
    }


    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
        LogUtil.logMsg(this,"~~~"+errCode);
    }
    private void doGetHardware() {
        FunSupport.getInstance().requestDeviceConfig(mFunDevice,
                "Custom.CustomVerionCfg");
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "FbExtraStateCtrl");
    }
    /**
     * After confirm, the time is synced only for AP or local login; any other login type does
     * nothing.
     */
    public void syncTime(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign));
        builder.setTitle(R.string.device_system_info_time_sync);
        builder.setPositiveButton(R.string.common_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (FunSupport.getInstance().getLoginType() == FunLoginType.LOGIN_BY_AP
                                || FunSupport.getInstance().getLoginType() == FunLoginType.LOGIN_BY_LOCAL){

                            onTimeSyn();

                        }
                    }
                });
        builder.setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }
    /**
     * Sends the phone's local time as a 24-hour "yyyy-MM-dd HH:mm:ss" string in JSON with Name,
     * SessionID 1 and an OPTimeSetting field. The reply arrives as message 5129.
     */
    private void onTimeSyn() {
        Calendar calendar = Calendar
                .getInstance(Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        mSysTime = simpleDateFormat.format(calendar.getTime());
        JSONObject obj = new JSONObject();
        try {
            obj.put("Name", OPTIME_SETTING);
            obj.put("SessionID", 1);
            obj.put(OPTIME_SETTING, mSysTime);
            FunSDK.DevSetConfigByJson(GetId(), mFunDevice.getDevSn(),OPTIME_SETTING , obj.toString(), -1, 5000, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * These three fields are filled by getDataObj from the last device reply it parsed.
     */
    private String seeionsid;
    private String obj;
    private int ret;
    public static final String OPTIME_QUERY = "OPTimeQuery";
    public static final String OPTIME_SETTING = "OPTimeSetting";
    /**
     * Parses a reply and keeps the netData field in this.obj when Ret is zero or more, returning
     * true. For example, Ret 100 with an OPTimeQuery field returns true. Ret -1, or a missing key
     * or bad JSON, sets obj to null and returns false. The local obj hides the field, hence
     * this.obj.
     */
    private boolean getDataObj(String msg, String netData) {
        try {
            JSONObject obj = new JSONObject(msg);
            ret = obj.getInt("Ret");
            if (ret >= 0) {
                seeionsid = obj.getString("SessionID");
                this.obj = obj.getString(netData);
            }else{
                this.obj = null;
                return false;
            }
        } catch (JSONException e) {
            this.obj = null;
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String msgContent) {

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {

    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {

    }
    /**
     * User id from RegUser, used for every upgrade call and unregistered in onDestroy.
     */
    private int mHandler;
    private boolean isUpdating = false;
    /**
     * -1 until a check result arrives; 0 means already latest, and a positive value is the upgrade
     * type passed to DevStartUpgrade.
     */
    private int checkUpgrade = -1;
    /**
     * Shared between OnFunSDKResult, which stores the percent, and handleMessage, which shows it.
     */
    int updateProgress=0;
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5125: // 检查升级结果
                // A failed check disables the button and, if an upgrade dialog was built,
                // dismisses it; checkUpgrade keeps its previous value.
                if (msg.arg1 < 0) {
                    LogUtil.logMsg(this,"fail to update");
                    updatebtn.setEnabled(false);
                    if(progressBuilder!=null){
                        kCameraProgressDialog.dismiss();
                    }
                } else {
                    // Any non-negative result is stored. Only 0 disables the button; any other
                    // value enables it and shows the red dot, though showConfirmDialog and
                    // onUpdate act only on 1 or 2.
                    checkUpgrade = msg.arg1;
                    if (checkUpgrade == 0) {
                        LogUtil.logMsg(this,"already");
                        updatebtn.setText(R.string.device_setup_devcheckupdate_versionlast);
                        updatebtn.setEnabled(false);
                        reddot.setVisibility(View.GONE);
                    } else {
                        updatebtn
                                .setText("有新版本");

                        updatebtn.setEnabled(true);
                        reddot.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 5119: // 开始升级
                if(msg.arg1<0){
                    Toast.makeText(KCameraDeviceActivity.this,"升级失败!!",Toast.LENGTH_LONG).show();
                } else {
                    // isUpdating is only set when the start succeeds.
                    isUpdating = true;
                }
                break;
            case 5121: // 停止升级
                if(msg.arg1<0){
                    Log.e("STOP_UPDATE", "Error");
                }
                // isUpdating is cleared whether or not the stop call reported an error.
                isUpdating = false;
                break;
            case 5120: // 升级进度
                System.out.println("DEV_ON_UPGRADE_PROGRESS1:"+msg.arg1+"fff:"+msg.arg2);
                // arg1 is the stage (1 downloading, 3 updating, 10 complete) and arg2 the percent;
                // other stages are ignored.
                switch (msg.arg1) {
                    //下载升级文件
                    case 1:
                        // A percent outside 0 to 100 closes the dialog. For example, arg2 45 sets
                        // the button to "Downloading....45%" and posts message 8, so the dialog
                        // shows 当前进度45%.
                        if(msg.arg2<0||msg.arg2>100){
                            Log.e("devicedewnload", "Error");
                            if(kCameraProgressDialog!=null){
                                kCameraProgressDialog.dismiss();
                            }
                        }else{
                            updatebtn.setText("Downloading...." + Integer.toString(msg.arg2) + "%");
                            updateProgress = msg.arg2;
                            handler.sendEmptyMessage(8);
                        }
                        break;
                    //正在更新
                    case 3:
                        if(msg.arg2<0||msg.arg2>100){
                            Log.e("deviceupdate", "Error");
                            if(kCameraProgressDialog!=null){
                                kCameraProgressDialog.dismiss();
                            }
                        }else{
                            updatebtn.setText("Updating...." + Integer.toString(msg.arg2) + "%");
                            updateProgress = msg.arg2;
                            handler.sendEmptyMessage(8);
                        }
                        break;
                    //升级完成
                    case 10:

                        System.out.println("complete");
                        // A negative arg2 on completion shows an error toast and closes the
                        // dialog.
                        if(msg.arg2<0){
                            System.out.println("complete1");
                            Log.e("deviceupdatecomplete", "Error");
                            Toast.makeText(KCameraDeviceActivity.this,"升级出错",Toast.LENGTH_SHORT).show();
                            if(kCameraProgressDialog!=null){
                                kCameraProgressDialog.dismiss();
                            }
                        }
                        else{
                            updatebtn.setText(R.string.device_setup_devcheckupdate_versionlast);
                            updatebtn.setEnabled(false);

                            // Setting checkUpgrade to 0 makes showConfirmDialog and onUpdate treat
                            // the device as up to date.
                            checkUpgrade = 0;
                            Toast.makeText(KCameraDeviceActivity.this,"升级成功",Toast.LENGTH_SHORT).show();
                            kCameraProgressDialog.dismiss();
                        }
                        break;
                }
                break;
                    // These cases handle the replies to the time setting and query commands.
                    case 5129: // 设置回调
                        if ("OPTimeSetting".equals(msgContent.str)) {
                            // The setting result is read into a local and not used further.
                            int setnum = msg.arg1;
                        }
                        break;

                    case 5131: // 查询回调

                        if ("OPTimeQuery".equals(msgContent.str)) {
                            int commusetnum = msg.arg1;
                            if (commusetnum >= 0) {
                                if (msgContent.pData != null) {
                                    // The reply bytes are turned into a string, and getDataObj
                                    // pulls out the OPTimeQuery field, which becomes mSysTime.
                                    String res = G.ToString(msgContent.pData);
                                    boolean suc = getDataObj(res, OPTIME_QUERY);
                                    if (suc) {
                                        this.mSysTime = this.obj;
                                        if (null != mSysTime) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 小写的mm表示的是分钟
                                            try {
                                                // The parse only checks the format; the Date is not
                                                // kept, and a parse failure is printed.
                                                sdf.parse(mSysTime);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            }
                        }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String msgId, Integer errCode) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] h264files, byte[] bytErr) {

    }

    private Handler handler;

    //升级的handler
    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what==8){
            progressBuilder.getProgressbar().setProgress(updateProgress);
            progressBuilder.getContent().setText("当前进度"+updateProgress+"%");
        }
        return true;
    }
    /**
     * The whole last JSON result that had FbExtraStateCtrl; the light switch edits its ison and
     * sends it back.
     */
    private JSONObject stateJo;
    @Override
    public void onResult(FunDevice funDevice, String jsonStr) {
        // The version fields and the light state are read in separate try blocks, so a result with
        // only one of the two configs still updates that part. All three version fields must be
        // present before any label is set.
        try {
            JSONObject jo = new JSONObject(jsonStr);
            String devicesoftwareversion =jo.getJSONObject("Custom.CustomVerionCfg").getString("SoftWareVersion");
            String devicehardwareversion = jo.getJSONObject("Custom.CustomVerionCfg").getString("HardWare");
            String devType = jo.getJSONObject("Custom.CustomVerionCfg").getString("DevType");

            devicesoftwareversiontv.setText(devicesoftwareversion);
            devicehardwareversiontv.setText(devicehardwareversion);
            mactv.setText(devType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // stateJo is replaced only by a result that has FbExtraStateCtrl. The
            // light switch later sends this object back as it is.
            JSONObject lightJo = new JSONObject(jsonStr);
            int state = lightJo.getJSONObject("FbExtraStateCtrl").getInt("ison");
            stateJo = lightJo;
            kcamera_light_con.setTag(state);
            if (state == 0) {
                kcamera_light_con.setImageResource(R.drawable.kcamera_switch_close);
            } else {
                kcamera_light_con.setImageResource(R.drawable.kcamera_switch_open);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Maps connection type 0, 1 and 2 to their string ids; any other value gives the unknown
     * string.
     */
    private int getConnectTypeStringId(int connType) {
        if (connType == 0) {
            return R.string.device_net_connect_type_p2p;
        } else if (connType == 1) {
            return R.string.device_net_connect_type_trasnmit;
        } else if (connType == 2) {
            return R.string.device_net_connect_type_ip;
        } else {
            return R.string.device_net_connect_type_unknown;
        }
    }
}
