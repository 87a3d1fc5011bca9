/*
 * Shows a camera's firmware details and runs its firmware upgrade. onCreate finds the FunDevice by
 * the intent's id and asks the FunSDK for upgrade status, device configs and the device time. It
 * also starts a worker thread that asks a Mina request tool for the camera's resolution level, and
 * that reply and the update description it leads to reach handleMessage as messages 1 and 2. SDK
 * results arrive in OnFunSDKResult, which sets checkUpgrade and isUpdating, drives the upgrade
 * button and sends progress to the dialog as message 8. A one-second Timer started with the
 * upgrade sends message 3 on its hundredth tick to close the dialog.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.basic.G;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.UIFactory;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for view clicks, FunSupport option and JSON results, FunSDK results
 * and its own Handler's messages, so all callbacks share the fields below.
 */
public class KCameraFirmwareDesActivity extends Activity implements View.OnClickListener, OnFunDeviceOptListener,IFunSDKResult, FunSupport.OnFunDeviceGetJsonListener,Handler.Callback{
    /**
     * These view fields are set by ButterKnife.inject in onCreate and are null before that call.
     */
    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    RelativeLayout cameraheader;
    TextView devicehardwareversiontv;
    TextView devicesoftwareversiontv;
    TextView mactv;
    Button updatebtn;
    TextView commonheadertitle;
    ImageView kcameraicon;
    TextView znsxj;
    RelativeLayout dqbb;
    RelativeLayout zxbb;
    TextView latestversiontv;
    RelativeLayout updaterl;
    Button firewareIgnoreBtn;
    public void doBack() {
        finish();
    }
    /**
     * Forwards the update-description reply as message 2. handler is built on the main thread in
     * onCreate, so handleMessage changes the text views there and not on the worker thread.
     */
    private MinaListener minaListener=new MinaListener() {
        @Override
        public void receiveMsg(Object o) {
            android.os.Message message=new android.os.Message();
            message.obj=o;
            message.what=2;
            handler.sendMessage(message);
        }
    };
    private FunDevice mFunDevice = null;
    private Bitmap mQrCodeBmp = null;
    /**
     * This is the seed id, and each GetId call replaces it.
     */
    private int _msgId = 0xFF00FF;
    /**
     * Counts taps on the camera icon, and clickKcameraicon resets it to zero on the tenth tap.
     */
    int clickCount=0;
    /**
     * Feeds the current id to FunSDK.GetId and stores the returned value, so each call starts from
     * the previous result. The method is synchronized so that two callers cannot interleave the
     * read and the write of _msgId.
     */
    public synchronized int GetId() {
        _msgId = FunSDK.GetId(_msgId, this);
        return _msgId;
    }

