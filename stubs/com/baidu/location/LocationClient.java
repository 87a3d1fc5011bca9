// Stand-in for Baidu location (com.baidu.location): starts and stops; once started it reports the
// phone's location that a test set (setLocation) to its listeners, on the main thread as the SDK
// does; with none set it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;
    private static BDLocation location;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Where the phone is, as the locating service finds it; null for nowhere. */
    public static void setLocation(BDLocation location) {
        LocationClient.location = location;
    }

    public void start() {
        started = true;
        final BDLocation found = location;
        if (found != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    if (started) {
                        listener.onReceiveLocation(found);
                    }
                }
            });
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
