/*
 * Sets up crash handling, push registration and the camera SDK, then runs a setup flow for a newly
 * configured camera. A KCameraInitCameraEvent from EventBus is throttled and passed to the
 * main-thread Handler, which adds the device with an empty admin password. The SDK's add, login
 * and set-config callbacks on this same object then chain into a login and a password change to
 * the persisted randomPwd. That password is finally stored in the SDK, the device table and
 * preferences. The flags isEvent, isEventChange, isRandom, isAddRetried and testvalue carry state
 * between these callbacks, and mFunDevice and cameraid hold the device being set up.
 */
package com.brilavel.smartknorns.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.huawei.hms.activity.BridgeActivity;
import com.igexin.sdk.PushManager;
import com.brilavel.smartknorns.commonutil.AppUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CrashHandler;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.download.XDownloadFileManager;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.KCameraInitCameraEvent;
import com.brilavel.smartknorns.push.GeTuiPushReceiver;
import com.brilavel.smartknorns.push.GeTuiService;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.ModifyPassword;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.security.SecureRandom;
import java.util.Stack;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Listens for both SDK callback kinds, device operations and device/login events; onCreate
 * registers them, so no callback arrives before that.
 */
public class BaseApplication extends MultiDexApplication implements Handler.Callback, OnFunDeviceOptListener,
                                                                    OnFunDeviceListener
{
    private static BaseApplication instance;
    /**
     * Holds the activities passed to addActivity; it stays null until getInstance is first called.
     */
    private static Stack<Activity> mActivityStack;
    /**
     * A fifteen-digit password loaded or created in onCreate; it is the new admin password during
     * setup and the fallback login password.
     */
    public String randomPwd = "";


    /**
     * Created in onCreate on the main thread, so handleMessage and every delayed runnable below
     * run on the main looper.
     */
    public Handler handler;
    /**
     * True from an accepted setup event until the add or login step consumes it; add callbacks
     * ignore results while it is false.
     */
    public boolean isEvent = false;
    /**
     * Set along with isEvent and cleared by the first device-list change once position is set;
     * only onDeviceListChanged reads it in this class.
     */
    public boolean isEventChange = false;
    public String  cameraid;
    public FunDevice mFunDevice;

    /**
     * Time in ms of the last accepted setup event, used for the 10-second throttle.
     */
    public long   lastConfigTime = 0;
    /**
     * Stays -1 until a setup event has been handled, then copied from the event.
     */
    public int  position = -1;

    /**
     * Records whether the single login retry with randomPwd has been made; each accepted event
     * resets it.
     */
    private boolean isRandom = false;
    /**
     * Records whether the single add retry after error -99993 has been used; each accepted event
     * resets it.
     */
    private boolean isAddRetried = false;
    /**
     * Set to 1 after a -11301 password-change failure, so a later successful login sends randomPwd
     * as the old password; nothing shown resets it to 0.
     */
    private int testvalue = 0;

    public static  boolean  isQuit = true;

    public static final String SMALLK2 = "smallk2.com";


    @Override
    public void onCreate()
    {
        super.onCreate();

        CrashHandler.getInstance().init(this);
        initPhotoError();

        // numeric device password drawn from a cryptographically strong source once and kept, so a
        // camera given it in an earlier launch is still reached with it
        randomPwd = LocalInfoUtil.getValueFromSP(this, "kcamera", "randomPwd");
        // This check needs getValueFromSP to return a non-null string when no password is stored
        // yet.
        if (randomPwd.isEmpty()) {
            // The arguments are count 15, start 0, end 0, letters false and numbers true; a start
            // and end of 0 draw from the whole character range, filtered to digits.
            randomPwd = RandomStringUtils.random(15, 0, 0, false, true, null, new SecureRandom());
            LocalInfoUtil.saveValue(this, "kcamera", "randomPwd", randomPwd);
        }
        handler = new Handler(this);

        MobclickAgent.setDebugMode(true);
        // Both listeners are registered before SDK init, and the whole setup flow depends on these
        // callbacks.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().registerOnFunDeviceListener(this);

        //skip the huawei mobile phone push
        if(!AppUtil.isHuaWei()) {
            // Xiaomi devices use MiPush; every other device that passes the Huawei check uses the
            // GeTui PushManager with its service and intent receiver.
            if (AppUtil.isXiaomi()) {
                initMiPush();
            } else {
                PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiService.class);
                PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiPushReceiver.class);
            }
        }


        // The first exception skips the rest of this block, including the EventBus registration,
        // so a failing SDK init means setup events are never received.
        try {
            FunSupport.getInstance().init(this);

            File file = new File(CommonMap.KCAMERALOGPATH);
            // The directory is created before LogInit so the log file can be written inside it.
            if(!file.exists()){
                file.mkdirs();
            }
            FunSDK.LogInit(0, "", 0, CommonMap.KCAMERALOGPATH+"kcamera.log",2 );
            FunSupport.getInstance().setSaveNativePassword(true);
            // The size passed is 20 * 1024 * 1024 = 20,971,520 bytes.
            XDownloadFileManager.setFileManager(FunPath.getCapturePath(), 20 * 1024 * 1024);
            // This EventBus registration works by method name: the KCameraInitCameraEvent method
            // below is called for each posted event of that type.
            EventBus.getDefault().register(this,"KCameraInitCameraEvent", KCameraInitCameraEvent.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
        {

            @Override
            public void onActivityStopped(Activity activity)
            {

            }

            @Override
            public void onActivityStarted(Activity activity)
            {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {

            }

            @Override
            public void onActivityResumed(Activity activity)
            {

            }

            @Override
            public void onActivityPaused(Activity activity)
            {

            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                Log.d("KonKeBaseApplication","activityName = " + activity.getLocalClassName());
                // Every created activity's name is logged, and any BridgeActivity is finished as
                // soon as it is created.
                if (activity instanceof BridgeActivity)
                {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Accepts at most one setup event per 10 seconds. With lastConfigTime 0, an event at time T is
     * taken, one at T+8000 ms is dropped (8000 > 10000 fails), and one at T+12000 ms is taken. An
     * accepted event resets both retry flags and goes to the Handler, so the device add runs on
     * the main thread.
     */
    public void KCameraInitCameraEvent(KCameraInitCameraEvent event){
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastConfigTime > 10*1000) {
            lastConfigTime = currentTime;
            isEvent = true;
            isEventChange = true;
            isAddRetried = false;
            isRandom = false;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = event;
            handler.sendMessage(msg);
        }
    }
    /**
     * skip the system security inspection ，Used to deal with similar unable to call sharing between system applications and provide a problem
     */
    private void initPhotoError() {
        // On API 18 and later, replaces the VM policy with one built from a fresh builder, which
        // has no checks enabled when build is called.
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so the secondary dex files are loaded before
        // onCreate needs their classes.
        MultiDex.install(this);
    }



    @Override
    public boolean handleMessage(Message message)
    {
        // Only what == 1 is acted on, but returning true reports every message as handled.
        if(message.what==1)
        {
            KCameraInitCameraEvent event;
            event = (KCameraInitCameraEvent)message.obj;

            cameraid = event.cameraid;
            position = event.position;
            // Builds a fresh device record with user admin and an empty password; the result of
            // the add comes back in onDeviceAddedSuccess or onDeviceAddedFailed.
            mFunDevice = new FunDevice();
            mFunDevice.devSn = cameraid;
            mFunDevice.devName = cameraid;
            mFunDevice.devType = FunDevType.EE_DEV_BOUTIQUEROTOT;
            mFunDevice.loginName = "admin";
            mFunDevice.loginPsw = "";
            FunSupport.getInstance().requestDeviceAdd(mFunDevice);
        }
        return true;
    }

    /**
     * Logs in with an empty admin password and sets the SDK's stored password for sn to empty. It
     * replaces mFunDevice, so later callbacks are matched against this new object.
     */
    private void requestDeviceLogin(String sn) {
        mFunDevice = new FunDevice();
        mFunDevice.devSn = sn;
        mFunDevice.devName = sn;
        mFunDevice.devType = FunDevType.EE_DEV_BOUTIQUEROTOT;
        mFunDevice.loginName = "admin";
        mFunDevice.loginPsw = "";
        FunSupport.getInstance().setDevicePwd(sn,"");
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
    }

    /**
     * Works like requestDeviceLogin but uses randomPwd; it serves as the single retry after a
     * failed login.
     */
    private void requestDeviceLoginWithRandomPwd(String sn) {
        mFunDevice = new FunDevice();
        mFunDevice.devSn = sn;
        mFunDevice.devName = sn;
        mFunDevice.devType = FunDevType.EE_DEV_BOUTIQUEROTOT;
        mFunDevice.loginName = "admin";
        mFunDevice.loginPsw = randomPwd;
        FunSupport.getInstance().setDevicePwd(sn, randomPwd);
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice)
    {
        // Ignores logins for any device other than the one being set up, matched by getId.
        // testvalue chooses the old password to send: empty normally, randomPwd after a -11301
        // failure.
        if (mFunDevice != null && funDevice != null && mFunDevice.getId() == funDevice.getId()
                && mFunDevice != null)
        {
            if (testvalue==1)
            {
                tryToChangePasswWithRandomPwd();
            } else {
                tryToChangePassw();
            }
        }
    }

    /**
     * Changes the password from empty to randomPwd.
     */
    private void tryToChangePassw() {
        // Call the interface to modify the password
        FunSupport.getInstance().setDevicePwd(cameraid, "");

        // onDeviceSetConfigSuccess acts on the result only when the config name is ModifyPassword.
        ModifyPassword mpw = new ModifyPassword();
        mpw.PassWord = "";
        mpw.NewPassWord = randomPwd;
        FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, mpw);
    }

    /**
     * Sends randomPwd as both old and new password; it is reached only after a -11301 failure has
     * set testvalue to 1.
     */
    private void tryToChangePasswWithRandomPwd() {
        // Call the interface to modify the password
        FunSupport.getInstance().setDevicePwd(cameraid, "");
        ModifyPassword mpw = new ModifyPassword();
        mpw.PassWord = randomPwd;
        mpw.NewPassWord = randomPwd;
        FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, mpw);
    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer integer)
    {
        // A failed login of the current device is retried once with randomPwd; if that also
        // fails, no further attempt is made until the next setup flow.
        if (mFunDevice == null || funDevice == null || mFunDevice.getId() != funDevice.getId()) {
            return;
        }
        // Example: the empty-password login fails while isRandom is false, so a login with
        // randomPwd is sent and isRandom becomes true. If that also fails, isRandom returns to
        // false and nothing more is sent.
        if(!isRandom) {
            requestDeviceLoginWithRandomPwd(cameraid);
            isRandom = true;
        } else {
            isRandom = false;
        }
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String s, int i) {

    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
        //Modify password
        if ("ModifyPassword".equals(configName))
        {
            // store the device's new password for later logins
            FunDevicePassword.getInstance().saveDevicePassword(
                    mFunDevice.getDevSn(),
                    randomPwd);

            // The row is looked up by the device serial; if none is found, only the SDK and
            // preferences receive the new password.
            DeviceModel dm= DeviceDao.getDeviceByMac(this,funDevice.devSn);
            if(dm!=null){
                dm.setPassword(randomPwd);
                DeviceDao.updateDevice(this,dm);
            }

            FunSupport.getInstance().setDevicePwd(cameraid, randomPwd);
            // Marks this camera as done under issuccess_ followed by its id, so id ABC gives the
            // key issuccess_ABC.
            LocalInfoUtil.saveValue(this,"kcamera","issuccess_"+cameraid,"yes");
            //refresh devlist
            FunSupport.getInstance().requestDeviceList();
            Toast.makeText( this ,"初始化成功",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String s, Integer errCode) {
        // Only -11301 is acted on. Two seconds later the device logs in again with an empty
        // password, and testvalue = 1 makes the next successful login send randomPwd as the old
        // password.
        if(errCode==-11301)
        {
            testvalue=1;
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    requestDeviceLogin(cameraid);
                }
            },2000);
        }
    }


    @Override
    public void onDeviceListChanged() {
        if(position!=-1&&isEventChange) {
            isEventChange = false;
        }
    }





    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String s)
    {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String s, Integer errCode) {

    }


    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceAddedSuccess()
    {
        // Only an add that belongs to an accepted setup event leads to a login; clearing isEvent
        // stops a later add callback from logging in again.
        if(isEvent)
        {
            try
            {
                requestDeviceLogin(cameraid);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            isEvent = false;
        }
    }

    @Override
    public void onDeviceAddedFailed(Integer errCode)
    {
        if(isEvent)
        {
            // Codes -604101 and -604000 are handled alike: log in 2 s later if isEvent is still
            // set, then clear it. -99993 shows a toast and re-sends the add once, and a second
            // -99993 ends the flow. Any other code leaves isEvent set.
            if(errCode==-604101)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // isEvent is checked again because onDeviceAddedSuccess may clear it
                        // during the 2 s delay.
                        if(isEvent)
                        {
                            try
                            {
                                requestDeviceLogin(cameraid);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            isEvent = false;
                        }
                    }
                },2000);
            }
            else if(errCode==-99993)
            {
                Toast.makeText( this ,"网络不佳",Toast.LENGTH_SHORT).show();
                if(!isAddRetried) {
                    isAddRetried = true;
                    FunSupport.getInstance().requestDeviceAdd(mFunDevice);
                } else {
                    isEvent = false;
                }
            }
            else if(errCode==-604000)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(isEvent)
                        {
                            try
                            {
                                requestDeviceLogin(cameraid);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            isEvent = false;
                        }
                    }
                },2000);
            }
        }
    }

    /**
     * On the first call it creates the stack and an instance through the constructor; synchronized
     * so two concurrent first calls cannot both create them.
     */
    public static synchronized BaseApplication getInstance()
    {

        if (instance == null)
        {
            mActivityStack = new Stack<Activity>();
            instance = new BaseApplication();
        }

        return instance;
    }

    public void addActivity(Activity activity)
    {
        // Does nothing until getInstance has created the stack, and never adds an activity that is
        // already on it.
        if (mActivityStack == null)
        {
            return;
        }
        if (!mActivityStack.contains(activity))
        {
            mActivityStack.add(activity);
        }
    }

    /**
     * kill all activity
     */
    public void removeAllActivity()
    {
        // Finishes every tracked activity in insertion order, then empties the stack so none is
        // finished twice.
        if (mActivityStack == null || mActivityStack.size() <= 0)
        {
            return;
        }
        for (Activity activity : mActivityStack)
        {
            activity.finish();
        }
        mActivityStack.clear();
    }

    // ------first step-----Initialize SDK------
    private void initMiPush() {
        String APPID = "YOUR_MIPUSH_APP_ID";
        String APPKEY = "YOUR_MIPUSH_APP_KEY";
        MiPushClient.registerPush(this, APPID, APPKEY);
    }

    @Override
    public void onAPDeviceListChanged() {

    }

    @Override
    public void onLanDeviceListChanged() {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] h264_dvr_file_datas, byte[] bytes) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer integer) {

    }
}