    /**
     * The upgrade dialog appears only when checkUpgrade is 1 or 2. Any other value, including the
     * initial -1 before a check result has arrived, shows the already-latest dialog instead.
     */
    private void showConfirmDialog() {
        if (checkUpgrade == 1 || checkUpgrade == 2) {
            KCameraConfirmDialog.Builder builder = new KCameraConfirmDialog.Builder(
                    KCameraFirmwareDesActivity.this);
            builder.setTitle("您连接的设备有新版本可以升级，是否升级?");
            builder.setPositiveButton("确定",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // checkUpgrade is tested again because a result can change it while
                            // the dialog is open. For example, a completed upgrade sets it to 0.
                            if (checkUpgrade == 1 || checkUpgrade == 2) {
                                // isUpdating becomes true after a successful start result, so a
                                // second confirmation only shows a toast.
                                if (!isUpdating) {
                                    progressBuilder = new KCameraProgressDialog.Builder(KCameraFirmwareDesActivity.this);
                                    progressBuilder.setProgress(0);
                                    progressBuilder.setContenttxt("正在升级");
                                    progressBuilder.setTitlename("固件升级");
                                    kCameraProgressDialog = progressBuilder.create();
                                    kCameraProgressDialog.setCanceledOnTouchOutside(false);
                                    kCameraProgressDialog.show();
                                    // The task runs at once and then every 1000 ms. The first run
                                    // sets timeElapse to 1, so the hundredth run comes about 99 s
                                    // later and sends message 3. Only the exact value 100
                                    // triggers, so later ticks send nothing.
                                    timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                timeElapse+=1;
                                                if (timeElapse==100){
                                                    handler.sendEmptyMessage(3);
                                                }
                                            }
                                        },0,1000);
                                    // checkUpgrade is passed as the upgrade type. The start,
                                    // progress and stop results are handled in OnFunSDKResult.
                                    FunSDK.DevStartUpgrade(mHandler, mFunDevice.devSn, checkUpgrade, 0);
                                } else {
                                    Toast.makeText(KCameraFirmwareDesActivity.this, "设备正在升级...", 0).show();
                                }
                            }
                            // The dialog is dismissed on every path through this button.
                            dialog.dismiss();
                        }
                    });


            builder.setNegativeButton("暂不升级",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        } else {
            KCameraConfirmDialog.Builder builder = new KCameraConfirmDialog.Builder(
                    KCameraFirmwareDesActivity.this);
            builder.setTitle("已经是最新版本");
            builder.setPositiveButton("确定",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }
    }

    /**
     * The stored record is looked up by the device serial. Any exception, for example from a
     * missing record, is only printed. The method still returns true, so the press counts as
     * consumed.
     */
    public boolean longclickkcameraicon(){
        try {
            DeviceModel device = DeviceDao.getDeviceByMac(KCameraFirmwareDesActivity.this, mFunDevice.getDevSn());
            Toast.makeText(KCameraFirmwareDesActivity.this,mFunDevice.getDevSn()+" "+device.getPassword(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Stores "update" as false under a key built from the mac, such as "kcamera_" followed by the
     * mac. The event is posted sticky, so a subscriber that registers later still receives it, and
     * then the screen closes.
     */
    public void clickIgnore(){
        LocalInfoUtil.saveValue(KCameraFirmwareDesActivity.this,"kcamera_"+mac,"update",false);
        EventBus.getDefault().postSticky(new KCameraIgnoreUpdateEvent());
        finish();
    }
    /**
     * Only the tenth tap opens the dialog and resets the count. For example, ten taps open it, and
     * an eleventh tap counts as 1 again.
     */
    public void clickKcameraicon() {
        clickCount++;
        if (clickCount==10){
            clickCount=0;
            // The positive button only closes the dialog, and the registration runs from the
            // negative button, which carries R.string.ok.
            new AlertDialog.Builder(new ContextThemeWrapper(KCameraFirmwareDesActivity.this, R.style.MaterialDesign))
                    .setTitle("提示")
                    .setMessage("是否重新向服务器注册此摄像机")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The serial is encoded with minaEncode before the upload, and the reply is
                    // decoded with minaDecode.
                    String enMac=EncryptUtil.minaEncode(mFunDevice.getDevSn());
                    HttpUtil.uploadCameraSNWithFocus(KCameraFirmwareDesActivity.this,enMac, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            String result=EncryptUtil.minaDecode(s);
                            // Only a decoded "success" stores "yes". Any other reply leaves the
                            // stored flag as it was, and a network error stores "no".
                            if (result.equals("success")){
                                LocalInfoUtil.saveValue(KCameraFirmwareDesActivity.this,"CameraInfo","isUpload","yes");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LocalInfoUtil.saveValue(KCameraFirmwareDesActivity.this,"CameraInfo","isUpload","no");
                        }
                    });
                }
            }).show();


        }
    }
    /**
     * Holds the mac read from the intent in onCreate. It is used for the Mina requests, the
     * DeviceDao lookup and the ignore key.
     */
    private String mac;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inject, because the injector looks up every view in it.
        setContentView(R.layout.kcamera_firmware_des_pannel);
        StatusBarUtil.setColor(KCameraFirmwareDesActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(KCameraFirmwareDesActivity.this);
        timer=new Timer();
        handler=new Handler(this);
        commonheadertitle.setText("固件更新");
        commonheaderrightbtn.setVisibility(View.GONE);
        findViewById(R.id.backBtnInTopLayout).setOnClickListener(this);
        // The id defaults to 0 when the extra is missing. If no device matches, the activity
        // finishes and returns before any SDK call that uses mFunDevice.
        int id = getIntent().getIntExtra(
                "FUN_DEVICE_ID", 0);
        mFunDevice = FunSupport.getInstance().findDeviceById(id);
        if (mFunDevice == null) {
            finish();
            return;
        }
        latestversiontv.setText("设备sn:"+mFunDevice.devSn);

        // This sends the OPTIME_QUERY command for this device. A reply tagged "OPTimeQuery" is
        // parsed in OnFunSDKResult through getDataObj.
        FunSDK.DevCmdGeneral(GetId(), mFunDevice.getDevSn(), 1452 , OPTIME_QUERY, -1, 5000, null, 0, 0);
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().registerOnFunDeviceGetJsonListener(this);

        // The handle from RegUser must exist before DevCheckUpgrade and the later upgrade start
        // and stop calls, which all take it.
        mHandler = FunSDK.RegUser(this);
        requestSystemInfo();
        FunSDK.DevCheckUpgrade(mHandler, mFunDevice.devSn, 0);
        updatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        doGetHardware();
        // mac is read here, before the worker thread starts, because the thread passes it to
        // getCameraPx.
        mac=getIntent().getStringExtra("mac");
        // Looper.prepare gives the worker its own message queue, and Looper.loop then blocks,
        // which keeps the thread alive to run that queue. The reply is converted to a string and
        // sent to handler as message 1.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Looper.prepare();
                    MinaRequestTool.getInstance(KCameraFirmwareDesActivity.this).getCameraPx(new MinaListener() {
                        @Override
                        public void receiveMsg(Object o) {
                            String result=o+"";
                            android.os.Message message=new android.os.Message();
                            message.what=1;
                            message.obj=result;
                            handler.sendMessage(message);
                        }
                    },mac);
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // The hardware text starts from the intent's "currentversion" value. onResult may later
        // overwrite it with the device's HardWare field.
        devicehardwareversiontv.setText(getIntent().getStringExtra("currentversion"));
    }
    /**
     * Holds the last progress percent from 0 to 100, which message 8 shows in the dialog.
     */
    int updateProgress=0;
    /**
     * Works as a toggle. When no upgrade is running it starts one, and when one is running it
     * stops it. Both actions happen only when checkUpgrade is 1 or 2.
     */
    public void onUpdate(View view) {
        if (checkUpgrade == 1 || checkUpgrade == 2) {
            if (!isUpdating) {
                FunSDK.DevStartUpgrade(mHandler, mFunDevice.devSn, checkUpgrade, 0);
            } else {
                FunSDK.DevStopUpgrade(mHandler, mFunDevice.devSn, 0);
            }
        }
    }

    //页面销毁时取消注册获取事件
    @Override
    protected void onDestroy() {
        // Removes the option listener registered in onCreate and frees the QR bitmap before the
        // activity goes away.
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        if (mQrCodeBmp != null) {
            mQrCodeBmp.recycle();
            mQrCodeBmp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtnInTopLayout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Needs the SystemInfo config to be cached on the device already. It builds a 600-pixel QR
     * code of the serial. If generation returns null, the old bitmap is kept; otherwise the old
     * one is recycled before it is replaced.
     */
    private void refreshSystemInfo() {

        if (mFunDevice == null){
           return;
        }

        SystemInfo systemInfo = (SystemInfo) mFunDevice.getConfig("SystemInfo");
        if(systemInfo != null){

            //生成二维码
            Bitmap tmpCodeBmp;
            tmpCodeBmp = UIFactory.createCode(systemInfo.getSerialNo() , 600, 0xFF202020);

            if ( tmpCodeBmp != null){
                if (mQrCodeBmp != null) {
                    mQrCodeBmp.recycle();
                }

                mQrCodeBmp = tmpCodeBmp;
            }
        }
        StatusNetInfo statusNetInfo = (StatusNetInfo) mFunDevice.getConfig("Status.NatInfo");
    }
    /**
     * The results arrive in onDeviceGetConfigSuccess, which calls refreshSystemInfo for these two
     * names.
     */
    private void requestSystemInfo() {
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Status.NatInfo");
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int seq) {
        LogUtil.logMsg(this, "~~~configname:" + configName);
        // Only this device's SystemInfo and Status.NatInfo trigger a refresh. The
        // Custom.CustomVerionCfg branch does not compare device ids.
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()
                && ("SystemInfo".equals(configName)
                    || "Status.NatInfo".equals(configName))) {
            refreshSystemInfo();
        } else if (mFunDevice != null && "Custom.CustomVerionCfg".equals(configName)) {
            LogUtil.logMsg(this, "~~~" + mFunDevice.getConfig("Custom.CustomVerionCfg").toString());
        } else {
            LogUtil.logMsg(this, "~~~" + configName);
        }
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer seq) {
        LogUtil.logMsg(this, "~~~" + seq);
    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {

    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer seq) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    /**
     * Requests two named configs. onResult reads a Custom.CustomVerionCfg object from the JSON it
     * receives.
     */
    private void doGetHardware()
    {
        //---获取设备CustomVerionCfg
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Custom.CustomVerionCfg");
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "FbExtraStateCtrl");
    }

    /**
     * Each name serves both as the command name and as the JSON key that holds its value.
     */
    public static final String OPTIME_QUERY = "OPTimeQuery";
    public static final String OPTIME_SETTING = "OPTimeSetting";
    /**
     * Confirming syncs the time only for AP or local login. For any other login type the button
     * does nothing.
     */
    public void syncTime(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign));
        builder.setTitle(R.string.device_system_info_time_sync);
        // 设置一个PositiveButton
        builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FunLoginType loginType = FunSupport.getInstance().getLoginType();
                if (loginType == FunLoginType.LOGIN_BY_AP || loginType == FunLoginType.LOGIN_BY_LOCAL) {
                    onTimeSyn();
                }
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private String mSysTime;
    /**
     * Formats the current local time as "yyyy-MM-dd HH:mm:ss" and keeps it in mSysTime. It then
     * sends JSON with Name, SessionID 1 and the time under OPTimeSetting. A JSONException is only
     * printed, and nothing is sent.
     */
    private void onTimeSyn() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        mSysTime = formatDate.format(calendar.getTime());
        JSONObject info = new JSONObject();
        try {
            info.put("Name", OPTIME_SETTING);
            info.put("SessionID", 1);
            info.put(OPTIME_SETTING, mSysTime);
            FunSDK.DevSetConfigByJson(GetId(),
                    mFunDevice.getDevSn(),
                    OPTIME_SETTING,
                    info.toString(),
                    -1,
                    5000,
                    0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

        private int ret;
        private String seeionsid;
        private String obj;
        /**
         * Returns true and fills seeionsid and obj only when Ret is zero or more. For example,
         * with func "OPTimeQuery", the reply {"Ret":100,"SessionID":"s","OPTimeQuery":"t"} sets
         * obj to "t". A negative Ret, bad JSON or a missing key leaves obj null and returns false.
         */
        private boolean getDataObj(String jSonStr, String func) {
            JSONObject json = null;
            try {
                json = new JSONObject(jSonStr);
                ret = json.getInt("Ret");
                if (ret >= 0) {
                      seeionsid = json.getString("SessionID");
                      obj = json.getString(func);
                    return true;
                }
                obj = null;
            } catch (JSONException e) {
                obj = null;
                e.printStackTrace();
            }

            return false;
        }

    /**
     * message.what selects the kind of result, and arg1 and arg2 carry its status and values. The
     * method always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent info) {
        int rtype = message.what;
        switch (rtype) {
            case 5125://检查升级
                // A negative check result disables the button, so no upgrade can start from it.
                if (message.arg1 < 0) {
                    LogUtil.logMsg(this, "fail to update");
                    updatebtn.setEnabled(false);
                    if (progressBuilder!=null) kCameraProgressDialog.dismiss();
                } else {
                    // A value of 0 marks the firmware as latest and disables the button. Any other
                    // non-negative value enables upgrading and is later passed to DevStartUpgrade.
                    checkUpgrade = message.arg1;
                    if (checkUpgrade == 0) {
                        LogUtil.logMsg(this, "already");
                        updatebtn.setText(R.string.device_setup_devcheckupdate_versionlast);
                        updatebtn.setEnabled(false);
                    } else {
                        updatebtn.setText("升   级");
                        updatebtn.setEnabled(true);
                    }
                }
                break;
            case 5120://升级进度
                System.out.println("DEV_ON_UPGRADE_PROGRESS1:"+message.arg1+"fff:"+message.arg2);
                // arg1 gives the stage and arg2 the percent. A percent outside 0 to 100 is treated
                // as an error and closes the dialog.
                switch (message.arg1) {
                    case 1://下载中
                        if (message.arg2 >= 0 && message.arg2 <= 100) {
                            updatebtn.setText("Downloading...."+Integer.toString(message.arg2)+"%");
                            updateProgress=message.arg2;
                            // Message 8 copies updateProgress into the dialog in handleMessage.
                            handler.sendEmptyMessage(8);
                        } else {
                            Log.e("devicedewnload","Error");
                            if (kCameraProgressDialog!=null) kCameraProgressDialog.dismiss();
                        }
                        break;
                    case 3://升级中
                        if (message.arg2 >= 0 && message.arg2 <= 100) {
                            updatebtn.setText("Updating...."+Integer.toString(message.arg2)+"%");
                            updateProgress=message.arg2;
                            handler.sendEmptyMessage(8);
                        } else {
                            Log.e("deviceupdate","Error");
                            if (kCameraProgressDialog!=null) kCameraProgressDialog.dismiss();
                        }
                        break;
                    case 10://升级完成
                        System.out.println("complete");
                        // A negative arg2 means the upgrade failed. Otherwise checkUpgrade becomes
                        // 0, so later presses show the already-latest dialog and onUpdate does
                        // nothing.
                        if (message.arg2 < 0) {
                            System.out.println("complete1");
                            Log.e("deviceupdatecomplete","Error");
                            Toast.makeText(this, "升级出错", 0).show();
                            if (kCameraProgressDialog!=null) kCameraProgressDialog.dismiss();
                        } else {
                            updatebtn.setText(R.string.device_setup_devcheckupdate_versionlast);
                            updatebtn.setEnabled(false);
                            checkUpgrade = 0;
                            kCameraProgressDialog.dismiss();
                            new AlertDialog.Builder(new ContextThemeWrapper(KCameraFirmwareDesActivity.this, R.style.MaterialDesign))
                                    .setTitle("提示")
                                    .setMessage("升级成功,等待设备重启1-2分钟，中途请勿断电")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }).show();
                        }
                        break;
                    case 5129:
                        if ("OPTimeSetting".equals(info.str)) {
                            int r = message.arg1;
                        }
                        break;
                    case 5131://设备主动返回时间
                        if ("OPTimeQuery".equals(info.str)) {
                            if (message.arg1 >= 0) {
                                if (info.pData != null) {
                                    if(!getDataObj(G.ToString(info.pData), "OPTimeQuery")) {
                                        return 0;
                                    }
                                    // obj holds the time string. It is parsed only to check its
                                    // format, the parsed date is not kept, and a ParseException is
                                    // only printed.
                                    mSysTime = obj;
                                    if (mSysTime != null) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            sdf.parse(mSysTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                break;
            case 5119://开始升级
                if (message.arg1 < 0) {
                    Toast.makeText(this, "升级失败!!", Toast.LENGTH_LONG).show();
                }
                // isUpdating is set to true only when the start succeeds. It goes back to false
                // on a stop result.
                isUpdating= message.arg1 >= 0;
                break;
            case 5121://停止升级
                if (message.arg1 < 0) {
                    Log.e("STOP_UPDATE","Error");
                }
                // The flag is cleared even when the stop fails, so the next onUpdate call tries to
                // start an upgrade.
                isUpdating= false;
                break;
            default:
                break;
        }
        return 0;
    }

    private Timer timer;
    private int mHandler;
    private FunDevice info;
    /**
     * Stays -1 until the first check result arrives. After that, 0 means latest, and 1 or 2 is the
     * upgrade type to start.
     */
    private int checkUpgrade=-1;
    private boolean isUpdating=false;
    KCameraProgressDialog.Builder progressBuilder;
    KCameraProgressDialog kCameraProgressDialog;
    private JSONObject stateJo;
    /**
     * Counts the one-second ticks of the upgrade timer.
     */
    private int timeElapse=0;
    /**
     * Built in onCreate with this activity as its callback. Worker threads and callbacks post here
     * to reach handleMessage.
     */
    private Handler handler;
    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String option) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode) {
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] h264FileDatas, byte[] pData) {
    }

    /**
     * All three keys must be present, including DevType. If any is missing, the exception is
     * printed and neither text view changes.
     */
    @Override
    public void onResult(FunDevice fd, String str)
    {
        try {
           JSONObject resultJo= new JSONObject(str);
            String softversion=resultJo.getJSONObject("Custom.CustomVerionCfg").getString("SoftWareVersion");
            String hardversion=resultJo.getJSONObject("Custom.CustomVerionCfg").getString("HardWare");
           String devType= resultJo.getJSONObject("Custom.CustomVerionCfg").getString("DevType");
            devicesoftwareversiontv.setText(softversion);

            devicehardwareversiontv.setText(hardversion);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        switch (msg.what){
            case 1:
                String result=""+msg.obj;
                // The reply has fields separated by "%". Field 3 is the resolution level. "720"
                // selects the camera720 description and any other value selects the 1080 one.
                // A reply with fewer than four fields is ignored.
                String updateResult[]=result.split("%");
                if (updateResult.length < 4) {
                    break;
                }
                String level=updateResult[3];
                // The record is looked up by mac. If it is null, getPassword throws inside the
                // worker's try block, the exception is printed and no description is requested.
                final DeviceModel dm= DeviceDao.getDeviceByMac(KCameraFirmwareDesActivity.this,mac);
                // The two branches differ only in the pair of names passed to
                // getUpdateDescription.
                if (level.equals("720")){
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Looper.prepare();
                                MinaRequestTool.getInstance(KCameraFirmwareDesActivity.this).getUpdateDescription(minaListener,mac,dm.getPassword(),"camera720","camera720content");
                                Looper.loop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }else {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Looper.prepare();
                                MinaRequestTool.getInstance(KCameraFirmwareDesActivity.this).getUpdateDescription(minaListener,mac,dm.getPassword(),"camera1080","camera1080content");
                                Looper.loop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            case 2:
                String updateInfo=""+msg.obj;
                try {
                    // For example, the decoded text "p%q%r%x#y#2.0#fixes" gives field 3
                    // "x#y#2.0#fixes". Its "#" parts 2 and 3 give the version "2.0" and the note
                    // "fixes". Any missing part throws and is only printed.
                    String updateService=new String(Base64Util.decode(updateInfo),"UTF-8");
                    String update[]=updateService.split("%");
                    String version=update[3];
                    String serviceVersion=version.split("#")[2];
                    devicesoftwareversiontv.setText(serviceVersion);
                   String info=version.split("#")[3];
                    // "nothing" matches in any letter case and shows a fixed resource text instead
                    // of the note.
                    if ("nothing".equalsIgnoreCase(info)){
                        mactv.setText(getString(R.string.no_update_instructions_1048));
                    }else {
                        mactv.setText(info);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                // A cancelled java.util.Timer cannot schedule tasks again, so a fresh Timer
                // replaces it for the next upgrade.
                timer.cancel();
                timer=null;
                timer=new Timer();
                // The timeout toast appears only while the dialog is still showing. An upgrade
                // that finished in time has already closed it.
                if (kCameraProgressDialog!=null && kCameraProgressDialog.isShowing()){
                    kCameraProgressDialog.dismiss();
                    Toast.makeText(KCameraFirmwareDesActivity.this,"升级超时",0).show();
                }
                break;

            case 8:
                // progressBuilder is the builder created when an upgrade is confirmed in
                // showConfirmDialog.
                progressBuilder.getProgressbar().setProgress(updateProgress);
                progressBuilder.getContent().setText("当前进度"+updateProgress+"%");
                break;
        }
        // Returning true tells the Handler that the message was handled here.
        return true;
    }

    /**
     * Maps 0, 1 and 2 to their connection-type strings. Any other value, including a negative one,
     * maps to the unknown string.
     */
    private int getConnectTypeStringId(int connectType) {
        if(connectType == 0){
            return R.string.device_net_connect_type_p2p;
        }else if(connectType == 1){
            return R.string.device_net_connect_type_trasnmit;
        }else if(connectType == 2){
            return R.string.device_net_connect_type_ip;
        }else{
            return R.string.device_net_connect_type_unknown;
        }
    }
}
