// Stand-in for the camera SDK's raw calls (XM FunSDK, com.lib.FunSDK). The stand-in camera keeps
// the JSON configs set on it (per serial number) and answers command queries with them; an
// "OPTimeQuery" answers its clock: the time last set with "OPTimeSetting", running on from then, or
// the phone's time. A firmware newer than its own, published to it (FunSupport.Camera.published), it
// offers, downloads and installs, telling its progress, and then runs; a download by time is not
// served (the card's files download through FunSupport.requestDeviceDownloadByFile).
// Answers reach the IFunSDKResult registered under the id, on the main thread.
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.funsdk.support.FunSupport;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FunSDK {

    /** Message ids of the answers (msg.what). */
    public static final int DEV_START_UPGRADE = 5119;
    public static final int DEV_STOP_UPGRADE = 5121;
    public static final int DEV_CHECK_UPGRADE = 5125;
    public static final int DEV_ON_UPGRADE_PROGRESS = 5120;
    public static final int DEV_SET_JSON = 5129;
    public static final int DEV_CMD_EN = 5131;

    public static final int EE_NO_UPGRADE = -1;
    public static final int EE_NO_RECORD = -2;

    private static final Map<Integer, IFunSDKResult> RECEIVERS = new HashMap<Integer, IFunSDKResult>();
    /** JSON configs set on each camera, by serial number and name. */
    private static final Map<String, Map<String, String>> DEVICE_JSON = new HashMap<String, Map<String, String>>();
    /** When (phone's time, ms) each camera's clock was last set. */
    private static final Map<String, Long> CLOCK_SET = new HashMap<String, Long>();
    private static int nextId = 1;
    private static String logFile;

    public static void LogInit(int level, String server, int port, String file, int flags) {
        logFile = file;
    }

    /** Binds a (new) id to the receiver; the old id is released. */
    public static synchronized int GetId(int oldId, IFunSDKResult receiver) {
        RECEIVERS.remove(oldId);
        int id = nextId++;
        RECEIVERS.put(id, receiver);
        return id;
    }

    public static int RegUser(IFunSDKResult receiver) {
        return GetId(0, receiver);
    }

    /** Releases the id: answers to it reach no one. */
    public static synchronized int UnRegUser(int id) {
        RECEIVERS.remove(id);
        return 0;
    }

    /** Seconds since 1970 of {year, month (1-12), day, hour, minute, second} in local time. */
    public static int ToTimeType(int[] time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** 1 (an upgrade from the cloud) when a newer firmware was published to the running camera, else 0. */
    public static int DevCheckUpgrade(int id, String devSn, int seq) {
        answer(id, DEV_CHECK_UPGRADE, upgradable(devSn) == null ? 0 : 1, 0, null, null, seq);
        return 0;
    }

    /**
     * The camera downloads (progress stage 1) and installs (3) the published firmware, a fifth of a
     * second for each quarter, and then runs it (10).
     */
    public static int DevStartUpgrade(final int id, String devSn, int checkResult, final int seq) {
        final FunSupport.Camera camera = upgradable(devSn);
        answer(id, DEV_START_UPGRADE, camera == null ? EE_NO_UPGRADE : 0, 0, null, null, seq);
        for (int step = 0; camera != null && step <= 10; step++) {
            final int stage = step < 5 ? 1 : step < 10 ? 3 : 10;
            final int percent = step < 10 ? step % 5 * 25 : 0;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stage == 10) {
                        camera.softwareVersion = camera.published;
                    }
                    answer(id, DEV_ON_UPGRADE_PROGRESS, stage, percent, null, null, seq);
                }
            }, step * 200L);
        }
        return 0;
    }

    /** The running camera when a firmware other than its own was published to it, else null. */
    private static FunSupport.Camera upgradable(String devSn) {
        FunSupport.Camera camera = FunSupport.getInstance().reachable(devSn);
        return camera != null && camera.published != null && !camera.published.equals(camera.softwareVersion)
                ? camera : null;
    }

    public static int DevStopUpgrade(int id, String devSn, int seq) {
        answer(id, DEV_STOP_UPGRADE, 0, 0, null, null, seq);
        return 0;
    }

    public static int DevSetConfigByJson(int id, String devSn, String name, String json, int channel, int timeout,
            int seq) {
        synchronized (DEVICE_JSON) {
            Map<String, String> configs = DEVICE_JSON.get(devSn);
            if (configs == null) {
                configs = new HashMap<String, String>();
                DEVICE_JSON.put(devSn, configs);
            }
            configs.put(name, json);
            if ("OPTimeSetting".equals(name)) {
                CLOCK_SET.put(devSn, System.currentTimeMillis());
            }
        }
        answer(id, DEV_SET_JSON, 0, 0, name, null, seq);
        return 0;
    }

    public static int DevCmdGeneral(int id, String devSn, int cmdId, String name, int channel, int timeout,
            byte[] data, int param, int seq) {
        String reply;
        try {
            JSONObject json = new JSONObject().put("Name", name).put("Ret", 100).put("SessionID", "0x00000001");
            if ("OPTimeQuery".equals(name)) {
                json.put(name, deviceTime(devSn));
            }
            reply = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(id, DEV_CMD_EN, 0, 0, name, reply.getBytes(StandardCharsets.UTF_8), seq);
        return 0;
    }

    private static String deviceTime(String devSn) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(DeviceClock(devSn)));
    }

    /** The camera's clock (ms since 1970): the time last set with OPTimeSetting and run on since, or the phone's. */
    public static long DeviceClock(String devSn) {
        synchronized (DEVICE_JSON) {
            Map<String, String> configs = DEVICE_JSON.get(devSn);
            if (configs != null && CLOCK_SET.containsKey(devSn)) {
                try {
                    String set = new JSONObject(configs.get("OPTimeSetting")).getString("OPTimeSetting");
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(set).getTime()
                            + System.currentTimeMillis() - CLOCK_SET.get(devSn);
                } catch (JSONException | ParseException e) {
                    return System.currentTimeMillis();
                }
            }
        }
        return System.currentTimeMillis();
    }

    /** Not served: the download cannot start. */
    public static int DevDowonLoadByTime(int id, String devSn, byte[] findInfo, String fileName, int seq) {
        return EE_NO_RECORD;
    }

    public static int DevStopDownLoad(int id) {
        return 0;
    }

    private static void answer(final int id, final int what, final int arg1, final int arg2, final String str,
            final byte[] data, final int seq) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IFunSDKResult receiver;
                synchronized (FunSDK.class) {
                    receiver = RECEIVERS.get(id);
                }
                if (receiver != null) {
                    Message msg = Message.obtain(null, what, arg1, arg2);
                    receiver.OnFunSDKResult(msg, new MsgContent(str, data, seq));
                }
            }
        });
    }
}
