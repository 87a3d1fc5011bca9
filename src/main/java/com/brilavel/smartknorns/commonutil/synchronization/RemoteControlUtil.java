/*
 * Synchronizes the locally stored remote controls with a server as JSON. upload reads every
 * remote, button-code and universal-panel row from FinalDb and builds an "uploadRemoteControl"
 * request, sendDownload builds the matching "downloadRemoteControl" request, and download rebuilds
 * the four local tables from the server's array. Both directions share the numeric type codes
 * (getCType and getControlType) and the layout inflated for each type, whose ImageView tags and
 * content descriptions translate button names. They also share the 3-column grid from
 * getPositionList, which maps universal-panel pixel coordinates to 1-based cells.
 */
package com.brilavel.smartknorns.commonutil.synchronization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DensityUtil;
import com.brilavel.smartknorns.commonutil.ViewUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.MasterRemoteControlPannelModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so each method depends only on its arguments, the database and the Context's
 * resources.
 */
public class RemoteControlUtil {

	/**
	 * Returns the request as a string whose "data" value is root serialized to text, so the server
	 * gets JSON text inside JSON. An exception while filling one remote is swallowed, and that
	 * partly filled object is still added.
	 */
	public String upload(Context mContext, String mUserId){
		FinalDb db = FinalDb.create(mContext);
		List<RemoteControlModel> remoteControlList = db.findAll(RemoteControlModel.class);
		List<RemoteControlCodeModel> remoteControlCodeList = db.findAll(RemoteControlCodeModel.class);
		List<MasterRemoteControlPannelModel> remoteControlPannelList = db.findAll(MasterRemoteControlPannelModel.class);
		// Computed once per upload and reused for every universal panel.
		List<Map<String, Integer>> squarePosition = getPositionList(mContext);

		JSONArray rclist = new JSONArray();//rc->remote control
		for (RemoteControlModel model: remoteControlList){
			JSONObject object = new JSONObject();
			try {
				object.put("rcname", model.getName());
				object.put("userid", mUserId);
				object.put("mac", model.getMac());
				object.put("rcinfoname", model.getDname());
				// Types 11 and 12 send history instead of dname as rcinfoname. download writes
				// rcinfoname into both fields, so either choice reads back the same value.
				if (model.getType() == 11 || model.getType() == 12 ) {
					object.put("rcinfoname", model.getHistory());
				}
				// Only port 3031 goes out as ir_module and every other port as rf_module. download
				// maps rf_module back to 3035.
				if (model.getPort() == 3031){
					object.put("plugname", "ir_module");
				}else{
					object.put("plugname", "rf_module");
				}
				object.put("brand_type", model.getBrandType());
				object.put("brand", model.getBrand());
				object.put("rctype", getControlType(model.getType()));
				object.put("rcid", model.getId());
				// The type's layout gives codeIconMap, from a button's content description to its
				// tag. The tag goes out as rcbuttonUname, and download reverses it with
				// getControlMap2. A button name missing from the layout gives null, and
				// JSONObject.put with null leaves the key out.
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View rc = inflater.inflate(getControlXml(model.getType()), null);
				ArrayList<View> viewList = ViewUtil.getAllChildren(rc);
				Map<String, String> codeIconMap = getControlMap1(viewList);
				JSONArray jsonArray = null;
				// Non-universal remotes send their code rows, matched by remote id.
				if(model.getType() != 4) {
					jsonArray = new JSONArray();
					for (RemoteControlCodeModel codeModel : remoteControlCodeList) {
						if (codeModel.getRemoteControlId() == model.getId()) {
							JSONObject codeObj = new JSONObject();
							codeObj.put("rcbuttonname", codeModel.getButtonName());
							codeObj.put("rcbuttontimestamp", codeModel.getCodeNo());
							codeObj.put("rcbuttonid", codeModel.getId());
							codeObj.put("rcid", model.getId());
							codeObj.put("rcbuttonUname", codeIconMap.get(codeModel.getButtonName()));
							jsonArray.put(codeObj);
						}
					}
				}else{
					jsonArray = new JSONArray();
					for (MasterRemoteControlPannelModel pannelModel: remoteControlPannelList){
						if (pannelModel.getCpid() == model.getId()){
							JSONObject pannelObj = new JSONObject();
							pannelObj.put("rcbuttonname", pannelModel.getTitle());
							pannelObj.put("rcbuttonUname", pannelModel.getId());
							pannelObj.put("icontype", pannelModel.getIcon());
							pannelObj.put("rcid", model.getId());

							// Turns the panel's stored pixel position, which carries a +20 offset,
							// into a 1-based grid cell.
							Map<String, Integer> position = getPosition(squarePosition, pannelModel.getX(), pannelModel.getY());
							if (position == null) {
								pannelObj.put("x", 1);
								pannelObj.put("y", 1);
							} else {
								pannelObj.put("x", position.get("x"));
								pannelObj.put("y", position.get("y"));
							}
							int hasCode = 0;
							// The loop does not stop at the first match, so with several matching
							// rows the last one's code number is sent. With none, an empty string
							// is sent, which download reads as "no code".
							for (RemoteControlCodeModel rcCodeModel: remoteControlCodeList){
								if (rcCodeModel.getButtonId() == pannelModel.getId() && rcCodeModel.getRemoteControlId() == model.getId()){
									pannelObj.put("rcbuttontimestamp", rcCodeModel.getCodeNo());
									hasCode = 1;
								}
							}
							if (hasCode == 0){
								pannelObj.put("rcbuttontimestamp", "");
							}
							jsonArray.put(pannelObj);
						}
					}
				}
				object.put("buttons", jsonArray);
			}catch (Exception e){

			}
			// Added even when an exception cut the object short.
			rclist.put(object);
		}
		JSONObject root = new JSONObject();
		JSONObject paramObj = new JSONObject();
		try {
			root.put("userid", mUserId);
			root.put("data", rclist);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			paramObj.put("method", "uploadRemoteControl");
			// Stored as a string, unlike sendDownload, which nests the object itself.
			paramObj.put("data", root.toString());
		}catch (Exception e){

		}
		return paramObj.toString();
	}

