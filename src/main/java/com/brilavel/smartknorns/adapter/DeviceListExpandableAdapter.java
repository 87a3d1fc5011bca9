/*
 * Turns a list of per-device maps into Android list rows, each showing an icon chosen by device
 * type, a title, an online or offline state, a "new" marker, an optional share entry and two
 * module buttons. The module buttons are filled from the plugin models given through setPlugModels
 * and matched to each row by mac. A button's label also serves as its routing key: a click
 * compares the label with the module string resources to choose which activity to open. Device
 * passwords and stored remote controls are looked up through DeviceDao and RemoteControlDao at
 * click time, not when the row is built.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.BodyInductionActivity;
import com.brilavel.smartknorns.activity.HumitureActivity;
import com.brilavel.smartknorns.activity.RemoteControlListActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelIRActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelRFActivity;
import com.brilavel.smartknorns.activity.VideoActivity;
import com.brilavel.smartknorns.activity.YgHistoryActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 设备列表适配器
 *
 */
public class DeviceListExpandableAdapter extends BaseAdapter {

    private LayoutInflater mInflater; // 动态布局映射
    private Context context; // 运行上下文
    private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>(); // 第一层数据列表
    /**
     * Plugin records for all devices. getView keeps only those whose mac equals the row's mac, in
     * list order, and uses at most the first two.
     */
    private List<DevicePluginModel> pluginModels = new ArrayList<DevicePluginModel>();
    /**
     * FinalDb handle created from the context in the constructor.
     */
    private FinalDb db;

    /**
     * itemList is stored by reference, so changes the caller later makes to that list appear on
     * the next layout pass. Each map is expected to carry at least "mac", "title" and "versionK".
     */
    public DeviceListExpandableAdapter(Context context, List<String> groupList,
                                       List<Map<String, Object>> itemList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.itemList = itemList;
        this.db = FinalDb.create(context);
    }

    /**
     * Replaces the list reference without redrawing. Rows pick up the new modules the next time
     * getView runs, for example after the caller notifies the adapter that its data changed.
     */
    public void setPlugModels(List<DevicePluginModel> pluginModels) {
        this.pluginModels = pluginModels;
    }

    /**取组件的显示名称*/
    private String getPlugTitle(String plugName){
        // plugName must be non-null, since equals is called on it. Any name not matched here,
        // including "ir_module" or an unknown name such as "xx_module", yields the ir_module
        // label, which the click handlers then route to the infrared remote flow.
        if (plugName.equals("rt_module")){
            return context.getResources().getString(R.string.rt_module);
        } else if (plugName.equals("rf_module")) {
            return context.getResources().getString(R.string.rf_module);
        } else if (plugName.equals("tp_module")) {
            return context.getResources().getString(R.string.tp_module);
        } else if (plugName.equals("vd_module")) {
            return context.getResources().getString(R.string.vd_module);
        } else if (plugName.equals("yg_module")) {
            return context.getResources().getString(R.string.yg_module);
        } else {
            return context.getResources().getString(R.string.ir_module);
        }
    }

