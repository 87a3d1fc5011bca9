/*
 * Runs the screen that enrolls a new fingerprint on a door lock and shows its progress. onCreate
 * reads the lock MAC, the managing mobile, the account, the nickname and optional serialized lock
 * and user info from the launching Intent; when no lock info came in, it asks DSMCheck for it by
 * MAC. Tapping the record button checks GPS, asks for location permission and shows a
 * ProtectChargeGuildDialog. A LockBluetoothEvent of type "addFingerprint" then starts enrollment
 * through DSMControl.setFinger. DSMCheck and DSMControl both report back through one shared
 * Handler, and handleMessage drives the progress image, the button label, the waiting dialog and
 * navigation to UpdateNameActivity on success.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.UserInfo;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.event.IsUpdateEvent;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler built in onCreate delivers DSMCheck and
 * DSMControl results to handleMessage on the main thread.
 */
public class AddFingerprintActivity extends SmartDoorLockBaseActivity
        implements Handler.Callback {

    private TextView fingerprint_explain;
    private ImageView fingerprintView;
    private Button openDoor_pwd_confirm;

    private Handler handler;

    private DSMCheck dsmCheck;

    private DialogWaitting dialog;

    private String mac;
    private String manageUserMobile;
    private SoundPool mSoundPool;

    /**
     * userTimeRange comes from UserInfo.getUsertimeset, or is "" when no user info was passed. The
     * alarm flag and open type are set for each request in LockBluetoothEvent.
     */
    private String userTimeRange;
    private String  userLoveAlarmFlag;
    private String  userOpenType;
    private String userAccount;
    private String userNickName;
    /**
     * Static reference set in onCreate so other screens can reach this instance. It is cleared
     * in onDestroy while it still points at this instance.
     */
    public static AddFingerprintActivity addfringerActivity;

    private LockInfo lockInfo;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_fingerprint);
        StatusBarUtil.setColor(AddFingerprintActivity.this,getResources().getColor(R.color.bamboo_green),77);
        // The handler must exist before DSMCheck is built, because DSMCheck receives it and posts
        // its results through it.
        handler = new Handler(this);
        dsmCheck = new DSMCheck(this, handler);
        mac = getIntent().getStringExtra("mac");
        manageUserMobile = getIntent().getStringExtra("manageUserMobile");
        userAccount = getIntent().getStringExtra("fingerAccount");
        userNickName = getIntent().getStringExtra("fingerAccountName");

        // One waiting dialog is created here and reused. It is shown while loading and dismissed
        // by several handler cases and by onPause.
        dialog = new DialogWaitting(this, 0);

        // lockInfo may be null here; initData then fetches it, and handleMessage stores it when
        // SINGLE_GET_DEVICE_LIST_INFO_SUCCESS arrives.
        lockInfo=(LockInfo) getIntent().getSerializableExtra("lock_info");
        mUserInfo=(UserInfo) getIntent().getSerializableExtra("user_info");
        if (mUserInfo!=null) {
            userTimeRange=mUserInfo.getUsertimeset();
        } else {
            userTimeRange="";
        }
        // Published before the init calls run, so other screens can reach this instance while it
        // is still being set up.
        addfringerActivity=this;
        // 初始化标题数据信息
        initCommonHeader();
        // 初始化标题
        initTop();
        // 初始化主页面
        initView();
        // initData has to run after dsmCheck, mac and manageUserMobile are assigned, since it
        // passes all three to getDevInfoByMac.
        initData();

        // Allows up to 10 streams on the system stream. The sound ID returned by load is kept in
        // music and played on ADD_DOOR_FINGERPRINT_START.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = mSoundPool.load(this, R.raw.start_fingerprints, 1);
    }

    /**
     * Only events whose type is "addFingerprint" do anything; a null event or any other type is
     * ignored.
     */
    @Override
    public void LockBluetoothEvent(LockBluetoothEvent event){
        if(event==null){
            return;
        }
        if("addFingerprint".equals(event.type)){//添加指纹
            // Each request uses an empty alarm flag and open type "3".
            userLoveAlarmFlag="";
            userOpenType = "3";
            if (lockInfo != null) {
                dialog.showMsg(getResources().getString( R.string.loading) );
                openDoor_pwd_confirm.setText(getResources().getString(R.string.door_lock_finger_recording));
                // Passes the software version, meter type and managing mobile from
                // FingerprintManageActivity's statics, not this screen's manageUserMobile field.
                // The user number is the static count from SmartLockMainActivity, converted to a
                // string. The success case increments that count, so a count of 2 sends "2" and
                // the next enrollment sends "3".
                new DSMControl(this, handler)
                        .setFinger(mac, FingerprintManageActivity.mSoftwareVersion,
                                FingerprintManageActivity.mMetertype,
                                ""+SmartLockMainActivity.mFingeruserdnum, FingerprintManageActivity.manageUserMobile,
                                userAccount, userNickName, userTimeRange, userLoveAlarmFlag, userOpenType);//设置指纹用户权限
            } else {
                // Without lock info, the event only retries the fetch, swallows any exception and
                // asks the user to wait. It does not send setFinger, so the user has to start
                // again once the info arrives.
                if (dialog != null)
                    dialog.showMsg(getResources().getString(R.string.loading) );
                try {
                    dsmCheck.getDevInfoByMac(manageUserMobile, mac);
                } catch (Exception e) {
                }
                Toast.makeText(this, getResources().getString(R.string.ddinfo_get_wait), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Fetches lock info only when none came with the Intent; any exception from the call is
     * swallowed.
     */
    private void initData() {
        if (lockInfo == null) {
            try {
                dsmCheck.getDevInfoByMac(manageUserMobile, mac);
            } catch (Exception e) {
            }
        }
    }

    private void initTop() {
        commonheadertitle.setText(R.string.add_fingerprint);
        commonheaderleftbtn
                .setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        commonheaderrightbtn.setVisibility(View.INVISIBLE);

    }

    /**
     * The button is disabled from ADD_DOOR_FINGERPRINT_START until a success or failure message
     * arrives. During that time, back is refused with a toast instead of finishing.
     */
    private void doBack() {
        //是正在录入指纹，还是空闲
        if (openDoor_pwd_confirm.isEnabled()) {
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.door_lock_finger_record_tips), Toast.LENGTH_SHORT).show();
        }
    }

    private AlertDialog gpsDialog;

    /**
     * Returns true only when the GPS provider is enabled. Otherwise it builds the location dialog
     * once and caches it in gpsDialog, or re-shows the cached one if it is hidden, and returns
     * false.
     */
    public boolean isGetWiFiSSIDSuccess() {

        if (!checkGPSEnable(AddFingerprintActivity.this)) {
            // 打开GPS界面
            if (gpsDialog == null) {
                gpsDialog = AlertUtil
                        .showDialog(
                                this,
                                getResources()
                                        .getString(
                                                R.string.config_access_to_location_title),
                                getResources()
                                        .getString(
                                                R.string.config_access_to_location_content),
                                getResources()
                                        .getString(
                                                R.string.config_access_to_location_positive),
                                getResources()
                                        .getString(
                                                R.string.config_access_to_location_negative),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // Request code 0 opens the location settings.
                                        // onActivityResult only calls super, so nothing is
                                        // rechecked on return; the user has to tap the button
                                        // again.
                                        startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Declining location access closes this whole screen.
                                        finish();
                                    }
                                });
            } else if (!gpsDialog.isShowing()) {
                gpsDialog.show();
            }
            return false;
        }

        return true;
    }

    /**
     * Only GPS_PROVIDER is checked, so a device with network location alone counts as disabled.
     */
    private boolean checkGPSEnable(Activity context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    private void initView() {
        fingerprint_explain = (TextView) findViewById(R.id.fingerprint_explain);
        fingerprintView=(ImageView) findViewById(R.id.fingerprint_input_view);

        openDoor_pwd_confirm = (Button) findViewById(R.id.openDoor_pwd_confirm);
        openDoor_pwd_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isGetWiFiSSIDSuccess()) {
                    // The block below does not depend on this GPS check or on the permission
                    // result. A non-null result opens the denied dialog, whose click handler does
                    // nothing.
                    requestPermissionOnlyOne(Manifest.permission.ACCESS_FINE_LOCATION, new RootActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(String permission, String result) {
                            if (result != null) {
                                showPermissionDeniedDialog(Manifest.permission.ACCESS_FINE_LOCATION, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                });
                            }
                        }
                    });
                }

                // isOnClick stops repeat taps. It is cleared once the guide dialog is shown and
                // set back to true only by the fingerprint failure or success messages.
                if (isOnClick){
                    // Without lock info, the tap refetches it and returns with isOnClick still
                    // true, so the next tap can try again.
                    if (lockInfo == null) {
                        try {
                            dsmCheck.getDevInfoByMac(manageUserMobile, mac);
                        } catch (Exception e) {
                        }
                        Toast.makeText(AddFingerprintActivity.this, getResources().getString(R.string.ddinfo_get_wait), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isOnClick=false;
                    Intent intent=new Intent();
                    // Hands the type "addFingerprint" and device type "xddoorlock" to the guide
                    // dialog.
                    intent.putExtra("type","addFingerprint");
                    intent.putExtra("devicetype","xddoorlock");
                    ProtectChargeGuildDialog mProtectChargeGuildDialog = new ProtectChargeGuildDialog(AddFingerprintActivity.this);
                    mProtectChargeGuildDialog.setIntent(intent);
                    mProtectChargeGuildDialog.show();
                }
            }
        });
    }
    private boolean isOnClick=true;

    /**
     * Steps 1 to 5 each pick their own image. Step 6 also shows the loading dialog, and any other
     * value, including 0, shows the empty fingerprint0 image.
     */
    private void fingerprintUpdata(int step) {
        if (step==1) {
            fingerprintView.setImageResource(R.drawable.fingerprint1);
        } else if (step == 2) {
            fingerprintView.setImageResource(R.drawable.fingerprint2);
        } else if (step == 3) {
            fingerprintView.setImageResource(R.drawable.fingerprint3);
        } else if (step == 4) {
            fingerprintView.setImageResource(R.drawable.fingerprint4);
        } else if (step == 5) {
            fingerprintView.setImageResource(R.drawable.fingerprint5);
        } else if (step == 6) {
            dialog.showMsg(getResources().getString( R.string.loading) );
            fingerprintView.setImageResource(R.drawable.fingerprint6);
        } else {
            fingerprintView.setImageResource(R.drawable.fingerprint0);
        }
    }


    /**
     * Always returns false, so the Handler's own handleMessage is also called after this one.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // arg1 carries the enrollment step, which is passed to fingerprintUpdata.
            case DSMControl.ADD_DOOR_FINGERPRINT_DEGREE:
                //指纹录入进度更新
                fingerprintUpdata(msg.arg1);
                if(msg.arg1==6){
                    dialog.showMsg(getResources().getString( R.string.loading) );
                }
                break;
            // On failure, the tap gate, the button label and the button state are reset and the
            // dialog is closed. msg.obj is treated as the error text, and PromptNotBluetooth
            // handles the Bluetooth-off case. The toast is skipped when the text is a
            // Bluetooth-off message.
            case DSMControl.ADD_DOOR_FINGERPRINT_FAIL:
                //指纹录入失败
                isOnClick=true;
                openDoor_pwd_confirm.setText(getResources().getString(R.string.door_lock_finger_record));
                openDoor_pwd_confirm.setEnabled(true);
                if (dialog!=null)
                    dialog.dismiss();
                PromptNotBluetooth.notBluetoothDialog(this, (String) msg.obj,fingerprint_explain);

                if (!PromptNotBluetooth.isBluetoothOffMessage((String) msg.obj)) {
                    Toast.makeText(this, (String) msg.obj,Toast.LENGTH_LONG).show();
                }
                fingerprintView.setImageResource(R.drawable.fingerprint0);
                break;
            // On success, the static fingerprint count is incremented. The result is read as a
            // JSON array, and the first element's fingerId, fingerName and fingerType are copied
            // into a map for UpdateNameActivity, with addfinger set to true.
            case DSMControl.ADD_DOOR_FINGERPRINT_SUCCESS:
                //指纹录入成功
                if(dialog!=null){
                    dialog.dismiss();
                }
                isOnClick=true;
                if (dialog!=null) {
                    dialog.dismiss();
                }
                showToast(R.string.settint_fingerprint_succes);
                SmartLockMainActivity.mFingeruserdnum ++;

                // Concatenation turns a null obj into "null", which JSONArray rejects. The
                // JSONException is caught, so no name screen opens. An empty array also skips
                // navigation, and a missing key becomes "" through optString.
                String fingerId = msg.obj + "";
                Map<String, String> map = new HashMap<String, String>();
                try {
                    JSONArray array = new JSONArray(fingerId);
                    if (array.length() > 0) {
                        JSONObject mFingerId = (JSONObject) array.get(0);
                        map.put("fingerId", mFingerId.optString("fingerId"));
                        map.put("fingerName", mFingerId.optString("fingerName"));
                        map.put("fingerType", mFingerId.optString("fingerType"));


                        Intent intent = new Intent(AddFingerprintActivity.this, UpdateNameActivity.class);
                        intent.putExtra("type", "finger");
                        intent.putExtra("addfinger", true);
                        intent.putExtra("data", (Serializable) map);

                        startActivity(intent);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Button reset and IsUpdateEvent run after the try block, so they happen even
                // if parsing throws.
                openDoor_pwd_confirm.setText(getResources().getString(R.string.door_lock_finger_record));
                openDoor_pwd_confirm.setEnabled(true);
                // Tells EventBus subscribers that the data changed.
                EventBus.getDefault().post((new IsUpdateEvent(true)));
                break;
            // Marks the start of enrollment: it closes the loading dialog, plays the start sound
            // and resets the image. It also disables the button, which makes doBack refuse to
            // leave.
            case DSMControl.ADD_DOOR_FINGERPRINT_START:
                if (dialog != null) dialog.dismiss();
                //开始录入指纹
                mSoundPool.play(music, 1, 1, 1, 0, 1);
                fingerprintView.setImageResource(R.drawable.fingerprint0);
                openDoor_pwd_confirm.setText(getResources().getString(R.string.door_lock_finger_recording));
                openDoor_pwd_confirm.setEnabled(false);
                showToast(R.string.input_fingerprint_start);
                break;
            // Only stores the lock info. A tap or event that was waiting for it is not replayed.
            case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_SUCCESS:
                //门锁信息获取成功
                lockInfo = (LockInfo) msg.obj;
                break;
            // Shows a fixed failure text and closes any loading dialog.
            case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_FAIL:
                //门锁信息获取失败
                Toast.makeText(this, "信息获取失败", Toast.LENGTH_SHORT)
                        .show();
                if (dialog != null)
                    dialog.dismiss();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Dismissing on pause means no waiting dialog is still up on return, while the button and the
     * isOnClick state stay as they were.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the SoundPool and nulls it. It then removes pending fingerprint start, success,
     * failure and progress messages so they are not handled after destroy; DSMCheck's message
     * codes are not removed.
     */
    @Override
    protected void onDestroy() {
        if (mSoundPool!=null) {
            mSoundPool.stop(music);
            mSoundPool.release();
            mSoundPool=null;
        }
        if (handler != null) {
            handler.removeMessages(DSMControl.ADD_DOOR_FINGERPRINT_START);
            handler.removeMessages(DSMControl.ADD_DOOR_FINGERPRINT_SUCCESS);
            handler.removeMessages(DSMControl.ADD_DOOR_FINGERPRINT_FAIL);
            handler.removeMessages(DSMControl.ADD_DOOR_FINGERPRINT_DEGREE);
        }
        // Clears the static reference only while it still points here, so a newer instance that
        // has already replaced it is left alone.
        if (addfringerActivity == this) {
            addfringerActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A back key-down goes through doBack. Every key returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            doBack();
        }
        return false;
    }

    /**
     * Holds the sound ID from SoundPool.load that is used to play the start sound.
     */
    private int music;
}