	/**
	 * Builds the download request carrying only the user id, with "data" as a nested object.
	 */
	public String sendDownload(String userId){
		JSONObject rootObj = new JSONObject();
		JSONObject reqObj = new JSONObject();
		try{
			rootObj.put("userid", userId);
			reqObj.put("method", "downloadRemoteControl");
			reqObj.put("data", rootObj);
		}catch (Exception e){
			e.printStackTrace();
		}
		return reqObj.toString();
	}

	/**
	 * Replaces all local remotes, codes, panels and shortcuts with the server list. An error
	 * part-way through puts back the rows stored before the download started and is thrown on to
	 * the caller.
	 */
	public void download(Context mContext, String response) throws Exception {
		// Snapshot taken before any delete. Only the catch block uses it, to put the old rows
		// back.
		FinalDb db = FinalDb.create(mContext);
		List<RemoteControlCodeModel> oldCodes = db.findAll(RemoteControlCodeModel.class);
		List<RemoteControlModel> oldRemotes = db.findAll(RemoteControlModel.class);
		List<MasterRemoteControlPannelModel> oldPanels = db.findAll(MasterRemoteControlPannelModel.class);
		List<ShortCutModel> oldShortcuts = db.findAll(ShortCutModel.class);
		try {
			// Parsed before the tables are cleared.
			JSONArray remoteListArray = new JSONArray(response);
			db.deleteAll(RemoteControlCodeModel.class);
			db.deleteAll(RemoteControlModel.class);
			db.deleteAll(MasterRemoteControlPannelModel.class);
			db.deleteAll(ShortCutModel.class);

			// An empty array counts as a valid empty list and leaves all four tables empty.
			if (remoteListArray.length() == 0){
				return;
			}
			for (int i = 0 ; i < remoteListArray.length() ; i++) {
				JSONObject remoteObj = (JSONObject) remoteListArray.get(i);
				// Re-parses the buttons value from its string form.
				JSONArray buttonsArray = new JSONArray(remoteObj.get("buttons").toString());
				if (!remoteObj.getString("rctype").equals("universal")) {
					String type = remoteObj.getString("rctype");
					int r = getCType(type);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View rc = inflater.inflate(getControlXml(r), null);
					ArrayList<View> viewList = ViewUtil.getAllChildren(rc);
					Map<String, String> codeNameMap = getControlMap2(viewList);
					for (int j = 0; j < buttonsArray.length(); j++) {
						JSONObject buttonObj = (JSONObject) buttonsArray.get(j);
						RemoteControlCodeModel model = new RemoteControlCodeModel();
						// rcbuttonUname holds the layout tag that upload sent. codeNameMap turns
						// it back into the content description, which becomes both names. An
						// unknown tag gives null names.
						model.setButtonEName(codeNameMap.get(buttonObj.getString("rcbuttonUname")));
						model.setButtonName(codeNameMap.get(buttonObj.getString("rcbuttonUname")));
						model.setButtonId(0);
						// Integer.parseInt throws on an empty or non-numeric timestamp. That
						// aborts the whole download and triggers the restore.
						model.setCodeNo(Integer.parseInt(buttonObj.getString("rcbuttontimestamp")));
						model.setRemoteControlId(buttonObj.getInt("rcid"));
						db.save(model);
					}
				} else {
					List<Map<String, Integer>> squarePosition = getPositionList(mContext);
					for (int j = 0; j < buttonsArray.length(); j++) {
						JSONObject buttonObj = (JSONObject) buttonsArray.get(j);
						String timestamp = buttonObj.getString("rcbuttontimestamp");
						MasterRemoteControlPannelModel model = new MasterRemoteControlPannelModel();
						int x = buttonObj.getInt("x");
						int y = buttonObj.getInt("y");
						// Cells with a non-positive coordinate are skipped.
						if (x <= 0 || y <= 0) {
							continue;
						}
						// Inverse of getPosition, from a 1-based cell to a zero-based row-major
						// index: x=2, y=2 gives (2-1)*3+2-1 = 4, the fifth grid entry. An index
						// past the list end (y above 8 with 24 entries) throws
						// IndexOutOfBoundsException and leads to the restore.
						int count = (y - 1) * 3 + x - 1;
						Map<String, Integer> uiPosition = squarePosition.get(count);
						if (uiPosition == null) {
							continue;
						}
						// icontype 1 marks the panel as auto.
						model.setAuto((buttonObj.getInt("icontype") == 1));
						model.setCpid(buttonObj.getInt("rcid"));
						model.setIcon(buttonObj.getInt("icontype"));
						// saveWithId keeps the server's panel id, because code rows point to it
						// through buttonId and upload matches on it.
						model.setId(buttonObj.getInt("rcbuttonUname"));
						// Stores pixels plus 20, the same offset getPosition subtracts. The tag
						// joins both numbers, so grid pixels 100 and 150 give "btn120170".
						model.setTag("btn" + (uiPosition.get("x") + 20) + (uiPosition.get("y") + 20));
						model.setTitle(buttonObj.getString("rcbuttonname"));
						model.setX(uiPosition.get("x") + 20);
						model.setY(uiPosition.get("y") + 20);
						db.saveWithId(model);
						// A code row is made only for a non-empty timestamp, mirroring the "" that
						// upload sends for panels without a code.
						if (!timestamp.equals("")){
							RemoteControlCodeModel CodeModel = new RemoteControlCodeModel();
							// Only icontype 1 panels keep their title on the code row.
							if (buttonObj.getInt("icontype") == 1){
								CodeModel.setButtonEName(buttonObj.getString("rcbuttonname"));
								CodeModel.setButtonName(buttonObj.getString("rcbuttonname"));
							}else{
								CodeModel.setButtonEName("");
								CodeModel.setButtonName("");
							}
							CodeModel.setButtonId(buttonObj.getInt("rcbuttonUname"));
							CodeModel.setCodeNo(Integer.parseInt(buttonObj.getString("rcbuttontimestamp")));
							CodeModel.setRemoteControlId(buttonObj.getInt("rcid"));
							db.save(CodeModel);
						}
					}
				}
				RemoteControlModel model = new RemoteControlModel();
				model.setBrand(remoteObj.getString("brand"));
				model.setBrandType(remoteObj.getString("brand_type"));
				// rcinfoname goes into both dname and history so that whichever field upload reads
				// returns it.
				model.setDname(remoteObj.getString("rcinfoname"));
				model.setHistory(remoteObj.getString("rcinfoname"));
				model.setMac(remoteObj.getString("mac"));
				model.setName(remoteObj.getString("rcname"));
				if (remoteObj.getString("plugname").equals("ir_module")) {
					model.setPort(3031);
				} else {
					model.setPort(3035);
				}
				// An unknown rctype becomes 2 through getCType, the same code used above to pick
				// the layout.
				model.setType(getCType(remoteObj.getString("rctype")));
				// saveWithId keeps the server id, which the code and panel rows saved above
				// already reference through rcid.
				model.setId(remoteObj.getInt("rcid"));
				db.saveWithId(model);
				// A shortcut is saved only when RemoteControlDao reports none for this id and a
				// local device with the same MAC exists. Otherwise the remote gets no shortcut.
				if (!RemoteControlDao.isExistShortcut(mContext, model.getId())) {
					ShortCutModel scModel = new ShortCutModel();
					scModel.setIcon(getIcon(model.getType()));
					scModel.setIsOn("off");
					scModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
					scModel.setOrderNo(0);
					scModel.setRelatedid(model.getId());
					scModel.setShortcutType(getRemoteType(model.getType()));
					scModel.setTitle(model.getName());
					DeviceModel deviceModel = DeviceDao.getDeviceByMac(mContext, model.getMac());
					if (deviceModel != null) {
						scModel.setDeviceMac(deviceModel.getMac());
						scModel.setDeviceTitle(deviceModel.getName());
						scModel.setPluginType("other");
						db.save(scModel);
					}
				}
			}
		}catch (Exception e){
			// Wipes whatever was written, then restores every snapshot with saveWithId so that ids
			// and the references between tables match again, and rethrows the original exception.
			e.printStackTrace();
			db.deleteAll(RemoteControlCodeModel.class);
			db.deleteAll(RemoteControlModel.class);
			db.deleteAll(MasterRemoteControlPannelModel.class);
			db.deleteAll(ShortCutModel.class);
			for (RemoteControlCodeModel code : oldCodes) db.saveWithId(code);
			for (RemoteControlModel remote : oldRemotes) db.saveWithId(remote);
			for (MasterRemoteControlPannelModel panel : oldPanels) db.saveWithId(panel);
			for (ShortCutModel shortcut : oldShortcuts) db.saveWithId(shortcut);
			throw e;
		}
	}

