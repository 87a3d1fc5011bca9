/*
 * Singleton that starts and stops device network provisioning on worker threads and turns their
 * coded messages into JSON strings for a caller-supplied callback. Every entry point stores its
 * callback in one shared field, and the single handler always reports to whichever callback was
 * stored last.
 */
package com.norvoro.smartklib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norvoro.smartconf.ApConfMannager;
import com.norvoro.smartconf.CommonMap;
import com.norvoro.smartconf.KeepliveThread;
import com.norvoro.smartconf.SmartConfThread;
import com.norvoro.util.KonkeEncrypt;

public class SmartKUtil {
    private IProvisionCallback mProvisionCallback;
    private static SmartKUtil mSmartKUtil;
    private final static String TAG = "SmartKUtil";
    /**
     * The handler field is built with the constructor, and Handler(Callback) binds to the calling
     * thread's Looper, so the first call must come from a thread that has one, such as the main
     * thread.
     */
    public static synchronized SmartKUtil getInstance() {
        if (mSmartKUtil == null) {
            mSmartKUtil = new SmartKUtil();
        }
        return mSmartKUtil;
    }

    private SmartKUtil() {}

    public void startProvision(String products, String ssid, String password, String key, Context context, IProvisionCallback provisionCallback){
        // When a run is already flagged active, the call returns before storing the new callback,
        // so that callback never hears anything.
        if(SmartConfThread.bStartConf) return;

        // Results of an earlier run that is still going will now go to this callback.
        mProvisionCallback = provisionCallback;

        SmartConfThread mSmartConfThread = new SmartConfThread(ssid, password, key, context);
        mSmartConfThread.start();

        // Only the keepalive thread is given mHandler on this path.
        KeepliveThread mKeepliveThread = new KeepliveThread(context, mHandler);
        mKeepliveThread.start();
    }

    public void stopProvision(Context context, IProvisionCallback provisionCallback){
        SmartConfThread.stopConfThread();
        KeepliveThread.stopKeepliveThread();

        // The callback is stored before the stop message is posted, so this callback receives the
        // stop confirmation.
        mProvisionCallback = provisionCallback;
        Message message = new Message();
        message.what=CommonMap.CONFIG_STOP;
        // The message is handled later on the handler's Looper, so success arrives after this
        // method returns.
        mHandler.sendMessage(message);
    }

    /**
     * Unlike startProvision, this does not check for an active run.
     */
    public void startApPovision(String products, String ssid, String password, String key, Context context, IProvisionCallback provisionCallback) {
        mProvisionCallback = provisionCallback;
        ApConfMannager mApConfMannager = new ApConfMannager(context, mHandler, products, ssid, password, key);
    }

    // Translates provisioning message codes into JSON callback results
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes not listed here are ignored without any callback.
            switch (msg.what) {
                case CommonMap.CONFIG_STOP:
                    mProvisionCallback.success("{\"code\":1000,\"msg\":\"provisionStopSuccess\"}");
                    break;
                case CommonMap.CONFIG_TIMEOUT:
                    mProvisionCallback.fail("{\"code\":8000,\"msg\":\"provisionTimeout\"}");
                    break;
                case CommonMap.SEARCH_STOP:
                    mProvisionCallback.success("{\"code\":1000,\"msg\":\"discoverStopSuccess\"}");
                    break;
                case CommonMap.SEARCH_ERROR:
                    mProvisionCallback.fail("{\"code\":8001,\"msg\":\"discoverTimeout\"}");
                    break;
                case CommonMap.AP_CONFIG_FAIL:
                    mProvisionCallback.fail("{\"code\":8000,\"msg\":\"apConfigTimeout\"}");
                    break;
                case CommonMap.SEARCH_SUCCESS:
                    mProvisionCallback.success("" + msg.obj);
                    break;
                case CommonMap.AP_CONFIG_SUCCESS:
                    mProvisionCallback.success("" + msg.obj);
                    break;
                case CommonMap.CONFIG_SUCCESS:
                    // String concatenation wraps msg.obj, so an object whose text is AA:BB gives
                    // {"mac":"AA:BB"}, and a null obj gives the text null.
                    mProvisionCallback.success("{\"mac\":\"" + msg.obj + "\"}");
                    break;
            }
            // Returning false also lets the Handler run its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });

    public long[] getMicrosecondFromJni(){
        return KonkeEncrypt.getTimesFromJni();
    }

}
