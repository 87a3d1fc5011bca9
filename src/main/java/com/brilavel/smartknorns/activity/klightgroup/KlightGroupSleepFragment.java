/*
 * Drives the sleep colour mode of a light group with the same dial, wheel and centre button as the
 * sun mode, storing its state in the activity's Mode3Info with mode digit 3. Dial reports set r,
 * g, b and the angle m and send a "set" command over UDP. Wheel picks set the level w once flag is
 * true. Pressing the button centre sends "close" and sets down; after that, a reply of what 121
 * whose fourth "%" field is "close" restarts the activity's state timer and refreshes its view.
 */
package com.brilavel.smartknorns.activity.klightgroup;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.CycleWheelView;
import com.brilavel.smartknorns.component.YellowView;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class KlightGroupSleepFragment extends Fragment implements Handler.Callback, MinaListener, MinaResponseTimeOutListener {
    /**
     * Shared instance returned by getInstanceFragment; onDestroy clears it when it is this object.
     */
    private static KlightGroupSleepFragment klightSleepFragment;
    private View rootView;
    private String mac;
    private String pwd;
    private ImageView buttom_img;
    private TextView text_sun;
    private YellowView color_view;
    private CycleWheelView center_select;
    private int r = 0;
    private int g = 0;
    private int b = 0;
    /**
     * Level from 1 to 100, shown at wheel position w - 1.
     */
    private int w = 1;
    /**
     * Dial angle, which starts at 180 when no saved string supplies one.
     */
    private float m = 180;
    private KlightGroupActivity ka;
    /**
     * Set to 1 by a press on the button centre; handleMessage ignores replies while it is 0.
     */
    private int down = 0;
    private TextView klight_sleep_delay;
    private WifiAdmin wifiAdmin;
    private String phoneMac;
    private TextView klight_sleep_time;
    private Context context;
    private Handler handler;
    private MinaHandler minaHandler;
    private DeviceModel model;
    private String isOpen;
    /**
     * Becomes true on the first dial report after onResume and false again in onPause; wheel picks
     * send commands only while it is true.
     */
    private boolean flag;
    private TextView sleep_color;
    private String message;

    /**
     * 获得该activity对应的fragment实例
     *
     * @return
     */
    public static KlightGroupSleepFragment getInstanceFragment() {
        // Builds the instance on the first call and returns that same object until onDestroy
        // clears the field.
        if (null == klightSleepFragment) {
            klightSleepFragment = new KlightGroupSleepFragment();
        }
        return klightSleepFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recycles the bitmap in YellowView's static field and nulls it, so the field never holds
        // a recycled bitmap.
        if (YellowView.dstbmp2 != null) {
            YellowView.dstbmp2.recycle();
            YellowView.dstbmp2 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every later callback depends on the activity, mac, pwd and handler fetched here.
        context = getActivity();
        ka = (KlightGroupActivity) getActivity();
        mac = ka.getMac();
        pwd = ka.getPwd();
        phoneMac = NetUtil.getMacAddress(context);
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        wifiAdmin = new WifiAdmin(context);
        model = ka.getModel();
        // With slider control active, the saved string is skipped and the current fields stay.
        if (!ka.isSliderControl()) {
            // Clearing flag stops the setSelection below and later wheel picks from sending until
            // the dial reports.
            flag = false;
            message = ka.Mode3Info;
            initData(message);
            // initData here does not move the views, so these calls place them from m and w, or
            // from the defaults 180 and 1 when the string is null.
            color_view.setDeta_degree(m);//初始位置
            center_select.setSelection(w - 1);//初始位置
        }
    }

    /**
     * init data
     *
     * @param msg
     */
    private void initData(String msg) {
        // Splits the mode string on "#". For "0#0#255#10#3,180.0#1" it sets r=0, g=0, b=255, w=10
        // and m=180.0, which comes from after the comma in the fifth field. One try covers all the
        // fields, so the first bad value ends parsing and leaves the later fields as they were; a
        // null string changes nothing.
        if (msg == null) {
            return;
        }
        try {
            String[] datas = msg.split("#");
            if (datas.length > 0) {
                r = Integer.parseInt(msg.split("#")[0]);
            }
            if (datas.length > 1) {
                g = Integer.parseInt(msg.split("#")[1]);
            }
            if (datas.length > 2) {
                b = Integer.parseInt(msg.split("#")[2]);
            }
            if (datas.length > 3) {
                w = Integer.parseInt(msg.split("#")[3]);
            }
            if (datas.length > 4) {
                // A fifth field with no comma throws here, so m keeps its previous value.
                m = Float.parseFloat(msg.split("#")[4].split(",")[1]);
                ka.setAngle(m);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_klight_sleep, container, false);
        ViewGroup p = (ViewGroup) rootView.getParent();
        // Detaches the view if it has a parent, since Android will not add a view that already has
        // one.
        if (p != null) {
            p.removeView(rootView);
        }
        // Subscribes the XmppConnectionEvent method through EventBus; onDestroy unsubscribes.
        initEvent();
        buttom_img = (ImageView) rootView.findViewById(R.id.buttom_img);
        text_sun = (TextView) rootView.findViewById(R.id.text_sun);
        color_view = (YellowView) rootView.findViewById(R.id.color_view);
        klight_sleep_delay = (TextView) rootView.findViewById(R.id.klight_sleep_delay);
        klight_sleep_time = (TextView) rootView.findViewById(R.id.klight_sleep_time);
        color_view.setColorTextView(sleep_color);
        center_select = (CycleWheelView) rootView.findViewById(R.id.center_select);
        List<String> labels = new ArrayList<String>();
        // Labels "1" to "100": position p shows label p + 1, which becomes w.
        for (int i = 1; i < 101; i++) {
            labels.add(i + "");
        }
        center_select.setLabels(labels);
        try {
            center_select.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        center_select.setWheelItemLayout(R.layout.item_cyclewheel_custom, R.id.tv_label_item_wheel_custom, R.id.img);
        center_select.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                text_sun.setText(label + "%");
                if (flag) {
                    w = Integer.parseInt(label);
                    // Mode string with digit 3 and trailing 1, e.g. "0#0#255#10#3,180.0#1", read
                    // back by onResume.
                    ka.Mode3Info = r + "#" + g + "#" + b + "#" + w + "#" + "3" + "," + m + "#" + "1";
                    // Command format "lan_phone%mac%pwd%set#<mode string>%klight"; replies reach
                    // handleMessage through handler.
                    String lan_message = "lan_phone" + "%" + mac + "%" + pwd + "%" + "set#" + ka.Mode3Info + "%klight";
                    UdpUtil udpUtil = new UdpUtil(lan_message, ka, "null", handler, mac);
                }
            }
        });
        color_view.setiMessage(new YellowView.IMessage() {
            @Override
            public void sendMsg(int r, int g, int b, int warm, float m, int mo) {
                KlightGroupSleepFragment.this.r = r;
                KlightGroupSleepFragment.this.g = g;
                KlightGroupSleepFragment.this.b = b;
                KlightGroupSleepFragment.this.m = m;
                flag = true;
                // Keeps the wheel's w; warm and mo are not stored.
                ka.Mode3Info = r + "#" + g + "#" + b + "#" + w + "#" + "3" + "," + m + "#" + "1";
                ka.setAngle(m);
                // When the activity's slider-control flag is set, no command is sent and the flag
                // is cleared, so only the next dial report goes out.
                if (!ka.isSliderControl()) {
                    String lan_message = "lan_phone" + "%" + mac + "%" + pwd + "%" + "set#" + ka.Mode3Info + "%klight";
                    UdpUtil udpUtil = new UdpUtil(lan_message, ka, "null", handler, mac);
                } else {
                    ka.setSliderControl(false);
                }
            }
        });
        buttom_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // These are half the view's size; this local w shadows the level field.
                    int w = v.getWidth() / 2;
                    int h = v.getHeight() / 2;
                    // A press counts only within 50 pixels of the centre on both axes, e.g. 100 to
                    // 200 on a 300 pixel view; other presses do nothing.
                    if (event.getX() < w - 50 || event.getX() > w + 50 || event.getY() < h - 50 || event.getY() > h + 50) {

                    } else {
                        down = 1;
                        // Stops the state timer before sending close; handleMessage restarts it on
                        // a close reply.
                        ka.stopCheckStateTimer();
                        String lan_message = "lan_phone" + "%" + mac + "%" + pwd + "%" + "close" + "%klight";
                        UdpUtil udpUtil = new UdpUtil(lan_message, ka, "isclose", handler, mac);
                    }
                }
                // Every touch is consumed, inside the square or not.
                return true;
            }
        });
        return rootView;
    }

    private void initEvent() {
        EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
    }


    @Override
    public boolean handleMessage(Message message) {
        final String deviceReceiveNoticeInfo = message + "";
        // Replies count only after a centre press has set down, and only for message 121.
        if (down == 1 && message.what == 121) {
            if ((message.obj + "").split("%").length > 3) {
                // The fourth "%" field of the reply is compared with "close".
                isOpen = (message.obj + "").split("%")[3];
                if (isOpen.equals("close")) {
                    //刷新界面
                    ka.startCheckStateTimer();
                    ka.chageView(isOpen, false);
                }
            }
        }
        // False lets the Handler's own handleMessage also run.
        return false;
    }

    @Override
    public void receiveMsg(Object o) {
        final String msg = o + "";
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        // Relies on the context set in onResume.
        Toast.makeText(context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }

    /**
     * 服务连接发生变化
     *
     * @param event
     */
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        final String msg = event.msg;
    }

    @Override
    public void onPause() {
        super.onPause();
        flag = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, XmppConnectionEvent.class);
        // Clears the shared instance only when it still points to this object.
        if (klightSleepFragment == this) {
            klightSleepFragment = null;
        }
    }

}
