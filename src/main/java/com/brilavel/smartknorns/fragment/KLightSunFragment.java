/*
 * Hosts the sun-mode screen of a light device: a colour view and a 1–100 wheel pick the values
 * that are sent to the device, and a centre touch area sends a close command. Each user change
 * rebuilds the shared settings string KlightActivity.Mode1Info as r#g#b#w#1,angle#1 and sends it
 * either directly over the local network (Smart1Thread to the stored device IP) or through the
 * XMPP server (Smart2Thread). Replies come back through MinaListener.receiveMsg or the
 * XmppConnectionEvent bus event, are turned into handler message 123, and a close acknowledgement
 * switches the activity's view. The flag and slider-control fields decide whether a wheel or
 * colour callback sends anything, so restoring saved values in onResume sends no command.
 */
package com.brilavel.smartknorns.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

/**sun模式的主页配置**/
public class KLightSunFragment extends Fragment implements Handler.Callback, MinaListener, MinaResponseTimeOutListener {
    private View rootView;
    private CycleWheelView center_select;
    private TextView tx;
    private String message;
    private KlightActivity ka;
    /**
     * Static, so it is shared by every instance; set false in onCreate and true in onDestroy, and
     * read by doWhenTimeOut to skip the toast once the fragment is gone.
     */
    private static  boolean isDestroyed=false;
    private int r=0;
    private int g=0;
    private int b=0;
    private int w=1;
    private float m=0;
    private Context context;
    /**
     * Single instance handed out by getInstanceFragment; onDestroy clears it only if it still
     * points at the instance being destroyed.
     */
    private static KLightSunFragment kLightSunFragment;
    MinaResponseTimeOutListener minaResponseTimeOutListener;
    private Handler handler;
    private WifiAdmin wifiAdmin;
    private MinaHandler minaHandler;
    private String mac;
    private String isOpen;
    private String pwd;
    private String phoneMac;
    private  TextView text_sun;
    private  TextView klight_sun_delay;
    private  TextView klight_sun_time;
    private YellowView color_view;
    private ImageView buttom_img;
    /**
     * Becomes 1 only after a touch inside the centre area of buttom_img; handleMessage acts on
     * replies only while it is 1.
     */
    private int down=0;
    private DeviceModel model;
    /**
     * True only after the colour view has reported a change; the wheel listener sends commands
     * only while it is true, and onResume, onPause and onStop reset it.
     */
    private boolean flag;
    private String backmsg;

