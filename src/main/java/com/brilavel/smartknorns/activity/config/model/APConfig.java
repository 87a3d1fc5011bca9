/*
 * Implements IConfigMethod for AP mode. The ssid and key are set first, and setConfigParams
 * supplies the product id that picks the device address. startConfig then sends one packed command
 * on a background thread, retrying until the device answers or stop is set. The mac in the answer
 * is kept in deviceMac and posted on the EventBus. stopConfig only raises the stop flag, and clear
 * drops the params so a later start does nothing.
 */
package com.brilavel.smartknorns.activity.config.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.garrevik.change.util.ConfigUtil;
import com.brilavel.smartknorns.activity.config.interfaces.IConfigMethod;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.event.APConfigReceiveMacEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import smartplug.JniC;

/**
 * AP provisioning: with the phone on the device's own hotspot, the Wi-Fi name and key are sent to
 * the device (TCP, port 37092) and it answers with its mac. The mac is handed to
 * BaseUdpBroadcastService (APConfigReceiveMacEvent), which reports the success once the device
 * answers on the home network.
 */
public class APConfig implements IConfigMethod {
    private static final String TAG = "APConfig";
    private static final int DEVICE_PORT = com.norvoro.smartconf.CommonMap.DEVICE_PORT;
    private String ssid;
    private String key;
    private String deviceMac;
    private ConfigCoreParams configCoreParams;
    /**
     * volatile so the worker thread sees the write from stopConfig at its next loop check;
     * transient so it is left out of serialization and reads back as false.
     */
    private transient volatile boolean stop;

    @Override
    public String getMethodName(Context c) {
        return c.getResources().getString(R.string.ap_configuration_257);
    }

    @Override
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String getSsid() {
        return ssid;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void startConfig(Context c, Handler mainActivityHandler) {
        // No params means prepareConfig has not run or clear() has already released them.
        if (null == configCoreParams) {
            return;
        }
        // Reset so a run started after an earlier stop can loop again.
        stop = false;
        // Product "1" (mini series) answers on the second generation address.
        final String deviceIp = "1".equals(configCoreParams.getProductId())
                ? CommonMap.DEVICEIP_GENERATION_2 : CommonMap.DEVICEIP_GENERATION_1;
        // A null or empty key is sent as "none", so ssid "Home" with key "" gives
        // "phone%Home%none%nopassword%name%" followed by ConfigUtil's timezone. The command is
        // built here, so later setSsid or setKey calls do not change a running attempt.
        final String cmd = "phone%" + ssid + "%" + ("".equals(key) || key == null ? "none" : key)
                + "%nopassword%name%" + ConfigUtil.getTimezone();
        new Thread() {
            @Override
            public void run() {
                JniC jniC = new JniC();
                // Packed once, and the same bytes are resent on each try.
                byte[] sendData = jniC.PackageSendData(cmd, cmd.length());
                // Up to 5 tries, 1 s apart; after that the processing screen's timeout ends the run.
                for (int count = 0; count < 5 && !stop; count++) {
                    // A new socket for each try, closed in finally whether the try succeeds or
                    // fails.
                    Socket socket = new Socket();
                    try {
                        // Connect and read each wait at most 5 s, so one failed try plus the pause
                        // can take about 11 s.
                        socket.setSoTimeout(5000);
                        socket.connect(new InetSocketAddress(deviceIp, DEVICE_PORT), 5000);
                        OutputStream os = socket.getOutputStream();
                        InputStream is = socket.getInputStream();
                        os.write(sendData);
                        os.flush();
                        byte[] buf = new byte[512];
                        // A single read of up to 512 bytes is taken as the whole reply.
                        int len = is.read(buf);
                        String[] reply = jniC.AnalyzeRecvData(buf, len).split("%");
                        // Field 1 of the '%'-split reply is taken as the mac; a reply with fewer
                        // fields throws and counts as a failed try.
                        deviceMac = reply[1];
                        Log.d(TAG, "device answered, mac = " + deviceMac);
                        // Posted from this worker thread, not the main thread.
                        EventBus.getDefault().post(new APConfigReceiveMacEvent(deviceMac));
                        // Returning here still runs finally, which closes the socket.
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, "device not reached: " + e);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            // An interrupt ends the run without further tries.
                            return;
                        }
                    } finally {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void stopConfig(Context c) {
        Log.d(TAG, "stopConfig");
        // The worker sees this only at its next loop check, so a try that is already connecting or
        // reading runs to its end.
        stop = true;
    }

    @Override
    public void setConfigParams(ConfigCoreParams configCoreParams) {
        this.configCoreParams = configCoreParams;
    }

    @Override
    public boolean isAPMode() {
        return true;
    }

    @Override
    public void clear() {
        Log.d(TAG, "release");
        // deviceMac from the last run is kept; only the params are dropped.
        this.configCoreParams = null;
    }

    @Override
    public String getDeviceMac() {
        return deviceMac;
    }
}
