/*
 * Runs music mode, where the fragment is passed to an AudioMonitor that runs on its own thread
 * while the view exists. Pitch results reaching handlePitch send each audio buffer to the wave
 * view. They also queue lamp color changes, more often as the pitch rises. Both kinds of work go
 * through a single Handler created on the main thread, so changeColor and the wave updates run
 * there. Each color command goes out through UdpUtil, through Smart1Thread to the device IP, or
 * through Smart2Thread to an XMPP address. onCreateView takes a wake lock and a WiFi lock;
 * onDestroyView releases them and stops the monitor.
 */
package com.brilavel.smartknorns.activity.klight;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.soundkit.AudioMonitor;
import com.brilavel.smartknorns.commonutil.soundkit.SoundSurfaceView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.mina.core.session.IoSession;

public class KLightMusicFragment extends SuperBaseFragment implements AudioMonitor.OnUpdateListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener, PitchDetectionHandler {
    private static final String TAG = "MUSIC";
    Thread thread;
    private String mac;
    private WifiAdmin wifiAdmin;
    private PowerManager.WakeLock mWakeLock;
    //wifi锁
    private WifiManager.WifiLock mWifiLock;
    /**
     * Handler message codes: one for a color change and one for a new audio buffer for the wave
     * view.
     */
    private static final int MessageChangeColor = 0x01;
    private static final int MessageChangeBuffer = 0x02;
    /**
     * Time in milliseconds of the last queued color change. handlePitch compares against it to
     * throttle changes.
     */
    private long lastChangeTime = 0;
    ImageView musicimg;
    ImageButton cancelbtn;

    /**
     * The cancel button's action: finishes the host activity with RESULT_CODE and an empty intent.
     */
    public void doCancel() {
        Intent intent = new Intent();
        cxt.setResult(RESULT_CODE, intent);
        cxt.finish();
    }

    public static final int RESULT_CODE = 1001;
    /**
     * The host activity, set in onCreateView. It supplies the device MAC and password, and
     * doCancel finishes it.
     */
    KLightModeActivity cxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Assumes the host is KLightModeActivity; the cast throws for any other activity.
        cxt = (KLightModeActivity) getActivity();
        rootView = inflater.inflate(R.layout.klight_mode_music_pannel, container, false);
        ButterKnife.inject(this, rootView);
        initEvent();
        // Created before the monitor thread starts, because handlePitch sends its messages to this
        // handler.
        handler = new Handler(this);
        PowerManager pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
        //唤醒锁
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MUSIC_MODE");
        mWakeLock.acquire();
        WifiManager wm = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        //WIFI锁
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MUSIC_MODE");
        mWifiLock.acquire();
        wifiAdmin = new WifiAdmin(getActivity());
        // mac and model must be set before the first changeColor call, which uses both.
        mac = cxt.getDeviceMac();
        model = DeviceDao.getDeviceByMac(getActivity(), mac);
        audioMonitor = new AudioMonitor(this, this);
        thread = new Thread(audioMonitor);
        thread.start();
        // Sends one color right away, before any pitch has been detected.
        changeColor();
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    private View rootView;

