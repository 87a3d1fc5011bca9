/*
 * Converts the locally stored scenes (SceneModel rows, their SceneDetailModel steps and their
 * SceneRecordModel button presses) to and from JSON request strings for scene synchronization.
 * sendDownload builds a "downloadScene" request that carries only the user id. upload walks every
 * scene, its details by sceneId, and the records named in each detail's comma-separated recordIdx,
 * then wraps the result in an "uploadScene" request. download does the reverse: it replaces all
 * three tables with the parsed array and links each detail to a local remote control found by its
 * file name. The remaining helpers translate button names by inflating a remote type's control
 * layout and reading each ImageView's content description and tag.
 */
package com.brilavel.smartplugcronus.util.synchronization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.SceneDetailModel;
import com.brilavel.smartplugcronus.model.SceneModel;
import com.brilavel.smartplugcronus.model.SceneRecordModel;
import com.brilavel.smartplugcronus.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so each call depends only on its arguments and on the database reached through
 * the Context.
 */
public class SceneUtil {
    /**
     * Produces {"method":"downloadScene","data":{"userid":userId}}; a failing put is printed, and
     * the partly filled object is still returned.
     */
    public String sendDownload(String userId) {
        JSONObject uObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            uObject.put("userid", userId);
            jsonObject.put("method", "downloadScene");
            jsonObject.put("data", uObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * An exception inside the loop stops serialisation; scenes finished before it stay in the
     * array, and the request is still built and returned.
     */
    public String upload(Context context, String userId) {
        FinalDb db = FinalDb.create(context);
        List<SceneModel> sceneList = db.findAll(SceneModel.class);
        JSONArray jsonArray = new JSONArray();
        try {
            for (SceneModel model : sceneList) {
                JSONObject arrayItem = new JSONObject();
                arrayItem.put("sceneName", model.getSceneName());
                arrayItem.put("sceneImage", model.getSceneImage());
                arrayItem.put("count", model.getCount());
                // sceneid carries the local row id, and download stores it back through saveWithId
                // as the scene's id.
                arrayItem.put("sceneid", model.getId());

                JSONArray detailsArray = new JSONArray();
                List<SceneDetailModel> detailList = db.findAllByWhere(
                        SceneDetailModel.class, "sceneId=" + model.getId());
                // linenum restarts at 0 for each scene, so three details get 0, 1 and 2.
                int temp = 0;
                for (SceneDetailModel detailModel : detailList) {
                    JSONObject details = new JSONObject();
                    details.put("linenum", temp++);
                    details.put("title", detailModel.getTitle());
                    details.put("type", detailModel.getType());
                    // The delay is flattened to seconds, e.g. 0 h 2 min 5 s gives 125; download
                    // splits it back into minutes and seconds.
                    details.put(
                            "timetaskstamp",
                            getTime(detailModel.getHour(),
                                    detailModel.getMinute(),
                                    detailModel.getSecond()));
                    details.put("mac", detailModel.getMac());
                    details.put("action", detailModel.getAction());
                    // Only types 4 through 13 send a remote control file name, looked up by
                    // controlId; a missing control or any other type sends an empty string.
                    if (detailModel.getType() > 3 && detailModel.getType() < 14) {
                        RemoteControlModel control = db.findById(detailModel.getControlId(),
                                RemoteControlModel.class);
                        details.put(
                                "controlFilename",
                                control == null ? "" : control.getDname());
                    } else {
                        details.put("controlFilename", "");
                    }
                    details.put("groupString", detailModel.getGroupString());
                    // recordIdx is a comma-separated id list such as "101,102" and is placed
                    // directly in an "id in(...)" clause; an empty string skips the query and
                    // leaves the list empty.
                    String recordIdx = detailModel.getRecordIdx();
                    JSONArray recordArray = new JSONArray();
                    List<SceneRecordModel> recordList = new ArrayList<SceneRecordModel>();
                    if (!recordIdx.equals("")) {
                        recordList = db.findAllByWhere(SceneRecordModel.class,
                                "id in(" + recordIdx + ")");
                    }
                    for (SceneRecordModel recordModel : recordList) {
                        // Records named "begin" or "end" are left out of the upload.
                        if (recordModel.getButtonName().equals("begin")
                                || recordModel.getButtonName().equals("end")) {
                            continue;
                        }
                        JSONObject record = new JSONObject();
                        record.put("buttonname", recordModel.getButtonName());
                        // Type 10 sends the stored numeric buttonId, which download parses back
                        // with Integer.parseInt; other types resolve a name from the record's
                        // control layout through getButtonUname.
                        if (detailModel.getType() == 10) {
                            record.put("buttonUname",
                                    recordModel.getButtonId());
                        } else {
                            record.put("buttonUname", getButtonUname(context,
                                    recordModel.getControlId(),
                                    recordModel.getButtonName()));
                        }
                        record.put("pressTime", recordModel.getPressTime());
                        recordArray.put(record);
                    }
                    details.put("records", recordArray);
                    detailsArray.put(details);
                }
                arrayItem.put("details", detailsArray);
                jsonArray.put(arrayItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("jsonArray====" + jsonArray.toString());
        // The scene array ends up nested twice:
        // {"method":"uploadScene","data":{"userid":...,"data":[...]}}.
        JSONObject data = new JSONObject();
        try {
            data.put("userid", userId);
            data.put("data", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("method", "uploadScene");
            jObject.put("data", data);
        } catch (Exception e) {
        }
        System.out.println("JsonObject=========" + jObject.toString());
        return jObject.toString();
    }

    /**
     * Replaces all local scene data with the JSON array in dataString. Any parse or lookup error
     * puts back the scene data stored before the download started and is thrown on to the caller.
     */
    public void download(Context context, String dataString) throws Exception {
        // running counter over all records, used to build unique record ids
        int count = 0;
        FinalDb db = FinalDb.create(context);
        // These snapshots are read before the try so the catch block can write them back even if
        // the very first parse fails.
        List<SceneModel> oldScenes = db.findAll(SceneModel.class);
        List<SceneDetailModel> oldDetails = db.findAll(SceneDetailModel.class);
        List<SceneRecordModel> oldRecords = db.findAll(SceneRecordModel.class);
        try {
            JSONArray jsonArray = new JSONArray(dataString);
            // Every local scene, detail and record is removed before parsing any item. If an item
            // later throws, the catch below puts back the rows removed here.
            db.deleteAll(SceneModel.class);
            db.deleteAll(SceneDetailModel.class);
            db.deleteAll(SceneRecordModel.class);
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nObject = (JSONObject) jsonArray.get(i);
                    // details and records are read as values and parsed again from their string
                    // form, so each must be a JSON array.
                    JSONArray nArray = new JSONArray(nObject.get("details")
                            .toString());
                    for (int j = 0; j < nArray.length(); j++) {
                        JSONObject map = (JSONObject) nArray.get(j);
                        String remoteFile = map.getString("controlFilename");
                        // getControlIdByFileName returns 0 when no local remote has this dname;
                        // that 0 is stored on the detail and on all of its records.
                        int controlId = getControlIdByFileName(db, remoteFile);
                        JSONArray mArray = new JSONArray(map.get("records")
                                .toString());
                        String rIdx = "";
                        // Drops the first four digits of the current millisecond time to get a
                        // base for record ids, e.g. 1234567890123 becomes 567890123; ids are temp
                        // + count, and count keeps rising across all details in this download.
                        int temp = Integer.parseInt((System.currentTimeMillis() + "").substring(4));
                        System.out.println(mArray.length());
                        for (int k = 0; k < mArray.length(); k++) {
                            JSONObject mmap = (JSONObject) mArray.get(k);
                            SceneRecordModel recordModel = new SceneRecordModel();
                            // For types 8, 9 and 13 with a matched control, the stored English
                            // name comes from the control layout; with controlId 0 or any other
                            // type, the received name is stored as it is.
                            if (map.getInt("type") == 8
                                    || map.getInt("type") == 9
                                    || map.getInt("type") == 13) {
                                if (controlId == 0) {
                                    recordModel.setButtonEname(mmap.getString("buttonname"));
                                } else {
                                    recordModel.setButtonEname(getButtonEName(context, controlId, mmap.getString("buttonname")));
                                }
                            } else {
                                recordModel.setButtonEname(mmap.getString("buttonname"));
                            }
                            recordModel.setButtonName(mmap.getString("buttonname"));
                            // Type 10 records carry a numeric buttonUname; a non-numeric value
                            // throws here and sends control to the restore in the catch block.
                            if (map.getInt("type") == 10) {
                                recordModel.setButtonId(Integer
                                        .parseInt(mmap
                                                .getString("buttonUname")));
                            }
                            recordModel.setControlId(controlId);
                            recordModel.setPressTime(Long.parseLong(mmap
                                    .getString("pressTime")));
                            recordModel.setId(temp + count);
                            // saveWithId keeps the explicit id so the detail's recordIdx can point
                            // at it; rIdx gathers the ids as "id1,id2,".
                            db.saveWithId(recordModel);
                            rIdx = rIdx + (temp + count) + ",";
                            count++;
                        }
                        // Drops the trailing comma, e.g. "501,502," becomes "501,502"; a detail
                        // with no records keeps "".
                        if (!rIdx.equals("")) {
                            rIdx = rIdx.substring(0, rIdx.length() - 1);
                        }

                        SceneDetailModel deModel = new SceneDetailModel();
                        deModel.setAction(map.getInt("action"));
                        deModel.setControlId(controlId);
                        deModel.setGroupString(map.getString("groupString"));
                        // Seconds are split into minutes and seconds with hour fixed at 0, e.g.
                        // 3725 gives minute 62 and second 5; getTime in upload turns these back
                        // into 3725.
                        int second = map.getInt("timetaskstamp");
                        deModel.setHour(0);
                        deModel.setMinute(second / 60);
                        deModel.setSecond(second % 60);
                        deModel.setMac(map.getString("mac"));
                        deModel.setRecordIdx(rIdx);
                        // The scene link is read from the detail object's own sceneid key, not
                        // from the enclosing scene object.
                        deModel.setSceneId(map.getInt("sceneid"));
                        deModel.setTitle(map.getString("title"));
                        deModel.setType(map.getInt("type"));
                        db.save(deModel);
                    }
                    // The scene row is written after its details, keeping the received id, with
                    // order number 0, status 1 and the current time as addtime.
                    SceneModel model = new SceneModel();
                    model.setAddtime(System.currentTimeMillis());
                    model.setCount(nObject.getInt("count"));
                    model.setOrderNo(0);
                    model.setSceneImage(nObject.getInt("sceneImage"));
                    model.setSceneName(nObject.getString("sceneName"));
                    model.setStatus(1);
                    model.setId(nObject.getInt("sceneid"));
                    db.saveWithId(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears whatever was partly written, then writes the snapshots back with their
            // original ids, and rethrows so the caller sees the failure.
            db.deleteAll(SceneModel.class);
            db.deleteAll(SceneDetailModel.class);
            db.deleteAll(SceneRecordModel.class);
            for (SceneModel scene : oldScenes) db.saveWithId(scene);
            for (SceneDetailModel detail : oldDetails) db.saveWithId(detail);
            for (SceneRecordModel record : oldRecords) db.saveWithId(record);
            throw e;
        }
    }

    /**
     * Total seconds, e.g. (1, 2, 3) gives 3600 + 120 + 3 = 3723.
     */
    public int getTime(int hour, int minute, int second) {
        return hour * 3600 + minute * 60 + second;
    }

    /**
     * Inflates the layout for the control's type. For types 7, 8 and 10 it maps the record's
     * button tag to a content description and adds a brand prefix; for other types it maps a
     * content description to a tag.
     */
    public String getButtonUname(Context context, int controlId,
                                 String buttonName) {
        String buttonUname;
        Map<String, String> hashmap;
        FinalDb db = FinalDb.create(context);
        RemoteControlModel controlModel = db.findById(
                controlId, RemoteControlModel.class);
        View v = LayoutInflater.from(context).inflate(
                getControlXml(controlModel.getType()), null);
        if (controlModel.getType() == 7 || controlModel.getType() == 8 || controlModel.getType() == 10) {
            hashmap = getControlMap2(ViewUtil.getAllChildren(v));
            buttonUname = hashmap.get(buttonName);
            // Type 7 turns "plus" into "mi_soundadd" and "minus" into "mi_soundred", and prefixes
            // any other name with "mi_"; type 8 adds "apple_" and type 10 adds "gehua_".
            if (controlModel.getType() == 7 && buttonUname.equals("plus")) {
                buttonUname = "mi_soundadd";
            } else if (controlModel.getType() == 7 && buttonUname.equals("minus")) {
                buttonUname = "mi_soundred";
            } else if (controlModel.getType() == 7) {
                buttonUname = "mi_" + buttonUname;
            } else if (controlModel.getType() == 8) {
                buttonUname = "apple_" + buttonUname;
            } else {
                buttonUname = "gehua_" + buttonUname;
            }
        } else {
            hashmap = getControlMap1(ViewUtil.getAllChildren(v));
            // Here buttonName is matched against content descriptions, and the view's tag is
            // returned as the name.
            buttonUname = hashmap.get(buttonName);
        }

        return buttonUname;
    }

    /**
     * Uses the same tag-to-description lookup as the type 7, 8 and 10 branch of getButtonUname but
     * adds no prefix; the result is null when no ImageView has a matching tag.
     */
    public String getButtonEName(Context context, int controlId,
                                 String buttonName) {
        Map<String, String> hashmap;
        FinalDb db = FinalDb.create(context);
        RemoteControlModel controlModel = db.findById(
                controlId, RemoteControlModel.class);
        System.out.println("controlModel==" + controlModel);
        View v = LayoutInflater.from(context).inflate(
                getControlXml(controlModel.getType()), null);
        hashmap = getControlMap2(ViewUtil.getAllChildren(v));
        String buttonUname = hashmap.get(buttonName);
        return buttonUname;
    }

    /**
     * Maps control types 1 to 10 to their layouts; any other type falls back to tv_control, the
     * same layout as type 2.
     */
    public int getControlXml(int type) {
        int result = R.layout.tv_control;
        switch (type) {
            case 1:
                result = R.layout.air_control;
                break;
            case 2:
                result = R.layout.tv_control;
                break;
            case 3:
                result = R.layout.curtain_control;
                break;
            case 4:
                result = R.layout.universal_control;
                break;
            case 5:
                result = R.layout.tmall_control;
                break;
            case 6:
                result = R.layout.radio_control;
                break;
            case 7:
                result = R.layout.mi_control_record;
                break;
            case 8:
                result = R.layout.apple_control_record;
                break;
            case 9:
                result = R.layout.garage_control;
                break;
            case 10:
                result = R.layout.gh_control_record;
                break;
        }
        return result;
    }

    /**
     * Turns a remote type name into the numbers used by getControlXml; an unknown name gives 2,
     * the same value as "tv".
     */
    public int getCType(String type) {
        int result = 2;
        if (type.equals("air")) {
            result = 1;
        } else if (type.equals("tv")) {
            result = 2;
        } else if (type.equals("curtain")) {
            result = 3;
        } else if (type.equals("universal")) {
            result = 4;
        } else if (type.equals("tmall")) {
            result = 5;
        } else if (type.equals("radio")) {
            result = 6;
        } else if (type.equals("mi")) {
            result = 7;
        } else if (type.equals("apple")) {
            result = 8;
        } else if (type.equals("garage")) {
            result = 9;
        } else if (type.equals("gehua")) {
            result = 10;
        }
        return result;
    }

    /**
     * Maps each ImageView's content description to its tag; views without a description are
     * skipped, a null tag becomes the text "null", and for duplicate keys the last view wins.
     */
    public Map<String, String> getControlMap1(ArrayList<View> view) {
        Map<String, String> map = new HashMap<String, String>();
        for (View v : view) {
            if (v instanceof ImageView) {
                if (v.getContentDescription() != null)
                    map.put(v.getContentDescription() + "", v.getTag() + "");
            }
        }
        return map;
    }

    /**
     * Maps each ImageView's tag to its content description, the reverse of getControlMap1; views
     * with the same tag overwrite one another, so the last one wins.
     */
    public Map<String, String> getControlMap2(ArrayList<View> view) {
        Map<String, String> map = new HashMap<String, String>();
        for (View v : view) {
            if (v instanceof ImageView) {
                if (v.getContentDescription() != null)
                    map.put(v.getTag() + "", v.getContentDescription() + "");
            }
        }
        return map;
    }

    /**
     * Returns the id of the first remote control whose dname equals name, or 0 when the query
     * finds none or returns null.
     */
    public int getControlIdByFileName(FinalDb db, String name) {
        int controlId = 0;
        // escape quotes so the name cannot break out of the SQL literal
        String safeName = name == null ? null : name.replace("'", "''");
        List<RemoteControlModel> list = db.findAllByWhere(
                RemoteControlModel.class, "dname='" + safeName + "'");
        if (list != null)
            if (list.size() > 0)
                controlId = list.get(0).getId();
        return controlId;
    }
}
