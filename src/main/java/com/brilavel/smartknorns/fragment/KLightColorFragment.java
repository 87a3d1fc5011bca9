/*
 * Drives a colour-light device from a colour wheel, a 1–100 brightness wheel and a centre button.
 * Turning the wheel makes ColorView call back with an angle, and the colour under a fixed point of
 * the rotated image is sampled into r, g and b. That colour, together with w and m, is written to
 * the activity's Mode2Info string and sent as a "set" command. The command goes by LAN through
 * Smart1Thread when the stored SSID matches the current Wi-Fi and the device has an IP, and
 * otherwise through Smart2Thread. Replies arrive through receiveMsg or the EventBus
 * XmppConnectionEvent method and pass through doReceviMsg to handler, where a "close" status
 * updates the activity. The flag field gates the brightness wheel so that it only sends after the
 * colour wheel has fired since the last resume, pause or stop.
 */
package com.brilavel.smartknorns.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.brilavel.smartknorns.component.ColorView;
import com.brilavel.smartknorns.component.CycleWheelView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class KLightColorFragment extends Fragment implements Handler.Callback, MinaListener, MinaResponseTimeOutListener {

    /**
     * Shared instance that getInstanceFragment returns; onDestroy clears it only when it still
     * points at the fragment being destroyed.
     */
    private static KLightColorFragment klightColoeFragment;
    private ColorView color_view;
    private ImageView klight_color_image;
    private CycleWheelView center_select;
    private TextView color_text;
    private ImageView buttom_img;
    private TextView text_sun;
    /**
     * r, g and b hold 0–255 channel values, taken either from a sampled pixel or from Mode2Info in
     * initData.
     */
    private int r = 0;
    private int g = 0;
    private int b = 0;
    /**
     * Starts at 1 so that onResume's setSelection(w - 1) picks index 0, whose label is "1", when
     * no saved state sets it.
     */
    private int w = 1;
    /**
     * Wheel rotation angle from ColorView; it is stored in Mode2Info after the "2," marker and
     * restored into the view on resume.
     */
    public float m = 0;
    private Context context;
    private View rootView;
    private RelativeLayout bigView;
    private Handler handler;
    private String message;
    private Thread thread;
    private TextView klight_color_delay, klight_color_time;
    private String mac;
    private String pwd;
    /**
     * handleMessage ignores replies until a centre press has set this to 1.
     */
    private int down = 0;
    private DeviceModel model;
    private WifiAdmin wifiAdmin;
    private String phoneMac;
    private String isOpen;
    private String backmsg;
    private KlightActivity ka;
    private MinaHandler minaHandler;
    MinaResponseTimeOutListener minaResponseTimeOutListener;
    /**
     * Kept false across resume, pause and stop so that the programmatic setSelection in onResume
     * does not send a command; sengMsg sets it to true.
     */
    private boolean flag;


    /**
     * Converts a dimension resource to whole pixels; sengMsg uses it as the y coordinate of the
     * sampling point.
     */
    private int getPxFromResource(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * Creates the instance on first call and returns that same object until onDestroy clears it.
     */
    public static KLightColorFragment getInstanceFragment() {

        if (klightColoeFragment == null) {
            klightColoeFragment = new KLightColorFragment();
        }
        return klightColoeFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must be a KlightActivity whose intent extras carry "mac", "isOpen" and
        // "pwd".
        context = getActivity();
        ka = (KlightActivity) (getActivity());
        Bundle bundle = new Bundle();
        bundle = ka.getIntent().getExtras();
        mac = bundle.getString("mac");
        isOpen = bundle.getString("isOpen");
        pwd = bundle.getString("pwd");
        phoneMac = NetUtil.getMacAddress(context);
        // Normalises the phone MAC, e.g. "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff", for use
        // as the sender in WAN messages.
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        handler = new Handler(this);
        minaResponseTimeOutListener = new MinaResponseTimeOutListener() {
            @Override
            public void doWhenTimeOut(IoSession session) {
                Toast.makeText(context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
            }
        };
        // This fragment serves as both the message listener and the timeout listener for MINA
        // replies.
        minaHandler = new MinaHandler(this, this);
        wifiAdmin = new WifiAdmin(context);
        // The stored device record supplies the LAN IP and is handed to Smart2Thread for WAN
        // sends.
        model = DeviceDao.getDeviceByMac(context, mac);
        isDestroyed = false;

    }

    @Override
    public void onResume() {
        super.onResume();


        // When the activity reports slider control, the saved state is not restored and the
        // current view values stay as they are.
        if (!ka.isSliderControl()) {

            flag = false;

            message = ka.Mode2Info;
            Log.e("========", "=====彩光模式下===" + message);

            // Applies the parsed angle to the wheel and brightness; for example w = 40 selects
            // index 39, whose label is "40".
            initData(message);
            color_view.setDeta_degree(m);

            center_select.setSelection(w - 1);

        }


    }

    /**
     * Parses Mode2Info. For example, "255#0#0#40#2,90.0#1" gives r=255, g=0, b=0, w=40 and m=90.0,
     * and the sixth field is ignored. If a field fails to parse, the exception is swallowed, so
     * fields before it keep their new values and later fields keep their old ones.
     */
    private void initData(String message) {

        if (message == null) {
            return;

        }

        try {


            String[] msgs = message.split("#");
            if (msgs.length > 0) {
                r = Integer.parseInt(msgs[0]);
            }
            if (msgs.length > 1) {

                g = Integer.parseInt(msgs[1]);

            }
            if (msgs.length > 2) {

                b = Integer.parseInt(msgs[2]);

            }
            if (msgs.length > 3) {

                w = Integer.parseInt(msgs[3]);

            }
            if (msgs.length > 4) {
                String s = msgs[4];
                // Takes the text after the first comma of the fifth field; a field without a comma
                // throws an index exception, which the catch absorbs.
                Float f = Float.parseFloat(s.split(",")[1]);
                m = f;
                ka.setAngle(f);

            }
        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_klight_color, container, false);
        // Detaches the inflated view if it already has a parent, so that returning it does not
        // fail on a second attach.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        flag = false;


        // Event registration happens on every view creation; initEvent unregisters first to avoid
        // a double subscription.
        initEvent();
        buttom_img = (ImageView) rootView.findViewById(R.id.buttom_img);


        text_sun = (TextView) rootView.findViewById(R.id.text_sun);
        color_view = (ColorView) rootView.findViewById(R.id.color_view);

        klight_color_image = (ImageView) rootView.findViewById(R.id.klight_color_image);

        center_select = (CycleWheelView) rootView.findViewById(R.id.center_select);

        klight_color_delay = (TextView) rootView.findViewById(R.id.klight_color_delay);
        klight_color_time = (TextView) rootView.findViewById(R.id.klight_color_time);


        color_view.setiMessage(new ColorView.IMessage() {

            // Called by ColorView with the wheel's rotation angle in degrees.
            @Override
            public void sengMsg(float msg) {

                // Rotates the colour image about the colour view's centre, then reads the pixel at
                // a fixed point on the centre column. The colour that lands under that point
                // becomes the selected colour.
                Matrix matrix = new Matrix();
                int x = color_view.getWidth() / 2;
                int y = color_view.getHeight() / 2;
                matrix.setRotate(msg, x, y);

                klight_color_image.setImageMatrix(matrix);
                klight_color_image.setDrawingCacheEnabled(true);
                klight_color_image.buildDrawingCache();
                // The y coordinate comes from the klight_color dimension, so the sampling point
                // stays fixed while the image turns.
                int pix = klight_color_image.getDrawingCache().getPixel(x, getPxFromResource(R.dimen.klight_color));
                r = Color.red(pix);
                g = Color.green(pix);
                b = Color.blue(pix);


                m = msg;

                // snap nearly pure primaries to the exact primary colour
                if (r >= 0xfe && g <= 0x0f && b <= 0x0f) {

                    g = 0x00;
                    b = 0x00;
                } else if (r <= 0x0f && g >= 0xfe && b <= 0x0f) {
                    r = 0x00;
                    b = 0x00;
                } else if (r <= 0x0f && g <= 0x0f && b >= 0xfe) {
                    r = 0x00;
                    g = 0x00;
                }


                // Turns the drawing cache off after the read so that the next callback rebuilds
                // the cache with the new rotation.
                klight_color_image.setDrawingCacheEnabled(false);
                // Enables brightness-wheel sends, because a real colour is now known.
                flag = true;

                // The LAN SSID is kept in shared preferences under "klight_lan#" plus the device
                // mac, and the same key is passed as the second argument.
                String ssid = LocalInfoUtil.getValueFromSP(context, "klight_lan#" + mac, "klight_lan#" + mac);
                // With r=255, g=0, b=0, w=40 and m=90.0 this gives "255#0#0#40#2,90.0#1", the same
                // layout that initData parses.
                ka.Mode2Info = r + "#" + g + "#" + b + "#" + w + "#" + "2" + "," + m + "#" + "1";

                ka.setAngle(m);

                // While the activity's slider-control flag is set, this callback sends nothing and
                // only clears the flag.
                if (!ka.isSliderControl()) {

                    Log.e("彩光模式下调节颜色", "========" + ka.Mode2Info);
                    // LAN is used only when the stored SSID equals the current one and the device
                    // record has a non-empty IP; otherwise the command goes to the device's XMPP
                    // address.
                    if (ssid != null && ssid.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {

                        // LAN format: "lan_phone%<device mac>%<pwd>%set#<Mode2Info>%klight".
                        String msg2 = "lan_phone%" + mac + "%" + pwd + "%set" + "#" + ka.Mode2Info + "%" + "klight";

                        Smart1Thread smart1Thread = new Smart1Thread(msg2, "", "",
                                handler, 45398, false, context,
                                model.getIp(), true);
                        smart1Thread.start();

                    } else {
                        // The WAN form puts the phone's MAC where the LAN form has the device MAC.
                        String msg2 = "wan_phone%" + phoneMac + "%" + pwd + "%set" + "#"
                                + ka.Mode2Info + "%" + "klight";
                        String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;

                        Smart2Thread smartThread = new Smart2Thread(msg2, to, context,
                                phoneMac, handler, model, "",minaHandler);
                        smartThread.start();
                    }
                } else {

                    ka.setSliderControl(false);

                }

            }
        });

        // Brightness labels run from "1" to "100", so w parsed from a label is always in that
        // range.
        List<String> labels = new ArrayList<String>();
        for (int i = 1; i < 101; i++) {
            labels.add(i + "");

        }

        center_select.setLabels(labels);

        try {
            // Sets the wheel to show 5 items; if the view rejects the size, the exception is only
            // printed.
            center_select.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        center_select.setWheelItemLayout(R.layout.item_cyclewheel_custom,
                R.id.tv_label_item_wheel_custom, R.id.img);

        center_select.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

            @Override
            public void onItemSelected(int position, String label) {
                // The percentage label is updated on every selection, including the programmatic
                // one made in onResume.
                text_sun.setText(label + "%");

                // Sends only after the colour wheel has fired since the last resume, pause or
                // stop, reusing the current r, g, b and m.
                if (flag) {
                    w = Integer.parseInt(label);
                    String ssid = LocalInfoUtil.getValueFromSP(context, "klight_lan#" + mac, "klight_lan#" + mac);
                    ka.Mode2Info = r + "#" + g + "#" + b + "#" + w + "#" + "2" + "," + m + "#" + "1";

                    if (ssid != null && ssid.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {

                        String msg2 = "lan_phone%" + mac + "%" + pwd + "%set" + "#" + ka.Mode2Info + "%" + "klight";

                        Smart1Thread smart1Thread = new Smart1Thread(msg2, "", "",
                                handler, 45398, false, context,
                                model.getIp(), true);

                        smart1Thread.start();

                    } else {
                        String msg2 = "wan_phone%" + phoneMac + "%" + pwd + "%set" + "#"
                                + ka.Mode2Info + "%" + "klight";
                        String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;

                        Smart2Thread smartThread = new Smart2Thread(msg2, to, context,
                                phoneMac, handler, model, "",minaHandler);
                        smartThread.start();
                    }

                }
            }
        });

        View.OnTouchListener listener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is inspected, and the listener returns true so that it consumes
                // every touch event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x1 = v.getWidth() / 2;
                    int y1 = v.getHeight() / 2;
                    // only a press within 60px of the centre turns the light off
                    if (event.getX() < x1 - 60 || event.getX() > x1 + 60 || event.getY() < y1 - 60 || event.getY() > y1 + 60) {
                    } else {
                        // Marks the press so that handleMessage will act on the reply.
                        down = 1;
                        String ssid = LocalInfoUtil.getValueFromSP(context, "klight_lan#" + mac, "klight_lan#" + mac);

                        if (ssid != null && ssid.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {

                            // The close command has no payload; it uses the same LAN/WAN routing
                            // and formats as the set command.
                            String msg2 = "lan_phone%" + mac + "%" + pwd + "%close%klight";
                            Smart1Thread smart1Thread = new Smart1Thread(msg2, "", "",
                                    handler, 45398, false, context,
                                    model.getIp(), true);
                            smart1Thread.start();

                        } else {
                            String msg2 = "wan_phone%" + phoneMac + "%" + pwd + "%close%klight";
                            String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;

                            Smart2Thread smartThread = new Smart2Thread(msg2, to, context,
                                    phoneMac, handler, model, "",minaHandler);
                            smartThread.start();

                        }

                    }
                }


                return true;
            }
        };

        buttom_img.setOnTouchListener(listener);


        return rootView;
    }

    class MyThread extends Thread {

        @Override
        public void run() {

        }

    }

    /**
     * The method named "XmppConnectionEvent" is registered for XmppConnectionEvent; unregistering
     * first lets this run once per view creation.
     */
    private void initEvent() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this, "XmppConnectionEvent",
                XmppConnectionEvent.class);
    }


    /**
     * Acts on replies after a centre press when either the Message's string form contains "klack"
     * or what is 123. The obj is split on "%", and a fourth field of "close" makes the activity
     * switch its view. Returning false reports the message as not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {

        String ms = msg + "";

        if (down == 1 && (ms.contains("klack") || msg.what == 123)) {

            String s = msg.obj + "";
            String parsms[] = s.split("%");

            if (parsms.length > 3) {

                String status = parsms[3];
                if ("close".equals(status)) {
                    ka.chageView(status, false);
                }

            }
        }


        return false;
    }


    @Override
    public void receiveMsg(Object message) {
        // Converts any MINA payload to a string before the shared handling.
        String msg = message + "";
        doReceviMsg(msg);

    }

    private void doReceviMsg(String msg) {

        backmsg = msg;

        // Forwards replies containing "klack" to the handler with what 123, skipping those with
        // "%%", which would give an empty field when split.
        if (msg.contains("klack") && !msg.contains("%%")) {

            Message mesg = Message.obtain();
            mesg.what = 123;
            mesg.obj = msg;
            handler.sendMessage(mesg);

        }

        String[] parts = msg.split("%");
        if (parts.length > 3 && "retry".equals(parts[3])) {

        }

    }

    /**
     * Set by onDestroy so that late MINA timeouts no longer raise a toast.
     */
    private boolean isDestroyed = false;


    /**
     * MINA timeout callback; the toast uses the fragment's context and resources.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {

        if (!isDestroyed) {
            Toast.makeText(context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Receives XMPP messages through EventBus and ignores events whose msg is null.
     */
    public void XmppConnectionEvent(XmppConnectionEvent ce) {
        if (ce.msg != null) {
            doReceviMsg(ce.msg);
        }

    }

    @Override
    public void onDestroy() {
        // Stops sends, drops the event subscription and marks the fragment destroyed so that
        // timeout toasts are suppressed.
        super.onDestroy();
        flag = false;
        EventBus.getDefault().unregister(this);
        isDestroyed = true;
        minaResponseTimeOutListener = null;
        if (klightColoeFragment == this) {
            klightColoeFragment = null;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing flag means the wheel needs a fresh colour callback before brightness sends
        // resume.
        flag = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        flag = false;

    }

    @Override
    public void onDetach() {
        // Uses reflection to null android.app.Fragment's private mChildFragmentManager. If that
        // field is absent or inaccessible, the error is rethrown as a RuntimeException.
        super.onDetach();

        try {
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
