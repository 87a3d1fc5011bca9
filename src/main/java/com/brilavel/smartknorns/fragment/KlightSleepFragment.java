/*
 * Shows the sleep-mode panel of a light. Three controls drive it: a colour view picks colour and
 * an angle, a wheel labelled 1 to 100 sets a percentage, and a press near the centre of the bottom
 * image switches the light off. Each change is written into the shared "#"-separated string
 * KlightActivity.Mode3Info. It is then sent over the LAN by Smart1Thread when the SSID saved for
 * this mac matches the current Wi-Fi and the device has an IP, and otherwise by Smart2Thread to
 * mac@XMPP server. Replies from MinaHandler or EventBus go through doReceviMsg to the Handler, and
 * an acknowledged close after the off press updates the activity's view. onCreate must run before
 * onCreateView, because the listeners use mac, pwd, model and wifiAdmin set there.
 */
package com.brilavel.smartknorns.fragment;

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

import com.brilavel.smartknorns.activity.KlightActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.CycleWheelView;
import com.brilavel.smartknorns.component.YellowView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class KlightSleepFragment extends Fragment implements Handler.Callback, MinaListener, MinaResponseTimeOutListener {
    private View rootView;
    private Context context;
    private WifiAdmin wifiAdmin;
    private DeviceModel model;
    private String mac, phoneMac, isOpen, message;
    private KlightActivity ka;
    private Handler handler;
    private String pwd;
    /**
     * Colour channels plus the wheel value w, which together form the first four fields of
     * Mode3Info; w starts at 1 so setSelection(w - 1) picks the first label.
     */
    private int r = 0, g = 0, b = 0, w = 1;
    /**
     * Angle given to color_view.setDeta_degree and sent after "3," in the fifth field of
     * Mode3Info.
     */
    public float m = 180;
    /**
     * Set only when the colour view reports a change, and cleared in onCreateView, onResume,
     * onPause, onStop and onDestroy, so wheel moves send only after a colour change since the last
     * of these.
     */
    private boolean flag;
    private TextView sleep_color, text_sun, klight_sleep_time, klight_sleep_delay;
    private CycleWheelView center_select;
    /**
     * Set to 1 by the off press; handleMessage reacts to replies only after that, and nothing here
     * resets it.
     */
    private int down = 0;
    private YellowView color_view;
    private static KlightSleepFragment klightSleepFragment;
    private ImageView buttom_img;
    private String backmsg;
    MinaResponseTimeOutListener minaResponseTimeOutListener;
    private MinaHandler minaHandler;
    /**
     * Suppresses the timeout toast once onDestroy has run.
     */
    private boolean isDestroyed = false;

    /**
     * Lazily creates one shared instance, and later calls return that same fragment until it is
     * destroyed.
     */
    public static KlightSleepFragment getInstanceFragment() {
        if (klightSleepFragment == null) {
            klightSleepFragment = new KlightSleepFragment();
        }
        return klightSleepFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recycles and clears YellowView's static dstbmp2 bitmap before this fragment's view is
        // built.
        if (YellowView.dstbmp2 != null) {
            YellowView.dstbmp2.recycle();
            YellowView.dstbmp2 = null;

        }
        context = getActivity();
        ka = (KlightActivity) getActivity();
        Bundle b = new Bundle();
        // The new Bundle is replaced by the activity's extras; if KlightActivity was started
        // without extras, b is null and the reads below throw.
        b = ka.getIntent().getExtras();
        mac = b.getString("mac");
        isOpen = b.getString("isOpen");
        pwd = b.getString("pwd");
        phoneMac = NetUtil.getMacAddress(context);
        // Turns the phone MAC into the sender id used in WAN commands, e.g. "AA:BB:CC" becomes
        // "aa-bb-cc".
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        handler = new Handler(this);
        minaResponseTimeOutListener = new MinaResponseTimeOutListener() {
            @Override
            public void doWhenTimeOut(IoSession ioSession) {
                Toast.makeText(context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
            }
        };
        // This fragment is both the message and the timeout listener, so replies reach receiveMsg
        // and timeouts reach doWhenTimeOut.
        minaHandler = new MinaHandler(this, this);
        wifiAdmin = new WifiAdmin(context);
        // The stored device for this mac; its IP is one of the conditions for using the LAN path.
        model = DeviceDao.getDeviceByMac(context, mac);
        isDestroyed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the slider-control mark set by a wheel send is up, the view is not reloaded.
        // Otherwise r, g, b, w and m are restored from the shared Mode3Info, and the colour view
        // and wheel are moved to match.
        if(!ka.isSliderControl()) {
            flag = false;
            message = KlightActivity.Mode3Info;
            initData(message);
            color_view.setDeta_degree(m);
            // Wheel positions are 0-based while labels start at "1", so w = 50 selects position
            // 49, labelled "50".
            center_select.setSelection(w - 1);
        }
    }

    /**
     * Parses "r#g#b#w#3,m#1". For example, "255#128#0#40#3,90.0#1" gives r=255, g=128, b=0, w=40
     * and m=90.0, and m is also passed to ka.setAngle. A parse error stops at that field: earlier
     * fields keep their new values and later ones keep their old values.
     */
    private void initData(String message) {
        if (message == null) {
            return;
        }
        try {
            String[] dataArray = message.split("#");
            if (dataArray.length > 0) {
                r = Integer.parseInt(message.split("#")[0]);
            }
            if (dataArray.length > 1) {
                g = Integer.parseInt(message.split("#")[1]);
            }
            if (dataArray.length > 2) {
                b = Integer.parseInt(message.split("#")[2]);
            }
            if (dataArray.length > 3) {
                w = Integer.parseInt(message.split("#")[3]);
            }
            if (dataArray.length > 4) {
                // The fifth field has the form "3,angle", and only the part after the comma is
                // read.
                m = Float.parseFloat(message.split("#")[4].split(",")[1]);
                ka.setAngle(m);
            }
        } catch (Exception e) {
            return;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_klight_sleep, container, false);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Registers for XMPP events before the views are wired, so replies can arrive as soon as
        // commands are sent.
        initEvent();

        flag = false;

        buttom_img = (ImageView) rootView.findViewById(R.id.buttom_img);
        text_sun = (TextView) rootView.findViewById(R.id.text_sun);
        color_view = (YellowView) rootView.findViewById(R.id.color_view);
        klight_sleep_delay = (TextView) rootView.findViewById(R.id.klight_sleep_delay);
        klight_sleep_time = (TextView) rootView.findViewById(R.id.klight_sleep_time);
        color_view.setColorTextView(sleep_color);
        center_select = (CycleWheelView) rootView
                .findViewById(R.id.center_select);
        List<String> labels = new ArrayList<String>();
        // Builds the labels "1" to "100"; the selected label is shown in text_sun with a "%" sign.
        for (int i = 1; i < 101; i++) {
            labels.add(i + "");
        }
        center_select.setLabels(labels);
        try {
            center_select.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {

            e.printStackTrace();
        }

        center_select.setWheelItemLayout(R.layout.item_cyclewheel_custom,
                R.id.tv_label_item_wheel_custom, R.id.img);
        center_select
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

                    @Override
                    public void onItemSelected(int position, String label) {
                        text_sun.setText(label + "%");
                        // Nothing is sent until flag is true, so the setSelection call in onResume
                        // only updates the text.
                        if (flag) {
                            // Marks that the wheel sent, so the next sendMsg from the colour view
                            // clears the mark instead of sending a second command.
                            ka.setSliderControl(true);
                            w = Integer.parseInt(label);
                            String backmsg = LocalInfoUtil.getValueFromSP(context,
                                    "klight_lan#" + mac, "klight_lan#" + mac);
                            // Rebuilds the shared string with the new wheel value in the fourth
                            // field and the current angle in the fifth.
                            KlightActivity.Mode3Info = r + "#" + g + "#" + b + "#" + w + "#3" + ","
                                    + m + "#1";
                            // The LAN path needs the SSID saved under "klight_lan#"+mac to equal
                            // the current SSID and the device to have a stored IP. Otherwise the
                            // command goes as "wan_phone%phoneMac%pwd%set#…%klight" to mac@XMPP
                            // server.
                            if (backmsg != null && backmsg.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {
                                new Smart1Thread("lan_phone%" + mac + "%" + pwd + "%" + "set#"
                                        + KlightActivity.Mode3Info + "%klight", "", "", handler, 45398, false, context, model.getIp(),true).start();
                            } else {
                                new Smart2Thread("wan_phone%" + phoneMac + "%" + pwd + "%"
                                        + "set#" + KlightActivity.Mode3Info + "%klight",mac+"@"+CommonMap.XMPPSERVERADDRESS,context,phoneMac,handler,model,"",minaHandler).start();
                            }
                        }

                    }
                });
        color_view.setiMessage(new YellowView.IMessage() {
            @Override
            public void sendMsg(int red, int green, int blue, int white,
                                float degree, int type) {
                r = red;
                g = green;
                b = blue;
                m = degree;
                // From here on, wheel moves also send commands.
                flag = true;
                String backmsg = LocalInfoUtil.getValueFromSP(context,
                        "klight_lan#" + mac, "klight_lan#" + mac);
                KlightActivity.Mode3Info = r + "#" + g + "#" + b + "#" + w + "#3" + "," + m + "#1";

                ka.setAngle(m);
                // If a wheel send has just set the slider-control mark, this call only clears the
                // mark, so one change is not sent twice.
                if(!ka.isSliderControl()) {
                    if (backmsg != null && backmsg.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {
                        new Smart1Thread("lan_phone%" + mac + "%" + pwd + "%"
                                + "set#" + KlightActivity.Mode3Info + "%klight", "", "", handler, 45398,
                                false, context, model.getIp(), true).start();
                    } else {
                        new Smart2Thread("wan_phone%" + phoneMac + "%" + pwd + "%"
                                + "set#" + KlightActivity.Mode3Info + "%klight",mac+"@"+CommonMap.XMPPSERVERADDRESS,context,phoneMac,handler,model,"",minaHandler).start();
                    }
                }else{
                    ka.setSliderControl(false);
                }

            }

        });

        buttom_img.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Gives the view centre in its own coordinates. On a 200×200 view, only
                    // presses with x and y both between 40 and 160 act; others are consumed
                    // without effect.
                    int x = v.getWidth() / 2;
                    int y = v.getHeight() / 2;
                    // Only a press near the centre of the button switches the light off
                    if (event.getX() < x - 60 || event.getX() > x + 60
                            || event.getY() < y - 60 || event.getY() > y + 60) {
                        return true;
                    }
                    // Arms handleMessage to react to the close acknowledgement.
                    down = 1;
                    String backmsg = LocalInfoUtil.getValueFromSP(context,
                            "klight_lan#" + mac, "klight_lan#" + mac);
                    if (backmsg != null && backmsg.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {
                        new Smart1Thread("lan_phone%" + mac + "%" + pwd + "%"
                                + "close%klight", "", "", handler,45398,false,context,model.getIp(),true).start();
                    } else {
                        // The WAN close passes null where the set commands pass model.
                        new Smart2Thread("wan_phone%" + phoneMac + "%" + pwd + "%"
                                + "close%klight",mac+"@"+CommonMap.XMPPSERVERADDRESS,context,phoneMac,handler,null,"",minaHandler).start();
                    }
                }
                // Every touch is consumed, so the image never gets click handling.
                return true;
            }
        });
        return rootView;
    }

    private void initEvent() {
        // Unregistering first keeps repeated onCreateView calls from registering this fragment
        // twice; the XmppConnectionEvent method receives the events.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this, "XmppConnectionEvent",
                XmppConnectionEvent.class);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Object obj = msg.obj;
        // This is Message.toString(), not the payload, so the "klack" test runs on that text while
        // the split below uses obj.
        String backmsg = msg+"";
        if (down == 1) {
            if (backmsg.contains("klack") || msg.what == 1) {
                // The reply is split on "%", and its fourth part is the state. For example,
                // "a%b%c%close" gives "close", which is the only state that changes the activity's
                // view.
                String[] msgs = (obj + "").split("%");
                if(msgs.length>3) {
                    String state = msgs[3];
                    if ("close".equals(state)) {
                        ka.chageView(state,false);
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void receiveMsg(Object msg) {
        doReceviMsg(msg+"");
    }


    private void doReceviMsg(String backmsg){
        this.backmsg = backmsg;
        // Only replies containing "klack" and no "%%" are forwarded, with what = 1, to the
        // Handler, so the view change runs on the thread that created it in onCreate.
        if (backmsg.contains("klack")&&!backmsg.contains("%%")) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = backmsg;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void doWhenTimeOut(IoSession ioSession) {
        if(!isDestroyed) {
            Toast.makeText(context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * EventBus delivers XMPP messages here; events without msg are ignored.
     */
    public void XmppConnectionEvent(XmppConnectionEvent xmppEvent) {
        if (xmppEvent.msg != null) {
            doReceviMsg(xmppEvent.msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        flag = false;
        isDestroyed = true;
        minaResponseTimeOutListener = null;
        // Clears the shared instance only if it still points at this fragment, so a newer instance
        // is kept.
        if (klightSleepFragment == this) {
            klightSleepFragment = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing flag stops wheel positions restored on return from sending commands.
        flag = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        flag = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reset the framework's private child fragment manager field
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
