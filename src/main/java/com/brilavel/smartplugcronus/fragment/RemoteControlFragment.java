/*
 * Shows the stored remote controls in a list, opens the matching control screen when one is
 * tapped, and deletes one after a confirm dialog on long press. loadData fills adapterList from
 * the FinalDb tables of remote controls and devices. The adapter is built on that same list, so a
 * reload followed by notifyDataSetChanged updates the view. A tap also saves a shortcut the first
 * time a control is opened, using getIcon, getTitle and getRemoteType to turn the numeric type
 * into an icon, a title and a shortcut type. A confirmed delete removes the shortcut, sends a
 * delete command to the owning device through emitDelete, removes the row and reloads.
 */
package com.brilavel.smartplugcronus.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.RemoteControlAdapter;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.RemoteControlDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.brilavel.smartplugcronus.view.AirControlActivity;
import com.brilavel.smartplugcronus.view.AppleTvControlActivity;
import com.brilavel.smartplugcronus.view.CurtainControlActivity;
import com.brilavel.smartplugcronus.view.GarageControlActivity;
import com.brilavel.smartplugcronus.view.GhControlActivity;
import com.brilavel.smartplugcronus.view.MiControlActivity;
import com.brilavel.smartplugcronus.view.RadioControlActivity;
import com.brilavel.smartplugcronus.view.ShowMasterRCActivity;
import com.brilavel.smartplugcronus.view.TmallControlActivity;
import com.brilavel.smartplugcronus.view.TvControlActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class RemoteControlFragment extends BaseFragment {

    private Context context=null;
	private RemoteControlAdapter adapter;
	/**
	 * Backing list shared with the adapter, one map per remote control with keys id, dname,
	 * deviceName, mac, text, image and type. It is cleared and refilled in place and never
	 * reassigned, so the adapter always reads the current contents.
	 */
	List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	FinalDb db;

    @Override
    public void doReceive(Intent intent) {}

    @Override
    public void showSwitch(DeviceModel dm) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity();
		db =  FinalDb.create(context);
		// Data is loaded before the adapter is created. This works because the adapter later wraps
		// this same list object.
		loadData();
		View view=inflater.inflate(R.layout.remotecontrol_list, container,false);
        ListView listView = (ListView) view.findViewById(R.id.devicelist);
	    // A centered message view is added to the list's parent and registered as the list's empty
	    // view, so it appears only when no remote controls are stored.
	    TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyView.setText("您还没有购买或安装相应的插件!");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
	    listView.setEmptyView(emptyView);
	    adapter =new RemoteControlAdapter(context,adapterList);
        //点击进入遥控器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // loadData stores type as an Integer. Values 1 to 10 each pick one control
                // activity. Any other value leaves intent null, so nothing is started, but the
                // shortcut step below still runs.
                int type=(Integer)adapterList.get(position).get("type");
                Intent  intent = null;
                if(type==1){
                    intent =new Intent(context,AirControlActivity.class);
                }else if(type==2){
                    intent =new Intent(context,TvControlActivity.class);
                }else if(type==3){
                    intent =new Intent(context,CurtainControlActivity.class);
                }else if(type==4){
                    intent =new Intent(context,ShowMasterRCActivity.class);
                }else if(type==5){
                    intent =new Intent(context,TmallControlActivity.class);
                }else if(type==6){
                    intent =new Intent(context,RadioControlActivity.class);
                }else if(type==7){
                    intent =new Intent(context,MiControlActivity.class);
                }else if(type==8){
                    intent =new Intent(context, AppleTvControlActivity.class);
                }else if(type==9){
                    intent =new Intent(context,GarageControlActivity.class);
                }else if(type==10){
                    intent =new Intent(context,GhControlActivity.class);
                }
                if(intent!=null){
                    // The control screen receives the record id as a string extra named controlId.
                    intent.putExtra("controlId",adapterList.get(position).get("id").toString());
                    startActivity(intent);
                }
                //向fianlDb里插入数据
                int id=Integer.parseInt(adapterList.get(position).get("id").toString());
                if(!RemoteControlDao.isExistShortcut(getActivity(), id)){
                    ShortCutModel sCut=new ShortCutModel();
                    sCut.setIcon(getIcon(type));
                    sCut.setIsOn("on");
                    sCut.setIsOnline(1);
                    sCut.setOrderNo(0);
                    sCut.setRelatedid(id);
                    sCut.setShortcutType(getRemoteType(type));
                    sCut.setTitle(getTitle(type));
                    sCut.setDeviceTitle(adapterList.get(position).get("deviceName")+"");
                    sCut.setPluginType("other");
                    db.save(sCut);
                }
            }
        });
        //长按删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Made final so the dialog's confirm callback can use it after this method
                // returns.
                final int controlId = (Integer) adapterList.get(position).get("id");
                adapterList.get(position).get("mac").toString();
                adapterList.get(position).get("dname").toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("确认").setMessage("删除选中设备？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The model is read before its row is deleted because emitDelete needs its
                        // mac, port and dname. The list is then rebuilt from the database, and the
                        // adapter is told the data changed.
                        ShortcutDao.deleteShortcutByControlId(context, controlId);
                        RemoteControlModel remoteControl = RemoteControlDao.getControlById(getActivity(), controlId);
                        emitDelete(remoteControl);
                        db.deleteById(RemoteControlModel.class, controlId);
                        loadData();
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", null);
                builder.show();
                // Returning true consumes the long press, so the same touch is not also handled as
                // a tap that would open the control.
                return true;
            }
        });
        listView.setAdapter(adapter);
		return view;
	}

    /**
     * Starts from the TV remote icon, which is kept for type 2 and for any type outside 1 to 10.
     */
    public int getIcon(int type) {
        int ukey= R.drawable.home_tvrc_icon;
        if(type==1){
            ukey=R.drawable.home_aircondition_icon;
        }else if(type==2){
            // TV keeps the default icon
        }else if(type==3){
            ukey=R.drawable.home_curtain;
        }else if(type==4){
            ukey=R.drawable.home_masterrc_icon;
        }else if(type==5){
            ukey=1;
        }else if(type==6){
            ukey=R.drawable.home_stereo_icon;
        }else if(type==7){
            ukey=R.drawable.home_mirc_icon;
        }else if(type==8){
            ukey=R.drawable.home_appletvrc_icon;
        }else if(type==9){
            ukey=R.drawable.home_garage;
        }else if(type==10){
            ukey=R.drawable.home_gh;
        }
        return ukey;
    }

    /**
     * Nested conditionals map types 1 to 10 to their title strings. Any other type falls back to
     * the TV title, as getIcon and getRemoteType do.
     */
    public String getTitle(int type) {
        return (type==1)?getResources().getString(R.string.air_control) : (type==2)?getResources().getString(R.string.tv_control) : (type==3)?getResources().getString(R.string.curtain_control):
            (type==4)?getResources().getString(R.string.universal_control) : (type==5)?getResources().getString(R.string.tmall_control) : (type==6)?getResources().getString(R.string.radio_control):
                (type==7)?getResources().getString(R.string.mi_control) : (type==8)?getResources().getString(R.string.apple_tv_control) : (type==9)?getResources().getString(R.string.garage_control):
                    (type==10)?getResources().getString(R.string.gh_control) : getResources().getString(R.string.tv_control);
    }

    /**
     * Gives the shortcut type string saved with a shortcut. Unknown types fall back to
     * tvRemoteControl.
     */
    public String getRemoteType(int type) {
            return (type==1)?"airRemoteControl" : (type==2)?"tvRemoteControl" : (type==3)?"curtainRemoteControl":
                    (type==4)?"universalRemoteControl" : (type==5)?"tmallRemoteControl" : (type==6)?"radioRemoteControl":
                            (type==7)?"miRemoteControl" : (type==8)?"appleRemoteControl" : (type==9)?"garageRemoteControl":
                                    (type==10)?"ghRemoteControl" : "tvRemoteControl";
    }


	/**
	 * 通知删除用户控制
	 */
	public void emitDelete(RemoteControlModel model) {
		// The device whose MAC matches the control's MAC is passed to the sender along with the
		// message.
		DeviceModel dm = DeviceDao.getDeviceByMac(getActivity(), model.getMac());
        // The phone's MAC in lower case with hyphens serves as the user id, for example
        // AA:BB:CC:DD:EE:FF becomes aa-bb-cc-dd-ee-ff.
        String user_id = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
        // The message is addressed to the control's MAC at a fixed host.
        String toUser = model.getMac() + "@" + "device-host.example";
        // The fields are joined with '%': a wan_phone tag, the user id, nopassword, the command
        // and a trailing uart field. The command itself is joined with '#'. For example, port 2
        // and dname lamp give operate#2#delete#lamp.
        String msg = "wan_phone%" + user_id + "%nopassword%" + "operate#" + model.getPort() + "#delete#" + model.getDname()+"%uart";
        MinaHandler minaHandler = new MinaHandler();
        // Each call creates a fresh Handler and MinaHandler for this one send.
        XMPPUtil.getInstance(getActivity()).sendEncodeMessage(toUser, msg, getActivity(), new Handler(), user_id, dm, "", minaHandler);
	}

	private void loadData() {
		// Clearing first keeps repeated loads from adding duplicate rows.
		adapterList.clear();
		 List<RemoteControlModel> list= db.findAll(RemoteControlModel.class);
		 List<DeviceModel> deviceList = db.findAll(DeviceModel.class);
		 for(RemoteControlModel rcm:list){
			 Map<String, Object> map=new HashMap<String, Object>();
			 map.put("id", rcm.getId());
			 map.put("dname", rcm.getDname());
			 // The device name defaults to the smartPlug string. It is replaced by the name of the
			 // first stored device whose MAC equals the control's MAC, and the break stops the
			 // search there.
			 String deviceName = getResources().getString(R.string.smartPlug);
			 for (DeviceModel dm : deviceList){
				 if (dm.getMac().equals(rcm.getMac())){
					 deviceName = dm.getName();
					 break;
				 }
			 }
			 map.put("deviceName", deviceName);
			 map.put("mac", rcm.getMac());
			 // The control's name becomes the row text, and its photo becomes the row image.
			 map.put("text", rcm.getName());
			 map.put("image", rcm.getPhoto());
			 map.put("type", rcm.getType());
			 adapterList.add(map);
		 }
	}
}