    @Override
    public int getCount() {
        // One row per device map in itemList.
        return itemList.size();
    }
    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // If building the row throws, for example because the "mac", "title" or "versionK" entry
        // is missing, the exception is printed and the method returns null instead of a view.
        try {
            //取当前设备
            final String mac=itemList.get(position).get("mac").toString();
            final Map<String,Object> device=itemList.get(position);

            // A fresh layout is inflated on every call and replaces convertView, so the list's
            // recycled view is not reused and no per-row state carries between rows.
            convertView = mInflater.inflate(R.layout.device_list_item, null);
            convertView.setContentDescription(mac);
            // One Bundle per row, filled only when the share entry is tapped; repeated taps
            // overwrite the same two keys.
            final Bundle b = new Bundle();
            //线界图片
            ImageView splitLine = (ImageView) convertView
                    .findViewById(R.id.lineView);
            ImageView deviceimage = (ImageView) convertView.findViewById(R.id.deviceStatusImage);
            ImageView deviceOff = (ImageView)convertView.findViewById(R.id.deviceOffImage);
            ImageView deviceNew = (ImageView) convertView.findViewById(R.id.devicenew);
            // 标题
            TextView deviceTitle = (TextView) convertView.findViewById(com.base.R.id.title);
            // 状态显示
            ImageView deviceSatutsImage = (ImageView) convertView.findViewById(R.id.deviceSImage);
            TextView deviceSStatusText = (TextView) convertView.findViewById(R.id.statusText);

            LinearLayout layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            //显示设备的组件按钮
            Button plug1=(Button)convertView.findViewById(R.id.button1);
            Button plug2=(Button)convertView.findViewById(R.id.button2);

            //设备是否是新设备
            final Object isNew = device.get("isNew");
            // Compared with the literal "online" below; null or any other value renders the row as
            // offline.
            final Object ki_status = device.get("status");
            // K设备类型
            final Object versionK = device.get("versionK");

            /******************* 分享按钮 ********************/
            // 显示分享按钮
            if (versionK.equals(2) || versionK.equals(3) || versionK.equals(4) || versionK.equals(5) || versionK.equals(7) || versionK.equals(8)) {
                // 设备的分享标记(是否有人分享了自己)
                Object flag = device.get("shareFlag");
                // 未分享的标记
                RelativeLayout layout3 = (RelativeLayout) convertView.findViewById(R.id.shareN);
                // 有分享标记的设备
                if (flag != null && flag.equals("yes")) {
                    layout3 = (RelativeLayout) convertView.findViewById(R.id.shareY);
                }
                // Only types 2, 3, 4, 5, 7 and 8 reach here. The shareN layout is used unless
                // shareFlag equals "yes", in which case shareY is shown instead, and only the
                // chosen one is made visible and clickable.
                layout3.setVisibility(View.VISIBLE);
                layout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        b.putString("devicemac", mac);
                        // The device type is passed in its string form (versionK 3 becomes "3"),
                        // together with the mac under "devicemac".
                        b.putString("flag", versionK.toString());
                        Intent intent = new Intent();
                        intent.setClass(context, AuthDeviceListActivity.class);
                        intent.putExtras(b);
                        context.startActivity(intent);
                    }
                });
            }
            // versionK is compared against boxed Integer literals, so only an Integer value
            // matches; a String "2" would fall through to the default icon. Types 2 and 5 only set
            // their icon and leave layout2 and the split line as inflated. Every other type also
            // shrinks and hides layout2.
            if (versionK.equals(2)) {
                deviceimage.setBackgroundResource(R.drawable.addscene_type3);
            } else if(versionK.equals(5)){
                deviceimage.setBackgroundResource(R.drawable.addscene_type17);
            }else {
                if (versionK.equals(1)) {
                    deviceimage.setBackgroundResource(R.drawable.addscene_type2);
                } else if (versionK.equals(3)) { // 添加mini-k
                    deviceimage.setBackgroundResource(R.drawable.addscene_mini_k_ico);
                } else if (versionK.equals(4)) { // 添加mini-pro
                    deviceimage.setBackgroundResource(R.drawable.addscene_mini_pro_ico);
                } else if (versionK.equals(6)) { // 添加plc
                    deviceimage.setBackgroundResource(R.drawable.device_plc);
                }else if(versionK.equals(7)){
                    deviceimage.setBackgroundResource(R.drawable.addscene_mul);
                }else if(versionK.equals(8)){ // 多设备
                    deviceimage.setBackgroundResource(R.drawable.add_scene_mic_muldevice);
                }else if (versionK.equals(9)){ // fox
                    deviceimage.setBackgroundResource(R.drawable.add_scene_fox);
                } else if(versionK.equals(50)||versionK.equals(51)) {
                    deviceimage.setBackgroundResource(R.drawable.addscene_povos);
                } else if(versionK.equals(60) ) { // k灯
                    deviceimage.setBackgroundResource(R.drawable.home_klight1);
                } else if(versionK.equals(70) ) {
                    deviceimage.setBackgroundResource(R.drawable.add_snj );
                }else if(versionK.equals(61) ) { // doorbell
                    deviceimage.setBackgroundResource(R.drawable.add_doorbell );
                }else if(versionK.equals(62) ) { // doorbell
                    deviceimage.setBackgroundResource(R.drawable.add_doorbell );
                }else if(versionK.equals(71) ) {
                    deviceimage.setBackgroundResource(R.drawable.add_bottle );
                } else {
                    // Any type not listed above, for example 10, gets the generic type14 icon.
                    deviceimage.setBackgroundResource(R.drawable.addscene_type14);
                }

                // layout2's params are cast to RelativeLayout.LayoutParams and its height is set
                // to dimen_size_s10. It is then made INVISIBLE rather than GONE, so the row keeps
                // that reduced space instead of collapsing it.
                RelativeLayout.LayoutParams layoutp=(RelativeLayout.LayoutParams)layout2.getLayoutParams();

                layoutp.height=context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_s10);
                layout2.setLayoutParams(layoutp);
                layout2.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.VISIBLE);

            }

            // Throws into the catch when the row has no "title".
            deviceTitle.setText(itemList.get(position).get("title").toString());


            // 显示在线的时候的按钮
            List<String> plugList=new ArrayList<String>();
            //找出有哪些按钮
            for(DevicePluginModel dpm:pluginModels){
                // Plugin records with a null mac are skipped rather than compared.
                if(dpm.getMac()==null||mac==null){continue;}
                if(dpm.getMac().equals(mac)){
                    plugList.add(dpm.getPluginName());
                }
            }

            System.out.println(mac+"===abcd==="+ki_status);

            // Only the exact string "online" counts. In the offline branch both module buttons are
            // reset to the usb placeholders whatever modules the device has.
            if(ki_status!=null&&ki_status.equals("online")){
                deviceSatutsImage.setBackgroundResource(R.drawable.devicelist_online);
                deviceSStatusText.setText(R.string.online);
                deviceSStatusText.setTextColor(context.getResources().getColor(R.color.device_online_font));

                // With zero modules, both buttons show the usb1 and usb2 placeholders in the off
                // style. With one module, the left button gets its label and the right stays a
                // placeholder.
                if(plugList.size()==0){
                    //没有任何组件
                    plug1.setBackgroundResource(R.drawable.devicelist_item_button_off);
                    plug2.setBackgroundResource(R.drawable.devicelist_item_button_off);
                    plug1.setText(context.getResources().getString(R.string.usb1));
                    plug2.setText(context.getResources().getString(R.string.usb2));
                }else if(plugList.size()==1){
                    //有一个组件
                    plug1.setBackgroundResource(R.drawable.devicelist_item_button_on);
                    plug1.setText(getPlugTitle(plugList.get(0)));

                    plug2.setBackgroundResource(R.drawable.devicelist_item_button_off);
                    plug2.setText(context.getResources().getString(R.string.usb2));

                }else{
                    //有两个组件
                    plug1.setBackgroundResource(R.drawable.devicelist_item_button_on);
                    plug2.setBackgroundResource(R.drawable.devicelist_item_button_on);

                    //显示按钮
                    String firstPlugin=plugList.get(0);
                    String secondPlugin=plugList.get(1);
                    // With two or more modules only the first two are used. The left slot goes to
                    // the first module if it is rf, tp or vd; otherwise the pair is swapped.
                    // Example: plugList ["rt_module","vd_module"] starts with rt, so the left
                    // button reads the vd label and the right reads the rt label.
                    if(firstPlugin.equals("rf_module")||
                            firstPlugin.equals("tp_module")||
                            firstPlugin.equals("vd_module")){
                        //如果排第一,显示在左
                        plug1.setText(getPlugTitle(firstPlugin));
                        plug2.setText(getPlugTitle(secondPlugin));
                    }else{
                        plug1.setText(getPlugTitle(secondPlugin));
                        plug2.setText(getPlugTitle(firstPlugin));
                    }

                }
                // 显示离线的时候的信息
            }else {
                deviceSatutsImage.setBackgroundResource(R.drawable.devicelist_off);
                deviceSStatusText.setText(R.string.offline);
                deviceSStatusText.setTextColor(context.getResources().getColor(R.color.device_button_font));
                // deviceOff is only made visible here; online rows leave it as inflated.
                deviceOff.setVisibility(View.VISIBLE);
                plug1.setBackgroundResource(R.drawable.devicelist_item_button_off);
                plug2.setBackgroundResource(R.drawable.devicelist_item_button_off);
                plug1.setText(context.getResources().getString(R.string.usb1));
                plug2.setText(context.getResources().getString(R.string.usb2));
            }

            //显示“新”标识
            if(isNew==null||(!isNew.toString().equals("true"))){
                // The marker shows only when isNew's string form is "true", so both Boolean true
                // and the String "true" qualify.
                deviceNew.setVisibility(View.GONE);
            }else{
                deviceNew.setVisibility(View.VISIBLE);
            }

            // Both buttons route by their current label text, so the labels set by getPlugTitle
            // and the resource strings compared here must stay identical. The listener is attached
            // even while the label is a placeholder.
            plug1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到设备详细界面
                    Button button = (Button) v;
                    String sId = button.getText().toString();

                    // 未开通功能的按钮不响应
                    if (sId.startsWith("USB")) {
                        return;
                    }
                    // Looked up before branching. The rt, rf-list, ir-list, yg and humiture paths
                    // all call methods on this model, so a device with this mac must be found
                    // through DeviceDao.
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, mac);
                    Intent intent = null;

                    if (sId.equals(context.getString(R.string.rt_module))) {
                        intent = new Intent(context, BodyInductionActivity.class);  //跳转到人感界面
                    } else if(sId.equals(context.getString(R.string.rf_module))) {
                        //取遥控,看是否具有数据
                        List<RemoteControlModel> modellist = RemoteControlDao.getListByMacAndFlag(context,mac,"rf_module");
                        // If no rf remote controls are stored for this mac, the RF learning panel
                        // opens with only the mac and no list is shown. Otherwise the remote list
                        // opens with flag "rf_module".
                        if(modellist==null||modellist.size()==0){
                            //没有数据之前，先习码
                            Intent intent_ir = new Intent(context,RemoteControlPanelRFActivity.class);
                            intent_ir.putExtra("mac", mac);
                            context.startActivity(intent_ir);
                            return;
                        }

                        //跳转到遥控列表
                        intent = new Intent(context, RemoteControlListActivity.class);
                        // The mac and password are added after the branch, at the shared
                        // startActivity below.
                        intent.putExtra("flag", "rf_module");

                    } else if(sId.equals(context.getString(R.string.ir_module))) { //跳转到红外万能遥控
                        // Same rule as the rf branch, using the "ir_module" flag and the IR
                        // learning panel.
                        List<RemoteControlModel> modellist = RemoteControlDao.getListByMacAndFlag(context,mac,"ir_module");
                        if(modellist==null||modellist.size()==0){
                            //没有数据之前，先习码
                            Intent intent_ir = new Intent(context,RemoteControlPanelIRActivity.class);
                            intent_ir.putExtra("mac", mac);
                            context.startActivity(intent_ir);
                            return;
                        }
                        //跳转到遥控列表
                        intent = new Intent(context, RemoteControlListActivity.class);
                        intent.putExtra("flag", "ir_module");
                    }else if(sId.equals(context.getString(R.string.vd_module))) {
                        // The video screen receives the extra names "devicemac" and "devicepwd"
                        // instead of the "mac" and "pwd" used by the other screens, and this
                        // branch returns before the shared extras are added.
                        Intent intent1 = new Intent(context,VideoActivity.class);
                        intent1.putExtra("devicemac",mac);
                        // Looks up the device again by mac instead of reusing deviceModel.
                        intent1.putExtra("devicepwd",DeviceDao.getDeviceByMac(context,mac).getPassword());
                        context.startActivity(intent1);
                        return;
                    }else if (sId.equals(context.getResources().getString(R.string.yg_module))) {
                        // This local mac shadows the row's mac and is read from the stored model.
                        String mac = deviceModel.getMac();
                        Intent intent1 = new Intent(context, YgHistoryActivity.class);
                        intent1.putExtra("mac", mac);
                        context.startActivity(intent1);
                        return;
                    } else { // 跳转到温湿度界面
                        // Any label not matched above, which includes the tp_module label, opens
                        // the temperature and humidity screen.
                        intent = new Intent(context, HumitureActivity.class);
                    }
                    // Shared tail for the rt, list and humiture paths: each of them receives "mac"
                    // and "pwd".
                    intent.putExtra("mac", mac);
                    intent.putExtra("pwd", deviceModel.getPassword());
                    context.startActivity(intent);
                }

            });
            // Same dispatch as plug1.
            plug2.setOnClickListener(new View.OnClickListener() {
                // Mirrors plug1's routing. The only difference is that the vd branch takes the
                // password from the deviceModel already fetched.
                @Override
                public void onClick(View v) {
                    // 跳转到设备详细界面
                    Button button = (Button) v;
                    String sId = button.getText().toString();
                    // 未开通功能的按钮不响应
                    if (sId.startsWith("USB")) {
                        return;
                    }
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, mac);
                    Intent intent = null;
                    if (sId.equals(context.getString(R.string.rt_module))) {
                        intent = new Intent(context, BodyInductionActivity.class); //跳转到人感界面
                    } else if(sId.equals(context.getString(R.string.rf_module))) {
                        //取遥控,看是否具有数据
                        List<RemoteControlModel> modellist = RemoteControlDao.getListByMacAndFlag(context,mac,"rf_module");
                        if(modellist==null||modellist.size()==0){
                            //没有数据之前，先习码
                            Intent intent_ir = new Intent(context,RemoteControlPanelRFActivity.class);
                            intent_ir.putExtra("mac", mac);
                            context.startActivity(intent_ir);
                            return;
                        }
                        //跳转到遥控列表
                        intent = new Intent(context, RemoteControlListActivity.class);
                        intent.putExtra("flag", "rf_module");

                    }else if(sId.equals(context.getString(R.string.ir_module))) { //跳转到红外万能遥控
                        //取遥控,看是否具有数据
                        List<RemoteControlModel> modellist = RemoteControlDao.getListByMacAndFlag(context,mac,"ir_module");
                        if(modellist==null||modellist.size()==0){
                            //没有数据之前，先习码
                            Intent intent_ir = new Intent(context,RemoteControlPanelIRActivity.class);
                            intent_ir.putExtra("mac", mac);
                            context.startActivity(intent_ir);
                            return;
                        }
                        //跳转到遥控列表
                        intent = new Intent(context, RemoteControlListActivity.class);
                        intent.putExtra("flag", "ir_module");
                    }
                    else if(sId.equals(context.getString(R.string.vd_module))) {
                        Intent intent1 = new Intent(context,VideoActivity.class);
                        intent1.putExtra("devicemac",mac);
                        intent1.putExtra("devicepwd",deviceModel.getPassword());
                        context.startActivity(intent1);
                        return;
                    }else if (sId.equals(context.getResources().getString(R.string.yg_module))) {
                        // As in plug1, this local mac comes from the stored model and shadows the
                        // row's mac.
                        String mac = deviceModel.getMac();
                        Intent intent1 = new Intent(context, YgHistoryActivity.class);
                        intent1.putExtra("mac", mac);
                        context.startActivity(intent1);
                        return;
                    }
                    else { // 跳转到温湿度界面
                        intent = new Intent(context, HumitureActivity.class);
                    }
                    intent.putExtra("mac", mac);
                    intent.putExtra("pwd", deviceModel.getPassword());
                    context.startActivity(intent);
                }

            });

            } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Returns the newly inflated row with its listeners attached.
        return convertView;
    }
}
