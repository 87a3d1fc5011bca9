/*
 * Shows and edits a device's alarm linkage settings: the device is looked up by the id in the
 * launching intent, and its config names are fetched through the FunSupport singleton. A socket
 * uses only its arm/guard config; other devices use motion, blind and local-alarm configs, and
 * only the motion one drives the screen. onCreate picks the config list and requests each config;
 * onDeviceGetConfigSuccess copies the cached values into switch tags (1 on, 0 off) and row
 * visibility. Switch taps flip a tag and call trySaveAlarmConfig, which writes the tags back into
 * the cached config and sends it. mSettingConfigs tracks pending writes so the shared wait dialog
 * closes only when all are acknowledged.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.DeviceConfigType;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.component.KCameraRenameDialog;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.KCameraRecordSetSensitiveEvent;
import com.brilavel.smartknorns.event.KCameraVisionSelectionEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.DetectBlind;
import com.lib.funsdk.support.config.DetectMotion;
import com.lib.funsdk.support.config.LocalAlarm;
import com.lib.funsdk.support.config.PowerSocketArm;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunDeviceSocket;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 移动侦测设置
 */
public class KCameraLinkageActivity extends Activity implements View.OnClickListener, OnFunDeviceOptListener, AdapterView.OnItemSelectedListener, Handler.Callback {

	Button commonheaderrightbtn;
	Button commonheaderleftbtn;
	RelativeLayout cameraheader;
	TextView bigtxt1;
	TextView littletxt1;
	/**
	 * switch1 to switch4 keep their on/off state in the view tag (Integer 1 or 0). The tag stays
	 * null until refreshAlarmConfig first runs, and the click handlers rely on that.
	 */
	ImageButton switch1;
	RelativeLayout rl1;
	TextView bigtxt2;
	TextView littletxt2;
	ImageButton switch2;
	RelativeLayout rl2;
	TextView bigtxt3;
	TextView littletxt3;
	ImageButton switch3;
	RelativeLayout rl3;
	TextView bigtxt4;
	TextView littletxt4;
	ImageButton switch4;
	RelativeLayout rl4;
	TextView bigtxt5;
	TextView littletxt5;
	/**
	 * Shows the sensitivity label. The save path reads this text, not the tag.
	 */
	Button switch5;
	RelativeLayout rl5;
	TextView commonheadertitle;

	private int devId;
	private KCameraRenameDialog.Builder builder;

    private DialogWaitting mWaitDialog = null;
    private Toast mToast = null;
    private FunDevice mFunDevice = null;
    private LinearLayout mLayoutOthers = null;

	/**
	 * Config names queried when the device is a FunDeviceSocket.
	 */
	private final String[] DEV_CONFIGS_FOR_SOCKET = {
	        "PowerSocket.Arm"                    // 智能插座布撤防设置
	};

	private final String[] DEV_CONFIGS_FOR_CAMERA = {
			"Detect.MotionDetect",
			"Detect.BlindDetect",
			"Alarm.LocalAlarm"
	};

	/**
	 * Set in onCreate to one of the two arrays above. It must be set before tryGetAlarmConfig,
	 * isCurrentUsefulConfig or isAllConfigGetted run, since each iterates it.
	 */
	private String[] DEV_CONFIGS = null;

    // 正在设置的配置项列表
    private List<String> mSettingConfigs = new ArrayList<String>();

	@Override
	public void onClick(View view) {
		// The listed switch ids only flip the view's selected state; nothing reaches the device
		// until btnSave calls trySaveAlarmConfig.
		switch (view.getId()) {
			case R.id.btnSwitchMotionDetection:
			case R.id.btnSwitchVideoBlock:
			case R.id.btnSwitchLocalIOAlarm:
			case R.id.btnSwitchMotionDetectionAlarmRecord:
			case R.id.btnSwitchMotionDetectionAlarmCapture:
			case R.id.btnSwitchMotionDetectionAlarmPushMsg:
			case R.id.btnSwitchVideoBlockAlarmRecord:
			case R.id.btnSwitchVideoBlockAlarmCapture:
			case R.id.btnSwitchVideoBlockAlarmPushMsg:
			case R.id.btnSwitchLocalIOAlarmRecord:
			case R.id.btnSwitchLocalIOAlarmCapture:
			case R.id.btnSwitchLocalIOAlarmPushMsg:
				view.setSelected(!view.isSelected());
				break;
            case R.id.btnSave:
                trySaveAlarmConfig();
                break;
			case R.id.backBtnInTopLayout:
				finish();
				break;
		}
	}

