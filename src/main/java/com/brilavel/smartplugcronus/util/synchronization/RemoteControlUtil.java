/*
 * Serializes the locally stored remote controls, their learned codes and universal-panel buttons
 * into a JSON upload request, and rebuilds those same tables from a downloaded JSON array. Type
 * numbers 1 to 10 are translated to and from wire names, layouts, icons and shortcut types by
 * parallel lookup methods. Non-universal buttons travel as layout view tags, which are matched
 * back through the contentDescription of ImageViews in the inflated layout. Universal buttons
 * travel as 1-based column and row numbers on a 3 by 8 grid built by getPositionList. The download
 * replaces all three tables and, on any exception, writes back the rows read before it started.
 */
package com.brilavel.smartplugcronus.util.synchronization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.RemoteControlDao;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.MasterRemoteControlPannelModel;
import com.brilavel.smartplugcronus.model.RemoteControlCodeModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.util.DensityUtil;
import com.brilavel.smartplugcronus.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteControlUtil {

	/**
	 * Builds one JSON object per stored remote, each carrying its buttons, then wraps the array
	 * twice and returns the outer request string.
	 */
	public String upload(Context context, String userid) {
		FinalDb db = FinalDb.create(context);
		List<RemoteControlModel> remoteControlModels = db.findAll(RemoteControlModel.class);
		List<RemoteControlCodeModel> remoteControlCodeModels = db.findAll(RemoteControlCodeModel.class);
		List<MasterRemoteControlPannelModel> universalRemoteModels = db.findAll(MasterRemoteControlPannelModel.class);

		// Computed once per upload and shared by every universal remote, so grid positions resolve
		// against the same 24 cells.
		List<Map<String, Integer>> poList = getPositionList(context);
		JSONArray jsonArray = new JSONArray();
		
		for (RemoteControlModel controlModel : remoteControlModels) {
			JSONObject cmObject = new JSONObject();
			try {
				
				cmObject.put("rcname", controlModel.getName());
				cmObject.put("userid",userid);
				cmObject.put("mac", controlModel.getMac());
				cmObject.put("rcinfoname", controlModel.getDname());
				// Port 3031 is sent as ir_module and any other port as rf_module; download maps
				// anything that is not ir_module to 3035.
				if (controlModel.getPort() == 3031) {
					cmObject.put("plugname", "ir_module");
				}
				else {
					cmObject.put("plugname", "rf_module");
				}
				cmObject.put("brand_type", controlModel.getBrandType());
				cmObject.put("brand", controlModel.getBrand());
				cmObject.put("rctype", getControlType(controlModel.getType()));
				cmObject.put("rcid", controlModel.getId());
				View v = LayoutInflater.from(context).inflate(getControlXml(controlModel.getType()), null);
				// The map runs from contentDescription to tag, so a code's stored button name is
				// looked up as a description and its layout tag is sent as rcbuttonUname.
				Map<String, String> buttonMap = getControlMap1(ViewUtil.getAllChildren(v));
				JSONArray cJsonArray = new JSONArray();
				
				// Type 4 is the universal remote, whose buttons come from panel rows linked by
				// cpid rather than from code rows alone.
				if (controlModel.getType() != 4) {
					for (RemoteControlCodeModel ccodeModel : remoteControlCodeModels) {
						if (ccodeModel.getRemoteControlId() == controlModel.getId()) {
							JSONObject cJsonObject = new JSONObject();
							cJsonObject.put("rcbuttonname", ccodeModel.getButtonName());
							cJsonObject.put("rcbuttontimestamp", ccodeModel.getCodeNo());
							cJsonObject.put("rcbuttonid", ccodeModel.getId());
							cJsonObject.put("rcid", controlModel.getId());
							cJsonObject.put("rcbuttonUname", buttonMap.get(ccodeModel.getButtonName()));
							cJsonArray.put(cJsonObject);
						}
					}
				}
				
				else {
					for (MasterRemoteControlPannelModel universal : universalRemoteModels) {
						if (universal.getCpid() == controlModel.getId()) {
							JSONObject cJsonObject = new JSONObject();
							cJsonObject.put("rcbuttonname", universal.getTitle());
							cJsonObject.put("rcbuttonUname", universal.getId());
							cJsonObject.put("icontype", universal.getIcon());
							cJsonObject.put("rcid", controlModel.getId());
							// Turns the panel's stored pixel X and Y back into grid column and row
							// numbers.
							Map<String, Integer> pMap = getPosition(poList, universal.getX(), universal.getY());
							if (pMap == null) {
								cJsonObject.put("x", 1);
								cJsonObject.put("y", 1);
							}
							else {
								cJsonObject.put("x", pMap.get("x"));
								cJsonObject.put("y", pMap.get("y"));
							}
							
							// When several codes match this panel button, the last one in the list
							// wins; with none, the timestamp is sent as an empty string, which
							// download reads as no learned code.
							boolean isEarn = false;
							for (RemoteControlCodeModel ccodeModel : remoteControlCodeModels) {
								if (ccodeModel.getButtonId() == universal.getId() && ccodeModel.getRemoteControlId() == controlModel.getId()) {
									cJsonObject.put("rcbuttontimestamp", ccodeModel.getCodeNo());
									isEarn = true;
								}
							}
							if (!isEarn) {
								cJsonObject.put("rcbuttontimestamp", "");
							}
							cJsonArray.put(cJsonObject);
						}
					}
				}
				cmObject.put("buttons", cJsonArray);
			} catch (Exception e) {
			}
			// The exception is swallowed inside the loop, so a remote whose fields failed is still
			// added with only the keys set before the failure.
			jsonArray.put(cmObject);
		}
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("data", jsonArray);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("method", "uploadRemoteControl");
			// The payload goes in as a string holding JSON text, not as a nested object as in
			// sendDownload.
			jObject.put("data", jsonObject.toString());
		} catch (Exception e) {
		}
		
		System.out.println ("JsonObject=========" + jObject.toString());
		
		
		return jObject.toString();
	}
	
	//发送下载请求的JSON字符串
	public String sendDownload(String userid) {
		// The request carries only the user id, nested as an object under data.
		JSONObject uObject = new JSONObject();
		JSONObject jsonObject = new JSONObject();
	
		try {
			uObject.put("userid", userid);
			jsonObject.put("method", "downloadRemoteControl");
			jsonObject.put("data", uObject);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	//保存下载数据
	public void download(Context context, String data) throws Exception {
		// Snapshot taken before anything is parsed or deleted, so the catch block can always
		// rewrite the previous contents.
		FinalDb db = FinalDb.create(context);
		List<RemoteControlCodeModel> oldCodes = db.findAll(RemoteControlCodeModel.class);
		List<RemoteControlModel> oldRemotes = db.findAll(RemoteControlModel.class);
		List<MasterRemoteControlPannelModel> oldPanels = db.findAll(MasterRemoteControlPannelModel.class);
		try {
			JSONArray jsonArray = new JSONArray(data);
			System.out.println (jsonArray.length());
			// Deletion happens only after the data parses as a JSON array; an unparsable string
			// goes straight to the restore path.
			db.deleteAll(RemoteControlCodeModel.class);
			db.deleteAll(RemoteControlModel.class);
			db.deleteAll(MasterRemoteControlPannelModel.class);
			
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject nObject = (JSONObject) jsonArray.get(i);
					// The buttons value is turned back into text and reparsed, so it may arrive
					// either as an array or as a string holding one.
					JSONArray array = new JSONArray(nObject.get("buttons").toString());
					String rctype = nObject.getString("rctype");
					if (!rctype.equals ("universal")) {
						View v = LayoutInflater.from(context).inflate(getControlXml(getCType(nObject.getString("rctype"))), null);
						// This map runs from tag to contentDescription, the reverse of upload, so
						// an uploaded tag turns back into the button name that codes are stored
						// under.
						Map<String, String> buttonMap = getControlMap2(ViewUtil.getAllChildren(v));
						
						for (int j = 0; j < array.length(); j++) {
							JSONObject map = (JSONObject) array.get(j);
							RemoteControlCodeModel ccModel = new RemoteControlCodeModel();
							ccModel.setButtonEName(buttonMap.get(map.getString("rcbuttonUname")));
							ccModel.setButtonName(buttonMap.get(map.getString("rcbuttonUname")));
							// Non-universal codes are tied to a button by name only, so their
							// button id is zero.
							ccModel.setButtonId(0);
							// A timestamp that is empty or not a whole number throws here and
							// triggers the restore.
							ccModel.setCodeNo(Integer.parseInt(map.getString("rcbuttontimestamp")));
							ccModel.setRemoteControlId(map.getInt("rcid"));
							db.save(ccModel);
						}
					}
					else {
						List<Map<String, Integer>> bList = getPositionList(context);
						
						for (int j = 0; j < array.length(); j++) {
							JSONObject map = (JSONObject) array.get(j);
							String timestamp = map.getString("rcbuttontimestamp");
							MasterRemoteControlPannelModel mrcModel = new MasterRemoteControlPannelModel();
							
							int x = map.getInt("x");
							int y = map.getInt("y");

							// Column x and row y are 1-based with three columns per row, so x=2,
							// y=3 selects index 7, the middle cell of the third row; a position
							// outside the 24 cells throws and triggers the restore.
							Map<String, Integer> bMap = bList.get(((y-1) * 3) + x -1);
							
							if (bMap != null) {
								// Icon type 1 marks the button as auto and, below, is the only
								// case whose code keeps the button title as its name.
								mrcModel.setAuto(map.getInt("icontype") == 1 ? true : false);
								mrcModel.setCpid(map.getInt("rcid"));
								mrcModel.setIcon(map.getInt("icontype"));
								mrcModel.setId(map.getInt("rcbuttonUname"));
								// Stored coordinates are the grid cell origin plus 20, matching
								// the subtraction in getPosition, and the tag is the two shifted
								// values concatenated as text.
								mrcModel.setTag("btn" + (bMap.get("x")+20) + (bMap.get("y") + 20));
								mrcModel.setTitle(map.getString("rcbuttonname"));
								mrcModel.setX(bMap.get("x")+20);
								mrcModel.setY(bMap.get("y")+20);
								// Saved with the uploaded id so codes referencing it through their
								// button id still match after a later upload.
								db.saveWithId(mrcModel);
								
								// An empty timestamp means the button had no learned code, so only
								// the panel row is created.
								if (!timestamp.equals("")) {
									RemoteControlCodeModel ccModel = new RemoteControlCodeModel();
									if (map.getInt("icontype") == 1) {
										ccModel.setButtonEName(map.getString("rcbuttonname"));
										ccModel.setButtonName(map.getString("rcbuttonname"));
									}
									else {
										ccModel.setButtonEName("");
										ccModel.setButtonName("");
									}
									ccModel.setButtonId(map.getInt("rcbuttonUname"));
									ccModel.setCodeNo(Integer.parseInt(map.getString("rcbuttontimestamp")));
									ccModel.setRemoteControlId(map.getInt("rcid"));
									db.save(ccModel);
								}		
							}
						}
					}
					
					RemoteControlModel controlModel = new RemoteControlModel();
					controlModel.setBrand(nObject.getString("brand"));
					controlModel.setBrandType(nObject.getString("brand_type"));
					controlModel.setDname(nObject.getString("rcinfoname"));
					controlModel.setMac(nObject.getString("mac"));
					controlModel.setName(nObject.getString("rcname"));
					if (nObject.getString("plugname").equals("ir_module"))
						controlModel.setPort(3031);
					else 
						controlModel.setPort(3035);
					controlModel.setType(getCType(nObject.getString("rctype")));
					controlModel.setId(nObject.getInt("rcid"));
					// Kept under its uploaded id because the codes and panel rows already saved
					// refer to it through rcid and cpid.
					db.saveWithId(controlModel);
					
					// A shortcut is added only when none exists for this remote id, so repeated
					// downloads do not duplicate it.
					if (!RemoteControlDao.isExistShortcut(context, controlModel.getId())) {
						ShortCutModel shortCutModel = new ShortCutModel();
						shortCutModel.setIcon(getIcon(controlModel.getType()));
						shortCutModel.setIsOn("on");
						shortCutModel.setIsOnline(1);
						shortCutModel.setOrderNo(0);
						shortCutModel.setRelatedid(controlModel.getId());
						shortCutModel.setShortcutType(getRemoteType(controlModel.getType()));
						shortCutModel.setTitle (controlModel.getName());
						// If no device has this MAC and the lookup returns null, reading its name
						// throws and the whole download is rolled back.
						DeviceModel dm = DeviceDao.getDeviceByMac(context, controlModel.getMac());
						shortCutModel.setDeviceTitle(dm.getName());
						shortCutModel.setPluginType("other");
						db.save(shortCutModel);
					}
				}
			}
		}

		catch (Exception e) {
			// Clears whatever the partial download wrote to the three tables before rewriting the
			// snapshot with its original ids.
			e.printStackTrace();
			// Put back the remotes that were stored before this download started.
			db.deleteAll(RemoteControlCodeModel.class);
			db.deleteAll(RemoteControlModel.class);
			db.deleteAll(MasterRemoteControlPannelModel.class);
			for (RemoteControlCodeModel code : oldCodes) db.saveWithId(code);
			for (RemoteControlModel remote : oldRemotes) db.saveWithId(remote);
			for (MasterRemoteControlPannelModel panel : oldPanels) db.saveWithId(panel);
			// Rethrown so the caller learns the download failed even though the old data was
			// restored.
			throw e;
		}
	}
	
	/**
	 * Maps a remote type to its home-screen drawable; any type outside 1 to 10 gets the TV icon.
	 */
	public int getIcon (int type) {
		int i = R.drawable.home_tvrc_icon;
		if (type == 1) i = R.drawable.home_aircondition_icon;
		else if (type == 2) i = R.drawable.home_tvrc_icon;
		else if (type == 3) i = R.drawable.home_curtain;
		else if (type == 4) i = R.drawable.home_masterrc_icon;
		else if (type == 5) i = 1;
		else if (type == 6) i = R.drawable.home_stereo_icon;
		else if (type == 7) i = R.drawable.home_mirc_icon;
		else if (type == 8) i = R.drawable.home_appletvrc_icon;
		else if (type == 9) i = R.drawable.home_garage;
		else if (type == 10) i = R.drawable.home_gh;
		return i;
	}

	/**
	 * Wire name for a type, the inverse of getCType; unknown numbers become tv, so an unknown type
	 * comes back from a download as 2.
	 */
	public String getControlType(int type) {
		return type == 1 ? "air" : type == 2 ? "tv"
				: type == 3 ? "curtain" : type == 4 ? "universal"
						: type == 5 ? "tmall" : type == 6 ? "radio"
								: type == 7 ? "mi" : type == 8 ? "apple"
										: type == 9 ? "garage" : type == 10 ? "gehua" : "tv";
	}

	/**
	 * Layout whose ImageViews define the button tags for a type; unknown types use the TV layout.
	 */
	public int getControlXml(int type) {
		int i = R.layout.tv_control;
		if (type == 1)
			i = R.layout.air_control;
		else if (type == 2)
			i = R.layout.tv_control;
		else if (type == 3)
			i = R.layout.curtain_control;
		else if (type == 4)
			i = R.layout.universal_control;
		else if (type == 5)
			i = R.layout.tmall_control;
		else if (type == 6)
			i = R.layout.radio_control;
		else if (type == 7)
			i = R.layout.mi_control_record;
		else if (type == 8)
			i = R.layout.apple_control_record;
		else if (type == 9)
			i = R.layout.garage_control;
		else if (type == 10)
			i = R.layout.gh_control_record;
		return i;
	}

	/**
	 * Shortcut type string stored with each downloaded remote; unknown types fall back to the TV
	 * value.
	 */
	public String getRemoteType (int type) {
		return type == 1 ? "airRemoteControl" : type == 2 ? "tvRemoteControl" : type == 3 ? "curtainRemoteControl" :
			type == 4 ? "universalRemoteControl" : type == 5 ? "tmallRemoteControl" : type == 6 ? "radioRemoteControl" : 
				type == 7 ? "miRemoteControl" : type == 8 ? "appleRemoteControl" : type == 9 ? "garageRemoteControl" : type == 10 ? "ghRemoteControl" : "tvRemoteControl";
	}
	
	/**
	 * Wire name back to type number, for example curtain gives 3; unrecognised names give 2.
	 */
	public int getCType(String type) {
		return type.equals("air") ? 1 : type.equals("tv") ? 2 : type
				.equals("curtain") ? 3 : type.equals("universal") ? 4 : type
				.equals("tmall") ? 5 : type.equals("radio") ? 6 : type
				.equals("mi") ? 7 : type.equals("apple") ? 8 : type
				.equals("garage") ? 9 : type.equals("gehua") ? 10 : 2;
	}
	
	/**
	 * 将布局中 ImageView 的 contentDescription 映射到其 tag
	 * 
	 * @param list
	 * @return
	 */
	public Map<String, String> getControlMap1(ArrayList<View> list) {
		Map<String, String> resultMap = new HashMap<String, String>();
		for (View view : list) {
			if (view instanceof ImageView) {
				if (view.getContentDescription() != null) {
					resultMap.put("" + view.getContentDescription(),
							"" + view.getTag());
				}
			}
		}
		return resultMap;
	}
	
	public Map<String, String> getControlMap2(ArrayList<View> list) {
		// Views with a null tag are keyed by the text null, and when two views share a tag the
		// later one in the list wins.
		Map<String, String> resultMap = new HashMap<String, String>();
		for (View view : list) {
			if (view instanceof ImageView) {
				if (view.getContentDescription() != null) {
					resultMap.put(
							"" + view.getTag(),
							"" + view.getContentDescription());
				}
			}
		}
		return resultMap;
	}
	
	/**
	 * Counts cells up to the first whose origin equals x-20 and y-20, giving a 1-based index; if
	 * none matches the count stops at the list size, so a full 24-cell list yields column 3, row
	 * 8.
	 */
	public Map<String, Integer> getPosition(List<Map<String, Integer>> list, int x, int y) {
		int index = 0;
		for (Map<String, Integer> map : list) {
			index++;
			if (map.get ("x") == x - 20 && map.get("y") == y - 20) break;
		}
		
		Map<String,Integer> map = new HashMap<String, Integer>();
		// Three columns per row: index 5 gives x=2 and y=2, while index 6 is divisible by three
		// and gives x=3 and y=2.
		map.put("x", index % 3 == 0 ? 3 : index % 3);
		map.put("y", index % 3 == 0 ? index / 3 : index / 3 + 1);
		return map;
	}
	
	/**
	 * Row-major list of cell origins for eight rows of three squares each, with step equal to the
	 * square size, which is the order both getPosition and the index formula in download rely on.
	 */
	public List<Map<String, Integer>> getPositionList(Context context) {
		List<Map<String, Integer>> meshList = new ArrayList<Map<String, Integer>>();
		for (int county = 0; county <= (int) context.getResources().getDimension(
				R.dimen.tv_control_squaresize) * 7; county += (int) context
				.getResources().getDimension(R.dimen.tv_control_squaresize)) {
			for (int countx = 0; countx <= (int) context.getResources().getDimension(
					R.dimen.tv_control_squaresize) * 2; countx += (int) context
					.getResources().getDimension(R.dimen.tv_control_squaresize)) {
				Map<String, Integer> meshMap = new HashMap<String, Integer>();
				meshMap.put("x",countx+
						(int)context.getResources().getDimension(R.dimen.tv_control_countxpadding));
				// Rows start 50 dp down, converted to pixels, and columns start at the configured
				// horizontal padding.
				meshMap.put("y",county+ DensityUtil.dip2px(context, 50f));
				meshList.add(meshMap);
				System.out.println("meshList======"+meshMap);
			}
		}
		return meshList;
	}
	
}
