/*
 * Supplies a list widget with one row per map in the given list. Each row shows a title, an
 * optional device name, an online/offline label and an icon chosen from the map's integer "type".
 * The adapter keeps the caller's list reference, so its size and rows follow whatever that list
 * holds when the widget asks. The status comes from the database when the row carries a control
 * id, and otherwise from the row's own "status" value.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class AddSceneBehindListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Each entry must hold an Integer under "type" and a non-null "title"; "devicename",
	 * "controlId" and "status" are optional.
	 */
	private List<Map<String, Object>> map;
	private Context context;
	public AddSceneBehindListAdapter(Context context,List<Map<String, Object>> map){
		this.context=context;
		this.mInflater=LayoutInflater.from(context);
		this.map=map;
	}
	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return map.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row view is inflated on every call and convertView is not reused, so every call
		// builds its row from scratch.
		View view=mInflater.inflate(R.layout.add_scene_behindlist_item, null);
		TextView title=(TextView) view.findViewById(com.base.R.id.title);
		TextView devicename=(TextView)view.findViewById(R.id.devicename);
		TextView status=(TextView) view.findViewById(R.id.status);
		ImageView im=(ImageView) view.findViewById(R.id.deviceImage);

		// The value must be an Integer for this cast; getImage turns it into a drawable id.
		int type = (Integer)map.get(position).get("type");
		int im_id = getImage(type);
		title.setText(map.get(position).get("title").toString());
		Object dev_name = map.get(position).get("devicename");

			/*---状态显示对比数据库----*/
			String controlId = "" + map.get(position).get("controlId");

			// Concatenating with "" turns a missing id into the text "null", which is why that
			// text is rejected alongside the empty string; for example, a map with no "controlId"
			// yields "null" and falls to the map's own "status" value.
			if(controlId != null && !controlId.equals("") && !controlId.equals("null")) {
				RemoteControlModel remoteControlModelById = RemoteControlDao.getControlById(context, Integer.parseInt(controlId));
				// When no control matches the id, the status text is never set here and keeps
				// whatever the layout gives it.
				if(remoteControlModelById != null) {
					// A control with no linked shortcut row is shown as offline, the same as one
					// whose shortcut is not marked online.
					ShortCutModel shortCutModel = ShortcutDao.getShortCutModelByControlId(context, remoteControlModelById.getId());
					if (shortCutModel != null) {
						if (shortCutModel.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
							status.setText(context.getResources().getString(R.string.online));
						} else {
							status.setText(context.getResources().getString(R.string.offline));
						}
					} else {
						status.setText(context.getResources().getString(R.string.offline));
					}
				}
			}else{
				// Only the exact string "online" counts as online; a missing value or any other
				// text shows offline.
				if("online".equals(map.get(position).get("status"))){
					status.setText(context.getResources().getString(R.string.online));
				}else{
					status.setText(context.getResources().getString(R.string.offline));
				}
			}


		// Rows without a device name hide the field with GONE, so it takes no space in the row.
		if(dev_name != null){
			devicename.setVisibility(View.VISIBLE);
			devicename.setText(dev_name.toString());
		}else{
			devicename.setVisibility(View.GONE);
		}
		im.setImageResource(im_id);
		
		return view;
	}
	
	
	/**
	 * Any type not listed, such as 2 or 0, keeps the default addscene_type2 icon; types 61 and 62
	 * share the same doorbell icon.
	 */
	private int getImage(int type){
		int icon_id=R.drawable.addscene_type2;
		switch (type){
			case 1:
				icon_id=R.drawable.addscene_type1;
				break;
			case 3:
				icon_id=R.drawable.addscene_type3;
				break;
			case 4:
				icon_id=R.drawable.addscene_type4;
				break;
			case 5:
				icon_id=R.drawable.addscene_type5;
				break;
			case 6:
				icon_id=R.drawable.addscene_type6;
				break;
			case 7:
				icon_id=R.drawable.addscene_type7;
				break;
			case 8:
				icon_id=R.drawable.addscene_type8;
				break;
			case 9:
				icon_id=R.drawable.addscene_type9;
				break;
			case 10:
				icon_id=R.drawable.addscene_type10;
				break;
			case 11:
				icon_id=R.drawable.addscene_type11;
				break;
			case 12:
				icon_id=R.drawable.addscene_type12;
				break;
			case 13:
				icon_id=R.drawable.addscene_type13;
				break;
			case 14:
				icon_id=R.drawable.addscene_type14;
				break;
			case 15:
				icon_id=R.drawable.addscene_mini_pro_ico;
				break;
			case 16:
				icon_id=R.drawable.addscene_type16;
				break;
			case 17:
				icon_id=R.drawable.addscene_type17;
				break;
			case 19:
				icon_id=R.drawable.addscene_mul;
				break;
			case 20:
				icon_id=R.drawable.add_scene_mic_muldevice;
				break;
			case 21:
				icon_id=R.drawable.addscene_povos;
				break;
			case 63:
				icon_id=R.drawable.add_kcamera;
				break;
			case 60:
				icon_id=R.drawable.home_klight1;
				break;
			case 65:
				icon_id=R.drawable.add_kbulb;
				break;
			case 61:
				icon_id= R.drawable.add_doorbell;
				break;
			case 62:
				icon_id= R.drawable.add_doorbell;
				break;
			case 71:
				icon_id= R.drawable.add_bottle;
				break;
			case 18:
				icon_id= R.drawable.add_scene_fox;
				break;
			case 406:
				icon_id = R.drawable.add_kbulb_group;
				break;
		}
		return icon_id;
	}

}