    /**
     * EventBus callback for XMPP events; it only prints a non-null message.
     */
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        if (event.msg != null) {

            String str = event.msg;

            System.out.println(str + "~~");

        }
    }

    private Handler handler;

    private void initEvent() {
        // Registered here and unregistered in onDestroyView, so XMPP events arrive only while the
        // view exists.
        EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
    }


    private DeviceModel model;

    /**
     * Index of the last color sent. It starts at 0, so a first draw of 0 becomes 1.
     */
    private int lastRan = 0;

    private void changeColor() {
        try {
            // Draws an index from 0 to 9. If it matches lastRan, it moves on by one, wrapping 9 to
            // 0, so the same color is never sent twice in a row. For example, with lastRan 9, a
            // draw of 9 becomes 0.
            int ran = (int)(Math.random()*10);
            if (ran == lastRan) {
                ran = (ran+1)%10;
            }
            lastRan = ran;
            String cmd = "lan_phone";
            String color = "255#255#128#20#4,0#0";
            // Each index selects one of ten fixed color strings. The default set before the switch
            // equals case 0.
            switch (ran) {
                case 0:
                    color = "255#255#128#20#4,0#0";
                    break;
                case 1:
                    color = "255#0#0#20#4,0#0";
                    break;
                case 2:
                    color = "255#128#0#20#4,0#0";
                    break;
                case 3:
                    color = "255#255#0#20#4,0#0";
                    break;
                case 4:
                    color = "0#255#0#20#4,0#0";
                    break;
                case 5:
                    color = "0#255#255#20#4,0#0";
                    break;
                case 6:
                    color = "0#0#255#20#4,0#0";
                    break;
                case 7:
                    color = "128#0#0#20#4,0#0";
                    break;
                case 8:
                    color = "128#0#128#20#4,0#0";
                    break;
                case 9:
                    color = "128#0#255#20#4,0#0";
                    break;
            }

            // Reformats the phone's MAC with dashes in lower case, so "AA:BB" becomes "aa-bb". It
            // is used as the sender on the WAN path.
            phoneMac = NetUtil.getMacAddress(cxt);
            phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
            // A device MAC containing a comma is handled by the UdpUtil constructor alone; the
            // object is not kept afterwards.
            if (mac.contains(",")) {
                String content = cmd + "%" + mac + "%" + cxt.getDevicePwd() + "%set#" + color + "%klight";
                UdpUtil udpUtil = new UdpUtil(content, cxt, "null", handler, mac);
            }
            else {
                String value = LocalInfoUtil.getValueFromSP(getActivity(), "klight_lan", "klight_lan");
                // The LAN path is taken only when the SSID saved under "klight_lan" matches the
                // current SSID and the device model has a non-empty IP. The command then goes to
                // that IP on port 45398.
                if (value != null && value.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {
                    String content = cmd + "%" + mac + "%" + cxt.getDevicePwd() + "%set#" + color + "%klight";
                    Smart1Thread smart1Thread = new Smart1Thread(content, "", "", handler, 45398, false, getActivity(), model.getIp(), true);
                    smart1Thread.start();
                }
                else {
                    // On the WAN path, the command becomes wan_phone and carries the phone MAC
                    // instead of the device MAC. It is addressed to the device MAC at the XMPP
                    // server.
                    cmd = "wan_phone";
                    String content = cmd + "%" + phoneMac + "%" + cxt.getDevicePwd() + "%set#" + color + "%klight";
                    String to = cxt.getDeviceMac() + "@" + CommonMap.XMPPSERVERADDRESS;
                    Smart2Thread smart2Thread = new Smart2Thread(content, to, getActivity(), phoneMac, handler, model, "", null);
                    smart2Thread.start();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }




    private String phoneMac;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private int avgVal(short[] buffer) {
        int sum = 0;
        for (int i = 0; i < buffer.length; i++) {
            sum = sum + Math.abs(buffer[i]);
        }
        return sum / buffer.length;
    }

    SoundSurfaceView waveview;
    AudioMonitor audioMonitor;

    /**
     * Can be called from off the main thread, so the wave view is updated through runOnUiThread.
     * The null check covers the time after ButterKnife.reset has cleared waveview.
     */
    @Override
    public void update(final short[] buffer, final int length, final float pitch) {
        cxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waveview != null) {
                    waveview.setData(buffer, length, pitch);
                }
            }
        });
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    @Override
    public void receiveMsg(Object message) {

    }


    /**
     * Undoes onCreateView: stops XMPP events, releases both locks, stops the monitor thread, then
     * clears the view fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this, XmppConnectionEvent.class);
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (null != mWifiLock) {
            mWifiLock.release();
            mWifiLock = null;
        }
        try {
            // Sets the monitor's done flag, then waits for the thread to end before the views are
            // reset.
            audioMonitor.done = true;
            Thread.sleep(50);
            if (thread != null && thread.isAlive()) {
                thread.join();
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        ButterKnife.reset(this);

    }



    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case KLightMusicFragment.MessageChangeColor:
                changeColor();
                return true;
            case KLightMusicFragment.MessageChangeBuffer:
                // The bytes hold 16-bit samples, so the short array is half the byte count. For
                // example, 2048 bytes give 1024 samples, read in the device's native byte order.
                AudioEvent event = (AudioEvent) msg.obj;
                short[] array = new short[event.getBufferSize() / 2];
                // A zero-size buffer is skipped and nothing reaches the wave view.
                if (event.getBufferSize() > 0) {
                    ByteBuffer.wrap(event.getByteBuffer()).order(ByteOrder.nativeOrder()).asShortBuffer().get(array);
                    // The detected pitch travels in arg1 as raw float bits.
                    update(array, array.length, Float.intBitsToFloat(msg.arg1));
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called with each pitch result. A non-null audio event is sent to the handler with the pitch
     * packed into arg1 as int bits, because Message arguments are ints. A color change is queued
     * only when the time since the last one exceeds a gap that shrinks as the pitch magnitude
     * rises: 1000 ms above 20 Hz, down to 50 ms above 6000 Hz.
     */
    @Override
    public void handlePitch(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent) {
        final float pitchInHz = pitchDetectionResult.getPitch();
        if (null != audioEvent) {
            handler.sendMessage(Message.obtain(handler, MessageChangeBuffer, Float.floatToIntBits(pitchInHz), 0, audioEvent));
        }
        if (Math.abs(pitchInHz)>10) {
            Log.d(TAG, "pitch:" + pitchInHz);
        }

        // For example, a pitch of 450 Hz falls in the above-400 band with a 200 ms gap. If the
        // last change was at 850 ms, nothing is sent at 1000 ms, and a change is queued at 1060
        // ms, which becomes lastChangeTime. A magnitude of 20 Hz or less never queues a change.
        long curTime = System.currentTimeMillis();
        int interval = 200;
        if (Math.abs(pitchInHz) > 6000) {
            interval = 50;
            if ( curTime - lastChangeTime > interval ) {
                handler.sendEmptyMessage(MessageChangeColor);
                lastChangeTime = curTime;
            }
        }
        else if (Math.abs(pitchInHz) > 1000) {
            interval = 100;
            if ( curTime - lastChangeTime > interval ) {
                handler.sendEmptyMessage(MessageChangeColor);
                lastChangeTime = curTime;
            }
        }
        else if (Math.abs(pitchInHz) > 500) {
            interval = 150;
            if ( curTime - lastChangeTime > interval ) {
                handler.sendEmptyMessage(MessageChangeColor);
                lastChangeTime = curTime;
            }
        }
        else if (Math.abs(pitchInHz) > 400) {
            interval = 200;
            if ( curTime - lastChangeTime > interval ) {
                handler.sendEmptyMessage(MessageChangeColor);
                lastChangeTime = curTime;
            }
        }
        else if (Math.abs(pitchInHz) > 300) {
            interval = 300;
            if ( curTime - lastChangeTime > interval ) {
                handler.sendEmptyMessage(MessageChangeColor);
                lastChangeTime = curTime;
            }
        }
        else if (Math.abs(pitchInHz) > 200) {
            interval = 400;
            if ( curTime - lastChangeTime > interval ) {
                handler.sendEmptyMessage(MessageChangeColor);
                lastChangeTime = curTime;
            }
        }
        else if (Math.abs(pitchInHz) > 100) {
            interval = 500;
            if ( curTime - lastChangeTime > interval ) {
                handler.sendEmptyMessage(MessageChangeColor);
                lastChangeTime = curTime;
            }
        }
        else if (Math.abs(pitchInHz) > 20) {
            interval = 1000;
            if ( curTime - lastChangeTime > interval ) {
                handler.sendEmptyMessage(MessageChangeColor);
                lastChangeTime = curTime;
            }
        }

    }
}
