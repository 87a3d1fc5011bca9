/*
 * Shows a rotatable colour wheel and a 1–100 level picker for a light group, and sends the chosen
 * colour and level to the device as UDP "set" packets built from the host KlightGroupActivity's
 * mac and password. Turning the wheel samples the colour under a fixed point of the rotated image
 * and rewrites the shared static KlightGroupActivity.Mode2Info, which onResume parses back to
 * restore the angle and picker position. The flag field lets picker changes send only after a
 * colour has been chosen since the last resume. A centre tap on the bottom image sends close, and
 * the handler reacts to the close reply.
 */
package com.brilavel.smartknorns.activity.klightgroup;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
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
import com.brilavel.smartknorns.component.ColorView;
import com.brilavel.smartknorns.component.CycleWheelView;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class KLightGroupColorFragment extends Fragment implements Handler.Callback, MinaListener, MinaResponseTimeOutListener{
    private View rootView;
    private String mac;

    private Handler handler;
    private WifiAdmin wifiAdmin;
    private DeviceModel model;
    private String pwd;
    private MinaHandler minaHandler;
    private String isOpen,phoneMac,message;
    private Context context;
    private KlightGroupActivity ka;
    private Thread thread;
    /**
     * Colour channels, picker level w and wheel angle m; every change composes them into
     * Mode2Info. The default w of 1 maps to picker index 0.
     */
    private int r = 0, g = 0, b = 0,w = 1;
    private float m = 0;
    private int down = 0;
    private ImageView buttom_img, klight_color_image;
    private ColorView color_view;
    private TextView text_sun;
    Bitmap bitmap = null;
    Bitmap bbb = null;
    private BitmapDrawable bd;
    private TextView klight_color_time,klight_color_delay,color_text;
    int width = 0,height;
    private CycleWheelView center_select;
    /**
     * Gates whether picker selections are sent; only the colour callback sets it true, and resume
     * and the teardown callbacks reset it.
     */
    private Boolean flag;
    /**
     * Converts a dimension resource to whole pixels; used for the row sampled on the rotated
     * colour image.
     */
    private int getPxFromResource(int resourceDimenId) {
        return getResources().getDimensionPixelSize(resourceDimenId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Activity-derived state is fetched again on each resume, so mac and pwd follow the
        // current KlightGroupActivity.
        context = getActivity();
        ka = (KlightGroupActivity) KLightGroupColorFragment.this.getActivity();
        mac = ka.getMac();
        pwd = ka.getPwd();
        phoneMac = NetUtil.getMacAddress(context);
        handler = new Handler(KLightGroupColorFragment.this);
        minaHandler = new MinaHandler(this, this);

        // In slider control the stored state is not reapplied. onCreateView has already run by
        // now, so color_view and center_select exist.
        if (!ka.isSliderControl()){
            // Cleared before setSelection so the picker callback for this restore does not send a
            // packet.
            flag= false;
            message = KlightGroupActivity.Mode2Info;
            initData(message);
            color_view.setDeta_degree(m);
            // Labels 1..100 sit at indices 0..99, so w=50 selects index 49.
            center_select.setSelection(w-1);
        }
    }

    /**
     * Parses '#' fields in the order r, g, b, w, then an "x,angle" pair: "255#0#0#50#2,90.0#1"
     * gives r=255, g=0, b=0, w=50 and m=90.0, which also goes to the activity. A parse failure is
     * swallowed, so fields before the bad one keep their new values and later ones keep their old
     * values; a null message changes nothing.
     */
    private void initData(String message) {
        try {
            String[] iRGBColor = message.split("#");
            if (iRGBColor.length > 0)
                r = Integer.parseInt(iRGBColor[0]);
            if (iRGBColor.length > 1)
                g = Integer.parseInt(iRGBColor[1]);
            if (iRGBColor.length > 2)
                b = Integer.parseInt(iRGBColor[2]);
            if (iRGBColor.length > 3)
                w = Integer.parseInt(iRGBColor[3]);
            if (iRGBColor.length > 4) {
                m = Float.parseFloat(iRGBColor[4].split(",")[1]);
                ka.setAngle(m);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_klight_color, container, false);
        flag= false;
        buttom_img = (ImageView) rootView.findViewById(R.id.buttom_img);
        text_sun = (TextView) rootView.findViewById(R.id.text_sun);
        color_view = (ColorView) rootView.findViewById(R.id.color_view);
        center_select = (CycleWheelView) rootView.findViewById(R.id.center_select);
        klight_color_delay = (TextView) rootView.findViewById(R.id.klight_color_delay);
        klight_color_time = (TextView) rootView.findViewById(R.id.klight_color_time);
        klight_color_image = (ImageView) rootView.findViewById(R.id.klight_color_image);
        // The image must hold a BitmapDrawable for this cast; width and height keep half its
        // bitmap size.
        bd = (BitmapDrawable) klight_color_image.getDrawable();
        bitmap  = bd.getBitmap();
        width = bitmap.getWidth() / 2;
        height = bitmap.getHeight() / 2;

        color_view.setiMessage(new ColorView.IMessage() {
            // Receives the wheel angle in degrees, rotates the colour image about the view centre,
            // renders it to the drawing cache and reads the pixel at the horizontal centre, on the
            // row given by R.dimen.klight_color.
            @Override
            public void sengMsg(float angle) {
                // Marks a colour as chosen, which lets the level picker send from now on.
                flag = true;
                Matrix matrix = new Matrix();
                int width = color_view.getWidth() / 2;
                matrix.setRotate(angle, width, color_view.getHeight() / 2);
                klight_color_image.setImageMatrix(matrix);
                klight_color_image.setDrawingCacheEnabled(true);
                klight_color_image.buildDrawingCache();
                if (bbb != null)
                    bbb.recycle();
                bbb = klight_color_image.getDrawingCache();
                int color = bbb.getPixel(width, getPxFromResource(R.dimen.klight_color));
                r = Color.red(color);
                g = Color.green(color);
                b = Color.blue(color);
                m = angle;
                // Snaps near-pure primaries: a sample of (255, 10, 5) becomes (255, 0, 0). Other
                // colours are kept as sampled.
                if (r >= 254 && g <= 15 && b <= 15) {
                    g = 0;
                    b = 0;
                } else if (r <= 15 && g >= 254 && b <= 15) {
                    r = 0;
                    b = 0;
                } else if (r <= 15 && g <= 15 && b >= 254) {
                    r = 0;
                    g = 0;
                }
                klight_color_image.setDrawingCacheEnabled(false);
                // Format r#g#b#w#2,angle#1, e.g. "255#0#0#50#2,90.0#1", the same layout initData
                // reads back.
                KlightGroupActivity.Mode2Info = r + "#" + g + "#" + b + "#" + w + "#2," + m + "#1";
                ka.setAngle(m);
                // Under slider control nothing is sent; the state is only cleared, so the first
                // wheel change after it is applied locally.
                if (!ka.isSliderControl()) {
                    // Packet layout: lan_phone%mac%pwd%set#<Mode2Info>%klight.
                    String whole_msg = "lan_phone" + "%" + mac + "%" + pwd + "%set" + "#" + KlightGroupActivity.Mode2Info + "%" + "klight";
                    new UdpUtil(whole_msg, ka, "null", handler, mac);
                } else {
                    ka.setSliderControl(false);
                }
            }
        });
        List<String> list = new ArrayList<>();
        for (int i = 1; i < 101; i++) {
            list.add(i + "");
        }
        center_select.setLabels(list);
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
                // Before a colour is picked since the last resume, only the percentage text
                // changes; afterwards the label is parsed back into w and sent.
                if (flag) {
                    w = Integer.parseInt(label);
                    KlightGroupActivity.Mode2Info = r + "#" + g + "#" + b + "#" + w + "#2," + m + "#1";
                    String whole_msg = "lan_phone" + "%" + mac + "%" + pwd + "%set" + "#" + KlightGroupActivity.Mode2Info + "%" + "klight";
                    new UdpUtil(whole_msg, ka, "null", handler, mac);
                }
            }
        });

        buttom_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    int width = v.getWidth() / 2 ;
                    int high = v.getHeight() / 2;
                    // Only touches within 50 pixels of the centre on both axes count; on a 300x300
                    // view that is x and y from 100 to 200. Every touch is consumed either way.
                    if (event.getX() < width - 50 || event.getX() > width + 50 || event.getY() < high - 50 || event.getY() > high + 50)
                        return true;
                    // The state-check timer stays stopped until handleMessage sees the close reply
                    // and restarts it.
                    ka.stopCheckStateTimer();
                    String delay = "lan_phone%" + mac + "%" + pwd + "%close" + "%" + "klight";
                    new UdpUtil(delay, ka, "isclose", handler, mac);
                }
                return true;
            }
        });
        return rootView;
    }

    private void initEvent() {
        EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
    }

    /**
     * Only messages with what 121 are inspected. The payload is split on '%', and when the fourth
     * field is "close" the activity timer restarts and the view changes with isClose false.
     * Returning false marks the message as not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isClose=false;
        String old_msg=msg+"";
        if (msg.what==121){
            String[] m=(msg.obj+"").split("%");
            if (m.length>3){
                String newModel=(msg.obj+"").split("%")[3];
                if ("close".equals(newModel)){
                    ka.startCheckStateTimer();
                    ka.chageView(newModel, isClose);
                }
            }
        }
        return false;
    }

    @Override
    public void receiveMsg(Object obj) {
        String message=obj+"";
    }

    @Override
    public void doWhenTimeOut(IoSession sessions) {
        // Uses the context saved in onResume to show the timeout text as a long toast.
        Toast.makeText(context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        flag = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each teardown step clears flag, so picker changes stay local until a colour is picked
        // again.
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
            // Clears the framework Fragment's private mChildFragmentManager field by reflection;
            // if the field is missing or cannot be accessed, detach throws a RuntimeException.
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
