/*
 * Declares what a Wi-Fi provisioning method supplies: its display name, the network name and key
 * to send, start and stop of a run once core params are set, an AP-mode flag, release through
 * clear, and the device mac found by a run.
 */
package com.brilavel.smartknorns.activity.config.interfaces;

import android.content.Context;
import android.os.Handler;

import com.brilavel.smartknorns.activity.config.model.ConfigCoreParams;

import java.io.Serializable;

/**
 * A config method: AP config or smart config.
 */
public interface IConfigMethod extends Serializable {

    String getMethodName(Context c);

    void setSsid(String ssid);

    String getSsid();

    void setKey(String key);

    String getKey();

    void startConfig(Context c, Handler mainActivityHandler);

    void stopConfig(Context c);

    void setConfigParams(ConfigCoreParams configCoreParams);

    boolean isAPMode();

    void clear();

    String getDeviceMac();
}
