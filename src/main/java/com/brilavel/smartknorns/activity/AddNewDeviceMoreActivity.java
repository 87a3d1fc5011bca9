/*
 * Shows a grid of extra device kinds that can be added and sends each tap to the matching setup,
 * control or token step. onCreate styles the header, fills data_list through getData and binds it
 * to the grid with a SimpleAdapter. gridviewClick switches on the tapped position, so the order of
 * rows in getData must match the add_* position constants. The add_ykq and add_mc entries filter
 * stored plugin records against shortcuts and stored devices, then open a panel directly for one
 * match or a selection screen for several. The add_ys entry fetches a reply on a worker thread and
 * passes it back to the UI thread through handler and handleMessage.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.component.LineGridView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.FinishConfigureEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddNewDeviceMoreActivity extends RootActivity implements Handler.Callback {
    public static String API_URL = "https://open.ys7.com";
    public static String WEB_URL = "https://auth.ys7.com";



    private LineGridView gridview;

    /**
     * Raw list of row maps, one per grid cell, filled by getData. The adapter reads this same
     * list, so its order is the position order switched on in gridviewClick.
     */
    private ArrayList data_list;

    /**
     * Lets the worker thread in loadYS hand its HTTP reply to handleMessage, which is this
     * activity's own callback.
     */
    private Handler handler;


    /**
     * Grid positions, matching the order in which getData appends rows. Position 0 is matched by a
     * literal 0 in the switch, not by add_k1.
     */
    private final int add_k1 = 0;
    private final int add_ykq = 1;
    private final int add_mc = 2;
    private final int add_klight = 3;
    private final int add_snj = 4;
    private final int add_ys = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_more);
        // Tints the status bar with the same green as the header bar set below; 77 is the alpha
        // argument of StatusBarUtil.setColor, on a 0 to 255 scale.
        StatusBarUtil.setColor(AddNewDeviceMoreActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        // Created on the main thread inside onCreate, so the Handler is bound to the main looper
        // and its messages run on the UI thread.
        handler = new Handler(this);

        // Sets up the inherited common header before its title, bar and buttons are configured
        // below.
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.more_devices_747));
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);

        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddNewDeviceMoreActivity.this.finish();
            }

        });
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        // INVISIBLE, unlike GONE, keeps the right button's space in the layout.
        commonheaderrightbtn.setVisibility(View.INVISIBLE);

        gridview = (LineGridView) findViewById(R.id.gridview);
        data_list = new ArrayList();
        // Must come after data_list is created, because getData appends into that field; a second
        // call would add another seven rows after the first seven.
        getData();
        //新建一个适配器
        String[] from = {"fox_img", "fox_type", "fox_value", "fox_nodeType"};
        int[] to = {R.id.fox_img, R.id.fox_type, R.id.fox_value};

        final SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list, R.layout.foxconn_gradview_item, from, to);

        //配置适配器
        gridview.setAdapter(sim_adapter);

        gridview.setOnItemClickListener(gridviewClick);


        // Subscribes by method name: this EventBus register variant looks for a method named
        // FinishConfigureEvent taking a FinishConfigureEvent, so renaming that method breaks the
        // subscription.
        EventBus.getDefault().register(this,"FinishConfigureEvent", FinishConfigureEvent.class);
    }

    /**
     * Handles a grid tap by position. Positions 0, 3 and 4 only start a screen with a devicetype
     * extra, positions 1 and 2 query stored plugins, and position 5 starts the token request.
     */
    AdapterView.OnItemClickListener gridviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {

            // The FinalDb handle is used only by the add_ykq and add_mc branches to read every
            // DevicePluginModel.
            FinalDb db=FinalDb.create(AddNewDeviceMoreActivity.this);

            switch (position) {
                case 0:

                    // The K1 row opens the configure screen with devicetype k1 in the extras.
                    Bundle bundlecl = new Bundle();
                    bundlecl.putString("devicetype", "k1");
                    Intent intentcl = new Intent(AddNewDeviceMoreActivity.this, DeviceConfigureNewActivity.class);
                    intentcl.putExtras(bundlecl);
                    startActivity(intentcl);

                    break;

                case add_ykq:

                    // Every stored plugin record is checked. One is kept only if a shortcut has
                    // the same MAC, a device with that MAC is stored, and its plugin name is
                    // ir_module or rf_module.
                    List<DevicePluginModel> plugList_yk=db.findAll(DevicePluginModel.class);

                    List<Map<String, Object>> plPlugList=new ArrayList<>();
                    // Checked for null below; with a null list no plugin passes, and the tap ends
                    // in the no-plug toast.
                    List<ShortCutModel> shortCutList = ShortcutDao.getDeviceAll(AddNewDeviceMoreActivity.this);


                    for(DevicePluginModel plugin:plugList_yk){
                        boolean isAdd=false;

                        if(shortCutList!=null){
                            for (ShortCutModel shortcut:shortCutList) {
                                // Shortcuts with a null MAC are skipped rather than compared, and
                                // the first equal MAC ends the inner loop.
                                if(shortcut.getDeviceMac()!=null){
                                    if(shortcut.getDeviceMac().equals(plugin.getMac())){
                                        isAdd=true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(isAdd){
                            String plugmac=plugin.getMac();
                            String pluginname=plugin.getPluginName();
                            DeviceModel deviceModel= DeviceDao.getDeviceByMac(AddNewDeviceMoreActivity.this, plugmac);
                            if(deviceModel!=null){
                                // rt_module and tp_module are rejected first; the inner test then
                                // admits only ir_module and rf_module.
                                if(!pluginname.equals("rt_module")
                                        &&!pluginname.equals("tp_module")
                                        ){
                                    if(pluginname.equals("ir_module")||pluginname.equals("rf_module")){
                                        Map<String, Object> m=new HashMap<>();
                                        // Each row holds a display title, the MAC, the plugin name
                                        // and an icon; only mac and pluginName are read back
                                        // below.
                                        m.put("text", MulDeviceUtil.getMulDeviceTitle(deviceModel,""));
                                        m.put("mac", plugmac);
                                        m.put("pluginName", pluginname);

                                        if(pluginname.equals("ir_module")){
                                            m.put("image", R.drawable.home_remotecontrol_icon);
                                        }else{
                                            m.put("image", R.drawable.home_rfid_icon);
                                        }

                                        plPlugList.add(m);
                                    }
                                }
                            }
                        }
                    }
                    // Example: with no matches a toast is shown. With exactly one ir_module match,
                    // the IR panel opens with that MAC. With two or more matches, the selection
                    // screen opens with no extras.
                    if(plPlugList.size()==0){
                        Toast.makeText(AddNewDeviceMoreActivity.this,getResources().getString(R.string.no_plug_957),Toast.LENGTH_SHORT).show();
                    }else{
                        if(plPlugList.size()==1){
                            Map<String, ?> m=plPlugList.get(0);
                            String plug=m.get("mac").toString();

                            if(m.get("pluginName").toString().equals("ir_module")){

                                Intent it=new Intent(AddNewDeviceMoreActivity.this,RemoteControlPanelIRActivity.class);
                                it.putExtra("mac",plug);
                                startActivity(it);
                            }else {
                                Intent it=new Intent(AddNewDeviceMoreActivity.this,RemoteControlPanelRFActivity.class);
                                it.putExtra("mac",plug);
                                startActivity(it);
                            }
                        }else{
                            Intent it=new Intent(AddNewDeviceMoreActivity.this,SelectPlugActivity.class);
                            startActivity(it);
                        }
                    }

                    break;

                case add_mc:

                    // Same filtering as the add_ykq branch, except that only rf_module plugins are
                    // collected here.
                    List<DevicePluginModel> plugList_mc=db.findAll(DevicePluginModel.class);

                    List<Map<String, Object>> plPlugList_mc=new ArrayList<>();
                    List<ShortCutModel> shortCutList_mc = ShortcutDao.getDeviceAll(AddNewDeviceMoreActivity.this);


                    for(DevicePluginModel plugin:plugList_mc){
                        boolean isAdd=false;

                        if(shortCutList_mc!=null){
                            for (ShortCutModel shortcut:shortCutList_mc) {
                                if(shortcut.getDeviceMac()!=null){
                                    if(shortcut.getDeviceMac().equals(plugin.getMac())){
                                        isAdd=true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(isAdd){
                            String plugmac=plugin.getMac();
                            String pluginname=plugin.getPluginName();
                            DeviceModel deviceModel= DeviceDao.getDeviceByMac(AddNewDeviceMoreActivity.this, plugmac);
                            if(deviceModel!=null){
                                if(!pluginname.equals("rt_module")
                                        &&!pluginname.equals("tp_module")
                                        ){
                                    if(pluginname.equals("rf_module")){
                                        Map<String, Object> m=new HashMap<>();
                                        m.put("text", MulDeviceUtil.getMulDeviceTitle(deviceModel,""));
                                        m.put("mac", plugmac);
                                        m.put("pluginName", pluginname);

                                        if(pluginname.equals("ir_module")){
                                            m.put("image", R.drawable.home_remotecontrol_icon);
                                        }else{
                                            m.put("image", R.drawable.home_rfid_icon);
                                        }

                                        plPlugList_mc.add(m);
                                    }
                                }
                            }
                        }
                    }

                    if(plPlugList_mc.size()==0){
                        Toast.makeText(AddNewDeviceMoreActivity.this,getResources().getString(R.string.no_plug_957),Toast.LENGTH_SHORT).show();
                    }else{
                        if(plPlugList_mc.size()==1){
                            Map<String, ?> m=plPlugList_mc.get(0);
                            String plug=m.get("mac").toString();

                            if(m.get("pluginName").toString().equals("ir_module")){

                                Intent it=new Intent(AddNewDeviceMoreActivity.this,RemoteControlPanelIRActivity.class);
                                it.putExtra("mac",plug);
                                startActivity(it);
                            }else {
                                Intent it=new Intent(AddNewDeviceMoreActivity.this,RemoteControlPanelRFActivity.class);
                                // The flag extra mc is what sets this launch apart from the
                                // add_ykq one, which sends only the MAC; the selection screen
                                // below gets the same flag.
                                it.putExtra("flag","mc");
                                it.putExtra("mac",plug);
                                startActivity(it);
                            }
                        }else{
                            Intent it=new Intent(AddNewDeviceMoreActivity.this,SelectPlugActivity.class);
                            it.putExtra("flag","mc");
                            startActivity(it);
                        }
                    }

                    break;

                case add_klight:

                    // The klight and snj entries both open the help screen and differ only in the
                    // devicetype extra.
                    Bundle bundlelight = new Bundle();
                    bundlelight.putString("devicetype", "klight");
                    Intent intentlight = new Intent(AddNewDeviceMoreActivity.this, ConfigHelpActivity.class);
                    intentlight.putExtras(bundlelight);
                    startActivity(intentlight);
                    break;

                case add_snj:

                    Bundle bundlesnj = new Bundle();
                    bundlesnj.putString("devicetype", "snj");
                    Intent intentsnj = new Intent(AddNewDeviceMoreActivity.this, ConfigHelpActivity.class);
                    intentsnj.putExtras(bundlesnj);
                    startActivity(intentsnj);
                    break;

                case add_ys:

                    // Only starts the request; the reply arrives later in handleMessage, so
                    // nothing else happens on this tap.
                    loadYS();
                    break;
            }
        }
    };

    /**
     * 获取数据
     */
    public List<Map<String, Object>> getData() {
        // Builds the rows in fixed order; their index is the grid position the click switch relies
        // on. Every row leaves fox_value empty, so the third bound text view shows nothing.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fox_img", R.drawable.add_new_k1);
        map.put("fox_type", getResources().getString(R.string.k_plug_name));
        map.put("fox_value", "");
        data_list.add(map);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("fox_img", R.drawable.add_new_yk);
        map2.put("fox_type", getResources().getString(R.string.remote_control_955));
        map2.put("fox_value", "");
        data_list.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("fox_img", R.drawable.add_new_mc);
        map3.put("fox_type", getResources().getString(R.string.magnetometer));
        map3.put("fox_value", "");
        data_list.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("fox_img", R.drawable.add_new_kl);
        // This row's label is a literal string, not a string resource.
        map4.put("fox_type", "klight");
        map4.put("fox_value", "");
        data_list.add(map4);

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("fox_img", R.drawable.add_new_kl);
        map5.put("fox_type", getResources().getString(R.string.snj_configuration_name));
        map5.put("fox_value", "");
        data_list.add(map5);


        Map<String, Object> map6 = new HashMap<String, Object>();
        // Position 5, the add_ys entry handled by loadYS.
        map6.put("fox_img", R.drawable.ezviz_icon_big);
        map6.put("fox_type", getResources().getString(R.string.yingshi_camera_1155));
        map6.put("fox_value", "");
        data_list.add(map6);

        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("fox_img", R.drawable.kcamera_add_icon);
        map7.put("fox_type", getResources().getString(R.string.kcamera));
        map7.put("fox_value", "");
        data_list.add(map7);

        return data_list;
    }

    /**
     * Closes this screen whenever a FinishConfigureEvent is posted. EventBus finds this method by
     * its name through the register call in onCreate.
     */
    public void FinishConfigureEvent(FinishConfigureEvent e){
        AddNewDeviceMoreActivity.this.finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // loadYS sends what 1, the only code checked here. The raw reply is shown in a toast, then
        // parsed as an object whose result.code decides the path: 10011 is passed over, and 200
        // reads data.accessToken.
        if(msg.what==1){
            Toast.makeText(AddNewDeviceMoreActivity.this,""+msg.obj,Toast.LENGTH_SHORT).show();
            // A null reply becomes the text null, which JSONObject rejects, so that case lands in
            // the catch.
            String reply=""+msg.obj;

            try{

                JSONObject response = new JSONObject(reply);

                JSONObject jsonobjectbase = response.getJSONObject("result");
                String resultcode=jsonobjectbase.getString("code");

                if(!resultcode.equals("10011")){

                    if(resultcode.equals("200")){
                        JSONObject jsonobject = jsonobjectbase.getJSONObject("data");

                        // getString throws if accessToken is missing, and the catch below absorbs
                        // that.
                        jsonobject.getString("accessToken");

                    }

                }
            }catch(Exception e){
                // Any parse or missing-key failure is only printed; the user has already seen the
                // raw reply in the toast.
                e.printStackTrace();
            }

        }

            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
    }

    private void loadYS(){

        // The request runs on a new thread because blocking network I/O is not allowed on
        // Android's main thread.
        new Thread(){
            @Override
            public void run() {
                super.run();

                // Reads the user id from the userinfo shared-preferences store, then looks up that
                // user's mobile number, which the request sends together with the action
                // getAccessToken.
                String userid=LocalInfoUtil.getValueFromSP(AddNewDeviceMoreActivity.this,"userinfo","userid");
                String phonenum=UserDao.getUserByUserId(AddNewDeviceMoreActivity.this,userid).getMobilenum();

                List<NameValuePair> info=new ArrayList<NameValuePair>();
                info.add(new BasicNameValuePair("action","getAccessToken"));
                info.add(new BasicNameValuePair("phone",phonenum));


                // Blocks this worker thread until the POST completes; whatever string comes back
                // is passed on as msg.obj unchecked.
                String result= HttpUtil.post("https://api.vendor.example/ys/get_token.php", info);
                Message msg=new Message();
                msg.obj=result;
                msg.what=1;
                // Queues the message on the main looper, so handleMessage runs on the UI thread
                // after this thread ends.
                handler.sendMessage(msg);

            }
        }.start();


    }

    /**
     * Declared by RootActivity and left empty, so XMPP connection events do not change this
     * screen.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent e) {

    }

    /**
     * Intents handed in by RootActivity are ignored on this screen.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Left empty; this screen builds its header through initCommonHeader in onCreate instead.
     */
    @Override
    public void initHongMiHeader() {

    }
}
