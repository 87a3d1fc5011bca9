// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.FunSupport): there is no camera
// cloud and no camera, so this plays both. It keeps the registered accounts, the account's camera
// list and, per camera, every config the app sets or sends, and answers each request through the
// listeners on the main thread, so a screen reads back what it wrote. Recordings and pictures:
// the stand-in camera has none (empty lists, empty calendar).
package com.lib.funsdk.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.funsdk.support.config.BaseConfig;
import com.lib.funsdk.support.config.DevCmdOPSCalendar;
import com.lib.funsdk.support.config.JsonConfig;
import com.lib.funsdk.support.config.OPCompressPic;
import com.lib.funsdk.support.config.OPPTZControl;
import com.lib.funsdk.support.config.OPPTZPreset;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_TitleDot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

    private static FunSupport instance;

    private final Map<String, String> accounts = new HashMap<String, String>();
    private final List<FunDevice> devices = new ArrayList<FunDevice>();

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

    public void registerOnFunDeviceGetJsonListener(OnFunDeviceGetJsonListener l) {
        addOnce(jsonListeners, l);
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

    /** The stand-in cameras are always reachable: a listed camera reports online. */
    public boolean requestDeviceStatus(final FunDevice device) {
        if (device == null || device.getDevSn() == null) {
            return false;
        }
        final FunDevice listed = findDeviceBySn(device.getDevSn());
        device.devStatus = listed != null ? FunDevStatus.STATUS_ONLINE : FunDevStatus.STATUS_OFFLINE;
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

    /** No camera is waiting for Wi-Fi here, so quick config runs until stopped and finds none. */
    public void startWiFiQuickConfig(String ssid, String data, String info, String gatewayIp, int type,
            int isBroad, String mac, int timeout) {
        wifiQuickConfigRunning = true;
    }

    public void stopWiFiQuickConfig() {
        wifiQuickConfigRunning = false;
    }

    // ------------------------------------------------------------------ one camera

    /** The stand-in camera accepts the login (the SDK logs in with the password set for it). */
    public void requestDeviceLogin(final FunDevice device) {
        device.setLogin(true);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    l.onDeviceLoginSuccess(device);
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
        BaseConfig config = device.getConfig(configName);
        if (config == null) {
            config = device.checkConfig(configName);
        }
        final BaseConfig answer = config;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    if (answer == null) {
                        l.onDeviceGetConfigFailed(device, EE_CONFIG_NOT_EXIST);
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

    public boolean requestDeviceSetConfig(final FunDevice device, final BaseConfig config) {
        device.setConfig(config);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    l.onDeviceSetConfigSuccess(device, config.getConfigName());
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
     * "Uart.PTZPreset" list; a calendar query answers through the month-picture listener.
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
                    monthPicListener.onResult(device, emptyCalendarJson());
                }
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    l.onDeviceOptionSuccess(device, cmd.getConfigName());
                }
            }
        });
    }

    private static String emptyCalendarJson() {
        try {
            JSONArray mask = new JSONArray();
            for (int i = 0; i < 12; i++) {
                mask.put(0);
            }
            return new JSONObject().put("Name", DevCmdOPSCalendar.CONFIG_NAME)
                    .put(DevCmdOPSCalendar.CONFIG_NAME, new JSONObject().put("Mask", mask))
                    .put("Ret", 100).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera turns by the command; there is no picture to show it. */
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

    /** The stand-in camera holds no recordings or pictures: the list is empty. */
    public void requestDeviceFileList(final FunDevice device, H264_DVR_FINDINFO findInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
                    l.onDeviceFileListChanged(device, new H264_DVR_FILE_DATA[0], null);
                }
            }
        });
    }

    public void requestDeviceFileListByTime(FunDevice device, SDK_SearchByTime search) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceRecordListener l : new ArrayList<OnFunDeviceRecordListener>(recordListeners)) {
                    l.onRequestRecordListSuccess(new ArrayList<FunDevRecordFile>());
                }
            }
        });
    }

    /** There is no file on the stand-in camera to download: the download does not start. */
    public void requestDeviceDownloadByFile(FunDevice device, byte[] fileData, String path, final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceFileListener l : new ArrayList<OnFunDeviceFileListener>(fileListeners)) {
                    l.onDeviceFileDownStart(false, position);
                }
            }
        });
    }

    public void requestDeviceSearchPicture(FunDevice device, OPCompressPic compressPic, String path,
            int position) {
        requestDeviceDownloadByFile(device, (byte[]) null, path, position);
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