	/**
	 * Maps the twelve rctype names to 1 through 12, the inverse of getControlType. Any other
	 * string gives 2, the same as "tv".
	 */
	public int getCType(String type){
		if (type.equals("air")) {
			return 1;
		} else if (type.equals("tv")) {
			return 2;
		} else if (type.equals("curtain")) {
			return 3;
		} else if (type.equals("universal")) {
			return 4;
		} else if (type.equals("tmall")) {
			return 5;
		} else if (type.equals("radio")) {
			return 6;
		} else if (type.equals("mi")) {
			return 7;
		} else if (type.equals("apple")) {
			return 8;
		} else if (type.equals("garage")) {
			return 9;
		} else if (type.equals("gehua")) {
			return 10;
		} else if (type.equals("mc")) {
			return 11;
		} else if (type.equals("magic")) {
			return 12;
		} else{
			return 2;
		}
	}



	/**
	 * Maps content description to tag for each ImageView that has a description. String
	 * concatenation turns a null tag into "null", and with duplicate descriptions the later view
	 * wins.
	 */
	public Map<String, String> getControlMap1(ArrayList<View> viewList){
		Map<String, String> controlModeMap = new HashMap<>();
		for (View view : viewList){
			if (view instanceof ImageView && view.getContentDescription() !=null){
				controlModeMap.put(view.getContentDescription()+"", view.getTag()+"");
			}
		}
		return  controlModeMap;
	}



