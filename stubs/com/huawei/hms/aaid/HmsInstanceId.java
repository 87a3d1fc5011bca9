// Stand-in for Huawei push (HMS): no HMS on this device, so no token is issued.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Returns an empty token: there is no HMS core to register with. */
    public String getToken(String appId, String scope) {
        return "";
    }
}
