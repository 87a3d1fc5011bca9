/*
 * Shows and edits the image settings (flip, mirror, backlight compensation, wide dynamic range,
 * OSD watermark) of one device whose id arrives in the intent. onCreate picks the config list for
 * a power socket or a camera, registers for device callbacks and asks the device for each config;
 * every get reply redraws the switches from the device's cached configs, and the wait dialog
 * closes once all are cached. Toggling a switch writes into the cached config and sends it back,
 * with the config name queued in mSettingConfigs until its set reply arrives. Watermark text comes
 * from a sticky EventBus event, goes through the handler to the text field, then a ChannelTitle
 * request whose reply uploads the rendered text.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.basic.G;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.DeviceConfigType;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.event.KCameraVisionSetWatermarkEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.AVEncVideoWidget;
import com.lib.funsdk.support.config.CameraParam;
import com.lib.funsdk.support.config.CameraParamEx;
import com.lib.funsdk.support.config.ChannelTitle;
import com.lib.funsdk.support.config.FVideoOsdLogo;
import com.lib.funsdk.support.config.PowerSocketImage;
import com.lib.funsdk.support.config.SimplifyEncode;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunDeviceSocket;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_TitleDot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The activity is its own listener for clicks, device callbacks, spinners, handler messages and
 * keys, so all device replies for this screen end up in its methods.
 */
public class KCameraVisionSettingActivity extends Activity implements View.OnClickListener, OnFunDeviceOptListener, AdapterView.OnItemSelectedListener, Handler.Callback, View.OnKeyListener {


    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    RelativeLayout cameraheader;
    TextView resolutiontv;
    RelativeLayout resolutionrl;
    TextView visionfliptv;
    /**
     * flip, leftrightflip, watermark, bgbcbtn and kdtbtn keep their switch state in the view tag:
     * Integer 1 means on, 0 means off, and null means refreshCameraConfig has not set it from a
     * loaded config yet.
     */
    ImageView flip;
    RelativeLayout fliprl;
    ImageView leftrightflip;
    RelativeLayout leftrightfliprl;
    EditText watermarktxt;
    ImageView watermark;
    RelativeLayout watermarkrl;
    ImageButton bgbcbtn;
    ImageButton kdtbtn;
    TextView reducenoisetv;
    RelativeLayout reducenoiserl;
    ImageButton electrictantishakebtn;
    TextView lighttestingmodetv;
    RelativeLayout lighttestingmoderl;
    TextView commonheadertitle;
    TextView bgbctxt;
    TextView kdttxt;

    /**
     * Closes the screen, the same as the back button in onClick.
     */
    public void clickLeft() {
        this.finish();
    }

    /**
     * Resolved once in onCreate; every config read and write below goes through this device's
     * config cache.
     */
    private FunDevice mFunDevice = null;
    /**
     * Built in onCreate with this activity as callback, so queued messages reach handleMessage on
     * the main thread; the text watcher also posts its delayed check here.
     */
    private Handler handler;
    /**
     * Created lazily by the showWaitDialog overloads and shared by the load phase and the save
     * phase.
     */
    private DialogWaitting mWaitDialog = null;
    /**
     * Last toast shown, kept so the next one can cancel it.
     */
    private Toast mToast = null;

    /**
     * 设备配置命令：供电插座
     */
    private final String DEV_CONFIGS_FOR_SOCKET[] = new String[]{
            "PowerSocket.Image",
    };

    /**
     * 设备配置命令：非供电插座
     */
    private final String DEV_CONFIGS_FOR_CAMERA[] = new String[]{
            "Simplify.Encode",   // 设置编码
            "fVideo.OsdLogo",   // 设置视频通道OSDlogo
            "Camera.Param",     // 设置摄像头配置
            "Camera.ParamEx",
            "AVEnc.VideoWidget",
    };
    /**
     * Set in onCreate to the socket or camera list; it decides which configs are requested, which
     * get replies count, and when loading is complete.
     */
    private String[] DEV_CONFIGS = null;
    /**
     * Non-null only between handleMessage storing the ChannelTitle config and the next
     * trySaveCameraConfig; while it is set, a ChannelTitle reply uploads the watermark bitmap.
     */
    private ChannelTitle mSetChannelTitle = null;
    /**
     * Created on the first upload with the text view's size at that time and reused afterwards.
     */
    private SDK_TitleDot mTitleDot = null;
    /**
     * Names of set requests still awaiting a reply; as a list it can hold duplicates, so two quick
     * clicks that add "Camera.Param" twice need two success callbacks before it is empty.
     */
    private List<String> mSettingConfigs = new ArrayList<String>();