	/**
	 * Reverse direction of getControlMap1, from tag to content description, used on download.
	 */
	public Map<String, String> getControlMap2(ArrayList<View> viewList){
		Map<String, String> controlModeMap = new HashMap<>();
		for (View view : viewList){
			if (view instanceof ImageView && view.getContentDescription() !=null){
				controlModeMap.put(view.getTag() + "", view.getContentDescription() + "");
			}
		}
		return  controlModeMap;
	}



	/**
	 * i ends as the 1-based index of the first entry matching (x-20, y-20). With no match it stays
	 * at the list size, which selects the last cell. For example i=5 gives x 2, y 2 and i=6 gives
	 * x 3, y 2. An empty list leaves i at 0, giving x 3, y 0.
	 */
	public Map<String, Integer> getPosition (List<Map<String, Integer>> positionList, int x, int y){
		int i = 0;
		for (Map<String, Integer> featureElem : positionList) {
			i++;
			if (featureElem.get("x") == x - 20 && featureElem.get("y") == y -20) {
				break;
			}
		}
		Map<String, Integer> position = new HashMap<>();
		position.put("x", i % 3 == 0 ? 3 : i % 3);
		position.put("y", i % 3 == 0 ? i / 3 : i / 3 + 1);
		return position;
	}



	/**
	 * Builds the grid row by row, three columns (w = 0, s, 2s) by eight rows (h = 0 to 7s), so 24
	 * entries when the square size s is positive. x is offset by tv_control_countxpadding and y by
	 * 50dp in pixels, and each float dimension is truncated by the int cast.
	 */
	public List<Map<String, Integer>> getPositionList(Context mContext){
		List<Map<String, Integer>> mcoord = new ArrayList<>();
		for (int h = 0; h <= (int) mContext.getResources().getDimension(R.dimen.tv_control_squaresize) * 7; h += (int) mContext.getResources().getDimension(R.dimen.tv_control_squaresize)) {
			for (int w = 0; w <= (int) mContext.getResources().getDimension(R.dimen.tv_control_squaresize) * 2; w += (int) mContext.getResources().getDimension(R.dimen.tv_control_squaresize)) {
				Map<String, Integer> coord = new HashMap<>();
				coord.put("x", w + (int)mContext.getResources().getDimension(R.dimen.tv_control_countxpadding));
				coord.put("y", h + DensityUtil.dip2px(mContext, 50));
				mcoord.add(coord);
			}
		}
		return mcoord;
	}


