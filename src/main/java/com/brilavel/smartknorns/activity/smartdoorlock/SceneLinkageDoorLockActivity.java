/*
 * Lets the user set up a scene linkage triggered by a smart door lock, optionally paired with an
 * on/off timer. The activity picks an online door-lock shortcut, asks a device-info check whether
 * the lock has a Wi-Fi SSID, and only then offers the three lock conditions. The condition chosen
 * there sets trigNum. All asynchronous replies arrive on one Handler whose callback is this
 * activity, so DSMControl, DSMCheck and MinaService report back through handleMessage. Saving
 * sends a request through MinaService, and the reply handled in case 118 checks trigger limits,
 * builds the linkage command string and returns the result to the caller.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elrovia.core.BLEConfig;
import com.brilavel.smartknorns.activity.SceneDetailNewActivity;
import com.brilavel.smartknorns.activity.SceneLinkageListActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.base.SceneLinkageRootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SceneLinkageDoorLockActivity extends SceneLinkageRootActivity implements Handler.Callback{

    /**
     * Login name read from the "userinfo" shared preferences in onCreate; used for the door-lock
     * init and for every device-info lookup.
     */
    private String username;
    /**
     * Door-lock controller created with mHandler, so its DOOR_LOCK_INIT_SUCCESS result dismisses
     * the loading dialog in handleMessage.
     */
    private DSMControl mDSMControl;
    /**
     * Handler built with this activity as its Callback; every reply from the helpers passes
     * through handleMessage on the thread that created it.
     */
    private Handler mHandler;
    /**
     * Trigger number the scene had when it was opened for editing, or null for a new scene. The
     * limit check in case 118 uses it so that the scene's own existing trigger does not count
     * against it.
     */
    private String setTrigNum;

    /**
     * Milliseconds before the loading dialog gives up; the same value is also written into the
     * global BLE task timeout in onCreate.
     */
    private static final int LOADING_TIMEOUT_INTERVAL = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog is shown before initDoorLock so it covers the init; it is closed by
        // DOOR_LOCK_INIT_SUCCESS or by its own 5000 ms timeout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_linkage_root);
        mHandler = new Handler(this);
        username = LocalInfoUtil.getValueFromSP(SceneLinkageDoorLockActivity.this, "userinfo", "username");
        mDSMControl = new DSMControl(SceneLinkageDoorLockActivity.this,mHandler);
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneLinkageDoorLockActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), LOADING_TIMEOUT_INTERVAL, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog dialog) {
                Toast.makeText(SceneLinkageDoorLockActivity.this, getResources().getString(R.string.timeout) + "", Toast.LENGTH_LONG).show();
            }
        });
        mDSMControl.initDoorLock(username);
        // Static assignment, so it changes the BLE timeout for any later code that reads
        // BLEConfig, not just this screen.
        BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL = LOADING_TIMEOUT_INTERVAL;

        initCommonHeader(getResources().getString(R.string.linkage_door_lock_name));
        initTopBar();
        initView();
        initData();
    }

    protected void initData() {
        // The scene id comes from the launching intent's extras; an empty or missing id means a
        // new linkage and leaves every field at its default.
        sceneId = getIntent().getExtras().getString("sceneId");
        if (sceneId != null && !"".equals(sceneId)) {
            // The id is escaped with sqlEscapeString because it is concatenated straight into the
            // selection string.
            List<LinkageDetailModel> data = LinkageDetailDao.getLinkageBySearch(SceneLinkageDoorLockActivity.this, "linkageId=" + DatabaseUtils.sqlEscapeString(sceneId));
            trigNum = LinkageUtil.getLinkageDoorLockInfo(data).getTrignum();
            // Keeping the loaded trigger lets a later save reuse the same trigger without tripping
            // the "too many" check.
            setTrigNum = trigNum;
            if (data != null && data.size() > 0) {
                // The stored MAC is passed with the ":kkSmartLock" tag to LinkageUtil.getMac,
                // which returns the lock MAC used for the password and device lookups.
                linkageMac = LinkageUtil.getMac(data.get(0).getMac(), ":kkSmartLock");
                linkagePwd = DataUtil.getDevicePWD(SceneLinkageDoorLockActivity.this, linkageMac);
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDoorLockActivity.this, linkageMac);
                if (deviceModel != null) {
                    Drawable img_on = getResources().getDrawable(R.drawable.linkage_set_check_pressed);
                    img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                    linkage_condition.setCompoundDrawables(null, null, img_on, null);
                    String linkageTitle = getLinkageTitle(deviceModel);
                    linkage_title.setText(linkageTitle);
                    //设置定时
                    LinkageTempModel model = LinkageUtil.getLinkageTimer(data);
                    // A timer row exists only when the linkage was saved with the timer switched
                    // on; its trigger number is kept so the save edits it instead of allocating a
                    // new one.
                    if (model != null) {
                        timerTrigNum = model.getTrignum();
                        String result = model.getResult();
                        if (result != null && !"".equals(result)) {
                            timer_sbt.setChecked(true);
                            // The timer result holds the open and close times separated by a
                            // comma, first the open time, then the close time.
                            String[] sts = result.split(",");
                            String openTime = LinkageUtil.getTimer(sts[0]);
                            String closeTime = LinkageUtil.getTimer(sts[1]);
                            String repart = model.getRepart();
                            timer_bg_layout.setVisibility(View.VISIBLE);
                            linkage_timer_opentime.setText(openTime);
                            linkage_timer_closetime.setText(closeTime);
                            initRepeat(TimerUtil.getRepart(repart).getIndexStr());
                        }
                    }
                } else {
                    // A linkage whose lock is no longer in the device table is treated as having
                    // no device, so doSave will not find a device for an empty MAC.
                    linkageMac = "";
                }
            }
        }
    }

    /**
     * Builds the title shown for a saved condition: the condition text followed by the device name
     * in full-width brackets, e.g. trigNum "1002" gives condition2 text plus "（name）". Any other
     * trigger value yields an empty title.
     */
    private String getLinkageTitle(DeviceModel deviceModel){
        String linkageTitle =  "";
        if("1001".equals(trigNum)){
            linkageTitle = getResources().getString(R.string.door_lock_condition1) + "（"+deviceModel.getName()+"）";
        }else if("1002".equals(trigNum)){
            linkageTitle = getResources().getString(R.string.door_lock_condition2) + "（"+deviceModel.getName()+"）";
        }else if("1003".equals(trigNum)){
            linkageTitle = getResources().getString(R.string.door_lock_condition3)+ "（"+deviceModel.getName()+"）";
        }
        return linkageTitle;
    }

    @Override
    protected void setLinkageTitle() {
        linkage_title.setText(R.string.linkage_door_lock_name);
    }

    @Override
    protected void doSave() {
        // Saving gets a longer 12-second dialog than loading; when no device row matches the MAC,
        // nothing is sent and the dialog is left to its timeout.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneLinkageDoorLockActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog dialog) {
                Toast.makeText(SceneLinkageDoorLockActivity.this, getResources().getString(R.string.timeout) + "", Toast.LENGTH_LONG).show();
            }
        });
        if (trigNum != null && !"".equals(trigNum)) {
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDoorLockActivity.this, linkageMac);
            if (deviceModel != null) {
                MinaService minaService = new MinaService(SceneLinkageDoorLockActivity.this, mHandler, deviceModel);
                // The request sent here is followed by case 118 of handleMessage, which reads the
                // body from msg.obj and completes the save.
                minaService.requestMina(18);
            }
        } else {
            // No condition has been chosen yet, so the dialog is closed at once and the user is
            // told to pick a door-lock device first.
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Toast.makeText(SceneLinkageDoorLockActivity.this, getResources().getString(R.string.select_door_lock_device), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void setLinkage() {
        String[] alarmDeviceNames = null;
        List<ShortCutModel> devices = ShortcutDao.getShortcutForLinkage_doorlock(SceneLinkageDoorLockActivity.this);
        if (devices != null && devices.size() > 0) {
            // The array is sized for all shortcuts, but only online devices are written at their
            // own index, so offline or unknown devices leave null gaps.
            this.devices = new ShortCutModel[devices.size()];
            for (int i = 0; i < devices.size(); i++) {
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDoorLockActivity.this, devices.get(i).getDeviceMac());
                if (deviceModel != null) {
                    if (deviceModel.getIsOnline() != CommonMap.DEVICEISONLINE_OFFLINE) {
                        if (devices.get(i) != null) {
                            this.devices[i] = devices.get(i);
                        }
                    }
                }
            }
            // Compacts the array by dropping the nulls, e.g. three shortcuts with the middle one
            // offline go from [a, null, c] to [a, c].
            List<ShortCutModel> temp = new ArrayList<ShortCutModel>();
            for (int i = 0; i < this.devices.length; i++) {
                if (this.devices[i] != null) {
                    temp.add(this.devices[i]);
                }
            }
            this.devices = temp.toArray(new ShortCutModel[temp.size()]);
            if (this.devices == null || this.devices.length < 1) {
                showNoDeviceDialog();
            } else {
                // names follow the compacted device array so the chosen index matches
                alarmDeviceNames = new String[this.devices.length];
                for (int i = 0; i < this.devices.length; i++) {
                    alarmDeviceNames[i] = this.devices[i].getTitle();
                }
                ChoiceOnClickListener locationListener = new ChoiceOnClickListener();
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Starting the Wi-Fi check here means the condition list is offered only
                        // after the check reply arrives as SINGLE_GET_DEVICE_LIST_INFO_SUCCESS.
                        checkWifiState(SceneLinkageDoorLockActivity.this.devices[locationListener.getWhich()].getDeviceMac());
                        String deviceMac = SceneLinkageDoorLockActivity.this.devices[locationListener.getWhich()].getDeviceMac();
                        // linkageMac must be set before that reply arrives, because the condition
                        // dialog looks the device up by this field.
                        linkageMac = SceneLinkageDoorLockActivity.this.devices[locationListener.getWhich()].getDeviceMac();
                        linkagePwd = DataUtil.getDevicePWD(SceneLinkageDoorLockActivity.this, deviceMac);
                    }
                };
                LinkageUtil.getBuilder(this, getResources().getString(R.string.select_device_1350), alarmDeviceNames, onClickListener, locationListener);
            }
        } else {
            showNoDeviceDialog();
        }
    }

    /**
     * Shows a 5-second check dialog and asks DSMCheck for the lock's device info. The reply goes
     * to handleMessage through mHandler.
     */
    private void checkWifiState(String deviceMac){
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneLinkageDoorLockActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.door_lock_linkage_check_wifi), 5000, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog dialog) {
                Toast.makeText(SceneLinkageDoorLockActivity.this, getResources().getString(R.string.timeout) + "", Toast.LENGTH_LONG).show();
            }
        });
        if (deviceMac != null) {
            // Shortcut MACs use dashes while the lookup takes colons, e.g. "AA-BB-CC" becomes
            // "AA:BB:CC".
            deviceMac = deviceMac.replace("-", ":");
            // An exception thrown while creating or starting the lookup is caught and ignored, so
            // the dialog then ends only through its timeout.
            try {
                DSMCheck check = new DSMCheck(SceneLinkageDoorLockActivity.this, mHandler);
                check.getDevInfoByMac(username, deviceMac);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every branch falls through to return false; for a Handler.Callback, that lets the
        // Handler also run its own handleMessage.
        switch (msg.what) {
            case 118:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                String bodyParams = (String) msg.obj;
                String It = "";
                boolean isFirst = false;
                int heo = 0;
                // Turns the seven repeat-day flags into a list of 1-based day numbers and finds
                // heo from the first selected day. Index 0 gives 8, any other index i gives i+1.
                // Example: flags set at 0 and 2 give It "1,3" and heo 8; flags set only at 4 give
                // "5" and heo 5.
                for (int i = 0; i < 7; i++) {
                    if (dayFlag[i] && !isFirst) {
                        if (i == 0) {
                            heo = 8;
                        } else {
                            heo = (i + 1);
                        }
                        isFirst = true;
                    }
                    if (dayFlag[i]) {
                        It += "," + (i + 1);
                    }
                }
                // With no day selected, the repeat is "0" and heo stays 0; otherwise the leading
                // comma added in the loop is removed.
                if (!isFirst) {
                    It = "0";
                } else {
                    It = It.substring(1);
                }
                // 再次确认时间是否有效
                String today = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
                // Splitting "yyyy-MM-dd-HH:mm:ss" on "-" puts the clock time at index 3, e.g.
                // "2000-01-02-08:30:00" gives "08:30:00".
                String nowTime = today.split("-")[3];
                String opt = linkage_timer_opentime.getText() + "";
                String cst = linkage_timer_closetime.getText() + "";
                String openTime = TimerUtil.getDateForLinkage(heo, opt.toString(), isFirst);
                String closeTime = TimerUtil.getDateForLinkageAfter(heo, cst, isFirst, openTime);

                // The times are compared as strings, which orders them correctly only because they
                // share one fixed-width format. When both times are already past today and open is
                // before close, the getDate variants replace the ForLinkage ones.
                if (opt.compareTo(nowTime) < 0 && cst.compareTo(nowTime) < 0) {
                    if (opt.compareTo(cst) < 0) {
                        openTime = TimerUtil.getDate(heo, opt.toString(), isFirst);
                        closeTime = TimerUtil.getDate(heo, cst, isFirst, openTime);
                    }
                }

                // The fourth "%"-separated field of the reply holds entries separated by "&", and
                // each is scanned for the selected trigger.
                String[] alarmTrignums = bodyParams.split("%")[3].split("&");
                //校验触发条件是否已达上限
                for (int i = 0; i < alarmTrignums.length; i++) {
                    if (alarmTrignums[i].contains(trigNum)) {
                        // A match is a conflict unless the same entry also holds the trigger this
                        // scene was opened with. Example: editing a scene opened with "1001"
                        // passes an entry containing "1001", while a new scene with no setTrigNum
                        // is refused.
                        if (setTrigNum == null || !alarmTrignums[i].contains(setTrigNum)) {
                            String errInfo = "";
                            // The message is chosen by which condition code the conflicting entry
                            // contains; an entry with none of the three shows an empty toast.
                            if (alarmTrignums[i].contains("1001")) {
                                errInfo = getResources().getString(R.string.door_lock_condition1_too_more);
                            } else if (alarmTrignums[i].contains("1002")) {
                                errInfo = getResources().getString(R.string.door_lock_condition2_too_more);
                            } else if (alarmTrignums[i].contains("1003")) {
                                errInfo = getResources().getString(R.string.door_lock_condition3_too_more);
                            }
                            Toast.makeText(SceneLinkageDoorLockActivity.this, errInfo, Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }

                LinkageTempModel linkageTempModel = new LinkageTempModel();
                LinkageUtil linkageUtil = new LinkageUtil();

                String alarmSendMSGForLinkage = "";
                String trigNumForSave = "";
                String alarmTitle = getResources().getString(R.string.door_lock_condition_name);
                String t = "";
                Bundle bundle = new Bundle();
                if (timer_sbt.getChecked()) {
                    // An existing timer trigger is reused; only a new timer asks LinkageUtil for a
                    // free trigger number on this lock.
                    if (timerTrigNum == null || "".equals(timerTrigNum)) {// 不是修改定时
                        timerTrigNum = LinkageUtil.getTrigNum(SceneLinkageDoorLockActivity.this, 0, false, true, linkageMac);
                    }

                    // "none" is the answer when no trigger slot is left, so the save stops before
                    // any command is built.
                    if ("none".equals(timerTrigNum)) {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        Toast.makeText(SceneLinkageDoorLockActivity.this, getResources().getString(R.string.linkage_trigger_conditions_too_more_1341), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    LinkageTempModel temp = LinkageUtil.setLinkageTemp(linkageTempModel, timerTrigNum, openTime, closeTime, It, "set");
                    alarmSendMSGForLinkage = linkageUtil.getLinkageChange(temp, linkageMac, linkagePwd);

                    String T = getResources().getString(R.string.time_654) + opt + "-" + cst + "　";
                    // Each part is stored with a leading "%"; the timer part, when present, comes
                    // before the condition part.
                    trigNumForSave = "%" + alarmSendMSGForLinkage;
                    t = T;

                    bundle.putString("linkageRepeat", It);
                }

                //触发条件
                LinkageTempModel temp = LinkageUtil.setLinkageTemp(new LinkageTempModel(), trigNum, "none", "none", "none", "set");
                alarmSendMSGForLinkage = linkageUtil.getLinkageChange(temp, linkageMac, linkagePwd);

                trigNumForSave = trigNumForSave + "%" + alarmSendMSGForLinkage;
                if("".equals(trigNumForSave) ){
                    return false;
                }
                // substring(1) drops the first "%", e.g. "%T%C" becomes "T%C", or "%C" becomes "C"
                // without a timer. The command is left in a static field of SceneDetailNewActivity
                // rather than sent in the result intent.
                SceneDetailNewActivity.linakgeCMD = "wan_phone" + "%%%" + "linkageNumForSave" + "%%%" + trigNumForSave.substring(1) + "%%%" + "linkageSendMSGForSave" + "%%%" + "linkage"
                ;
                LogUtil.logMsg(SceneLinkageDoorLockActivity.this, "=============" + SceneDetailNewActivity.linakgeCMD);
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDoorLockActivity.this, linkageMac);
                // The title adds the device name and a closing full-width bracket to the
                // door_lock_condition_name text.
                alarmTitle = alarmTitle + deviceModel.getName() + "）";
                // The detail text is the timer description, when set, followed by the text for the
                // selected condition.
                if("1001".equals(trigNum)){
                    t += getResources().getString(R.string.door_lock_condition1);
                }else if("1002".equals(trigNum)){
                    t += getResources().getString(R.string.door_lock_condition2);
                }else if("1003".equals(trigNum)){
                    t += getResources().getString(R.string.door_lock_condition3);
                }

                // The caller reads these extras, plus linkageRepeat when the timer is on, as the
                // summary of the new linkage.
                bundle.putString("linkageDetail", t);
                bundle.putString("linkageTitle", alarmTitle);
                bundle.putString("deviceMac", linkageMac);
                bundle.putString("dotype", "doorlock");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                SceneLinkageDoorLockActivity.this.setResult(RESULT_OK, intent);
                // The linkage list screen is closed through its static reference as well, so the
                // scene detail screen that holds the command comes back into view.
                SceneLinkageListActivity.sceneLinkageListActivity.finish();
                finish();
                break;
            case DSMControl.DOOR_LOCK_INIT_SUCCESS:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                break;
            case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_SUCCESS:
                // The check dialog is closed only if it is still showing, since its timeout may
                // already have closed it.
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                LockInfo lockInfo = (LockInfo)msg.obj;

                String lockWifiName = lockInfo.getLockWifissid();
                // A lock with no Wi-Fi SSID cannot be used for a linkage, so the user gets a toast
                // and no condition list is shown.
                if("".equals(lockWifiName) || lockWifiName == null){
                    ToastUtils.showShort(SceneLinkageDoorLockActivity.this,this.getResources().getString(R.string.door_lock_linkage_no_wifi));
                }else{
                    final String[] actionName = {getResources().getString(R.string.door_lock_condition1),getResources().getString(R.string.door_lock_condition2),getResources().getString(R.string.door_lock_condition3)};
                    final ChoiceOnClickListener actionListener = new ChoiceOnClickListener();
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDoorLockActivity.this, linkageMac);
                            Drawable img_on = getResources().getDrawable(R.drawable.linkage_set_check_pressed);
                            img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                            linkage_condition.setCompoundDrawables(null, null, img_on, null);
                            int type = 0;
                            // Dialog positions 0, 1 and 2 map to types 11, 12 and 13, which are
                            // passed to LinkageUtil.getTrigNum to get the trigger number for this
                            // lock.
                            if(actionListener.getWhich() == 0){
                                type = 11;
                            }else if(actionListener.getWhich() == 1){
                                type = 12;
                            }else if(actionListener.getWhich() == 2){
                                type = 13;
                            }

                            // The title uses the device looked up from linkageMac, which was set
                            // when the device was picked in setLinkage.
                            linkage_title.setText(actionName[actionListener.getWhich()] + "（" + deviceModel.getName() + "）");
                            trigNum = LinkageUtil.getTrigNum(SceneLinkageDoorLockActivity.this, type, true, true, linkageMac);
                        }
                    };
                    LinkageUtil.getBuilder(this, getResources().getString(R.string.select_condition_1349), actionName, onClickListener, actionListener);
                }
                break;
        }
        return false;
    }
}
