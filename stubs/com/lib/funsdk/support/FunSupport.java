// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.FunSupport): there is no camera
// cloud and no camera, so this plays both. It keeps the registered accounts, the account's camera
// list and, per camera, every config the app sets or sends, and answers each request through the
// listeners on the main thread, so a screen reads back what it wrote. The cameras themselves
// (Camera, started with startCamera) keep their own login password and firmware: a camera that
// runs and is on a Wi-Fi answers, one that doesn't answers nothing, and a wrong password is
// refused with EE_PASSWORD_NOT_VALID. A camera waiting for Wi-Fi joins the one quick config sends
// and reports itself. A camera sees one plain picture (a colour) and keeps files on its card: those
// put there by a hand at it (putFile) and those its motion detection records (motion); it lists
// them by day (calendar, file lists) and downloads them as JPEG frames. Its card's two partitions
// (pictures, recordings) report their sizes less its files', and a "Clear" of one empties its files.
package com.lib.funsdk.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.funsdk.support.config.BaseConfig;
import com.lib.funsdk.support.config.DetectMotion;
import com.lib.funsdk.support.config.DevCmdOPSCalendar;
import com.lib.funsdk.support.config.JsonConfig;
import com.lib.funsdk.support.config.ModifyPassword;
import com.lib.funsdk.support.config.OPCompressPic;
import com.lib.funsdk.support.config.OPStorageManager;
import com.lib.funsdk.support.config.OPPTZControl;
import com.lib.funsdk.support.config.OPPTZPreset;
import com.lib.funsdk.support.config.StorageInfo;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.H264_DVR_TIME;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_TitleDot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FunSupport {

    /** Error codes given to the failure callbacks. */
    public static final int EE_USER_EXISTS = -604000;
    /** The callers ask for the device list again on this one. */
    public static final int EE_DEVICE_EXISTS = -604101;
    public static final int EE_PASSWORD_NOT_VALID = -11301;
    public static final int EE_USER_NOT_EXIST = -11302;
    public static final int EE_NOT_LOGGED_IN = -11303;
    public static final int EE_CONFIG_NOT_EXIST = -11406;

    public interface OnFunDeviceGetJsonListener {
        void onResult(FunDevice funDevice, String jsonStr);
    }

    public interface OnFunDeviceMonthPicListener {
        void onResult(FunDevice funDevice, String jsonMonthPic);
    }

    /** The config that holds the camera's firmware (KCameraDeviceActivity reads it as JSON). */
    public static final String VERSION_CONFIG = "Custom.CustomVerionCfg";
    /** The config of the camera's status light ({"ison": 1 or 0}). */
    public static final String STATUS_LIGHT_CONFIG = "FbExtraStateCtrl";

    /** A stand-in camera: its serial number, its own password for "admin", its firmware and Wi-Fi. */
    public static class Camera {
        public final String sn;
        public String password;
        /** The Wi-Fi it is on; null while it waits for quick config. */
        public String ssid;
        /** What quick config reports for its model (KCameraConfigureStep2Activity: 80 720p, 81 1080p). */
        public int code = 81;
        public String softwareVersion = "V4.03.R11.00000532.10010.131900.00000";
        public String hardware = "50H20L_18EV200_S38";
        public String devType = "IPC";
        /** A firmware version published to it (null: none); one other than its own it offers and installs. */
        public String published;
        /** The colour of the one picture it sees. */
        public int colour = 0xff4f7fb0;
        /** Its status light: 1 on, 0 off. */
        public int statusLight = 1;
        /** The files on its card ("jpg" pictures and "h264" recordings), with the colour each shows. */
        public final Map<H264_DVR_FILE_DATA, Integer> card = new LinkedHashMap<H264_DVR_FILE_DATA, Integer>();
        /** Its card's partitions in MB: pictures (a picture takes 1) and recordings (a second takes 1). */
        public int[] partitions = {1024, 7168};

        Camera(String sn, String password, String ssid) {
            this.sn = sn;
            this.password = password;
            this.ssid = ssid;
        }

        /** Puts a file on its card (a hand at the camera): a picture ("jpg") or seconds of recording ("h264"). */
        public H264_DVR_FILE_DATA putFile(String type, Calendar begin, int seconds) {
            Calendar end = (Calendar) begin.clone();
            end.add(Calendar.SECOND, seconds);
            H264_DVR_FILE_DATA file = new H264_DVR_FILE_DATA();
            G.SetValue(file.st_2_fileName, String.format(Locale.US, "/card/%1$tF_%1$tH.%1$tM.%1$tS-%2$tH.%2$tM.%2$tS.%3$s",
                    begin, end, type).getBytes(StandardCharsets.UTF_8));
            setTime(file.st_3_beginTime, begin);
            setTime(file.st_4_endTime, end);
            card.put(file, colour);
            return file;
        }

        /** Something moves before it for seconds: with motion detection on, it snaps and records as set, by its clock. */
        public void motion(int seconds) {
            FunDevice device = getInstance().findDeviceBySn(sn);
            DetectMotion detect = device == null ? null : (DetectMotion) device.getConfig(DetectMotion.CONFIG_NAME);
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(FunSDK.DeviceClock(sn));
            if (detect != null && detect.Enable && detect.event.SnapEnable) {
                putFile("jpg", now, 0);
            }
            if (detect != null && detect.Enable && detect.event.RecordEnable) {
                putFile("h264", now, seconds);
            }
        }

        private static void setTime(SDK_SYSTEM_TIME t, Calendar c) {
            t.st_0_year = c.get(Calendar.YEAR);
            t.st_1_month = c.get(Calendar.MONTH) + 1;
            t.st_2_day = c.get(Calendar.DAY_OF_MONTH);
            t.st_3_wday = c.get(Calendar.DAY_OF_WEEK) - 1;
            t.st_4_hour = c.get(Calendar.HOUR_OF_DAY);
            t.st_5_minute = c.get(Calendar.MINUTE);
            t.st_6_second = c.get(Calendar.SECOND);
        }
    }

    /** Writes a picture of one colour as JPEG frames, one after another (a recording: one a second). */
    public static void writePicture(int colour, int width, int height, int frames, String path) throws IOException {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(colour);
        OutputStream out = new FileOutputStream(path);
        try {
            for (int i = 0; i < frames; i++) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } finally {
            out.close();
        }
    }

    /** Seconds since 1970 of a time the camera sends. */
    public static int seconds(SDK_SYSTEM_TIME t) {
        return FunSDK.ToTimeType(new int[] {t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second});
    }

    private static int seconds(H264_DVR_TIME t) {
        return FunSDK.ToTimeType(new int[] {t.st_0_dwYear, t.st_1_dwMonth, t.st_2_dwDay, t.st_3_dwHour, t.st_4_dwMinute,
                t.st_5_dwSecond});
    }

    private static FunSupport instance;

    private final Map<String, String> accounts = new HashMap<String, String>();
    private final List<FunDevice> devices = new ArrayList<FunDevice>();
    private final Map<String, Camera> cameras = new HashMap<String, Camera>();

    private final List<OnFunLoginListener> loginListeners = new ArrayList<OnFunLoginListener>();
    private final List<OnFunRegisterListener> registerListeners = new ArrayList<OnFunRegisterListener>();
    private final List<OnFunDeviceListener> deviceListeners = new ArrayList<OnFunDeviceListener>();
    private final List<OnFunDeviceOptListener> optListeners = new ArrayList<OnFunDeviceOptListener>();
    private final List<OnFunDeviceFileListener> fileListeners = new ArrayList<OnFunDeviceFileListener>();
    private final List<OnFunDeviceRecordListener> recordListeners = new ArrayList<OnFunDeviceRecordListener>();
    private final List<OnFunDeviceWiFiConfigListener> wifiConfigListeners = new ArrayList<OnFunDeviceWiFiConfigListener>();
    private final List<OnFunDeviceGetJsonListener> jsonListeners = new ArrayList<OnFunDeviceGetJsonListener>();
    private OnFunDeviceMonthPicListener monthPicListener;

    private Context context;
    private boolean saveNativePassword;
    private String loginUser;
    private String lastUser;
    private String lastPassword;
    private boolean wifiQuickConfigRunning;

    public static synchronized FunSupport getInstance() {
        if (instance == null) {
            instance = new FunSupport();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSaveNativePassword(boolean save) {
        saveNativePassword = save;
    }

    // ------------------------------------------------------------------ listeners

    public void registerOnFunLoginListener(OnFunLoginListener l) {
        addOnce(loginListeners, l);
    }

    public void registerOnFunRegisterListener(OnFunRegisterListener l) {
        addOnce(registerListeners, l);
    }

    public void registerOnFunDeviceListener(OnFunDeviceListener l) {
        addOnce(deviceListeners, l);
    }

    public void registerOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        addOnce(optListeners, l);
    }

    public void removeOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        optListeners.remove(l);
    }

    public void registerOnFunDeviceFileListener(OnFunDeviceFileListener l) {
        addOnce(fileListeners, l);
    }

    public void removeOnFunDeviceFileListener(OnFunDeviceFileListener l) {
        fileListeners.remove(l);
    }

    public void registerOnFunDeviceRecordListener(OnFunDeviceRecordListener l) {
        addOnce(recordListeners, l);
    }

    public void registerOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        addOnce(wifiConfigListeners, l);
    }

    public void removeOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        wifiConfigListeners.remove(l);
    }

    public void registerOnFunDeviceGetJsonListener(OnFunDeviceGetJsonListener l) {
        addOnce(jsonListeners, l);
    }

    public void removeOnFunDeviceGetJsonListener(OnFunDeviceGetJsonListener l) {
        jsonListeners.remove(l);
    }

    public void registerOnFunDeviceMonthPicListener(OnFunDeviceMonthPicListener l) {
        monthPicListener = l;
    }

    public void unregisterOnFunDeviceMonthPicListener() {
        monthPicListener = null;
    }

    private static <T> void addOnce(List<T> list, T l) {
        if (l != null && !list.contains(l)) {
            list.add(l);
        }
    }

    // ------------------------------------------------------------------ account

    public void doRegister(final String userName, final String password) {
        final boolean exists = accounts.containsKey(userName);
        if (!exists) {
            accounts.put(userName, password);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunRegisterListener l : new ArrayList<OnFunRegisterListener>(registerListeners)) {
                    if (exists) {
                        l.onRegisterNewUserFailed(EE_USER_EXISTS);
                    } else {
                        l.onRegisterNewUserSuccess();
                    }
                }
            }
        });
    }

    public void login(final String userName, final String password) {
        final String known = accounts.get(userName);
        final int error = known == null ? EE_USER_NOT_EXIST
                : known.equals(password) ? 0 : EE_PASSWORD_NOT_VALID;
        if (error == 0) {
            loginUser = userName;
            lastUser = userName;
            lastPassword = password;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunLoginListener l : new ArrayList<OnFunLoginListener>(loginListeners)) {
                    if (error == 0) {
                        l.onLoginSuccess();
                    } else {
                        l.onLoginFailed(error);
                    }
                }
            }
        });
    }

    /** Auto login needs a user that logged in before, with its password kept. */
    public boolean getAutoLogin() {
        return saveNativePassword && lastUser != null;
    }

    public void loginByLastUser() {
        if (lastUser != null) {
            login(lastUser, lastPassword);
        }
    }

    public FunLoginType getLoginType() {
        return FunLoginType.LOGIN_BY_INTERNET;
    }

    // ------------------------------------------------------------------ device list

    public List<FunDevice> getDeviceList() {
        return devices;
    }

    public void requestDeviceList() {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceListener l : new ArrayList<OnFunDeviceListener>(deviceListeners)) {
                    l.onDeviceListChanged();
                }
            }
        });
    }

    public FunDevice findDeviceById(int id) {
        for (FunDevice d : devices) {
            if (d.getId() == id) {
                return d;
            }
        }
        return null;
    }

    public FunDevice findDeviceBySn(String sn) {
        for (FunDevice d : devices) {
            if (d.getDevSn() != null && d.getDevSn().equals(sn)) {
                return d;
            }
        }
        return null;
    }

    /** A device that is not in the list, e.g. to ask for the status of a serial number. */
    public FunDevice buildTempDeivce(FunDevType type, String sn) {
        FunDevice device = new FunDevice();
        device.devType = type;
        device.devSn = sn;
        device.devName = sn;
        return device;
    }

    /** Adds the camera to the logged-in account's list (a known serial number fails). */
    public void requestDeviceAdd(final FunDevice device) {
        final int error = loginUser == null ? EE_NOT_LOGGED_IN
                : findDeviceBySn(device.getDevSn()) != null ? EE_DEVICE_EXISTS : 0;
        if (error == 0) {
            devices.add(device);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceListener l : new ArrayList<OnFunDeviceListener>(deviceListeners)) {
                    if (error == 0) {
                        l.onDeviceAddedSuccess();
                    } else {
                        l.onDeviceAddedFailed(error);
                    }
                }
            }
        });
    }

    /** The password the SDK logs in to that camera with. */
    public void setDevicePwd(String sn, String password) {
        FunDevice device = findDeviceBySn(sn);
        if (device != null) {
            device.loginPsw = password;
        }
    }

    /** Powers on a camera with its own password, on that Wi-Fi (null: waiting for quick config). */
    public Camera startCamera(String sn, String password, String ssid) {
        Camera camera = new Camera(sn, password, ssid);
        cameras.put(sn, camera);
        return camera;
    }

    /** A camera that runs and is on a Wi-Fi reports online. */
    public boolean requestDeviceStatus(final FunDevice device) {
        if (device == null || device.getDevSn() == null) {
            return false;
        }
        device.devStatus = reachable(device.getDevSn()) != null ? FunDevStatus.STATUS_ONLINE
                : FunDevStatus.STATUS_OFFLINE;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceListener l : new ArrayList<OnFunDeviceListener>(deviceListeners)) {
                    l.onDeviceStatusChanged(device);
                }
            }
        });
        return true;
    }

    public void requestAllDeviceStatus() {
        for (FunDevice d : new ArrayList<FunDevice>(devices)) {
            requestDeviceStatus(d);
        }
    }

    public DeviceWifiManager getDeviceWifiManager() {
        return DeviceWifiManager.getInstance(context);
    }

    /** The app's files directory (null before init). */
    File getFilesDir() {
        return context == null ? null : context.getFilesDir();
    }

    /**
     * Each camera waiting for Wi-Fi hears the network's name and key, joins it and reports itself
     * (if quick config still runs then).
     */
    public void startWiFiQuickConfig(final String ssid, String data, String info, String gatewayIp, int type,
            int isBroad, String mac, int timeout) {
        wifiQuickConfigRunning = true;
        for (final Camera camera : new ArrayList<Camera>(cameras.values())) {
            if (camera.ssid == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!wifiQuickConfigRunning || camera.ssid != null) {
                            return;
                        }
                        camera.ssid = ssid;
                        FunDevice device = buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, camera.sn);
                        device.devStatus = FunDevStatus.STATUS_ONLINE;
                        for (OnFunDeviceWiFiConfigListener l
                                : new ArrayList<OnFunDeviceWiFiConfigListener>(wifiConfigListeners)) {
                            l.onDeviceWiFiConfigSetted(device, camera.code);
                        }
                    }
                });
            }
        }
    }

    public void stopWiFiQuickConfig() {
        wifiQuickConfigRunning = false;
    }

    // ------------------------------------------------------------------ one camera

    /** The running camera of that serial number if it is on a Wi-Fi, else null. */
    public Camera reachable(String sn) {
        Camera camera = cameras.get(sn);
        return camera != null && camera.ssid != null ? camera : null;
    }

    /**
     * What the camera says to the SDK logging in as the device's loginName / loginPsw: 0 (in),
     * EE_PASSWORD_NOT_VALID, or null when no camera answers (nothing comes back).
     */
    public Integer loginError(FunDevice device) {
        Camera camera = reachable(device.getDevSn());
        if (camera == null) {
            return null;
        }
        return camera.password.equals(device.loginPsw) ? 0 : EE_PASSWORD_NOT_VALID;
    }

    /** The camera checks the password the SDK logs in with. */
    public void requestDeviceLogin(final FunDevice device) {
        final Integer error = loginError(device);
        if (error == null) {
            return;
        }
        device.setLogin(error == 0);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    if (error == 0) {
                        l.onDeviceLoginSuccess(device);
                    } else {
                        l.onDeviceLoginFailed(device, error);
                    }
                }
            }
        });
    }

    public void requestDeviceConfig(FunDevice device, String configName) {
        requestDeviceConfig(device, configName, -1);
    }

    /**
     * Answers with the config the camera keeps under that name (a new default one the first time).
     * A name the SDK has no class for answers with its JSON, if the app set one.
     */
    public void requestDeviceConfig(final FunDevice device, final String configName, final int channel) {
        final Integer error = loginError(device);
        if (error == null) {
            return;
        }
        BaseConfig config = null;
        if (error == 0) {
            config = device.getConfig(configName);
            if (config == null) {
                config = device.checkConfig(configName);
            }
            if (VERSION_CONFIG.equals(configName)) {
                config = versionConfig(cameras.get(device.getDevSn()));
                device.setConfig(config);
            } else if (config == null && STATUS_LIGHT_CONFIG.equals(configName)) {
                config = statusLightConfig(cameras.get(device.getDevSn()).statusLight);
            } else if (StorageInfo.CONFIG_NAME.equals(configName)) {
                config = storageInfo(cameras.get(device.getDevSn()));
                device.setConfig(config);
            }
        }
        final BaseConfig answer = config;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    if (answer == null) {
                        l.onDeviceGetConfigFailed(device, error != 0 ? error : EE_CONFIG_NOT_EXIST);
                    } else {
                        l.onDeviceGetConfigSuccess(device, configName, channel);
                    }
                }
                if (answer instanceof JsonConfig) {
                    for (OnFunDeviceGetJsonListener l : new ArrayList<OnFunDeviceGetJsonListener>(jsonListeners)) {
                        l.onResult(device, answer.toString());
                    }
                }
            }
        });
    }

    private static JsonConfig versionConfig(Camera camera) {
        try {
            JSONObject versions = new JSONObject().put("SoftWareVersion", camera.softwareVersion)
                    .put("HardWare", camera.hardware).put("DevType", camera.devType);
            return new JsonConfig(VERSION_CONFIG,
                    new JSONObject().put("Name", VERSION_CONFIG).put(VERSION_CONFIG, versions).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonConfig statusLightConfig(int ison) {
        try {
            return new JsonConfig(STATUS_LIGHT_CONFIG, new JSONObject().put("Name", STATUS_LIGHT_CONFIG)
                    .put(STATUS_LIGHT_CONFIG, new JSONObject().put("ison", ison)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The card's partitions (pictures, DirverType 4, and recordings, 5): their sizes and what the files leave. */
    private static StorageInfo storageInfo(Camera camera) {
        StorageInfo info = new StorageInfo();
        info.PartNumber = camera.partitions.length;
        for (int i = 0; i < info.PartNumber; i++) {
            StorageInfo.Partition partition = new StorageInfo.Partition();
            partition.IsCurrent = true;
            partition.DirverType = 4 + i;
            int remain = camera.partitions[i];
            for (H264_DVR_FILE_DATA file : camera.card.keySet()) {
                if (file.getFileName().endsWith(PARTITION_FILES[i])) {
                    remain -= Math.max(1, seconds(file.st_4_endTime) - seconds(file.st_3_beginTime));
                }
            }
            partition.TotalSpace = String.format("0x%08X", camera.partitions[i]);
            partition.RemainSpace = String.format("0x%08X", remain);
            info.getPartitions().add(partition);
        }
        return info;
    }

    /** The files each partition of the card holds. */
    private static final String[] PARTITION_FILES = {".jpg", ".h264"};

    /**
     * A ModifyPassword changes the camera's own password if its old one is right; the status light is the camera's;
     * an OPStorageManager "Clear" empties that partition's files from the card.
     */
    public boolean requestDeviceSetConfig(final FunDevice device, final BaseConfig config) {
        Integer login = loginError(device);
        if (login == null) {
            return false;
        }
        int error = login;
        if (error == 0 && config instanceof ModifyPassword) {
            Camera camera = cameras.get(device.getDevSn());
            ModifyPassword change = (ModifyPassword) config;
            if (camera.password.equals(change.PassWord)) {
                camera.password = change.NewPassWord;
            } else {
                error = EE_PASSWORD_NOT_VALID;
            }
        } else if (error == 0 && STATUS_LIGHT_CONFIG.equals(config.getConfigName())) {
            try {
                cameras.get(device.getDevSn()).statusLight = new JSONObject(config.toString())
                        .getJSONObject(STATUS_LIGHT_CONFIG).getInt("ison");
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (error == 0 && config instanceof OPStorageManager && "Clear".equals(((OPStorageManager) config).getAction())) {
            String files = PARTITION_FILES[((OPStorageManager) config).getPartNo()];
            cameras.get(device.getDevSn()).card.keySet().removeIf(file -> file.getFileName().endsWith(files));
        } else if (error == 0) {
            device.setConfig(config);
        }
        final int result = error;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    if (result == 0) {
                        l.onDeviceSetConfigSuccess(device, config.getConfigName());
                    } else {
                        l.onDeviceSetConfigFailed(device, config.getConfigName(), result);
                    }
                }
            }
        });
        return true;
    }

    /** Sets a config given as JSON ({"Name": name, name: {...}}). */
    public boolean requestDeviceSetConfig(final FunDevice device, String json) {
        String name;
        try {
            name = new JSONObject(json).getString("Name");
        } catch (JSONException e) {
            name = firstKey(json);
        }
        if (name == null) {
            return false;
        }
        return requestDeviceSetConfig(device, new JsonConfig(name, json));
    }

    private static String firstKey(String json) {
        try {
            Iterator<String> keys = new JSONObject(json).keys();
            return keys.hasNext() ? keys.next() : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Runs a command on the camera. PTZ presets are set and cleared in the camera's
     * "Uart.PTZPreset" list; a calendar query answers through the month-picture listener with the
     * days of the asked year that have files of the asked type on the card.
     */
    public void requestDeviceCmdGeneral(final FunDevice device, final BaseConfig cmd) {
        device.setConfig(cmd);
        if (cmd instanceof OPPTZControl) {
            OPPTZControl control = (OPPTZControl) cmd;
            OPPTZPreset preset = (OPPTZPreset) device.checkConfig(OPPTZPreset.CONFIG_NAME);
            if ("SetPreset".equals(control.getCommand())) {
                preset.addPreset(control.getPreset());
            } else if ("ClearPreset".equals(control.getCommand())) {
                preset.removePreset(control.getPreset());
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cmd instanceof DevCmdOPSCalendar && monthPicListener != null) {
                    monthPicListener.onResult(device, calendarJson(device, (DevCmdOPSCalendar) cmd));
                }
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    l.onDeviceOptionSuccess(device, cmd.getConfigName());
                }
            }
        });
    }

    /** Per month, a bit for each day (bit 0: the 1st) with files of the type. */
    private String calendarJson(FunDevice device, DevCmdOPSCalendar cmd) {
        int[] days = new int[12];
        Camera camera = reachable(device.getDevSn());
        for (H264_DVR_FILE_DATA file : camera == null ? new ArrayList<H264_DVR_FILE_DATA>() : camera.card.keySet()) {
            SDK_SYSTEM_TIME t = file.st_3_beginTime;
            if (file.getFileName().endsWith("." + cmd.getFileType()) && t.st_0_year == cmd.getYear()) {
                days[t.st_1_month - 1] |= 1 << (t.st_2_day - 1);
            }
        }
        try {
            JSONArray mask = new JSONArray();
            for (int i = 0; i < 12; i++) {
                mask.put(days[i]);
            }
            return new JSONObject().put("Name", DevCmdOPSCalendar.CONFIG_NAME)
                    .put(DevCmdOPSCalendar.CONFIG_NAME, new JSONObject().put("Mask", mask))
                    .put("Ret", 100).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera turns by the command; its one plain picture does not show it. */
    public void requestDevicePTZControl(final FunDevice device, final int command, boolean stop) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    l.onDeviceOptionSuccess(device, "OPPTZControl");
                }
            }
        });
    }

    public void requestDeviceTitleDot(final FunDevice device, SDK_TitleDot titleDot) {
        device.titleDot = titleDot;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    l.onDeviceOptionSuccess(device, "TitleDot");
                }
            }
        });
    }

    /** The card's pictures (file types from 10 on) or recordings that begin in the search's time. */
    public void requestDeviceFileList(final FunDevice device, H264_DVR_FINDINFO findInfo) {
        Integer error = loginError(device);
        if (error == null) {
            return;
        }
        final List<H264_DVR_FILE_DATA> found = error != 0 ? new ArrayList<H264_DVR_FILE_DATA>()
                : files(device, findInfo.st_1_nFileType >= 10 ? "jpg" : "h264", seconds(findInfo.st_2_startTime),
                        seconds(findInfo.st_3_endTime));
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    l.onDeviceFileListChanged(device, found.toArray(new H264_DVR_FILE_DATA[0]), null);
                }
            }
        });
    }

    /** The card's files of the type ("jpg", "h264") that begin from one time to the other (seconds). */
    private List<H264_DVR_FILE_DATA> files(FunDevice device, String type, int from, int to) {
        List<H264_DVR_FILE_DATA> found = new ArrayList<H264_DVR_FILE_DATA>();
        for (H264_DVR_FILE_DATA file : reachable(device.getDevSn()).card.keySet()) {
            int begin = seconds(file.st_3_beginTime);
            if (file.getFileName().endsWith("." + type) && begin >= from && begin <= to) {
                found.add(file);
            }
        }
        return found;
    }

    /** The card's recordings of the searched day, as seconds from its midnight. */
    public void requestDeviceFileListByTime(FunDevice device, SDK_SearchByTime search) {
        final Integer error = loginError(device);
        if (error == null) {
            return;
        }
        final List<FunDevRecordFile> records = new ArrayList<FunDevRecordFile>();
        SDK_SYSTEM_TIME day = search.st_3_stBeginTime;
        int midnight = FunSDK.ToTimeType(new int[] {day.st_0_year, day.st_1_month, day.st_2_day, 0, 0, 0});
        for (H264_DVR_FILE_DATA file : error != 0 ? new ArrayList<H264_DVR_FILE_DATA>()
                : files(device, "h264", seconds(day), seconds(search.st_4_stEndTime))) {
            records.add(new FunDevRecordFile(seconds(file.st_3_beginTime) - midnight, seconds(file.st_4_endTime) - midnight));
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceRecordListener l : new ArrayList<OnFunDeviceRecordListener>(recordListeners)) {
                    if (error == 0) {
                        l.onRequestRecordListSuccess(records);
                    } else {
                        l.onRequestRecordListFailed(error);
                    }
                }
            }
        });
    }

    /** Downloads the card's file (its G.ObjToBytes) to path: a picture, or a recording's frames. */
    public void requestDeviceDownloadByFile(FunDevice device, byte[] fileData, String path, int position) {
        download(device, fileData, null, 640, 360, path, position);
    }

    /** Downloads the named picture of the card, of the asked size, to path. */
    public void requestDeviceSearchPicture(FunDevice device, OPCompressPic compressPic, String path,
            int position) {
        download(device, null, compressPic.getPicName(), compressPic.getWidth(), compressPic.getHeight(), path, position);
    }

    private void download(final FunDevice device, byte[] fileData, String name, int width, int height,
            final String path, final int position) {
        Camera camera = reachable(device.getDevSn());
        boolean written = false;
        for (H264_DVR_FILE_DATA file : camera == null || loginError(device) != 0
                ? new ArrayList<H264_DVR_FILE_DATA>() : camera.card.keySet()) {
            if (Arrays.equals(G.ObjToBytes(file), fileData) || file.getFileName().equals(name)) {
                try {
                    writePicture(camera.card.get(file), width, height,
                            Math.max(1, seconds(file.st_4_endTime) - seconds(file.st_3_beginTime)), path);
                    written = true;
                } catch (IOException e) {
                    written = false;
                }
                break;
            }
        }
        final boolean done = written;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceFileListener l : new ArrayList<OnFunDeviceFileListener>(fileListeners)) {
                    l.onDeviceFileDownStart(done, position);
                    if (done) {
                        l.onDeviceFileDownCompleted(device, path, position);
                    }
                }
            }
        });
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
