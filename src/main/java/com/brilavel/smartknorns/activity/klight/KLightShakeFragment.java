/*
 * Shows a shake panel inside KLightModeActivity and sends the device a randomly chosen color
 * command, first when the view is created and then on each detected shake. Accelerometer readings
 * are received only between onResume and onPause. onSensorChanged treats a strong reading on any
 * axis as a shake: it vibrates and calls changeColor, at most once per two seconds. changeColor
 * sends the command over UDP or through Smart2Thread. The cancel button finishes the host activity
 * with RESULT_CODE.
 */
package com.brilavel.smartknorns.activity.klight;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import org.apache.mina.core.session.IoSession;

public class KLightShakeFragment extends SuperBaseFragment implements SensorEventListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {


    ImageView shakeimg;

    ImageButton cancelbtn;


    KLightModeActivity cxt;

    SensorManager sensorManager;
    Vibrator vibrator;
    /**
     * Time in ms of the last accepted shake; starting at 0 lets the first shake through.
     */
    long lastVibratorTime = 0;
    private MinaHandler minaHandler;
    private String mac;
    private String phoneMac;
    private Handler handler;
    private View rootView;

    public static final int RESULT_CODE = 1001;

    public void doCancel(){
        Intent intent = new Intent();
        // Closes the whole host activity, not just this fragment, and reports RESULT_CODE with an
        // empty intent.
        cxt.setResult(RESULT_CODE,intent);
        cxt.finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The host must be a KLightModeActivity or this cast throws; its device MAC, read next, is
        // needed by changeColor.
        cxt = (KLightModeActivity) getActivity();
        this.mac = cxt.getDeviceMac();
        // handler and minaHandler must exist before changeColor runs below, because both are
        // passed to the senders.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        View root = inflater.inflate(R.layout.klight_mode_shake_pannel,container,false);
        ButterKnife.inject(this,root);
        sensorManager = (SensorManager)cxt.getSystemService(cxt.SENSOR_SERVICE);
        vibrator = (Vibrator)cxt.getSystemService(cxt.VIBRATOR_SERVICE);

        // Sends a first random color as soon as the panel opens, before any shake.
        changeColor();

        initEvent();

        return root;
    }


    /**
     * Reached through the EventBus registration in initEvent; it only logs the event's message
     * when there is one.
     */
    public void XmppConnectionEvent(XmppConnectionEvent evt) {
        if (evt.msg!=null) {
            String msg = evt.msg;
            System.out.println(msg + "~~");
        }
    }

    //注册事件
    private void initEvent() {
        EventBus.getDefault().register(this,"XmppConnectionEvent",XmppConnectionEvent.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        sensorManager.unregisterListener(this);
        EventBus.getDefault().unregister(this, XmppConnectionEvent.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // Registering again on each resume means shakes count only while the fragment is resumed.
        super.onResume();
        // 加速度感應器使用 TYPE_accelerometer
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void changeColor(){
        try {
            int whichcolor =(int)(Math.random()*10);

            String rgbstring = "255#0#0#20#4,0#0";

            // whichcolor is 0 to 9. Cases 0–1 share one command and 7–9 share another, so these
            // come up 2 and 3 times in 10, and every other case 1 time in 10.
            switch (whichcolor){
                case 0:
                case 1:
                    rgbstring = "255#0#0#20#4,0#0";
                    break;
                case 2:
                    rgbstring = "255#128#0#20#4,0#0";
                    break;
                case 3:
                    rgbstring = "255#255#0#20#4,0#0";
                    break;
                case 4:
                    rgbstring = "0#255#0#20#4,0#0";
                    break;
                case 5:
                    rgbstring = "0#255#255#20#4,0#0";
                    break;
                case 6:
                    rgbstring = "0#0#255#20#4,0#0";
                    break;
                case 7:
                case 8:
                case 9:
                    rgbstring = "128#0#255#20#4,0#0";
                    break;
            }


            // A comma in the device MAC picks the LAN path, which sends over UDP with the device
            // MAC in the command.
            if(mac.contains(",")){
                String psString = "lan_phone%"+mac+"%"+cxt.getDevicePwd()+"%set#"+rgbstring+"%klight";
                new UdpUtil(psString,cxt,"null",handler,mac);
            }else{
                // On the WAN path the phone's own MAC goes in the command, rewritten lower-case
                // with dashes (AA:0B:… becomes aa-0b-…). The XMPP user is the device MAC at the
                // server address.
                phoneMac = NetUtil.getMacAddress(cxt);
                phoneMac = phoneMac.replaceAll(":", "-");
                phoneMac = phoneMac.toLowerCase();
                String psString = "wan_phone%"+phoneMac+"%"+cxt.getDevicePwd()+"%set#"+rgbstring+"%klight";
                String username = cxt.getDeviceMac()+"@"+ CommonMap.XMPPSERVERADDRESS;

                new Smart2Thread(psString, username, cxt, phoneMac, handler, null, "", minaHandler).start();
            }

        }catch (Exception e){
            // Any exception while building or sending is printed and dropped, so one failed send
            // leaves the fragment running.
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 來源為加速度感應器
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 取得感應器擷取三軸向度
            float[] values = event.values;  // 暫存三軸向度
            // X 軸方向 (水平方向) = values[0]  往左為負值,往右為正值
            // Y 軸方向 (前後方向) = values[1]  往下為負值,往上為正值
            // Z 軸方向 (上下方向) = values[2] 往下為負值,往上為正值

            // 檢查是否已開始搖晃
            if (Math.abs(values[0]) > 12 || Math.abs(values[1]) > 12
                    || Math.abs(values[2]) > 12) {
                // Readings are in m/s², and at rest gravity gives about 9.8 on one axis. Only a
                // reading above 12 on some axis counts as a shake.
                long nowTime = System.currentTimeMillis();
                // The debounce is measured from the last accepted shake: if one is accepted at t,
                // a shake at t+1500 is ignored and one at t+2100 is taken.
                if(nowTime - lastVibratorTime > 2000){
                    vibrator.vibrate(500);  // 震動 500 ms
                    lastVibratorTime = nowTime;
                    changeColor();
                }
            }

        }  // end if TYPE_ACCELEROMETER
    }

    @Override
    public void receiveMsg(Object msg) {
        System.out.println(msg+"~~!");
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }
}
