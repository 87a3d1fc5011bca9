/*
 * Shows the stream mode of a light group as a rotating colour wheel whose speed comes from a seek
 * bar, and sends the chosen speed to the device over UDP. It also offers a centre button that
 * sends a close command. onResume pulls the mac, password and model from the hosting
 * KlightGroupActivity and restores the speed from the static KlightGroupActivity.Mode5Info string.
 * It then sends that speed again through getCurrentStatus. Replies come back through
 * handleMessage, which hands a "close" result to the activity.
 */
package com.brilavel.smartknorns.activity.klightgroup;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.StreamView;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import org.apache.mina.core.session.IoSession;

public class KLightGroupStreamFragment extends Fragment implements Handler.Callback,MinaListener,MinaResponseTimeOutListener{

    private View rootView;
    /**
     * Shared single instance returned by getInstanceFragment; onDestroy clears it only when the
     * destroyed fragment is this one.
     */
    private static KLightGroupStreamFragment kLightStreamFragment;
    private String mac;
    private Handler handler;

    private WifiAdmin wifiAdmin;
    private DeviceModel model;
    private String pwd;
    private MinaHandler minaHandler;
    private String isOpen,phoneMac,message;
    private Context context;
    private KlightGroupActivity ka;
    private  boolean flag=true;
    /**
     * Speed value sent to the device and used for the wheel rotation; the seek bar never sets it
     * below 5.
     */
    private int param=0;
    private ImageView center_img,buttom_img;
    private StreamView color_view;
    private TextView klight_stream_time;
    private TextView klight_stream_delay;
    private int down=0;
    private SeekBar stream_seekbar;
    private int humIndex;
    /**
     * Creates the instance lazily on first call and returns the same one after that, until it is
     * destroyed.
     */
    public static KLightGroupStreamFragment getInstanceFragment() {
        if (kLightStreamFragment == null)
            kLightStreamFragment = new KLightGroupStreamFragment();
        return kLightStreamFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEvent();
    }
    @Override
    public void onResume() {
        super.onResume();
        context=getActivity();
        // onResume relies on the host being a KlightGroupActivity; the cast fails for any other
        // activity.
        ka = (KlightGroupActivity) KLightGroupStreamFragment.this.getActivity();
        mac = ka.getMac();
        pwd = ka.getPwd();
        phoneMac = NetUtil.getMacAddress(context);
        handler = new Handler(KLightGroupStreamFragment.this);
        minaHandler = new MinaHandler(this, this);
        wifiAdmin = new WifiAdmin(context);
        model=ka.getModel();

        flag= false;
        message = KlightGroupActivity.Mode5Info;
        // Runs after onCreateView, so the seek bar and colour view it touches already exist.
        initData(message);
        getCurrentStatus();
    }

    /**
     * Parses a Mode5Info string such as "5,20#1": the text after the comma in the first '#' part
     * is the speed, giving param 20, seek bar 20 and rotation 0.02. Any parse error is swallowed,
     * so the view keeps its previous state.
     */
    private void initData(String message) {
        if(message==null) return;
        try {
            String[] parts=message.split("#");
            double streamValue ;
            if (parts.length > 0)
                streamValue =Double.parseDouble( parts[0].split(",")[1] );
            else
                streamValue=2;
            param=  new Double(streamValue).intValue() ;
            // A stored 5 is the value written for progress 0, so it maps back to progress 0 here.
            if (param<=5)
                stream_seekbar.setProgress(0);
            else
                stream_seekbar.setProgress(param);
            color_view.setRotatDrawableResource(R.drawable.color, param * 0.001, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_klight_stream,container,false);
        // Detaches the inflated view if it somehow already has a parent, before the fragment
        // returns it.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        center_img = (ImageView) rootView.findViewById(R.id.center_img);
        buttom_img = (ImageView) rootView.findViewById(R.id.buttom_img);
        color_view = (StreamView) rootView.findViewById(R.id.color_view);
        stream_seekbar = (SeekBar) rootView.findViewById(R.id.stream_seekbar);
        // The seek bar is sized to the width of the klight_stream_sb bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.klight_stream_sb);
        int width = bitmap.getWidth();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) stream_seekbar.getLayoutParams();
        linearParams.width = width;
        stream_seekbar.setLayoutParams(linearParams);
        stream_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 is stored as 5, so the wheel keeps turning and the device always gets
                // a nonzero speed.
                if (i == 0)
                    param = 5;
                else
                    param = i;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The rotation and the network update are applied only when the drag ends, not on
                // every progress step.
                color_view.setRotatDrawableResource(R.drawable.color, param* 0.001, 0);
                getCurrentStatus();
            }
        });
        center_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes every touch on the centre image so it does not reach views underneath.
                return true;
            }
        });
        buttom_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    int width = v.getWidth() / 2 ;
                    int high = v.getHeight() / 2;
                    // Only a press within 50 pixels of the image centre counts. For a
                    // 200-pixel-wide image the centre is 100, so x must lie between 50 and 150.
                    if (event.getX() < width - 50 || event.getX() > width + 50 || event.getY() < high - 50 || event.getY() > high + 50)
                        return true;
                    down = 1;
                    // Stops the activity's state polling while the close request is pending;
                    // handleMessage restarts it when "close" comes back.
                    ka.stopCheckStateTimer();
                    String whole_msg = "lan_phone%" + mac + "%" + pwd + "%close" + "%" + "klight";
                    new UdpUtil(whole_msg, ka, "isclose", handler,mac);
                }
                return true;
            }
        });
        return rootView;
    }
    private void initEvent() {
        // The registration names the method XmppConnectionEvent as the handler for this event
        // type, so the method name and this string must stay the same.
        EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
    }


    /**
     * 调用立即更新命令
     */
    private void getCurrentStatus(){
            KlightGroupActivity.Mode5Info="5,"+param +"#1";
            String phone_mode="121";
            String model_mode="121";
            String reserver="121";
            String whole_msg="lan_phone"+"%"+mac+"%"+pwd+"%set"
                    +"#"+phone_mode+"#"+model_mode+"#"+reserver+"#0#"+KlightGroupActivity.Mode5Info+"%" +"klight";
            for (int j=0;j<2;j++)
                new UdpUtil(whole_msg, this.ka, "null", handler, mac);
    }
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
        String strMsg = obj + "";
    }
    @Override
    public void doWhenTimeOut(IoSession sessions) {
        // The toast uses the context captured in onResume.
        Toast.makeText(context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }
    public void XmppConnectionEvent(XmppConnectionEvent XmppConnectionEvent) {
        String xmppState = XmppConnectionEvent.msg;
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and drops the shared instance, so the next
        // getInstanceFragment call builds a fresh fragment.
        EventBus.getDefault().unregister(this,XmppConnectionEvent.class);
        if (kLightStreamFragment == this)
            kLightStreamFragment = null;
    }
}