    /**
     * Lazily creates the instance on the first call and returns the same one until onDestroy
     * clears it.
     */
    public static KLightSunFragment getInstanceFragment() {

            if (kLightSunFragment == null) {
                    kLightSunFragment = new KLightSunFragment();

            }

            return kLightSunFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Frees the static bitmap YellowView keeps, so a fresh fragment does not keep using
            // the bitmap from an earlier one.
            if(YellowView.dstbmp2!=null){
                YellowView.dstbmp2.recycle();
                YellowView.dstbmp2 = null;

            }
            context = getActivity();
            ka=(KlightActivity)getActivity();
            Bundle bundle=new Bundle();
            // The hosting activity must be a KlightActivity started with extras holding mac,
            // isOpen and pwd; without extras, bundle is null and the getString calls throw.
            Intent intent= ka.getIntent();
            bundle=intent.getExtras();
            mac=bundle.getString("mac");
            isOpen=bundle.getString("isOpen");
            pwd=bundle.getString("pwd");
            //获取到外部连接的Mac地址
            phoneMac= NetUtil.getMacAddress(context);
            //把":"换成"-"
            phoneMac=phoneMac.replaceAll(":","-");
            // For example a reported address "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff", the
            // form used as the sender id in WAN messages.
            phoneMac=phoneMac.toLowerCase();
            handler=new Handler(this);
            minaResponseTimeOutListener = new
                    MinaResponseTimeOutListener() {
                            @Override

                            public void doWhenTimeOut(IoSession session) {
                                    Toast.makeText(context,getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();

                        }
                    };
            minaHandler = new MinaHandler(this,this);
            wifiAdmin=new WifiAdmin(context);
            // The device record for this mac supplies the IP used to choose LAN or WAN, so every
            // send path expects it to be found.
            model= DeviceDao.getDeviceByMac(context, mac);
            isDestroyed=false;

            }
    /**
     * 初始化数据
     * @param m
     */
    private  void initData(String m){
            // Parses a settings string of '#'-separated fields; fields missing at the end leave
            // the current values unchanged.
            if(m==null){
                    return;
            }
            try{
                    String[] str = m.split("#");
                    if(str.length>0)
                    r=Integer.parseInt(m.split("#")[0]);
                    if(str.length>1)
                    g=Integer.parseInt(m.split("#")[1]);
                    if(str.length>2)
                    b=Integer.parseInt(m.split("#")[2]);
                    if(str.length>3)
                    w=Integer.parseInt(m.split("#")[3]);
                    // The fifth field is itself comma-separated and only its second part is used;
                    // for "10#20#30#40#1,90.5#1" this gives r=10, g=20, b=30, w=40 and m=90.5, and
                    // the angle is also pushed to the activity.
                    if(str.length>4){
                            this.m=Float.parseFloat(m.split("#")[4].split(",")[1]);
                            ka.setAngle(this.m);
                    }
            }catch(Exception e){

            }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            // Inflated with attachToRoot false, so the container only supplies layout parameters.
            rootView = inflater.inflate(R.layout.fragment_klight_sun, container,
                    false);
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                    parent.removeView(rootView);
            }

            initEvent();
            flag=false;
            buttom_img=(ImageView)rootView.findViewById(R.id.buttom_img);

            text_sun=(TextView)rootView.findViewById(R.id.text_sun);

            color_view=(YellowView)rootView.findViewById(R.id.color_view);
            klight_sun_delay=(TextView)rootView.findViewById(R.id.klight_sun_delay);
            klight_sun_time=(TextView)rootView.findViewById(R.id.klight_sun_time);
            center_select = (CycleWheelView) rootView.findViewById(R.id.center_select);
            List<String> centerLabels = new ArrayList<>();
            // The wheel labels are "1" to "100", so position p shows label p+1; onResume relies on
            // this when it selects w-1.
            for (int i = 1; i < 101; i++) {
                    centerLabels.add("" + i);
            }
            center_select.setLabels(centerLabels);
            try {
                    center_select.setWheelSize(5);
            } catch (CycleWheelView.CycleWheelViewException e) {
                    e.printStackTrace();
            }
            center_select.setWheelItemLayout(R.layout.item_cyclewheel_custom, R.id.tv_label_item_wheel_custom, R.id.img);
            center_select.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        text_sun.setText(label+"%");
                        w=Integer.parseInt(label);
                            // Wheel changes set from onResume run while flag is false and send
                            // nothing; only a wheel turn after a colour change sends.
                            if(flag){
                                    // Marks the change as coming from the wheel; the next
                                    // colour-view callback then skips its own send and clears the
                                    // mark, and onResume skips restoring.
                                    ka.setSliderControl(true);

                                    String isOnLan = LocalInfoUtil.getValueFromSP(context, "klight_lan#" + mac, "klight_lan#" + mac);
                                    ka.Mode1Info=r+"#"+g+"#"+b+"#"+w+"#1,"+m+"#1";
                                    // LAN is used only when the SSID saved under "klight_lan#"+mac
                                    // matches the current Wi‑Fi SSID and the device has a
                                    // non-empty stored IP; otherwise the command goes through the
                                    // XMPP server addressed as mac@server.
                                    if (isOnLan != null && isOnLan.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {

                                            String ip = model.getIp();
                                            // LAN messages carry the device mac while WAN messages
                                            // carry the phone's own mac; both end with the
                                            // set#settings payload and the "%klight" suffix.
                                            String msg = "lan_phone%" + mac + "%" + pwd + "%set#" + ka.Mode1Info+ "%klight";
                                            new Smart1Thread(msg, "", "", handler, 45398, false, context, ip,true).start();

                                    } else {

                                            String msg = "wan_phone%" + phoneMac + "%" + pwd + "%set#" + ka.Mode1Info + "%klight";

                                            String conf = mac + "@" + CommonMap.XMPPSERVERADDRESS;

                                            Smart2Thread smart2Thread = new Smart2Thread(msg, conf, context, phoneMac, handler, model, "", minaHandler);
                                            smart2Thread.start();

                                    }
                            }
                    }
            });
            color_view.setiMessage(new YellowView.IMessage() {
                    @Override
                    public void sendMsg(int r, int g, int b, int w, float deta_degree,int effect) {
                            // The colour view's values are stored in the fragment fields so later
                            // wheel changes send them together with the current w.
                            KLightSunFragment.this.r=r;
                            KLightSunFragment.this.g=g;
                            KLightSunFragment.this.b=b;
                            m=deta_degree;
                            flag=true;
                            String isOnLan = LocalInfoUtil.getValueFromSP(context, "klight_lan#" + mac, "klight_lan#" + mac);
                            ka.Mode1Info = r + "#" + g + "#" + b + "#"+KLightSunFragment.this.w+"#1,"+deta_degree+"#1";
                            ka.setAngle(deta_degree);
                            // A pending wheel mark means this callback follows a wheel change; the
                            // mark is cleared instead of sending a second command.
                            if(!ka.isSliderControl()){
                                    if (isOnLan != null && isOnLan.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {

                                            String ip = model.getIp();
                                            String msg = "lan_phone%" + mac + "%" + pwd + "%set#" + ka.Mode1Info + "%klight";
                                            new Smart1Thread(msg, "", "", handler, 45398, false, context, ip, true).start();

                                    } else {

                                            String msg = "wan_phone%" + phoneMac + "%" + pwd + "%set#" + ka.Mode1Info + "%klight";

                                            String conf = mac + "@" + CommonMap.XMPPSERVERADDRESS;

                                            Smart2Thread smart2Thread = new Smart2Thread(msg, conf, context, phoneMac, handler, model, "", minaHandler);
                                            smart2Thread.start();

                                    }
                            }else{
                                ka.setSliderControl(false);
                            }
                    }

            });
            /*buttomImg onTouch*/
            buttom_img.setOnTouchListener(
                    new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                            //imageView宽、高的一半，即中心点
                                            int width = v.getWidth()/ 2;
                                            int height = v.getHeight()/ 2;
                                            // Only touches within 60 pixels of the centre, in both
                                            // directions, count; with a 400-pixel-wide view the
                                            // accepted x range is 140 to 260. Touches outside are
                                            // still consumed.
                                            if(event.getX()<(width-60)||event.getX()>(width+60)||event.getY()<(height-60)||event.getY()>(height+60)){
                                                    return true;
                                            }
                                            down=1;
                                                String isOnLan=LocalInfoUtil.getValueFromSP(context,"klight_lan#"+mac,"klight_lan#"+mac);
                                                if (isOnLan != null && isOnLan.equals(wifiAdmin.getSSID()) && !model.getIp().isEmpty()) {

                                                        String ip = model.getIp();
                                                        // Same LAN/WAN choice as for settings, but the
                                                        // payload is the close command.
                                                        String msg = "lan_phone%" + mac + "%" + pwd + "%close%klight";
                                                        new Smart1Thread(msg, "", "", handler, 45398, false, context, ip,true).start();



                                                } else {

                                                        String msg = "wan_phone%" + phoneMac + "%" + pwd + "%close%klight";

                                                        String conf = mac + "@" + CommonMap.XMPPSERVERADDRESS;

                                                        Smart2Thread smart2Thread = new Smart2Thread(msg, conf, context, phoneMac, handler, model, "", minaHandler);
                                                        smart2Thread.start();



                                                }

                                    }

                                    return true;
                                    //返回true表示处理方法已经处理该事件
                            }
                    }
            );

            return rootView;
    }

    private void initEvent(){
            // Registers by method name, so the bus calls the public XmppConnectionEvent method
            // below for XmppConnectionEvent posts.
            EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
    }

    @Override
    public void onResume() {
            super.onResume();
            // After a wheel change is still marked, the current view state is kept rather than
            // overwritten from the shared string.
            if(!ka.isSliderControl()){
                // Cleared before restoring so the setSelection call below does not make the wheel
                // listener send a command.
                flag=false;
                message= KlightActivity.Mode1Info;
                initData(message);
                color_view.setDeta_degree(m);
                //滚轮位置从0开始，对应w-1
                center_select.setSelection(w - 1);
            }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message.toString is tested for "klack", so a reply can be recognised from its text or
        // from the what value 123 that doReceviMsg assigns.
        String backmsg=msg+"";
        if (down == 1&&(backmsg.contains("klack")||msg.what==123)) {


                    String recStr="";
                    recStr=msg.obj+"";
                    // The fourth '%'-separated field holds the command; for a reply of the form
                    // "x%y%z%close%..." it is "close" and the activity is told to switch its view.
                    String[] recStrs=recStr.split("%");
                    if(recStrs.length>3){
                            String klog=recStrs[3];
                            if("close".equals(klog)){
                                    ka.chageView(klog,false);

                            }

                    }

            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
    }

    @Override
    public void receiveMsg(Object msg) {
            // Replies from the MINA session and from the event bus both end up in doReceviMsg as
            // strings.
            doReceviMsg(msg+"");
    }

    private  void  doReceviMsg(String msg){
            backmsg=msg;

            // Only acknowledgements containing "klack" and no empty "%%" field are passed to the
            // handler, which moves the handling onto the main thread.
            if (msg.contains("klack")&&!msg.contains("%%")) {

                    Message msg2 = Message.obtain();
                    msg2.what=123;
                    msg2.obj=msg;
                    handler.sendMessage(msg2);
            }
            String[] tmps=msg.split("%");
            String mr="retry";
            if(tmps.length>3){
                    mr.equals(tmps[3]);
            }
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
            if(isDestroyed){
                    return;
            }

                Toast.makeText(context,getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();


    }

    /**
     * Called by EventBus for each XmppConnectionEvent; events with a null msg are ignored.
     */
    public void XmppConnectionEvent(XmppConnectionEvent msg) {
            String msgs=msg.msg;
            if(msgs!=null){
                    doReceviMsg(msgs);
            }
    }


    @Override
    public void onDestroyView() {
            super.onDestroyView();
            // Unregistered here and again in onDestroy, so the bus stops calling the fragment once
            // its view is gone.
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
            super.onDestroy();
            // Only the current singleton is cleared, so destroying an older instance leaves a
            // newer one in place.
            if (kLightSunFragment == this) {
                    kLightSunFragment = null;
            }
            EventBus.getDefault().unregister(this);
            flag=false;
            isDestroyed=true;
            minaResponseTimeOutListener=null;


    }

    @Override
    public void onPause() {
            super.onPause();
            flag=false;
    }

    @Override
    public void onStop() {
            super.onStop();
            flag=false;
    }

    @Override
    public void onDetach() {
            super.onDetach();
            try {
                    // Uses reflection to set the platform Fragment's private child manager field
                    // to null on detach; if the field is missing or not accessible, a
                    // RuntimeException is thrown.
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