    /**
     * Layout and injection come before any view access, and the handler is built before the text
     * watcher can post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_vision_setting_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        handler = new Handler(this);
        commonheadertitle.setText("图像设置");
        commonheaderrightbtn.setVisibility(View.GONE);


        // Each edit schedules a check 50 ms later on the handler that compares the text captured
        // before the edit with the field's content and can then call trySaveCameraConfig.
        watermarktxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Appending "" turns the Editable into a String snapshot, so later edits do not
                // change the captured value.
                final String txt = watermarktxt.getText() + "";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (txt.equals(watermarktxt.getText())) {
                            trySaveCameraConfig();
                        }
                    }
                }, 50);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A missing extra gives id 0; if no device matches, findDeviceById's result is handled
        // just below.
        int devId = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
        mFunDevice = FunSupport.getInstance().findDeviceById(devId);


        // Without a device nothing else in onCreate runs, so no listener is registered and no
        // config is requested.
        if (mFunDevice == null) {
            finish();
            return;
        }

        // A power socket only uses its image config; any other device uses the five camera
        // configs.
        if (mFunDevice instanceof FunDeviceSocket) {
            DEV_CONFIGS = DEV_CONFIGS_FOR_SOCKET;
        } else {
            DEV_CONFIGS = DEV_CONFIGS_FOR_CAMERA;
        }

        boolean isSocket = (mFunDevice instanceof FunDeviceSocket);

        // 注册设备设置回调
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);


        // Requested after the listener is registered so the replies reach this activity.
        tryGetCameraConfig();
        // The text saved on the watermark screen (a sticky event) is taken once the configs are asked.
        EventBus.getDefault().registerSticky(this, "KCameraVisionSetWatermarkEvent", KCameraVisionSetWatermarkEvent.class);

    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations so the device singleton and the event bus stop calling into a
        // destroyed activity.
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Back finishes, Save runs a full save, the listed switch buttons only flip their selected
     * state without sending anything, and other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.backBtnInTopLayout) {
            if (id != R.id.btnSave) {
                switch (id) {

                    case R.id.btnSwitchCameraAntiShake:
                    case R.id.btnSwitchCameraBLCMode:
                    case R.id.btnSwitchCameraFlip:
                    case R.id.btnSwitchCameraMirror:
                    case R.id.btnSwitchCameraOSD:
                    case R.id.btnSwitchCameraWideDynamic:
                        v.setSelected(!v.isSelected());
                        break;
                    default:
                        break;
                }

            } else {
                trySaveCameraConfig();
            }
        } else {
            finish();
        }
    }


    /**
     * The spinner's tag must be an Integer[] parallel to its items; e.g. tag {0, 5, 10} with
     * position 1 returns 5, while a position outside the array, such as -1 with nothing selected,
     * returns 0.
     */
    private int getSpinnerValue(Spinner spinner) {
        Integer[] values = (Integer[]) spinner.getTag();
        int pos = spinner.getSelectedItemPosition();
        if (pos >= 0 && pos < values.length) {
            return values[pos];
        }
        return 0;
    }

