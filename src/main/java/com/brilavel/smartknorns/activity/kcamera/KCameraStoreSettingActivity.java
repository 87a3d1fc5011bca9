/*
 * Shows a camera device's storage capacity and its full-disk recording mode, and lets the user
 * switch that mode or format the card. onCreate binds the views, then getLocalDevice finds the
 * device by the intent's FUN_DEVICE_ID, registers for device callbacks and starts a 30-second
 * timer that re-requests StorageInfo and General.General; each successful read reaches
 * onDeviceGetConfigSuccess, which redraws through refreshStorageConfig. A mode chosen on the
 * selection screen arrives as an EventBus event, passes through the Handler to handleMessage, and
 * is written by trySetOverWrite. Formatting walks the partitions one at a time, with each
 * set-success callback requesting the next. The isStoreGet latch and the progress dialog dlg are
 * shared by the timer, the callbacks and the format flow.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.event.KCameraStoremodeEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.GeneralGeneral;
import com.lib.funsdk.support.config.OPStorageManager;
import com.lib.funsdk.support.config.StorageInfo;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.FileUtils;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KCameraStoreSettingActivity extends Activity implements View.OnClickListener,
        OnFunDeviceOptListener, AdapterView.OnItemSelectedListener, Handler.Callback {

    //定义成员变量
    private FunDevice mFunDevice = null;
    /**
     * Only config names in this list are requested by the poll, accepted by
     * onDeviceGetConfigSuccess and checked by isAllConfigGetted.
     */
    private final String DEV_CONFIGS[] = {
            "StorageInfo",
            "General.General"};

    private List<String> mSettingConfigs = new ArrayList<>();

    private OPStorageManager mOPStorageManager;//格式化操作类
    private Timer timer = null;//定时器
    /**
     * Holds the last "remain/total" text. It stays empty until the first StorageInfo read, and
     * onDeviceGetConfigSuccess tests it for the zero-capacity pattern when picking the status
     * label.
     */
    private String overview = "";

    Button commonheaderrightbtn;

    Button commonheaderleftbtn;

    RelativeLayout cameraheader;

    TextView volumetv;

    RelativeLayout dowhenfullrl;
    RelativeLayout formatdiskrl;
    TextView dowhenfulltv;
    TextView picdisk;
    TextView videodisk;
    TextView commonheadertitle;
    TextView ststv;

    public void clickFormatdistrl() {
        showFormatPartitionDialog();
    }

    public void clickDowhenfullrl() {

        // Sends the two mode labels plus the one currently shown. These labels match the texts
        // that refreshStorageConfig writes and that handleMessage compares against, so changing
        // one means changing all three places.
        Intent it = new Intent(this, KCameraSelectionActivity.class);
        String[] options = {
                "循环",
                "停止"
        };
        it.putExtra("options", options);
        it.putExtra("op", dowhenfulltv.getText() + "");
        it.putExtra("operationType", "storemode");
        startActivity(it);
    }

    public void doBack() {
        finish();
    }


    ProgressDialog dlg;//格式化设备时的等待框
    private Handler handler;

    /**
     * EventBus subscriber, registered by method name in onCreate. It forwards the chosen label as
     * message 4 to the Handler, so trySetOverWrite runs in handleMessage on the main thread where
     * the Handler was created.
     */
    public void KCameraStoremodeEvent(KCameraStoremodeEvent evt) {
        Message msg = new Message();
        msg.what = 4;
        msg.obj = evt.msg;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_store_setting_pannel);
        ButterKnife.inject(this);
        // Must exist before the EventBus registration below, because an incoming event posts
        // straight to it.
        handler = new Handler(this);
        StatusBarUtil.setColor(KCameraStoreSettingActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        commonheadertitle.setText("设备存储");
        // Unregistered in onDestroy, so the bus drops its reference to this activity when it
        // closes.
        EventBus.getDefault().register(this, "KCameraStoremodeEvent", KCameraStoremodeEvent.class);
        // This call finishes the activity when the device is unknown, and the early return then
        // skips the remaining setup.
        getLocalDevice();
        if (null == mFunDevice) {
            return;
        }

        commonheaderrightbtn.setVisibility(View.GONE);
    }

    /**
     * 查找设备，注册监听并定时获取存储配置
     */
    private void getLocalDevice() {
        // A missing extra yields 0, which is looked up like any other id; if no device matches,
        // the screen closes.
        int nFunDevId = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
        FunDevice fDev = FunSupport.getInstance().findDeviceById(nFunDevId);
        if (null != fDev) {
            mFunDevice = fDev;
            FunSupport.getInstance().registerOnFunDeviceOptListener(this);
            timer = new Timer();
            // The first run fires at once, then every 30000 ms on the timer's own thread. Polling
            // is skipped while the format progress dialog is showing, so reads do not interleave
            // with partition clears.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (null == dlg || !dlg.isShowing()) {
                        tryGetStorageConfig();
                    }
                }
            }, 0, 30000);
        } else {
            //设备不存在，关闭界面
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further polls. Removing the device listener drops the global
        // reference that FunSupport holds to this activity.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // rbRecordCycle and rbRecordStop map to the same two overwrite modes as the
        // selection-screen path in handleMessage.
        switch (v.getId()) {
            case R.id.backBtnInTopLayout:
                finish();
                break;
            case R.id.btnStorageFormat:
                showFormatPartitionDialog();
                break;
            case R.id.rbRecordCycle:
                trySetOverWrite(true);
                break;
            case R.id.rbRecordStop:
                trySetOverWrite(false);
                break;
            default:
                break;
        }

    }

    /**
     * Linear match against DEV_CONFIGS, so callbacks for any other config name are ignored.
     */
    private boolean isCurrentUsefulConfig(String name) {
        for (int i = 0; i < DEV_CONFIGS.length; i++) {
            if (DEV_CONFIGS[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设备数据配置信息
     */
    private void tryGetStorageConfig() {
        // Each name is invalidated on the device object and then requested again, so both requests
        // go out on every poll.
        if (null != mFunDevice) {
            for (int i = 0; i < DEV_CONFIGS.length; i++) {
                mFunDevice.invalidConfig(DEV_CONFIGS[i]);
                FunSupport.getInstance().requestDeviceConfig(mFunDevice, DEV_CONFIGS[i]);
            }
        }
    }

    /**
     * 设置存储录像模式
     */
    private void trySetOverWrite(boolean isOverWriteEnable) {
        // Edits the cached General.General object in place and sends it back. If that config has
        // not been read yet, nothing is sent and the choice is dropped.
        GeneralGeneral mGeneral = (GeneralGeneral)
                mFunDevice.getConfig("General.General");
        if (null != mGeneral) {
            if (isOverWriteEnable) {
                mGeneral.setOverWrite(GeneralGeneral.OverWriteType.OverWrite);
            } else {
                mGeneral.setOverWrite(GeneralGeneral.OverWriteType.StopRecord);
            }
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, mGeneral);
        }
    }

    /**
     * Latches after the first successful StorageInfo read. Later polls no longer update capacity,
     * and only the overwrite mode keeps refreshing, until a format clears it to read the emptied card.
     */
    private boolean isStoreGet = false;

    private void refreshStorageConfig() {

        // Once latched, the capacity block is skipped and control goes straight to the
        // overwrite-mode section below.
        if(!isStoreGet){

        StorageInfo mInfo = (StorageInfo)
                mFunDevice.getConfig("StorageInfo");
        if (null != mInfo) {
            int total = 0;
            int remain = 0;
            // Only partitions flagged IsCurrent are counted, with sizes parsed from hex strings.
            // Example: two current partitions with totals 100 and 200 and remains 40 and 50 give
            // total 300 and remain 90, shown as remain over total.
            for (StorageInfo.Partition pat : mInfo.getPartitions()) {
                if (pat.IsCurrent == true) {
                    int current_total = MyUtils.getIntFromHex(pat.TotalSpace);
                    int current_remain = MyUtils.getIntFromHex(pat.RemainSpace);

                    // DirverType 4 writes picdisk and 5 writes videodisk; any other type only adds
                    // to the totals.
                    if (pat.DirverType == 4)
                        picdisk.setText(FileUtils.FormetFileSize(current_total, 2));
                    else if (pat.DirverType == 5)
                        videodisk.setText(FileUtils.FormetFileSize(current_total, 2));

                    total += current_total;
                    remain += current_remain;
                }
            }

            // 剩余容量/总容量
            overview = FileUtils.FormetFileSize(remain, 2) + "/"
                    + FileUtils.FormetFileSize(total, 2);
            volumetv.setText(overview);
            // The latch is set even when no partition is current, so a zero reading also stops
            // further capacity updates.
            isStoreGet = true;

            // Zero remaining and zero total is labelled offline; any other reading is labelled
            // online.
            if (overview.contains("0.00M/0.00M")) {
                ststv.setText("离线");
            } else {
                ststv.setText("在线");
            }


        }

        }

        //刷新存储模式配置
        GeneralGeneral mGeneral = (GeneralGeneral)
                mFunDevice.getConfig("General.General");
        // Runs on every call, latched or not, so a mode written through trySetOverWrite shows once
        // its success callback refreshes.
        if (null != mGeneral) {
            if(mGeneral.getOverWrite()== GeneralGeneral.OverWriteType.OverWrite){
                Log.v("~~~param1","overwrite");
                dowhenfulltv.setText("循环");
            }else{
                Log.v("~~~param2","stop");
                dowhenfulltv.setText("停止");
            }
        }

    }

    /**
     * True only when every name in DEV_CONFIGS has a cached config.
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
     * 请求格式化设备
     */
    private boolean requestFormatPartition(int partNo) {
        StorageInfo mInfo = (StorageInfo)
                mFunDevice.getConfig("StorageInfo");
        // A partNo at or beyond the card's PartNumber returns false, and the set-success callback
        // treats that as the end of formatting.
        if (null != mInfo && partNo < mInfo.PartNumber) {
            // Built once with a fixed action, serial and type; later calls change only the
            // partition number.
            if (null == mOPStorageManager) {
                mOPStorageManager = new OPStorageManager();
                mOPStorageManager.setAction("Clear");
                mOPStorageManager.setSerialNo(0);
                mOPStorageManager.setType("Data");
            }
            mOPStorageManager.setPartNo(partNo);
            return FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, mOPStorageManager);
        }
        return false;
    }

    private void showFormatPartitionDialog() {
        // 创建格式化确认对话框
        AlertDialog.Builder isExit = new AlertDialog.Builder(new ContextThemeWrapper(
                KCameraStoreSettingActivity.this, R.style.MaterialDesign));
        isExit.setTitle(R.string.device_setup_storage_format_tip);
        isExit.setIcon(android.R.drawable.ic_dialog_info);
        // 添加选择按钮并注册监听
        isExit.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //请求格式化数据
                if (requestFormatPartition(0)) {
                    // The progress dialog opens only when the first request was accepted; while it
                    // shows, the timer skips polling.
                    dlg = ProgressDialog.show(KCameraStoreSettingActivity.this, "", "格式化中....", true);
                }
            }
        });
        isExit.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 显示对话框
        isExit.show();
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {
    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
        ststv.setText("离线");
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int seq) {
        // The listener is global, so callbacks for other devices are filtered out by id.
        if (null != mFunDevice && funDevice.getId() == mFunDevice.getId()) {
            if (isCurrentUsefulConfig(configName)) {
                isAllConfigGetted();
                //刷新设备配置
                refreshStorageConfig();

                // Repeated here because a latched refresh does not re-evaluate the label, and an
                // earlier login or read failure may have set it to offline.
                if (overview.contains("0.00M/0.00M")) {
                    ststv.setText("离线");
                } else {
                    ststv.setText("在线");
                }
            }
        }
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
        // Any config read failure marks the device offline, whatever the device or config name.
        ststv.setText("离线");
    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
        //处理部分特定的设置成功消息
        if (null != mFunDevice && funDevice.getId() == mFunDevice.getId()) {
            if ("OPStorageManager".equals(configName)
                    && null != mOPStorageManager) {
                //格式化分区
                if (!requestFormatPartition(mOPStorageManager.getPartNo() + 1)) {
                    isStoreGet = false;
                    tryGetStorageConfig();
                    dlg.dismiss();
                    Toast.makeText(KCameraStoreSettingActivity.this,"格式化完成",Toast.LENGTH_SHORT).show();
                }
            } else if ("General.General".equals(configName)) {
                // Confirms a mode change sent by trySetOverWrite.
                Toast.makeText(KCameraStoreSettingActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                //刷新配置显示，更新存储状态
                refreshStorageConfig();
            }
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
        // Only a failed format closes the dialog and shows a message; a failed mode write is not
        // reported.
        if (null != mFunDevice && funDevice.getId() == mFunDevice.getId()
                && "OPStorageManager".equals(configName) && null != dlg) {
            dlg.dismiss();
            Toast.makeText(KCameraStoreSettingActivity.this,"格式化失败",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String option) {
    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode) {
    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {
    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] arrayResult, byte[] data) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * 对话框数据选择
     */
    @Override
    public boolean handleMessage(Message msg) {


        // 4 is the code that KCameraStoremodeEvent posts. Any label other than "循环" selects
        // stop-recording.
        if (msg.what == 4) {

            Toast.makeText(this,"设置中请稍后......",Toast.LENGTH_SHORT).show();

            if((""+msg.obj).equals("循环")){
                trySetOverWrite(true);
            }else{
                trySetOverWrite(false);
            }
        }
        // Returning false lets the Handler go on to its own handleMessage, which in the base class
        // does nothing.
        return false;
    }

}
