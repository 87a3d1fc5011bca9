// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): one camera of the account, with the
// configs it keeps by name (see FunSupport).
package com.lib.funsdk.support.models;

import com.lib.funsdk.support.config.*;
import com.lib.sdk.struct.SDK_TitleDot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunDevice {

    private static int nextId = 1;

    /** The config classes by the name the camera keeps them under. */
    private static final Map<String, Class<? extends BaseConfig>> CONFIG_CLASSES =
            new HashMap<String, Class<? extends BaseConfig>>();

    static {
        CONFIG_CLASSES.put(AVEncVideoWidget.CONFIG_NAME, AVEncVideoWidget.class);
        CONFIG_CLASSES.put(CameraParam.CONFIG_NAME, CameraParam.class);
        CONFIG_CLASSES.put(CameraParamEx.CONFIG_NAME, CameraParamEx.class);
        CONFIG_CLASSES.put(ChannelTitle.CONFIG_NAME, ChannelTitle.class);
        CONFIG_CLASSES.put(DetectBlind.CONFIG_NAME, DetectBlind.class);
        CONFIG_CLASSES.put(DetectMotion.CONFIG_NAME, DetectMotion.class);
        CONFIG_CLASSES.put(DevCmdOPFileQueryJP.CONFIG_NAME, DevCmdOPFileQueryJP.class);
        CONFIG_CLASSES.put(DevCmdOPSCalendar.CONFIG_NAME, DevCmdOPSCalendar.class);
        CONFIG_CLASSES.put(EncodeCapability.CONFIG_NAME, EncodeCapability.class);
        CONFIG_CLASSES.put(FVideoOsdLogo.CONFIG_NAME, FVideoOsdLogo.class);
        CONFIG_CLASSES.put(GeneralGeneral.CONFIG_NAME, GeneralGeneral.class);
        CONFIG_CLASSES.put(LocalAlarm.CONFIG_NAME, LocalAlarm.class);
        CONFIG_CLASSES.put(ModifyPassword.CONFIG_NAME, ModifyPassword.class);
        CONFIG_CLASSES.put(OPCompressPic.CONFIG_NAME, OPCompressPic.class);
        CONFIG_CLASSES.put(OPPTZControl.CONFIG_NAME, OPPTZControl.class);
        CONFIG_CLASSES.put(OPPTZPreset.CONFIG_NAME, OPPTZPreset.class);
        CONFIG_CLASSES.put(OPStorageManager.CONFIG_NAME, OPStorageManager.class);
        CONFIG_CLASSES.put(PowerSocketArm.CONFIG_NAME, PowerSocketArm.class);
        CONFIG_CLASSES.put(PowerSocketImage.CONFIG_NAME, PowerSocketImage.class);
        CONFIG_CLASSES.put(SameDayPicInfo.CONFIG_NAME, SameDayPicInfo.class);
        CONFIG_CLASSES.put(SimplifyEncode.CONFIG_NAME, SimplifyEncode.class);
        CONFIG_CLASSES.put(StatusNetInfo.CONFIG_NAME, StatusNetInfo.class);
        CONFIG_CLASSES.put(StorageInfo.CONFIG_NAME, StorageInfo.class);
        CONFIG_CLASSES.put(SystemInfo.CONFIG_NAME, SystemInfo.class);
    }

    public String devSn;
    public String devName;
    public String loginName = "admin";
    public String loginPsw = "";
    public FunDevType devType = FunDevType.EE_DEV_NORMAL_MONITOR;
    public FunDevStatus devStatus = FunDevStatus.STATUS_UNKNOWN;
    public int CurrChannel = 0;
    /** Reached through the cloud (not on the phone's own Wi-Fi). */
    public boolean isRemote = true;
    /** The last watermark sent with FunSupport.requestDeviceTitleDot. */
    public SDK_TitleDot titleDot;
    /** The card files the screens last listed for this camera. */
    public List<FunFileData> mDatas = new ArrayList<FunFileData>();

    private final int id;
    private final Map<String, BaseConfig> configs = new HashMap<String, BaseConfig>();
    private boolean login;

    public FunDevice() {
        synchronized (FunDevice.class) {
            id = nextId++;
        }
    }

    public int getId() {
        return id;
    }

    public String getDevSn() {
        return devSn;
    }

    public String getSerialNo() {
        return devSn;
    }

    public boolean hasLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean hasConnected() {
        return login && devStatus != FunDevStatus.STATUS_OFFLINE;
    }

    public boolean isSupportPTZ() {
        return true;
    }

    /** The config last read or set under that name, or null. */
    public BaseConfig getConfig(String name) {
        return configs.get(name);
    }

    /** The config under that name, made with its defaults when there is none yet. */
    public BaseConfig checkConfig(String name) {
        BaseConfig config = configs.get(name);
        if (config == null && CONFIG_CLASSES.containsKey(name)) {
            try {
                config = CONFIG_CLASSES.get(name).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (config instanceof SystemInfo) {
                ((SystemInfo) config).setSerialNo(devSn);
            }
            configs.put(name, config);
        }
        return config;
    }

    public void setConfig(BaseConfig config) {
        configs.put(config.getConfigName(), config);
    }

    /** Forgets the config, so that the next read asks the camera again. */
    public void invalidConfig(String name) {
        configs.remove(name);
    }
}