	/**
	 * Gives the shortcut icon for a type code. Codes outside 1 to 12 get the TV icon.
	 */
	public static int getIcon(int r) {
		if (r == 1) {
			return R.drawable.home_aircondition_icon;
		}
		if (r == 2) {
			return R.drawable.home_tvrc_icon;
		}
		if (r == 3) {
			return R.drawable.home_curtain;
		}
		if (r == 4) {
			return R.drawable.home_masterrc_icon;
		}
		if (r == 5) {
			return 1;
		}
		if (r == 6) {
			return R.drawable.home_stereo_icon;
		}
		if (r == 7) {
			return R.drawable.home_mirc_icon;
		}
		if (r == 8) {
			return R.drawable.home_appletvrc_icon;
		}
		if (r == 9) {
			return R.drawable.home_garage;
		}
		if (r == 10) {
			return R.drawable.home_gh;
		}
		if (r == 11) {
			return R.drawable.home_menci;
		}
		if (r == 12) {
			return R.drawable.home_magic_control;
		}
		return R.drawable.home_tvrc_icon;
	}
	/**
	 * Gives the shortcut type string for a type code, defaulting to the TV one.
	 */
	public static String getRemoteType(int r){
		if(r==1){
			return "airRemoteControl";
		}else if(r==2){
			return "tvRemoteControl";
		}else if(r==3){
			return "curtainRemoteControl";
		}else if(r==4){
			return "universalRemoteControl";
		}else if(r==5){
			return "tmallRemoteControl";
		} else if(r==6){
			return "radioRemoteControl";
		} else if(r==7){
			return "miRemoteControl";
		} else if(r==8){
			return "appleRemoteControl";
		} else if(r==9){
			return "garageRemoteControl";
		} else if(r==10){
			return "ghRemoteControl";
		} else if(r==11){
			return "mcRemoteControl";
		} else if(r==12){
			return "magicRemoteControl";
		}
		return "tvRemoteControl";
	}
	/**
	 * Gives the rctype sent on upload. Paired with getCType, codes 1 to 12 round-trip unchanged,
	 * and any other code is sent as "tv".
	 */
	public String getControlType(int r){
		if (r == 1){
			return "air";
		}else if (r == 2){
			return "tv";
		}else if (r == 3){
			return "curtain";
		}else if (r == 4){
			return "universal";
		} else if (r == 5){
			return "tmall";
		} else if (r == 6){
			return "radio";
		} else if (r == 7){
			return "mi";
		} else if (r == 8){
			return "apple";
		} else if (r == 9){
			return "garage";
		} else if (r == 10){
			return "gehua";
		} else if (r == 11){
			return "mc";
		} else if (r == 12){
			return "magic";
		}
		return "tv";
	}
	/**
	 * Codes 1 to 10 have their own layouts. 11, 12 and any other code fall back to the TV layout,
	 * so their button maps come from it.
	 */
	public int getControlXml(int r) {
		if (r == 1) {
			return R.layout.air_control;
		}
		if (r == 2) {
			return R.layout.tv_control;
		}
		if (r == 3) {
			return R.layout.curtain_control;
		}
		if (r == 4) {
			return R.layout.universal_control;
		}
		if (r == 5) {
			return R.layout.tmall_control;
		}
		if (r == 6) {
			return R.layout.radio_control;
		}
		if (r == 7) {
			return R.layout.mi_control_record;
		}
		if (r == 8) {
			return R.layout.apple_control_record;
		}
		if (r == 9) {
			return R.layout.garage_control;
		}
		if (r == 10) {
			return R.layout.gh_control_record;
		}
		return R.layout.tv_control;
	}
}