    /**
     * Returns the first index whose value matches; e.g. tag {10, 20} and value 20 gives 1, and an
     * unknown value 30 falls back to 0, the first item.
     */
    private int getSpinnerPosition(Spinner spinner, int value) {
        Integer[] values = (Integer[]) spinner.getTag();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value)
                return i;
        }
        return 0;
    }

    /**
     * Exact, case-sensitive match against DEV_CONFIGS, used to skip get replies this screen did
     * not ask for, such as "ChannelTitle".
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
     * Tag 1 means on. Any other non-null tag is treated as off. A null tag means the config has not
     * loaded yet, so the click is ignored.
     */
    public void clickWatermark() {
        if (watermark.getTag() == null) return;
        if (watermark.getTag().equals(1)) {
            watermark.setTag(0);
            watermark.setImageResource(R.drawable.kcamera_switch_close);
        } else {
            watermark.setTag(1);
            watermark.setImageResource(R.drawable.kcamera_switch_open);
        }

        // Unlike the other switches, the watermark switch goes through the full save, which
        // resends every loaded camera config.
        trySaveCameraConfig();
    }


    /**
     * Mirrors the cached configs into the switches and the text field; each block is skipped while
     * its config is not cached, so values drawn from earlier replies stay. It runs after every get
     * and set success.
     */
    private void refreshCameraConfig() {
        boolean isSocket = (mFunDevice instanceof FunDeviceSocket);
        // For a socket only getPowerSocketImage is called and no view is updated.
        if (isSocket) {
            ((FunDeviceSocket) mFunDevice).getPowerSocketImage();
        } else {
            SimplifyEncode encodeConfig = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");

            CameraParam cameraParam = (CameraParam) mFunDevice.getConfig("Camera.Param");
            // Camera.Param feeds three switches: vertical flip, left-right mirror and backlight
            // compensation.
            if (cameraParam != null) {
                if (cameraParam.getPictureFlip()) {
                    flip.setTag(1);
                    flip.setImageResource(R.drawable.kcamera_switch_open);
                } else {
                    flip.setTag(0);
                    flip.setImageResource(R.drawable.kcamera_switch_close);
                }

                if (cameraParam.getPictureMirror()) {
                    leftrightflip.setTag(1);
                    leftrightflip.setImageResource(R.drawable.kcamera_switch_open);
                } else {
                    leftrightflip.setTag(0);
                    leftrightflip.setImageResource(R.drawable.kcamera_switch_close);
                }


                if (cameraParam.getBLCMode()) {
                    bgbcbtn.setTag(1);
                    bgbcbtn.setImageResource(R.drawable.kcamera_switch_open);
                } else {
                    bgbcbtn.setTag(0);
                    bgbcbtn.setImageResource(R.drawable.kcamera_switch_close);
                }
            }


            // Camera.ParamEx feeds the wide dynamic range switch.
            CameraParamEx cameraParamEx = ((CameraParamEx) mFunDevice.getConfig("Camera.ParamEx"));
            if (cameraParamEx != null) {
                if (cameraParamEx.getWideDynamic()) {
                    kdtbtn.setTag(1);
                    kdtbtn.setImageResource(R.drawable.kcamera_switch_open);
                } else {
                    kdtbtn.setTag(0);
                    kdtbtn.setImageResource(R.drawable.kcamera_switch_close);
                }
            }


            // The OSD logo enable flag drives the watermark switch.
            FVideoOsdLogo osdLogo = (FVideoOsdLogo) mFunDevice.getConfig("fVideo.OsdLogo");
            if (osdLogo != null) {
                if (osdLogo.getEnable()) {
                    watermark.setTag(1);
                    watermark.setImageResource(R.drawable.kcamera_switch_open);
                } else {
                    watermark.setTag(0);
                    watermark.setImageResource(R.drawable.kcamera_switch_close);
                }
            }


            // Setting the text fires the text watcher, which schedules its delayed save check.
            AVEncVideoWidget avEncVideoWidget = (AVEncVideoWidget) mFunDevice.getConfig("AVEnc.VideoWidget");
            if (avEncVideoWidget != null) {
                watermarktxt.setText(avEncVideoWidget.getChannelTitle());
            }


        }
    }

    /**
     * Wraps the array in a list view and compares each element with equals, so a null target is
     * matched only by a null element.
     */
    public static boolean contains(String[] arr, String targetValue) {
        return Arrays.asList(arr).contains(targetValue);

    }

    /**
     * Shows the wait dialog, then for each config first drops the cached copy and asks the device
     * for it, either device-wide or for the current channel depending on which DeviceConfigType
     * list names it.
     */
    private void tryGetCameraConfig() {
        if (mFunDevice != null) {
            showWaitDialog();

            for (String cmdName : DEV_CONFIGS) {
                // 无效化配置信息
                mFunDevice.invalidConfig(cmdName);

                if (contains(DeviceConfigType.DeviceConfigCommon, cmdName)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, cmdName);
                } else if (contains(DeviceConfigType.DeviceConfigByChannel, cmdName)) {
                    // Per-channel configs are requested for the device's CurrChannel.
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, cmdName, mFunDevice.CurrChannel);
                }
            }
        }
    }


    /**
     * True only when every name in DEV_CONFIGS is cached; for a camera all five must be present,
     * and one missing keeps the wait dialog open.
     */
    private boolean isAllConfigGetted() {
        for (String cmdName : DEV_CONFIGS) {
            if (null == mFunDevice.getConfig(cmdName))
                return false;
        }
        return true;
    }

    /**
     * Toggles the wide dynamic range tag, copies it into the cached Camera.ParamEx and sends only
     * that config; its name is queued so the set reply can remove it. No wait dialog is shown
     * here.
     */
    public void clickKdtbtn() {
        if (kdtbtn.getTag() == null) return;
        if (kdtbtn.getTag().equals(1)) {
            kdtbtn.setTag(0);
            kdtbtn.setImageResource(R.drawable.kcamera_switch_close);

        } else {
            kdtbtn.setTag(1);
            kdtbtn.setImageResource(R.drawable.kcamera_switch_open);
        }
        CameraParamEx cameraParamEx = ((CameraParamEx) mFunDevice.getConfig("Camera.ParamEx"));
        if (cameraParamEx != null) {

            if (kdtbtn.getTag().equals(1)) {
                cameraParamEx.setWideDynamic(true);
            } else {
                cameraParamEx.setWideDynamic(false);
            }


        }
        synchronized (mSettingConfigs) {
            mSettingConfigs.add(cameraParamEx.getConfigName());
        }
        FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, cameraParamEx);



    }

    /**
     * Toggles the mirror tag; the queueing and the set request run only when Camera.Param is
     * cached.
     */
    public void clickLeftRightFlip() {
        if (leftrightflip.getTag() == null) return;
        if (leftrightflip.getTag().equals(1)) {
            leftrightflip.setTag(0);
            leftrightflip.setImageResource(R.drawable.kcamera_switch_close);
        } else {
            leftrightflip.setTag(1);
            leftrightflip.setImageResource(R.drawable.kcamera_switch_open);
        }
        CameraParam cameraParam = (CameraParam) mFunDevice.getConfig("Camera.Param");
        if (cameraParam != null) {
            if (leftrightflip.getTag().equals(1)) {
                cameraParam.setPictureMirror(true);
            } else {
                cameraParam.setPictureMirror(false);
            }

            synchronized (mSettingConfigs) {
                mSettingConfigs.add(cameraParam.getConfigName());
            }
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, cameraParam);
        }
    }

    /**
     * Toggles the vertical flip tag, writes it into the cached Camera.Param, queues its name and
     * sends it.
     */
    public void clickFlip() {
        if (flip.getTag() == null) return;
        if (flip.getTag().equals(1)) {
            flip.setTag(0);
            flip.setImageResource(R.drawable.kcamera_switch_close);
        } else {
            flip.setTag(1);
            flip.setImageResource(R.drawable.kcamera_switch_open);
        }
        CameraParam cameraParam = (CameraParam) mFunDevice.getConfig("Camera.Param");
        if (cameraParam != null) {
            if (flip.getTag().equals(1)) {
                cameraParam.setPictureFlip(true);
            } else {
                cameraParam.setPictureFlip(false);
            }

        }
        synchronized (mSettingConfigs) {
            mSettingConfigs.add(cameraParam.getConfigName());
        }
        FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, cameraParam);
    }

    /**
     * Toggles backlight compensation; the image is set before the tag here, which gives the same
     * result because both branches are decided from the old tag.
     */
    public void clickBGBC() {
        if (bgbcbtn.getTag() == null) return;
        if (bgbcbtn.getTag().equals(1)) {
            bgbcbtn.setImageResource(R.drawable.kcamera_switch_close);
            bgbcbtn.setTag(0);
        } else {
            bgbcbtn.setImageResource(R.drawable.kcamera_switch_open);
            bgbcbtn.setTag(1);
        }

        CameraParam cameraParam = (CameraParam) mFunDevice.getConfig("Camera.Param");
        if (cameraParam != null) {
            if (bgbcbtn.getTag().equals(1)) {
                cameraParam.setBLCMode(true);
            } else {
                cameraParam.setBLCMode(false);
            }

        }
        synchronized (mSettingConfigs) {
            mSettingConfigs.add(cameraParam.getConfigName());
        }
        FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, cameraParam);
    }

    /**
     * Writes every switch tag into the cached configs and sends each loaded one as its own request.
     * Clearing mSettingConfigs first makes the dialog wait only for this batch.
     */
    private void trySaveCameraConfig() {
        // A ChannelTitle reply arriving after this point no longer uploads the watermark bitmap
        // until handleMessage sets this again.
        mSetChannelTitle = null;
        // 供电插座
        boolean isSocket = mFunDevice instanceof FunDeviceSocket;
        if (isSocket) {

            // For a socket the flip value is fixed at 1 and compared with the device's current
            // flip; the wait dialog and the set request happen only when they differ.
            mFlip = 1;
            PowerSocketImage powerSocketImage = (PowerSocketImage) mFunDevice.checkConfig("PowerSocket.Image");
            if (mFlip != powerSocketImage.getFlip()) {
                powerSocketImage.setFlip(mFlip);

                showWaitDialog();
                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, powerSocketImage);


            }
        }

        //非供电插座
        else {

            // The encode config is resent exactly as cached, since no field of it is changed here.
            SimplifyEncode encodeConfig = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");


            CameraParam cameraParam = (CameraParam) mFunDevice.getConfig("Camera.Param");

            if (cameraParam != null) {

                // These tag reads rely on refreshCameraConfig having already set each tag from a
                // loaded config.
                if (flip.getTag().equals(1)) {
                    cameraParam.setPictureFlip(true);
                } else {
                    cameraParam.setPictureFlip(false);
                }

                if (leftrightflip.getTag().equals(1)) {
                    cameraParam.setPictureMirror(true);
                } else {
                    cameraParam.setPictureMirror(false);
                }

                if (bgbcbtn.getTag().equals(1)) {
                    cameraParam.setBLCMode(true);
                } else {
                    cameraParam.setBLCMode(false);
                }

            }
            CameraParamEx cameraParamEx = ((CameraParamEx) mFunDevice.getConfig("Camera.ParamEx"));
            if (cameraParamEx != null) {

                if (kdtbtn.getTag().equals(1)) {
                    cameraParamEx.setWideDynamic(true);
                } else {
                    cameraParamEx.setWideDynamic(false);
                }


            }
            FVideoOsdLogo osdLogo = (FVideoOsdLogo) mFunDevice.getConfig("fVideo.OsdLogo");
            if (osdLogo != null) {
                if (watermark.getTag().equals(1)) {
                    osdLogo.setEnable(true);
                } else {
                    osdLogo.setEnable(false);
                }
            }





            mSettingConfigs.clear();
            // Each name is queued before its request is sent, so a fast success callback finds it;
            // e.g. with all four configs cached, four names are queued and the dialog closes only
            // after the fourth success.
            if (encodeConfig != null) {
                synchronized (mSettingConfigs) {
                    mSettingConfigs.add(encodeConfig.getConfigName());
                }

                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, encodeConfig);
            }

            if (cameraParam != null) {
                synchronized (mSettingConfigs) {
                    mSettingConfigs.add(cameraParam.getConfigName());
                }
                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, cameraParam);
            }

            if (cameraParamEx != null) {
                synchronized (mSettingConfigs) {
                    mSettingConfigs.add(cameraParamEx.getConfigName());
                }
                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, cameraParamEx);
            }

            if (osdLogo != null) {
                synchronized (mSettingConfigs) {
                    mSettingConfigs.add(osdLogo.getConfigName());
                }
                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, osdLogo);
            }


        }
    }

    /**
     * Shows the watermark text and widens the view to the measured text width rounded up to a
     * multiple of 8; e.g. 61.7 px gives 61 % 8 = 5 and a width of (int)(61.7 + 3) = 64, while
     * exactly 64.0 stays 64.
     */
    private void setOSDName(String name) {

        watermarktxt.setText(name);
        float measureText = watermarktxt.getPaint().measureText(name);
        // 宽度向上对齐到8的倍数
        int i = ((int) measureText) % 8;
        if (i != 0)
            watermarktxt.setWidth((int) (measureText + 8 - i));
        else watermarktxt.setWidth((int) measureText);
    }

    /**
     * Renders the text view to bytes with MyUtils.getPixelsToDevice and sends them with the view's
     * current size as the channel title dot; if no bytes come back, nothing is sent.
     */
    private void setChannelTitleDot() {
        byte[] bytes = MyUtils.getPixelsToDevice(watermarktxt);
        if (bytes == null) {
            return;
        }

        if (mTitleDot == null) {
            mTitleDot = new SDK_TitleDot(watermarktxt.getWidth(), watermarktxt.getHeight());
        }
        G.SetValue(mTitleDot.st_3_pDotBuf, bytes);
        // Width and height are stored as short in the title dot struct.
        mTitleDot.st_0_width = (short) watermarktxt.getWidth();
        mTitleDot.st_1_height = (short) watermarktxt.getHeight();
        FunSupport.getInstance().requestDeviceTitleDot(mFunDevice, mTitleDot);
    }


    /**
     * Spinner selection needs no action on this screen; both callbacks exist only for the
     * interface.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Login callbacks are not used by this screen.
     */
    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

    }

    /**
     * Counts only replies for this device and a listed config: the dialog closes once everything
     * is cached, and the switches are redrawn on every reply, so they fill in as configs arrive.
     */
    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName,
                                         int nSeq) {
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()
                && isCurrentUsefulConfig(configName)) {

            if (isAllConfigGetted()) {
                hideWaitDialog();
            }

            refreshCameraConfig();
        }

        // ChannelTitle is not in DEV_CONFIGS, so it is checked apart from the filter above, and
        // without a device id check.
        if ("ChannelTitle".equals(configName)) {
            if (mSetChannelTitle != null) {
                setChannelTitleDot();
            }
        }

    }

    /**
     * A failed get only shows the error text; the wait dialog stays open.
     */
    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
        showToast(FunError.getErrorStr(errCode));
    }

    /**
     * Removes one queued occurrence of the name, closes the dialog once the queue is empty, then
     * redraws the switches from the cache.
     */
    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()) {

            synchronized (mSettingConfigs) {
                if (mSettingConfigs.contains(configName)) {
                    mSettingConfigs.remove(configName);
                }

                //所有配置更改成功，才关闭等待对话框
                if (mSettingConfigs.size() == 0) {
                    hideWaitDialog();
                }
            }

            refreshCameraConfig();
            // Shows at most one success toast per 3000 ms; e.g. four set replies from one save
            // within a second show a single toast. Because currentTime starts at 0, the first
            // success always shows it.
            long now = System.currentTimeMillis();
            if (now - currentTime > 3000) {
                currentTime = now;
                Toast.makeText(KCameraVisionSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Time in milliseconds of the last success toast, used only for the throttle above.
     */
    private long currentTime = 0;


    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName,
                                        Integer errCode) {
        // Any failed set closes the dialog at once, even with other sets pending; the failed name
        // stays queued until the next full save clears the list.
        hideWaitDialog();
        showToast(FunError.getErrorStr(errCode));
    }

    /**
     * Option, info change and file list callbacks are not used by this screen.
     */
    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String option) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String option,
                                     Integer errCode) {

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
    public void onDeviceFileListChanged(FunDevice funDevice,
                                        H264_DVR_FILE_DATA[] files, byte[] bytes) {

    }

    /**
     * The three overloads share one lazily created dialog and differ only in the message shown:
     * none, a string resource, or a plain string.
     */
    public void showWaitDialog() {
        if (null == mWaitDialog) {
            mWaitDialog = new DialogWaitting(this);
        }
        mWaitDialog.show();
    }

    public void showWaitDialog(int resId) {
        if (null == mWaitDialog) {
            mWaitDialog = new DialogWaitting(this);
        }
        mWaitDialog.show(resId);
    }

    public void showWaitDialog(String msg) {
        if (null == mWaitDialog) {
            mWaitDialog = new DialogWaitting(this);
        }
        mWaitDialog.show(msg);
    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    public void hideWaitDialog() {
        if (null != mWaitDialog) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * A null message is ignored; the previous toast is cancelled so messages do not stack up.
     */
    public void showToast(String msg) {
        if (null != msg) {
            //防止toast overlay
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Only positive resource ids are shown; 0 or a negative id is ignored.
     */
    public void showToast(int resId) {
        if (0 < resId) {
            //防止toast overlay
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }


    /**
     * Found by the method name passed to registerSticky; it moves the text into message 1 so the
     * view work runs on the main thread whatever thread posts the event.
     */
    public void KCameraVisionSetWatermarkEvent(KCameraVisionSetWatermarkEvent event) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = event.msg;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The watermark text: drawn in the text view, then the ChannelTitle reply uploads it.
            case 1:
                setOSDName((String) msg.obj);
                // The value from checkConfig marks an upload as pending, and the request below
                // brings the ChannelTitle reply that performs it.
                mSetChannelTitle = (ChannelTitle) mFunDevice.checkConfig(ChannelTitle.CONFIG_NAME);
                FunSupport.getInstance().requestDeviceConfig(mFunDevice, ChannelTitle.CONFIG_NAME);
                break;
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage too, which does nothing by
        // default.
        return false;
    }


    /**
     * Used only by the socket branch of trySaveCameraConfig.
     */
    private int mFlip;

    /**
     * The back key finishes the screen; true is returned for every key, so the view this listener
     * is attached to consumes all key events.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;

        }
        return true;
    }
}
