/*
 * Shows a door lock's name, fingerprint counts and version, all taken from the launching intent,
 * and lets the user upgrade its firmware. Whether an upgrade exists is decided two ways: by a
 * DSMControl request whose answer reaches handleMessage, and by a MinaRequestTool description
 * compared in isUpdateVer. Both write the shared isUpdateVersion flag. Confirming the upgrade
 * dialog downloads the file into a per-device folder and stores its path in filePath. It then
 * opens a Bluetooth guide dialog; a LockBluetoothEvent of type "deviceinfo" installs that file.
 * Download and install progress arrive as Handler messages that update the shared progress dialog
 * dialgo, so the download must finish before the install step runs.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.UpdateVer;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceInfoActivity extends SmartDoorLockBaseActivity implements Handler.Callback
{

    /**
     * Message code whose payload handleMessage only logs.
     */
    private static final int CMDTYPEINSTALADRESSUCCESS = 129;
    @InjectView(R.id.ddinfo_img)
    TextView ddinfo_img;
    @InjectView(R.id.ddinfo_already_fingerprinty_num)
    TextView already_fingerprinty_num;
    @InjectView(R.id.ddinfo_residue_fingerprinty_num)
    TextView residue_fingerprinty_num;
    @InjectView(R.id.ddinfo_hardV)
    TextView ddinfo_hardV;
    @InjectView(R.id.update_yc)
    LinearLayout update_yc;
    @InjectView(R.id.soft_image)
    ImageView soft_image;
    @InjectView(R.id.soft_version)
    TextView newVerTxt;
    @InjectView(R.id.qwewq)
    TextView qwewq;

    /**
     * All but filePath come from intent extras or the device record in onCreate; filePath is set
     * only when a firmware download succeeds.
     */
    private String fingerunuserdnum, fingeruserdnum, softV, mac, sdkmac, ddinfo_name, filePath;

    private PopupWindow dialogPop;
    private ProgressDialog pDialog;
    private Handler handler;
    private UpdateVer mUpdateVer;
    /**
     * Set by the description check in onCreate or by a successful version answer in handleMessage;
     * updateVersion reads it to choose between the upgrade dialog and a toast.
     */
    private boolean isUpdateVersion = false;
    private DSMControl mDSMControl;
    private MinaService minaService;
    /**
     * Created in the save listener when a download starts, then reused for the download progress,
     * install progress and result messages.
     */
    private SuperProgressDialog dialgo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_door_device_detail_info);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        // The activity is its own Handler.Callback, so every DSMControl result is delivered to
        // handleMessage on this thread.
        handler = new Handler(this);
        Bundle extras = getIntent().getExtras();
        mac = extras.getString("mac");
        // sdkmac stays null when no stored device matches the mac; every DSMControl call in this
        // class passes sdkmac.
        DeviceModel temp = DeviceDao.getDeviceByMac(this, mac);
        if (temp != null)
        {
            sdkmac = temp.getMulIndex();
        }
        ddinfo_name = extras.getString("ddinfo_name");
        softV = extras.getString("softV");
        fingerunuserdnum = extras.getString("fingerunuserdnum");
        fingeruserdnum = extras.getString("fingeruserdnum");
        LogUtil.logMsg(null, "DeviceInfoActivity　　== mac = " + mac);

        initCommonHeader();
        initTop();
        initView();
        mDSMControl = new DSMControl(this, handler);

        // The answer comes back as message 1046, which sets mUpdateVer; until then the update
        // dialog in updateVersion names no version.
        mDSMControl.loadNewestFirewareVersionInfo(sdkmac);
        try
        {
            MinaRequestTool.getInstance(DeviceInfoActivity.this).getUpdateDescription(new MinaListener()
            {
                @Override
                public void receiveMsg(Object obj)
                {
                    try
                    {
                        // The reply is Base64 text decoded as UTF-8. The newest version is the
                        // third "#" piece of the fourth "%" field. For example,
                        // "a%b%c%d#e#V_20210315" gives ss[3] = "d#e#V_20210315" and message =
                        // "V_20210315".
                        String message = new String(Base64Util.decode(obj.toString()), "utf-8");
                        String[] ss = message.split("%");
                        String ss2 = ss[3];
                        String[] ss3 = ss2.split("#");

                        message = ss3[2];
                        isUpdateVersion = isUpdateVer(softV, message);
                        LogUtil.logMsg(null, "DeviceInfoActivity　== message = " + message + "" + " isUpdateVersion = " + isUpdateVersion);
                        LogUtil.logMsg(null, "DeviceInfoActivity　== newVerTxt = " + newVerTxt);
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, "00-00-00-00-00-00", temp.getMac(), "smartdoor", "smartdoorcontent");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reads isUpdateVersion as it stands when onCreate reaches this line; the version-success
        // case in handleMessage sets the same texts again later.
        if (isUpdateVersion)
        {
            newVerTxt.setText("有新版本");
            soft_image.setVisibility(View.VISIBLE);
        } else
        {
            newVerTxt.setText("已是最新版本");
            soft_image.setVisibility(View.GONE);
        }
    }

    @Override
    public void initHongMiHeader()
    {

    }



    @Override
    public void XmppConnectionEvent(XmppConnectionEvent mXmppConnectionEvent)
    {

    }

    @Override
    public void LockBluetoothEvent(LockBluetoothEvent mLockBluetoothEvent)
    {
        // Only events tagged "deviceinfo" start an install; openBluetooth puts that same tag in
        // the guide dialog's intent.
        if (mLockBluetoothEvent != null && "deviceinfo".equals(mLockBluetoothEvent.type))
        {
            if (dialogPop != null)
            {
                dialogPop.dismiss();
                dialogPop = null;
            }
            dialgo.show();
            dialgo.setMessage(getResources().getString(R.string.upgrading_firmware_1215));
            // Installs the file whose path the download-success message stored, together with the
            // current version string.
            mDSMControl.updateNewVersion(sdkmac, filePath, softV);
        }
    }

    @Override
    public void doReceive(Intent mIntent)
    {

    }

    private void initView()
    {
        //锁名称   已添加指纹数  剩余指纹数  硬件版本
        ddinfo_img.setText(ddinfo_name);
        already_fingerprinty_num.setText(fingeruserdnum);
        residue_fingerprinty_num.setText(fingerunuserdnum);
        // The hardware-version label shows the same softV string that isUpdateVer compares.
        ddinfo_hardV.setText(softV);
    }

    private void initTop()
    {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.ddinfo_name_title));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DeviceInfoActivity.this.finish();
            }
        });
        commonheaderrightbtn.setVisibility(View.GONE);
    }

    @OnClick(R.id.update_yc)
    public void updateVersion()
    {
        if (isUpdateVersion)
        {
            // Reached only after message 1046 or a positive description check; in the latter case
            // mUpdateVer may still be null here, and the dialog names no version.
            AlertUtil.showDialog(DeviceInfoActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.update_ts) + (mUpdateVer != null ? mUpdateVer.getAppVersion() : "") + getResources().getString(R.string.update_ts_isok), save);
        } else
        {
            showToast(getResources().getString(R.string.update_nonew_version));
        }
    }

    /**
     * Runs when the upgrade dialog is confirmed. With no UpdateVer yet, or an empty URL, it only
     * shows a toast and never downloads.
     */
    DialogInterface.OnClickListener save = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            String url = "";
            if (mUpdateVer != null)
            {
                url = mUpdateVer.getAppUrl();
            }
            if ("".equals(url))
            {
                showToast(R.string.not_download_firmware_url);
            } else
            {
                dialgo = ShowDialogUtil.showSuperProgressDiaglog(
                        DeviceInfoActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.update_new6), 65000,
                        new SuperProgressDialog.OnTimeOutListener()
                        {

                            @Override
                            public void onTimeOut(SuperProgressDialog progressDialog)
                            {

                            }
                        });

                // The file name is the last "/" segment of the URL; for example, "a/b/lock_v2.bin"
                // gives "lock_v2.bin".
                String[] strs = url.split("/");
                String name = strs[strs.length - 1];
                LogUtil.logMsg(null, "DeviceInfoActivity 文件名称" + " name = " + name);
                // Saves into the folder built by filePath(mac); the stored path comes back in the
                // download-success message.
                mDSMControl.downloadNewVersion(url, filePath(mac), name);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg)
    {
        // Returning false at the end lets the Handler also run its own handleMessage, which by
        // default does nothing.
        switch (msg.what)
        {
            case CMDTYPEINSTALADRESSUCCESS:
                String backmsg = msg.obj + "";
                LogUtil.logMsg(null, "DeviceInfoActivity backmsg = " + backmsg);
                break;

            case DSMControl.GET_NEW_FIRMWARE_VERSION_SUCCESS://版本升级用到的接口
                mUpdateVer = (UpdateVer) msg.obj;
                // Any successful version answer marks an update as available; it is not compared
                // with softV.
                isUpdateVersion = true;
                if (isUpdateVersion)
                {
                    newVerTxt.setText("有新版本");
                    soft_image.setVisibility(View.VISIBLE);
                } else
                {
                    newVerTxt.setText("已是最新版本");
                    soft_image.setVisibility(View.GONE);
                }
                break;
            case DSMControl.DOWNLOAD_NEW_FIRMWARE_VERSION_SUCCESS: // firmware download finished
                if (dialgo != null)
                {
                    dialgo.dismiss();
                }
                // The stored path is what LockBluetoothEvent installs once the user has connected
                // over Bluetooth.
                filePath = (String) msg.obj;
                openBluetooth();
                dialgo.setMessage(getResources().getString(R.string.upgrading_firmware_1215));
                break;
            case DSMControl.DOWNLOAD_NEW_FIRMWARE_VERSION_FAIL: // firmware download failed
                if (dialgo != null)
                {
                    dialgo.dismiss();
                }
                showToast(R.string.download_firmware_fail);
                break;
            case DSMControl.DOWNLOAD_NEW_FIRMWARE_VERSION_PROGRESS: // firmware download progress
                dialgo.setMessage(getResources().getString(R.string.completed_1214) + msg.arg1 + "%");
                break;
            case DSMControl.UPDATE_NEW_FIRMWARE_VERSION_SUCCESS: // device update finished
                if (dialgo != null)
                {
                    dialgo.dismiss();
                }
                soft_image.setVisibility(View.GONE);
                showToast(R.string.upgrade_completed_1217);
                break;
            case DSMControl.UPDATE_NEW_FIRMWARE_VERSION_PROGRESS: // device update progress
                dialgo.setMessage(getResources().getString(R.string.install_completed_1214) + msg.arg1 + "%");
                break;
            case DSMControl.UPDATE_NEW_FIRMWARE_VERSION_FAIL: // bluetooth connection failed
                if (dialgo != null)
                {
                    dialgo.dismiss();
                }
                // Passes the failure text from the message and the qwewq view to the Bluetooth
                // prompt dialog.
                PromptNotBluetooth.notBluetoothDialog(DeviceInfoActivity.this, (String) msg.obj, qwewq);
                break;
        }
        return false;
    }

    /**
     * * A 表示当前版本的日期，B 表示服务器上的日期  （根据服务器返回的版本号与当前的版本号比较，若相同则不显示）
     */
    private boolean isUpdateVer(String curVer, String newVer)
    {
        if ((curVer != null) && (!"".equals(curVer)) && (newVer != null)
                && (!"".equals(newVer)))
        {
            String[] curs = curVer.split("_");
            String curTime = curs[1];
            String[] news = newVer.split("_");
            String newTime = news[1];
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date A, B;
            try
            {
                A = df.parse(curTime);
                B = df.parse(newTime);
                if (A.getTime() > B.getTime())
                {
                    return false;
                } else
                {
                    return A.getTime() < B.getTime();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        } else
        {
            return false;
        }
    }

    private void loadingDialog()
    {
        // The timeout listener dismisses the dialog and shows a timeout toast only if it is still
        // showing, so a dialog already closed by closeLoadingDialog stays silent.
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.waiting), getResources().getString(R.string.loading), 5000,
                new SuperProgressDialog.OnTimeOutListener()
                {

                    @Override
                    public void onTimeOut(SuperProgressDialog progressDialog)
                    {
                        if (pDialog != null && pDialog.isShowing())
                        {
                            pDialog.dismiss();
                            Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void closeLoadingDialog()
    {
        if (pDialog != null && pDialog.isShowing())
        {
            pDialog.dismiss();
        }
    }

    public Toast mToast = null;

    @Override
    public void showToast(int sourceid)
    {
        // Ids of zero or below are ignored. Any earlier toast is cancelled first, so rapid calls
        // replace each other rather than queue.
        if (sourceid > 0)
        {
            if (mToast != null)
                mToast.cancel();
            mToast = Toast.makeText(this, sourceid,
                    Toast.LENGTH_SHORT);
            mToast.show();
        }
    }


    private void openBluetooth()
    {
        Intent intent = new Intent();
        intent.putExtra("type", "deviceinfo");
        intent.putExtra("devicetype", "xddoorlock");
        // The guide dialog carries the "deviceinfo" tag and the door lock device type; the install
        // step waits for an event with that tag.
        ProtectChargeGuildDialog mPopWindow = new ProtectChargeGuildDialog(this);
        mPopWindow.setIntent(intent);
        mPopWindow.show();
    }

    public static String filePath(String mac)
    {
        String path;
        // Uses external storage when it is mounted, otherwise the download cache directory. Each
        // device gets its own folder, named by its mac, under fixed "firmware" subfolders. The
        // result ends with a separator, so a file name can be appended directly.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            path = Environment.getExternalStorageDirectory().toString()
                    + File.separator + "konkelock" + File.separator + "firmware"
                    + File.separator + mac + File.separator;
        } else
        {
            path = Environment.getDownloadCacheDirectory().toString()
                    + File.separator + "konkelock" + File.separator + "firmware"
                    + File.separator + mac + File.separator;
        }
        return path;
    }

}