	// 将设备的灵敏度级别转换为界面级别: 0低级, 1中级, 2高级
	private int changeLevelToUI(int level){
		// Rounds the device level up to the next even number, halves it and subtracts one. Level 0
		// is treated as 1. Examples: 0 or 1 or 2 give 0; 3 or 4 give 1; 5 or 6 give 2; 7 gives 3,
		// which refreshAlarmConfig has no label for, so the button text is left as is.
		int r = 0;
		if (level == 0){
			level = 1;
		}
		if (level % 2 == 0){
			r = (level/2 ) - 1;
		}else{
			r = (level/2 + 1) - 1;
		}
		return Math.max(0, r);
	}

	// 将界面级别转换为设备的灵敏度级别
	private int changeLevelToDetect(int level) {
		// Inverse mapping: UI 0, 1, 2 become device levels 2, 4, 6. So UI level 1 gives 4, and
		// changeLevelToUI(4) maps back to 1.
		return (level + 1) * 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcamera_linkage_setting_pannel);

		// Tints the status bar with alpha 77 of 255.
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);


		ButterKnife.inject(this);
		commonheaderrightbtn.setVisibility(View.GONE);
		commonheadertitle.setText("移动侦测设置");

		// Registers the two handler methods by name, so renaming KCameraRecordSetSensitiveEvent or
		// KCameraVisionSelectionEvent below breaks delivery.
		EventBus.getDefault().register(this, "KCameraRecordSetSensitiveEvent", KCameraRecordSetSensitiveEvent.class);
		EventBus.getDefault().register(this, "KCameraVisionSelectionEvent", KCameraVisionSelectionEvent.class);

		// Missing extra defaults to id 0. If no device matches, the screen closes before any
		// listener is registered or request is sent.
		devId = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
		FunDevice fundevice = FunSupport.getInstance().findDeviceById(devId);
		if (fundevice == null) {
			finish();
			return;
		}
		mFunDevice = fundevice;

		// 由插座和摄像机两种通道来获取
		if (mFunDevice instanceof FunDeviceSocket) {
			DEV_CONFIGS = DEV_CONFIGS_FOR_SOCKET;
		} else {
			DEV_CONFIGS = DEV_CONFIGS_FOR_CAMERA;
		}

		// 如果是插座，则隐藏其它设置布局
		if (mFunDevice instanceof FunDeviceSocket && mLayoutOthers != null) {
            mLayoutOthers.setVisibility(View.GONE);
		}

		// The listener must be registered before the requests are sent, or early replies would be
		// missed.
		FunSupport.getInstance().registerOnFunDeviceOptListener(this);
		tryGetAlarmConfig();
		// Created here on the main thread, so messages posted to it by the event handlers are
		// processed on the UI thread.
		handler = new Handler(this);

		//获取modle
		mac = getIntent().getStringExtra("mac");
		ShortcutDao.getCameraShortcutByMac(KCameraLinkageActivity.this,mac);

	}

	private Handler handler;

	@Override
	protected void onDestroy() {
        // Both event registrations and the device listener are dropped here so callbacks do not
        // reach a finished activity.
        EventBus.getDefault().unregister(this);
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
		super.onDestroy();
	}

	private void refreshAlarmConfig() {
		// 智能插座
		if (mFunDevice instanceof FunDeviceSocket) {
			FunDeviceSocket deviceSocket = (FunDeviceSocket) mFunDevice;
			PowerSocketArm powerSocketArm = deviceSocket.getPowerSocketArm();

			if (powerSocketArm != null) {
				if (powerSocketArm.getGuard() > 0) {	// 设防
					switch1.setTag(1);
					switch1.setImageResource(R.drawable.kcamera_switch_open);
					rl2.setVisibility(View.VISIBLE);
					rl3.setVisibility(View.VISIBLE);
					rl4.setVisibility(View.VISIBLE);
					rl5.setVisibility(View.VISIBLE);
				} else {
					switch1.setTag(0);
					switch1.setImageResource(R.drawable.kcamera_switch_close);
					rl2.setVisibility(View.GONE);
					rl3.setVisibility(View.GONE);
					rl4.setVisibility(View.GONE);
					rl5.setVisibility(View.GONE);
				}
			}
		}
		// 其它
		else {
			// Camera: reads the cached motion config; if it is not fetched yet, nothing is
			// updated.
			DetectMotion motion = (DetectMotion) mFunDevice.getConfig("Detect.MotionDetect");
			if(motion != null){
				if (motion.Enable){
					switch1.setTag(1);
					switch1.setImageResource(R.drawable.kcamera_switch_open);
					rl2.setVisibility(View.VISIBLE);
					rl3.setVisibility(View.VISIBLE);
					rl4.setVisibility(View.VISIBLE);
					rl5.setVisibility(View.VISIBLE);
				}else{
					switch1.setTag(0);
					switch1.setImageResource(R.drawable.kcamera_switch_close);
					rl2.setVisibility(View.GONE);
					rl3.setVisibility(View.GONE);
					rl4.setVisibility(View.GONE);
					rl5.setVisibility(View.GONE);
				}

				if (motion.event.RecordEnable){
					switch2.setTag(1);
					switch2.setImageResource(R.drawable.kcamera_switch_open);
				}else{
					switch2.setTag(0);
					switch2.setImageResource(R.drawable.kcamera_switch_close);
				}

				if (motion.event.SnapEnable){
					switch3.setTag(1);
					switch3.setImageResource(R.drawable.kcamera_switch_open);
				}else{
					switch3.setTag(0);
					switch3.setImageResource(R.drawable.kcamera_switch_close);
				}

				if (motion.event.MessageEnable){
					switch4.setTag(1);
					switch4.setImageResource(R.drawable.kcamera_switch_open);
				}else{
					switch4.setTag(0);
					switch4.setImageResource(R.drawable.kcamera_switch_close);
				}


				// Here the tag holds the raw device level, e.g. 4. handleMessage replaces it with
				// a UI index (0 to 2).
				switch5.setTag(motion.Level);

				int ui_level = changeLevelToUI(motion.Level);
				switch (ui_level){
					case 0:
						switch5.setText("低级");
						break;
					case 1:
						switch5.setText("中级");
						break;
					case 2:
						switch5.setText("高级");
						break;
				}
			}

            DetectBlind videoBlock = (DetectBlind) mFunDevice.getConfig("Detect.BlindDetect");
            LocalAlarm localAlarm = (LocalAlarm) mFunDevice.getConfig("Alarm.LocalAlarm");
		}
	}

	public static boolean contains(String[] arr, String targetValue) {
		// Linear search; returns true if any element equals targetValue.
		if(Arrays.asList(arr).contains(targetValue)) {
			return true;
		}
		return false;
	}

    /**
     * Shows one wait dialog, then for each config clears the cached copy and requests a fresh one.
     * Clearing first makes isAllConfigGetted wait for new replies instead of old values. Common
     * configs are requested without a channel; per-channel ones use CurrChannel. A name in neither
     * list is cleared but never requested.
     */
    private void tryGetAlarmConfig() {
        if (mFunDevice != null) {
            showWaitDialog();
            for (String config : DEV_CONFIGS) {
                mFunDevice.invalidConfig(config);
                if (contains(DeviceConfigType.DeviceConfigCommon, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config);
                } else if (contains(DeviceConfigType.DeviceConfigByChannel, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config, mFunDevice.CurrChannel);
                }
            }
        }
    }

    /**
     * Filters get-config callbacks down to the names this screen asked for.
     */
    private boolean isCurrentUsefulConfig(String configName) {
        for (int i = 0; i < DEV_CONFIGS.length; i++) {
            if (DEV_CONFIGS[i].equals(configName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when getConfig returns non-null for every name in DEV_CONFIGS, i.e. every request
     * has answered.
     */
    private boolean isAllConfigGetted() {
        for (String config : DEV_CONFIGS) {
            if (mFunDevice.getConfig(config) == null) {
                return false;
            }
        }
        return true;
    }

	/**
	 * The socket path sends only when the guard value changed. The camera path always sends the
	 * motion config rebuilt from the switch tags. If no motion config is cached, nothing is
	 * sent.
	 */
	private void trySaveAlarmConfig() {
        // 智能插座
        if (mFunDevice instanceof FunDeviceSocket) {
            // Tag Integer 1 maps to guard 1; anything else, including 0, maps to 0.
            int guard = switch1.getTag().equals(1) ? 1 : 0;
            PowerSocketArm powerSocketArm = (PowerSocketArm) mFunDevice.checkConfig("PowerSocket.Arm");
            // Compared against the cached value so an unchanged guard shows a toast instead of a
            // round trip.
            if (guard != powerSocketArm.getGuard()) {
                powerSocketArm.setGuard(guard);
                showWaitDialog();
                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, powerSocketArm);
            } else {
                showToast(R.string.device_alarm_no_change);
            }
        } else {
            // Each switch tag that equals 1 sets the matching flag true, and any other value sets
            // it false. The level is rebuilt from the label, e.g. "中级" gives
            // changeLevelToDetect(1) = 4. Any other text leaves Level unchanged.
            DetectMotion motion = (DetectMotion) mFunDevice.getConfig("Detect.MotionDetect");
            if(motion != null){
				if (switch1.getTag().equals(1)){
					motion.Enable = true;
				}else{
					motion.Enable = false;
				}


				if (switch2.getTag().equals(1)){
					motion.event.RecordEnable = true;
				}else{
					motion.event.RecordEnable = false;
				}


				if (switch3.getTag().equals(1)){
					motion.event.SnapEnable = true;
				}else{
					motion.event.SnapEnable = false;
				}


				if (switch4.getTag().equals(1)){
					motion.event.MessageEnable = true;
				}else{
					motion.event.MessageEnable = false;
				}

				// 设置级别
				if (switch5.getText().equals("低级")){
					motion.Level = changeLevelToDetect(0);
				}else if (switch5.getText().equals("中级")){
					motion.Level = changeLevelToDetect(1);
				}else if (switch5.getText().equals("高级")){
					motion.Level = changeLevelToDetect(2);
				}
            }

            if (motion == null) {
                return;
            }

            // Pending list is reset so a write that never got an answer cannot keep the dialog
            // open forever. The name is added before the request so a fast success callback finds
            // it.
            mSettingConfigs.clear();
            showWaitDialog();

			synchronized (mSettingConfigs) {
				mSettingConfigs.add(motion.getConfigName());
			}
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, motion);
        }
	}

	@Override
	public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

	}

	@Override
	public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer integer) {

	}

	@Override
	public void onDeviceLoginSuccess(FunDevice funDevice) {

	}

	@Override
	public void onDeviceLoginFailed(FunDevice funDevice, Integer integer) {

	}

	@Override
	public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
		// The listener receives callbacks for every device, so only replies for this device's id
		// are handled. The UI refreshes after each useful config, and the dialog closes once the
		// last one arrives.
		if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()) {
            if (isCurrentUsefulConfig(configName)) {
                if (isAllConfigGetted()) {
                    hideWaitDialog();
                }
				refreshAlarmConfig();
            }
		}
	}

	@Override
	public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
        // Unlike the success path, this runs for any device's failure and closes the dialog even
        // if other requests are still pending.
        hideWaitDialog();
		showToast("~~~"+FunError.getErrorStr(errCode));
	}

	@Override
	public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
		if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()) {
			synchronized (mSettingConfigs) {
                // Removes the acknowledged name. An empty list means every write from the last
                // save has completed. refreshAlarmConfig then redraws from the cached config.
                if (mSettingConfigs.contains(configName)) {
                    mSettingConfigs.remove(configName);
                }

                if (mSettingConfigs.size() == 0) {
                    hideWaitDialog();
                }
            }
			refreshAlarmConfig();
		}
	}

	@Override
	public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
        // The wait dialog is hidden on failure, as in the get-failure path.
        hideWaitDialog();
        showToast(FunError.getErrorStr(errCode));
	}

	@Override
	public void onDeviceOptionSuccess(FunDevice funDevice, String operate) {

	}

	@Override
	public void onDeviceOptionFailed(FunDevice funDevice, String operate, Integer errCode) {

	}

	@Override
	public void onDeviceFileListChanged(FunDevice funDevice) {

	}

	@Override
	public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] file_datas, byte[] bytes) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void clickLeft() {
		finish();
	}

	public void clickSwitch1() {
		// Null tag means the config has not loaded yet, so the tap is ignored and nothing is
		// saved.
		if (switch1.getTag() == null) {
			return;
		}
		// Turning off hides rows 2 to 5; turning on shows them. Each tap saves at once with the
		// whole motion config.
		if (switch1.getTag().equals(1)){
			switch1.setImageResource(R.drawable.kcamera_switch_close);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.GONE);
			rl4.setVisibility(View.GONE);
			rl5.setVisibility(View.GONE);

			switch1.setTag(0);
		}else{
			switch1.setImageResource(R.drawable.kcamera_switch_open);
			rl2.setVisibility(View.VISIBLE);
			rl3.setVisibility(View.VISIBLE);
			rl4.setVisibility(View.VISIBLE);
			rl5.setVisibility(View.VISIBLE);

			switch1.setTag(1);
		}
		trySaveAlarmConfig();
	}

	public void clickSwitch2() {
		if (switch2.getTag() == null) {
			return;
		}
		// Flips the record flag tag and saves immediately. Switch3 and switch4 below follow the
		// same pattern for the snapshot and message flags.
		if (switch2.getTag().equals(1)){
			switch2.setImageResource(R.drawable.kcamera_switch_close);
			switch2.setTag(0);
		}else{
			switch2.setImageResource(R.drawable.kcamera_switch_open);
			switch2.setTag(1);
		}
		trySaveAlarmConfig();
	}

	public void clickSwitch3() {
		if (switch3.getTag() == null) {
			return;
		}
		if (switch3.getTag().equals(1)){
			switch3.setImageResource(R.drawable.kcamera_switch_close);
			switch3.setTag(0);
		}else{
			switch3.setImageResource(R.drawable.kcamera_switch_open);
			switch3.setTag(1);
		}
		trySaveAlarmConfig();
	}

	public void clickSwitch4() {
		if (switch4.getTag() == null) {
			return;
		}
		if (switch4.getTag().equals(1)){
			switch4.setImageResource(R.drawable.kcamera_switch_close);
			switch4.setTag(0);
		}else{
			switch4.setImageResource(R.drawable.kcamera_switch_open);
			switch4.setTag(1);
		}
		trySaveAlarmConfig();
	}

	// 录像灵敏度
	public void KCameraRecordSetSensitiveEvent(KCameraRecordSetSensitiveEvent event) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = event.msg;
		handler.sendMessage(msg);
	}

	// 可见范围
	public void KCameraVisionSelectionEvent(KCameraVisionSelectionEvent event) {
		trySaveAlarmConfig();
	}

	public void clickRl5() {
		// Passes the three labels, the current label as "op" and the operation type. Opened with
		// startActivity, so the choice cannot come back as an activity result.
		Intent intent = new Intent(this, KCameraSelectionActivity.class);
		String[] options = {"低级", "中级", "高级"};
		intent.putExtra("options", options);
		intent.putExtra("op", "" + switch5.getText());
		intent.putExtra("operationType", "sensitive");
		startActivity(intent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Sets the label and stores its UI index (0, 1, 2) in the tag. Unknown text keeps the old
		// tag. Returning false lets the Handler also run its own handleMessage.
		if (msg.what == 1){
			switch5.setText("" + msg.obj);
			if (("" + msg.obj).equals("低级")){
				switch5.setTag(0);
			}else if (("" + msg.obj).equals("中级")){
				switch5.setTag(1);
			}else if (("" + msg.obj).equals("高级")){
				switch5.setTag(2);
			}
		}
		return false;
	}

	/**
	 * The three overloads lazily create one DialogWaitting and reuse it, so a single
	 * hideWaitDialog closes whichever overload opened it.
	 */
	public void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(this);
        }
        mWaitDialog.show();
    }

    public void showWaitDialog(int msgResId) {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(this);
        }
        mWaitDialog.show(msgResId);
    }

    public void showWaitDialog(String msgText) {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(this);
        }
        mWaitDialog.show(msgText);
    }

	/**
	 * No-op when no dialog was ever created.
	 */
	public void hideWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

	/**
	 * Null text is ignored. Any visible toast is cancelled first so rapid messages replace each
	 * other instead of queueing.
	 */
	public void showToast(String str) {
        if (str != null) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    public void showToast(int resId) {
        // Non-positive ids are skipped, as valid resource ids are positive.
        if (resId > 0) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

	private void showRenameDialog() {
		// The builder is kept in a field so the positive-button listener can read the typed name
		// from it.
		builder = new KCameraRenameDialog.Builder(this);
		builder.setTitle("摄像机");
		builder.setTitlename("修改摄像机名称");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Looks up the shortcut by the mac from the intent. Both titles are updated only
				// if a row is found; the dialog is dismissed either way.
				ShortCutModel model = ShortcutDao.getCameraShortcutByMac(KCameraLinkageActivity.this,mac);
				if(model!=null){
					model.setTitle(builder.getTitlenameTv().getText() + "");
					model.setDeviceTitle(builder.getTitlenameTv().getText()+"");
					ShortcutDao.updateShortcut(KCameraLinkageActivity.this,model);
					Toast.makeText(KCameraLinkageActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Read from the "mac" intent extra in onCreate; may be null if the extra is absent.
	 */
	private String mac;

}
