/*
 * Converts the local scene tables (scenes, their details and each detail's recorded button
 * presses) to and from the JSON messages used for scene sync. upload reads every row through
 * SceneDao and FinalDb and nests records inside details inside scenes. download does the reverse:
 * it clears the three tables, rebuilds them from a JSON array, and restores a snapshot if anything
 * fails. Button names are translated between the stored names and the layout tags by inflating the
 * control's layout and pairing each ImageView's content description with its tag. Controls are
 * matched across devices by their dname, sent as controlFilename.
 */
package com.brilavel.smartknorns.commonutil.synchronization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ViewUtil;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

import xm.com.xmuilibrary.R;

public class SceneUtil {

    /**
     * Builds {"method":"downloadScene","data":{"userid":...}}. A put failure is only printed, and
     * the string built so far is still returned.
     */
    public String sendDownload(String userid) {
        JSONObject dataJson = new JSONObject();
        JSONObject sendJson = new JSONObject();
        try {
            dataJson.put("userid", userid);
            sendJson.put("method", "downloadScene");
            sendJson.put("data", dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendJson.toString();
    }

    /**
     * Builds the uploadScene request from every local scene. A failure inside the loop returns
     * null instead of a request with a partial scene list.
     */
    public String upload(Context context, String userid) {
        // One FinalDb handle serves the detail, remote control and record lookups for every scene
        // in the loop.
        FinalDb db = FinalDb.create(context);
        List<SceneModel> sceneModels = SceneDao.getAllScene(context);

        JSONArray sceneArray = new JSONArray();
        JSONObject sceneJson;
        JSONArray detailArray;
        JSONObject detailJson;
        try {
            for (SceneModel sceneModel : sceneModels) {
                // scenes with status 5 are not uploaded
                if (sceneModel.getStatus() == 5) {
                    continue;
                }
                sceneJson = new JSONObject();
                sceneJson.put("sceneName", sceneModel.getSceneName());
                sceneJson.put("sceneImage", sceneModel.getSceneImage());
                sceneJson.put("count", sceneModel.getCount());
                sceneJson.put("sceneid", sceneModel.getId());
                // A null share id or owner is sent as "", so both keys are always present.
                // download reads them with getString, which throws when a key is missing.
                sceneJson.put("shareSceneId", sceneModel.getShareSceneId() == null ? "" : sceneModel.getShareSceneId());
                sceneJson.put("ownUserid", sceneModel.getUserid() == null ? "" : sceneModel.getUserid());
                detailArray = new JSONArray();

                // 存细节
                int detailLine = 0;
                int sceneid = sceneModel.getId();
                List<SceneDetailModel> detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneid);
                for (SceneDetailModel detailModel : detailModels) {
                    detailJson = new JSONObject();
                    detailJson.put("linenum", detailLine++);
                    detailJson.put("title", detailModel.getTitle());
                    detailJson.put("type", detailModel.getType());
                    // getTime folds the three fields into total seconds, e.g. 1 h 2 min 3 s gives
                    // 3723. download splits the value back into minutes and seconds only, with
                    // hour 0.
                    detailJson.put("timetaskstamp", getTime(detailModel.getHour(), detailModel.getMinute(), detailModel.getSecond()));
                    detailJson.put("mac", detailModel.getMac());

                    // For type 63 the stored actions 117, 127 and 137 are sent as 0, 1 and 2, and
                    // download applies the inverse mapping. Any other stored action for type 63
                    // leaves the action key out.
                    if (detailModel.getType() == 63) {
                        if (detailModel.getAction() == 117) {
                            detailJson.put("action", 0);
                        } else if (detailModel.getAction() == 127) {
                            detailJson.put("action", 1);
                        } else if (detailModel.getAction() == 137) {
                            detailJson.put("action", 2);
                        }
                    } else {
                        detailJson.put("action", detailModel.getAction());
                    }

                    // Types 4 to 13 refer to a remote control whose dname goes out as
                    // controlFilename, so download can find the matching local control by name. A
                    // control that no longer exists, or any other type, sends "".
                    if (detailModel.getType() > 3 && detailModel.getType() < 14) {
                        RemoteControlModel remoteControlModel = db.findById(detailModel.getControlId(), RemoteControlModel.class);
                        if (remoteControlModel != null) {
                            detailJson.put("controlFilename",remoteControlModel.getDname());
                        } else {
                            detailJson.put("controlFilename","");
                        }
                    } else {
                        detailJson.put("controlFilename", "");
                    }
                    detailJson.put("groupString", detailModel.getGroupString());
                    // The record id list is comma-separated and is placed directly inside an SQL
                    // in(...) clause. An empty string skips the query and produces an empty
                    // records array.
                    String recordIds = detailModel.getRecordIdx();
                    List<SceneRecordModel> recordModels = new ArrayList<>();
                    JSONArray recordArray = new JSONArray();
                    if (!recordIds.equals("")) {
                        recordModels = db.findAllByWhere(SceneRecordModel.class, "id in(" + recordIds + ")");
                    }
                    JSONObject recordJson;
                    for (SceneRecordModel recordModel : recordModels) {
                        // Records named begin or end are left out of the upload.
                        if (recordModel.getButtonName().equals("begin")) {
                            continue;
                        }
                        if (recordModel.getButtonName().equals("end")) {
                            continue;
                        }
                        recordJson = new JSONObject();
                        recordJson.put("buttonname", recordModel.getButtonName());
                        // For type 10 the numeric button id is sent as buttonUname, and download
                        // parses it back with Integer.parseInt. Other types send the layout tag
                        // found by getButtonUname, or "" when the control is missing.
                        if (detailModel.getType() == 10 ) {
                            recordJson.put("buttonUname", recordModel.getButtonId());
                        } else {
                            recordJson.put("buttonUname", getButtonUname(context, recordModel.getControlId(), recordModel.getButtonName()));
                        }

                        recordJson.put("pressTime", recordModel.getPressTime());
                        recordArray.put(recordJson);
                    }
                    detailJson.put("records", recordArray);
                    detailArray.put(detailJson);
                }
                sceneJson.put("details", detailArray);
                sceneArray.put(sceneJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Wraps the scene array as {"userid":...,"data":[scenes]} inside the uploadScene method
        // envelope.
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("userid", userid);
            dataJson.put("data", sceneArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("method", "uploadScene");
            sendJson.put("data", dataJson);
        } catch (Exception e) {
        }
        // Prints the whole request, including every scene and record, to standard output.
        System.out.println("JsonObject=========" + sendJson.toString());
        return sendJson.toString();
    }

    /**
     * Replaces every local scene, detail and record with the contents of the JSON array; any parse
     * or lookup failure puts back the rows stored before the download started and is thrown on to
     * the caller.
     */
    public void download(Context context, String controlFilename) throws Exception {
        LogUtil.logMsg(context, "downMsg ====controlFilename===" + controlFilename);
        FinalDb db = FinalDb.create(context);
        // Snapshot of all three tables, taken before anything is deleted. The catch block writes
        // these rows back with their original ids.
        List<SceneModel> oldScenes = db.findAll(SceneModel.class);
        List<SceneDetailModel> oldDetails = db.findAll(SceneDetailModel.class);
        List<SceneRecordModel> oldRecords = db.findAll(SceneRecordModel.class);
        try {
            // Text that is not a JSON array throws here, before the deletes. The catch block still
            // clears the tables and restores the snapshot, which gives the same end state.
            JSONArray sceneArray = new JSONArray(controlFilename);

            // 先全部删除，再插入。
            db.deleteAll(SceneModel.class);
            db.deleteAll(SceneDetailModel.class);
            db.deleteAll(SceneRecordModel.class);
            // An empty array leaves all three tables empty and returns normally, without restoring
            // anything.
            if (sceneArray.length() == 0) return;

            // orderNo gives each scene its position in the array. receductId counts records across
            // the whole download, so ids built from the same seed never repeat within one call.
            int orderNo = 0;
            int receductId = 0;

            SceneModel sceneModel;
            SceneDetailModel detailModel;
            SceneRecordModel recordModel;
            for (int i = 0; i < sceneArray.length(); i++) {
                JSONObject sceneObject = (JSONObject) sceneArray.get(i);
                JSONArray detailArray = new JSONArray(sceneObject.get("details").toString());
                for (int j = 0; j < detailArray.length(); j++) {
                    JSONObject detailObject = (JSONObject) detailArray.get(j);
                    // controlFilename is matched against the dname of local controls. When no
                    // control matches, cId is 0 for both the detail and its records.
                    int cId = getControlIdByFileName(db, detailObject.getString("controlFilename"));
                    JSONArray recordArray = new JSONArray(detailObject.get("records").toString());

                    // The seed is the current time in milliseconds with its first four digits cut
                    // off, parsed as an int, and it is recomputed for each detail. Each record id
                    // is seed plus the running counter. For example, if the remaining digits are
                    // 123456789 and three records were saved earlier, the next id is 123456792.
                    String iniid = (System.currentTimeMillis() + "").substring(4);
                    int idSeed = Integer.parseInt(iniid);
                    String idx = "";
                    JSONObject recordObject;
                    for (int k = 0; k < recordArray.length(); k++) {
                        recordObject = (JSONObject) recordArray.get(k);
                        recordModel = new SceneRecordModel();
                        // For types 8, 9 and 13 with a matched control, buttonname is looked up as
                        // a tag in that control's layout and the content description found becomes
                        // the ename. With no matched control, or for other types, buttonname is
                        // stored unchanged.
                        if (detailObject.getInt("type") == 8 || detailObject.getInt("type") == 9 || detailObject.getInt("type") == 13) {
                            if (cId == 0) {
                                recordModel.setButtonEname(recordObject.getString("buttonname"));
                            } else {
                                recordModel.setButtonEname(getButtonEName(context, cId, recordObject.getString("buttonname")));
                            }
                        } else {
                            recordModel.setButtonEname(recordObject.getString("buttonname"));
                        }
                        recordModel.setButtonName(recordObject.getString("buttonname"));

                        if (detailObject.getInt("type") == 10) {
                            recordModel.setButtonId(Integer.parseInt(recordObject.getString("buttonUname")));
                        }

                        recordModel.setControlId(cId);
                        recordModel.setPressTime(Long.parseLong(recordObject.getString("pressTime")));

                        int recordId = idSeed + receductId;
                        recordModel.setId(recordId);
                        db.saveWithId(recordModel);
                        // Ids are collected as "a,b,c," and the trailing comma is then cut off.
                        // This gives the same comma-separated form that upload passes to in(...).
                        idx += recordId + ",";
                        receductId++;
                    }
                    if (!idx.equals("")) {
                        idx = idx.substring(0, idx.length() - 1);
                    }
                    detailModel = new SceneDetailModel();
                    detailModel.setControlId(cId);
                    detailModel.setGroupString(detailObject.getString("groupString"));
                    // Only minutes and seconds are stored, with hour 0. For example, 3723 becomes
                    // minute 62 and second 3, and upload's getTime turns that back into 3723.
                    int timetaskstamp = detailObject.getInt("timetaskstamp");
                    detailModel.setHour(0);
                    detailModel.setMinute(timetaskstamp / 60);
                    detailModel.setSecond(timetaskstamp % 60);
                    detailModel.setMac(detailObject.getString("mac"));

                    // For type 406 the stored mac always ends with a comma, which is added only
                    // when it is missing.
                    if (406 == Integer.parseInt(detailObject.getString("type")) ) {
                        if (!detailObject.getString("mac").endsWith(",")){
                            detailModel.setMac(detailObject.getString("mac") + ",");
                        }
                    }
                    detailModel.setRecordIdx(idx);
                    detailModel.setSceneId(detailObject.getInt("sceneid"));
                    // For type 1 the title is rebuilt locally from the seconds, and zero parts are
                    // skipped. For example, 3723 gives "1" plus the hour string, "2" plus the
                    // minute string and "3" plus the second string, while 120 gives only "2" plus
                    // the minute string. The result is prefixed with the delay string.
                    if (detailObject.getInt("type") == 1) {   //延时设置
                        String text = "";
                        int hour = timetaskstamp / 3600;
                        if (hour != 0) {
                            text += hour + context.getResources().getString(R.string.hour);
                        }
                        timetaskstamp = timetaskstamp - hour * 60 * 60;
                        int mm = timetaskstamp / 60;
                        if (mm != 0) {
                            text += mm + context.getResources().getString(R.string.minute);
                        }
                        int ss = timetaskstamp - mm * 60;
                        if (ss != 0) {
                            text += ss + context.getResources().getString(R.string.second);
                        }
                        detailModel.setTitle(context.getResources().getString(com.brilavel.smartplugcronus.R.string.delay) + text);
                    } else {
                        detailModel.setTitle(detailObject.getString("title"));
                    }
                    detailModel.setType(detailObject.getInt("type"));
                    // This reverses upload's type 63 mapping: 0, 1 and 2 become 117, 127 and 137.
                    // Any other action value leaves the detail's action unset.
                    if (detailObject.getInt("type") == 63) {
                        if (detailObject.getInt("action") == 0) {
                            detailModel.setAction(117);
                        } else if (detailObject.getInt("action") == 1) {
                            detailModel.setAction(127);
                        } else if (detailObject.getInt("action") == 2) {
                            detailModel.setAction(137);
                        }
                    } else {
                        detailModel.setAction(detailObject.getInt("action"));
                    }
                    // Details are saved with save, so the database assigns their ids. Records and
                    // scenes use saveWithId to keep the ids computed or received.
                    db.save(detailModel);
                }

                sceneModel = new SceneModel();
                // Every downloaded scene gets status 1, the current time as addtime, and its
                // uploaded sceneid as its id.
                sceneModel.setAddtime(System.currentTimeMillis());
                sceneModel.setCount(sceneObject.getInt("count"));
                sceneModel.setOrderNo(orderNo);
                sceneModel.setSceneImage(sceneObject.getInt("sceneImage"));
                sceneModel.setSceneName(sceneObject.getString("sceneName"));
                sceneModel.setShareSceneId(sceneObject.getString("shareSceneId"));
                sceneModel.setUserid(sceneObject.getString("ownUserid"));
                sceneModel.setStatus(1);
                sceneModel.setId(sceneObject.getInt("sceneid"));
                db.saveWithId(sceneModel);
                orderNo++;
            }
        } catch (Exception e) {
            // The rows saved so far are removed, the snapshot is written back, and the exception
            // is rethrown so the caller still sees the failure.
            e.printStackTrace();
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
     * Decodes a Base64 string into cache/sysfiles/temp/<current millis>.<fex>, creating the
     * directory first. The path is then stored under userface/faceimage through LocalInfoUtil. The
     * path is saved even when decoding or writing failed, because stringToImageFile only prints
     * errors.
     */
    public static void saveImage(Context context, String str, String fex) {
        String rs = str;
        String fileName = System.currentTimeMillis() + "." + fex;
        String datasaveDir = context.getCacheDir().getAbsolutePath() + "/sysfiles/temp/" + fileName;
        String saveDir = getDir(datasaveDir);
        File file = new File(saveDir);
        file.mkdirs();

        stringToImageFile(rs, datasaveDir);

        LocalInfoUtil.saveValue(context, "userface", "faceimage", datasaveDir);
    }

    /**
     * The finally block closes the stream even when the write throws. Every error, including a
     * decode failure, is printed and not passed on.
     */
    public static void stringToImageFile(String base64String, String filePath) {
        try {
            byte[] bytes = Base64Util.decode(base64String);
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                out.write(bytes);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns everything before the last '/', e.g. "/a/b/c.png" gives "/a/b". A path with no '/'
     * makes lastIndexOf return -1, and substring then throws.
     */
    public static String getDir(String path) {
        int pos = path.lastIndexOf('/');
        path = path.substring(0, pos);
        return path;
    }


    /**
     * Maps a button's content description to its tag using the control's layout. For types 7, 8
     * and 10 the lookup goes tag→description instead, and the result is prefixed with mi_, apple_
     * or gehua_. An unknown name there yields an empty string, as a missing control does.
     */
    public String getButtonUname(Context context, int controlId, String ename) {
        String uname = "";
        FinalDb db = FinalDb.create(context);
        RemoteControlModel controlModel = db.findById(controlId, RemoteControlModel.class);
        if (controlModel == null) return "";

        // The layout chosen by getControlXml is inflated without a parent, only so its ImageViews
        // can be read.
        View controolView = LayoutInflater.from(context).inflate(getControlXml(controlModel.getType()), null);
        ArrayList<View> list = ViewUtil.getAllChildren(controolView);
        // For these three types the incoming name is looked up as a tag and the content
        // description found is prefixed. For type 7, plus and minus get the fixed names
        // mi_soundadd and mi_soundred.
        if (controlModel.getType() == 7 || controlModel.getType() == 8 || controlModel.getType() == 10) {
            Map<String, String> maps = getControlMap2(list);
            ename = maps.get(ename);
            if (ename == null) return "";
            if (controlModel.getType() == 7 && ename.equals("plus")) {
                return "mi_soundadd";
            } else if (controlModel.getType() == 7 && ename.equals("minus")) {
                return "mi_soundred";
            }

            if (controlModel.getType() == 7) {
                return "mi_" + ename;
            } else if (controlModel.getType() == 8) {
                return "apple_" + ename;
            } else {
                return "gehua_" + ename;
            }
        } else {
            // For all other types the name is treated as a content description and its tag is
            // returned. An unknown name gives null here, not "".
            Map<String, String> maps = getControlMap1(list);
            uname = maps.get(ename);
        }
        return uname;
    }

    /**
     * Looks up uname as a tag in the control's layout and returns that ImageView's content
     * description. It returns null when no ImageView carries that tag.
     */
    public String getButtonEName(Context context, int id, String uname) {
        FinalDb db = FinalDb.create(context);
        RemoteControlModel controlModel = db.findById(id, RemoteControlModel.class);
        View controolView = LayoutInflater.from(context).inflate(getControlXml(controlModel.getType()), null);
        ArrayList<View> list = ViewUtil.getAllChildren(controolView);

        Map<String, String> maps = getControlMap2(list);
        return maps.get(uname);
    }

    /**
     * Maps a control type name to the numbering used by getControlXml. Any unknown name gives 2,
     * the same as "tv".
     */
    public int getCType(String ctype) {
        if (ctype.equals("air")) {
            return 1;
        } else if (ctype.equals("tv")) {
            return 2;
        } else if (ctype.equals("curtain")) {
            return 3;
        } else if (ctype.equals("universal")) {
            return 4;
        } else if (ctype.equals("tmall")) {
            return 5;
        } else if (ctype.equals("radio")) {
            return 6;
        } else if (ctype.equals("mi")) {
            return 7;
        } else if (ctype.equals("apple")) {
            return 8;
        } else if (ctype.equals("garage")) {
            return 9;
        } else if (ctype.equals("gehua")) {
            return 10;
        } else {
            return 2;
        }
    }

    /**
     * Maps content description to tag for every ImageView that has a description. A null tag
     * becomes the text "null" through string concatenation, and when descriptions repeat, the last
     * view in list order wins.
     */
    public Map<String, String> getControlMap1(ArrayList<View> list) {
        Map<String, String> maps = new HashMap<>();
        for (View item : list) {
            if (item instanceof ImageView && item.getContentDescription() != null) {
                String ename = "" + item.getContentDescription();
                String uname = "" + item.getTag();
                maps.put(ename, uname);
            }
        }
        return maps;
    }

    /**
     * Inverse of getControlMap1, mapping tag to content description with the same filter. Views
     * whose tags repeat, or are all null and so all become "null", overwrite one another, and the
     * last one wins.
     */
    public Map<String, String> getControlMap2(ArrayList<View> list) {
        Map<String, String> maps = new HashMap<>();
        for (View item : list) {
            if (item instanceof ImageView && item.getContentDescription() != null) {
                String uname = "" + item.getTag();
                String ename = "" + item.getContentDescription();
                maps.put(uname, ename);
            }
        }
        return maps;
    }

    /**
     * Single quotes in the name are doubled before it goes into the where clause. The id of the
     * first matching control is returned, or 0 when none matches. A null name searches for the
     * text null.
     */
    public int getControlIdByFileName(FinalDb db, String filename) {
        String escaped = filename == null ? null : filename.replace("'", "''");
        List<RemoteControlModel> models = db.findAllByWhere(RemoteControlModel.class, "dname='" + escaped + "'");
        int cid = 0;
        if (models != null && models.size() > 0) {
            cid = models.get(0).getId();
        }
        return cid;
    }

    /**
     * Uses the same numbering as getCType. Types 7, 8 and 10 use their record layouts, and any
     * unknown type falls back to tv_control, like type 2.
     */
    public int getControlXml(int type) {
        if (type == 1) {
            return com.brilavel.smartplugcronus.R.layout.air_control;
        } else if (type == 2) {
            return com.brilavel.smartplugcronus.R.layout.tv_control;
        } else if (type == 3) {
            return com.brilavel.smartplugcronus.R.layout.curtain_control;
        } else if (type == 4) {
            return com.brilavel.smartplugcronus.R.layout.universal_control;
        } else if (type == 5) {
            return com.brilavel.smartplugcronus.R.layout.tmall_control;
        } else if (type == 6) {
            return com.brilavel.smartplugcronus.R.layout.radio_control;
        } else if (type == 7) {
            return com.brilavel.smartplugcronus.R.layout.mi_control_record;
        } else if (type == 8) {
            return com.brilavel.smartplugcronus.R.layout.apple_control_record;
        } else if (type == 9) {
            return com.brilavel.smartplugcronus.R.layout.garage_control;
        } else if (type == 10) {
            return com.brilavel.smartplugcronus.R.layout.gh_control_record;
        } else {
            return com.brilavel.smartplugcronus.R.layout.tv_control;
        }
    }

    /**
     * Returns total seconds, e.g. (0, 62, 3) gives 3723, the same value as (1, 2, 3).
     */
    public int getTime(int hour, int minute, int second) {
        return hour * 60 * 60 + minute * 60 + second;
    }
}
