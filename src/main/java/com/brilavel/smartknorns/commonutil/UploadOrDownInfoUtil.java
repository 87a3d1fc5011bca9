/*
 * Synchronizes the app's local FinalDb tables with a remote server over an SSL Mina connection, in
 * both directions. Each upload method reads linkages, light groups, devices, shortcuts or labels
 * from the database and builds a {method, data} JSON message tagged with the user id kept in
 * shared preferences. It then hands that message, with the caller's listener, to a new
 * MinaSSLUtil. Matching request methods ask the server for each data set, and the down methods
 * take a reply string, check the method name it echoes, then clear or merge local tables. Shortcut
 * and label downloads look devices and shortcuts up by MAC and skip entries whose rows are not yet
 * stored, so devices must be downloaded before shortcuts, and shortcuts before labels.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Message;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.commonutil.synchronization.RemoteControlUtil;
import com.brilavel.smartknorns.commonutil.synchronization.SceneUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. Methods that touch the database create their own
 * FinalDb handle, and each send creates its own MinaSSLUtil, so calls share nothing except the
 * database and shared preferences.
 */
public class UploadOrDownInfoUtil {

    /**
     * Serializes every LinkageModel row, with at most one detail row each, into an uploadLinkage
     * message and sends it. The whole body sits in one try whose catch only prints the stack
     * trace, so a failure in the database read, JSON building or sending ends the call and the
     * listener is not handed any message.
     */
    public static void updateLinkage(final Context context, final MinaSSLReceiveListener listenr) {
        try {
            // The user id comes from the "userinfo" preferences under key "userid". The same
            // lookup is repeated in almost every request method below; getLastUploadTime is the
            // only one that takes the id as a parameter instead.
            String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
            FinalDb db = FinalDb.create(context);
            List<LinkageModel> linkageModels = db.findAll(LinkageModel.class);
            JSONArray jsonArray = new JSONArray();

            for (LinkageModel linkageModel : linkageModels) {
                JSONObject json = new JSONObject();
                json.put("linkageNum", linkageModel.getLinkageNum());
                // Most linkage fields are passed through LinkageUtil.getData before upload, while
                // the newer sensor flags below are put directly from the getters.
                json.put("addtime", LinkageUtil.getData(linkageModel.getAddtime()));
                json.put("hasTimer", LinkageUtil.getData(linkageModel.getHasTimer()));
                json.put("hasTemp", LinkageUtil.getData(linkageModel.getHasTemp()));
                json.put("hasHum", LinkageUtil.getData((linkageModel.getHasHum())));
                json.put("hasLum", LinkageUtil.getData(linkageModel.getHasLum()));
                json.put("hasBody", LinkageUtil.getData(linkageModel.getHasBody()));
                json.put("isDo", LinkageUtil.getData(linkageModel.getIsDo()));
                json.put("needPush", LinkageUtil.getData(linkageModel.getNeedPush()));

                // These seven flags are put without getData. With org.json, putting a null value
                // removes the key, so a linkage whose flag is null is uploaded without that key at
                // all, not with an empty value.
                json.put("hasDoorbell", linkageModel.getHasDoorbell());
                json.put("hasMagnetometer", linkageModel.getHasMagnetometer());
                json.put("hasDeviceState", linkageModel.getHasDeviceState());
                json.put("hasPlc", linkageModel.getHasPlc());
                json.put("hasDoorRing", linkageModel.getHasDoorbellNode());
                json.put("hasGas", linkageModel.getHasGas());
                json.put("hasDoorLockDSM", linkageModel.getHasDoorLockDSM());

                JSONArray jsondetails = new JSONArray();
                // Details are joined to a linkage by its sceneId, which downLinkage stores in the
                // detail's linkageId column. The value is quote-escaped because it is spliced
                // directly into the SQL where clause.
                List<LinkageDetailModel> linkageDetailModels = LinkageDetailDao.getLinkageBySearch(context, "linkageId='" + escapeSqlString(linkageModel.getSceneId()) + "'");
                if (linkageDetailModels != null && linkageDetailModels.size() > 0) {
                    // Only the first matching detail row is uploaded, so the details array holds
                    // zero or one element. A linkage without any detail still gets an empty
                    // details array, never a missing key.
                    LinkageDetailModel linkageDetailModel = linkageDetailModels.get(0);

                    JSONObject jsonDetail = new JSONObject();
                    jsonDetail.put("mac", LinkageUtil.getData(linkageDetailModel.getMac()));
                    jsonDetail.put("pwd", LinkageUtil.getData(linkageDetailModel.getPwd()));
                    // Temperature and humidity use the "up_temp" and "up_hum" modes of getData on
                    // the way out. downLinkage uses the "temp" and "hum" modes when storing, so
                    // the stored text and the uploaded text can differ.
                    jsonDetail.put("temp1", LinkageUtil.getData(linkageDetailModel.getTemp1(), "up_temp"));
                    jsonDetail.put("temp2", LinkageUtil.getData(linkageDetailModel.getTemp2(), "up_temp"));
                    jsonDetail.put("temp3", LinkageUtil.getData(linkageDetailModel.getTemp3(), "up_temp"));
                    jsonDetail.put("temp4", LinkageUtil.getData(linkageDetailModel.getTemp4(), "up_temp"));
                    jsonDetail.put("hum1", LinkageUtil.getData(linkageDetailModel.getHum1(), "up_hum"));
                    jsonDetail.put("hum2", LinkageUtil.getData(linkageDetailModel.getHum2(), "up_hum"));

                    jsonDetail.put("lum1", LinkageUtil.getData(linkageDetailModel.getLum1()));
                    jsonDetail.put("lum2", LinkageUtil.getData(linkageDetailModel.getLum2()));
                    jsonDetail.put("lum3", LinkageUtil.getData(linkageDetailModel.getLum3()));

                    jsonDetail.put("body1", LinkageUtil.getData(linkageDetailModel.getBody1()));
                    jsonDetail.put("body2", LinkageUtil.getData(linkageDetailModel.getBody2()));
                    jsonDetail.put("body3", LinkageUtil.getData(linkageDetailModel.getBody3()));

                    jsonDetail.put("repart", LinkageUtil.getData(linkageDetailModel.getRepart()));

                    jsonDetail.put("timer1", LinkageUtil.getData(linkageDetailModel.getTimer1()));
                    jsonDetail.put("timer2", LinkageUtil.getData(linkageDetailModel.getTimer2()));
                    // timer3 is sent as an empty string in every record; downLinkage reads timers
                    // 1, 2 and 4 to 7 and never stores a timer3 value.
                    jsonDetail.put("timer3", "");
                    jsonDetail.put("timer4", LinkageUtil.getData(linkageDetailModel.getTimer4()));
                    jsonDetail.put("timer5", LinkageUtil.getData(linkageDetailModel.getTimer5()));
                    jsonDetail.put("timer6", LinkageUtil.getData(linkageDetailModel.getTimer6()));
                    jsonDetail.put("timer7", LinkageUtil.getData(linkageDetailModel.getTimer7()));

                    jsonDetail.put("isPoint", LinkageUtil.getData(linkageDetailModel.getIsPoint()));

                    // Ten local magnetometer slots are folded into two fields by plain string
                    // concatenation: slots 1 to 5 form magnetometer1 and slots 6 to 10 form
                    // magnetometer2. If the five getData results are "a", "", "b", "", "" the
                    // field becomes "ab", and the slot boundaries are not kept in the joined text.
                    jsonDetail.put("magnetometer1", LinkageUtil.getData(linkageDetailModel.getMagnetometer1()) + LinkageUtil
                            .getData(linkageDetailModel.getMagnetometer2()) + LinkageUtil
                            .getData(linkageDetailModel.getMagnetometer3()) + LinkageUtil
                            .getData(linkageDetailModel.getMagnetometer4()) + LinkageUtil
                            .getData(linkageDetailModel.getMagnetometer5()));
                    jsonDetail.put("magnetometer2", LinkageUtil.getData(linkageDetailModel.getMagnetometer6()) + LinkageUtil
                            .getData(linkageDetailModel.getMagnetometer7()) + LinkageUtil
                            .getData(linkageDetailModel.getMagnetometer8()) + LinkageUtil
                            .getData(linkageDetailModel.getMagnetometer9()) + LinkageUtil
                            .getData(linkageDetailModel.getMagnetometer10()));
                    jsonDetail.put("doorBell1", linkageDetailModel.getDoorBell1());
                    jsonDetail.put("doorBell2", linkageDetailModel.getDoorBell2());
                    jsonDetail.put("doorBell3", linkageDetailModel.getDoorBell3());

                    jsonDetail.put("deviceState1", linkageDetailModel.getDeviceState1());
                    jsonDetail.put("deviceState2", linkageDetailModel.getDeviceState2());

                    jsonDetail.put("trigNum", linkageDetailModel.getTrigNum());
                    jsonDetail.put("val1", linkageDetailModel.getVal1());
                    jsonDetail.put("val2", linkageDetailModel.getVal2());
                    jsonDetail.put("shortAddress", linkageDetailModel.getShortAddress());
                    jsondetails.put(jsonDetail);
                }
                // details is set even when empty, and sceneid lets the server tie the linkage back
                // to its scene; downLinkage reads the same value back under the key sceneId.
                json.put("details", jsondetails);
                json.put("sceneid", linkageModel.getSceneId());

                jsonArray.put(json);
            }

            JSONObject jsonObject = new JSONObject();

            // The inner object pairs the user id with the linkage array; the server reply is not
            // read here but by whatever the listener does.
            jsonObject.put("userid", uid);
            jsonObject.put("data", jsonArray);


            JSONObject msgJson = new JSONObject();

            msgJson.put("method", "uploadLinkage");
            // data is stored as a JSON string rather than a nested object, so the payload is
            // encoded twice. The upload methods follow this form, while the request methods such
            // as sendDownDeviceMsg put data as a nested object.
            msgJson.put("data", jsonObject.toString());

            LogUtil.logMsg(context, "updatata======" + msgJson);
            // A fresh MinaSSLUtil is created for each message, and the caller's listener is passed
            // straight through to sendSSLMsg.
            MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
            minaSSLUtil.sendSSLMsg(msgJson.toString(), listenr);

        } catch (Exception e) {
            // Errors are only printed, and the caller gets no sign that the upload did not start.
            e.printStackTrace();
        }


    }

    /**
     * Uploads every KLightGroupModel as a saveShortcutGroup entry {macs, name, type}. Stored light
     * MAC lists end with a comma, which is stripped before sending; downloadKlight adds it back on
     * receipt.
     */
    public static void updateKlightGroup(final Context context, final MinaSSLReceiveListener
            listener) {
        try {
            String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");

            FinalDb db = FinalDb.create(context);
            List<KLightGroupModel> kLightGroupModels = db.findAll(KLightGroupModel.class);

            JSONArray jsonArray = new JSONArray();
            for (KLightGroupModel model : kLightGroupModels) {
                JSONObject json = new JSONObject();
                String macs = model.getLightmacs();
                // Example: a stored list "aa,bb," is sent as "aa,bb". If getLightmacs returns
                // null, endsWith throws and the catch ends the whole upload before anything is
                // sent.
                if (macs.endsWith(",")) {
                    json.put("macs", macs.substring(0, macs.length() - 1));
                } else {
                    json.put("macs", macs);

                }
                json.put("name", model.getGroupTitle());
                // Version 406 groups are tagged "406" and every other version "klightgroup".
                // downloadKlight maps these tags back to versions 406 and 403, so a group stored
                // with any other version comes back as 403.
                if (model.getVersion() == 406) {
                    json.put("type", "406");
                } else {
                    json.put("type", "klightgroup");
                }
                jsonArray.put(json);
            }

            JSONObject jsonData = new JSONObject();
            jsonData.put("userid", uid);
            jsonData.put("list", jsonArray);

            JSONObject msgJson = new JSONObject();
            msgJson.put("method", "saveShortcutGroup");
            // As in the other uploads, data is the serialized inner object, not a nested JSON
            // object.
            msgJson.put("data", jsonData.toString());
            LogUtil.logMsg(context, "updatata===updateKlightGroup===" + msgJson);
            MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
            minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all local linkages and linkage details with the server's copy. The reply's res
     * object must echo the method downLinkage, and datalist must hold an object with the arrays
     * linkages and linkageDetails. Both tables are emptied before any entry is parsed, so an
     * exception partway through leaves only the rows saved so far; the exception is printed and
     * swallowed.
     */
    public static void downLinkage(Context context, String data) {

        FinalDb db = FinalDb.create(context);
        LogUtil.logMsg(context, "downMsg =======" + data);
        try {
            JSONObject result = new JSONObject(data);
            // res is read as text and parsed again, so it may arrive as a nested object or as a
            // JSON string. A missing key makes get throw, and a JSON null becomes the text "null",
            // which fails to parse; either way the catch ends the call before any table is
            // touched.
            String res = result.get("res") + "";
            if (res == null || "".equals(res)) {
                return;
            }
            JSONObject resJson = new JSONObject(res);
            String method = resJson.get("method") + "";
            if ("downLinkage".equals(method)) {
                // datalist is also re-parsed from its text form, so it may be sent either as an
                // object or as a string holding one.
                JSONObject jsondata = new JSONObject(result.get("datalist").toString());

                JSONArray jsonlist = new JSONArray(jsondata.get("linkages").toString());
                JSONArray jsondetail = new JSONArray(jsondata.get("linkageDetails").toString());

                // The delete happens before the scene checks, so entries whose scene no longer
                // exists are dropped rather than kept from the old data.
                db.deleteAll(LinkageModel.class);
                db.deleteAll(LinkageDetailModel.class);

                for (int i = 0; i < jsonlist.length(); i++) {
                    JSONObject linkageJson = (JSONObject) jsonlist.get(i);
                    // A linkage is stored only if its sceneId names an existing scene. sceneId
                    // must be an integer string; otherwise parseInt throws and the rest of the
                    // download is abandoned.
                    if (SceneDao.getSceneById(context, Integer.parseInt(linkageJson.getString("sceneId"))) != null) {
                        LinkageModel linkageModel = new LinkageModel();
                        linkageModel.setAddtime(linkageJson.getString("addtime"));
                        linkageModel.setHasBody(linkageJson.getString("hasBody"));
                        linkageModel.setHasHum(linkageJson.getString("hasHum"));
                        linkageModel.setHasTemp(linkageJson.getString("hasTemp"));
                        linkageModel.setHasLum(linkageJson.getString("hasLum"));
                        linkageModel.setHasTimer(linkageJson.getString("hasTimer"));
                        // The server's id becomes the row id and the row is written with
                        // saveWithId, so local linkage ids match the server's.
                        linkageModel.setId(Integer.parseInt(linkageJson.getString("id")));
                        linkageModel.setLinkageNum((linkageJson.getString("linkageNum")));
                        linkageModel.setSceneId(linkageJson.getString("sceneId"));

                        // Optional keys are detected by searching the serialized object for the
                        // quoted key name. When the key is absent, most fields fall back to an
                        // empty string; isDo and needPush get non-empty defaults instead.
                        if (linkageJson != null && linkageJson.toString().contains("\"hasMagnetometer\"")) {
                            linkageModel.setHasMagnetometer(linkageJson.getString("hasMagnetometer"));
                        }
                        if (linkageJson != null && linkageJson.toString().contains("\"hasDoorbell\"")) {
                            linkageModel.setHasDoorbell(linkageJson.getString("hasDoorbell"));
                        }
                        if (linkageJson != null && linkageJson.toString().contains("\"isDo\"")) {
                            linkageModel.setIsDo(linkageJson.getString("isDo"));
                        } else {
                            linkageModel.setIsDo("isDo");
                        }
                        if (linkageJson != null && linkageJson.toString().contains("\"hasDeviceState\"")) {
                            linkageModel.setHasDeviceState(linkageJson.getString("hasDeviceState"));
                        } else {
                            linkageModel.setHasDeviceState("");
                        }
                        if (linkageJson != null && linkageJson.toString().contains("\"hasPlc\"")) {
                            linkageModel.setHasPlc(linkageJson.getString("hasPlc"));
                        } else {
                            linkageModel.setHasPlc("");
                        }
                        if (linkageJson != null && linkageJson.toString().contains("\"hasDoorRing\"")) {
                            linkageModel.setHasDoorbellNode(linkageJson.getString("hasDoorRing"));
                        } else {
                            linkageModel.setHasDoorbellNode("");
                        }
                        if (linkageJson != null && linkageJson.toString().contains("\"hasGas\"")) {
                            linkageModel.setHasGas(linkageJson.getString("hasGas"));
                        } else {
                            linkageModel.setHasGas("");
                        }
                        if (linkageJson != null && linkageJson.toString().contains("\"hasDoorLockDSM\"")) {
                            linkageModel.setHasDoorLockDSM(linkageJson.getString("hasDoorLockDSM"));
                        } else {
                            linkageModel.setHasDoorLockDSM("");
                        }
                        // needPush defaults to "n" when absent; when present, its raw value is
                        // stored and logged.
                        if (linkageJson != null && linkageJson.toString().contains("\"needPush\"")) {
                            String pushState = linkageJson.getString("needPush");
                            LogUtil.logMsg(context, "uuuuuuuuuuu====pushState" + pushState);
                            if (pushState != null && !"".equals(pushState)) {
                                Message msg = Message.obtain();
                                msg.what = 0x2b67;
                                msg.obj = linkageJson;
                            }
                            linkageModel.setNeedPush(linkageJson.getString("needPush"));
                        } else {
                            linkageModel.setNeedPush("n");
                        }
                        // saveWithId keeps the server id; a repeated id within one reply would
                        // collide with the row already saved.
                        db.saveWithId(linkageModel);
                    }
                }

                // magCount1 and magCount2 are declared outside the loop, so they count non-empty
                // magnetometer values across all detail entries, not per entry. The nth non-empty
                // magnetometer1 goes into slot n of the entry being read, and only the first five
                // are stored. For example, three details carrying "x", "y", "z" get slot 1 = "x",
                // slot 2 = "y" and slot 3 = "z" respectively. magnetometer2 fills slots 6 to 10
                // the same way.
                int magCount1 = 0;
                int magCount2 = 0;

                for (int d = 0; d < jsondetail.length(); d++) {
                    JSONObject json = (JSONObject) jsondetail.get(d);

                    // Details are filtered by the same scene check as linkages. Their sceneId is
                    // stored as linkageId, the column updateLinkage queries with.
                    if (SceneDao.getSceneById(context, Integer.parseInt(json.getString("sceneId"))) != null) {
                        LinkageDetailModel linkageDetailModel = new LinkageDetailModel();
                        linkageDetailModel.setBody1(json.getString("body1"));
                        linkageDetailModel.setBody2(json.getString("body2"));
                        linkageDetailModel.setBody3(json.getString("body3"));
                        // Humidity and temperature are converted with the "hum" and "temp" modes
                        // of LinkageUtil.getData before storing.
                        linkageDetailModel.setHum1(LinkageUtil.getData(json.getString("hum1"), "hum"));
                        linkageDetailModel.setHum2(LinkageUtil.getData(json.getString("hum2"), "hum"));
                        linkageDetailModel.setId(Integer.parseInt(json.getString("id")));
                        linkageDetailModel.setIsPoint((json.getString("isPoint")));
                        linkageDetailModel.setLinkageId(json.getString("sceneId"));
                        linkageDetailModel.setLum1(json.getString("lum1"));
                        linkageDetailModel.setLum2(json.getString("lum2"));
                        linkageDetailModel.setLum3(json.getString("lum3"));
                        linkageDetailModel.setMac((json.getString("mac")));
                        linkageDetailModel.setPwd(json.getString("pwd"));
                        linkageDetailModel.setRepart((json.getString("repart")));
                        linkageDetailModel.setTemp1(LinkageUtil.getData(json.getString("temp1"), "temp"));
                        linkageDetailModel.setTemp2(LinkageUtil.getData(json.getString("temp2"), "temp"));
                        linkageDetailModel.setTemp3(LinkageUtil.getData(json.getString("temp3"), "temp"));
                        linkageDetailModel.setTemp4(LinkageUtil.getData(json.getString("temp4"), "temp"));
                        linkageDetailModel.setTimer1((json.getString("timer1")));
                        linkageDetailModel.setTimer2((json.getString("timer2")));
                        linkageDetailModel.setTimer4((json.getString("timer4")));
                        linkageDetailModel.setTimer5((json.getString("timer5")));
                        linkageDetailModel.setTimer6((json.getString("timer6")));
                        linkageDetailModel.setTimer7((json.getString("timer7")));
                        // All ten slots are reset to empty first, so at most one slot per group
                        // ends up filled by the counters below.
                        linkageDetailModel.setMagnetometer1("");
                        linkageDetailModel.setMagnetometer2("");
                        linkageDetailModel.setMagnetometer3("");
                        linkageDetailModel.setMagnetometer4("");
                        linkageDetailModel.setMagnetometer5("");
                        linkageDetailModel.setMagnetometer6("");
                        linkageDetailModel.setMagnetometer7("");
                        linkageDetailModel.setMagnetometer8("");
                        linkageDetailModel.setMagnetometer9("");
                        linkageDetailModel.setMagnetometer10("");
                        // Once magnetometer1 is present, magnetometer2 and doorBell1 to doorBell3
                        // are read without their own checks. If any of them is missing, getString
                        // throws and the download stops at this entry.
                        if (json != null && json.toString().contains("\"magnetometer1\"")) {
                            if (!"".equals(json.getString("magnetometer1"))) {
                                magCount1 += 1;
                                if (magCount1 == 1) linkageDetailModel.setMagnetometer1(json.getString
                                        ("magnetometer1"));
                                else if (magCount1 == 2)
                                    linkageDetailModel.setMagnetometer2(json.getString
                                            ("magnetometer1"));
                                else if (magCount1 == 3)
                                    linkageDetailModel.setMagnetometer3(json.getString
                                            ("magnetometer1"));
                                else if (magCount1 == 4)
                                    linkageDetailModel.setMagnetometer4(json.getString
                                            ("magnetometer1"));
                                else if (magCount1 == 5)
                                    linkageDetailModel.setMagnetometer5(json.getString
                                            ("magnetometer1"));
                            }
                            if (!"".equals(json.getString("magnetometer2"))) {
                                magCount2 += 1;
                                if (magCount2 == 1) linkageDetailModel.setMagnetometer6(json.getString
                                        ("magnetometer2"));
                                else if (magCount2 == 2)
                                    linkageDetailModel.setMagnetometer7(json.getString
                                            ("magnetometer2"));
                                else if (magCount2 == 3)
                                    linkageDetailModel.setMagnetometer8(json.getString
                                            ("magnetometer2"));
                                else if (magCount2 == 4)
                                    linkageDetailModel.setMagnetometer9(json.getString
                                            ("magnetometer2"));
                                else if (magCount2 == 5)
                                    linkageDetailModel.setMagnetometer10(json.getString
                                            ("magnetometer2"));
                            }
                            linkageDetailModel.setDoorBell1(json.getString("doorBell1"));
                            linkageDetailModel.setDoorBell2(json.getString("doorBell2"));
                            linkageDetailModel.setDoorBell3(json.getString("doorBell3"));
                        }
                        // deviceState2 must accompany deviceState1, and val1 and val2 must
                        // accompany trigNum, or getString throws.
                        if (json != null && json.toString().contains("\"deviceState1\"")) {
                            linkageDetailModel.setDeviceState1(json.getString("deviceState1"));
                            linkageDetailModel.setDeviceState2(json.getString("deviceState2"));
                        }
                        if (json != null && json.toString().contains("\"trigNum\"")) {
                            linkageDetailModel.setTrigNum(json.getString("trigNum"));
                            linkageDetailModel.setVal1(json.getString("val1"));
                            linkageDetailModel.setVal2(json.getString("val2"));
                        }
                        if (json != null && json.toString().contains("\"shortAddress\"")) {
                            linkageDetailModel.setShortAddress(json.getString("shortAddress"));
                        }
                        // The detail is saved under the server id; the model fields left unset in
                        // this loop keep their defaults.
                        db.saveWithId(linkageDetailModel);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads devices that have a shortcut as an uploadDevice message, skipping versions 72 and
     * 10. Unlike the linkage upload there is no outer try, so an exception from the database or
     * preferences calls reaches the caller.
     */
    public static void uploadDevice(final Context context, final MinaSSLReceiveListener listener) {
        String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");

        FinalDb db = FinalDb.create(context);
        List<DeviceModel> deviceModels = db.findAll(DeviceModel.class);

        JSONArray jsonArray = new JSONArray();
        for (DeviceModel model : deviceModels) {
            // A device with no shortcut found for its MAC is left out of the upload entirely.
            ShortCutModel shortCutModel = ShortcutDao.getShortcutByMac(context, model.getMac());
            if (shortCutModel == null) {
                continue;
            }
            // Versions 72 and 10 are excluded from this list. uploadShortcut sends version 72
            // devices in kkSmartLock#...#72 form and kcamera shortcuts in camera#...#10 form
            // instead.
            if (model.getVersion() != 72 && model.getVersion() != 10) {
                JSONObject json = new JSONObject();
                try {
                    json.put("deviceMac", model.getMac());
                    // Version 7 packs the name and two USB names into one comma-joined deviceName.
                    // A name "a,b,c,d" with USB names "u1" and "u2" becomes "a,b,c,d,u1,u2", which
                    // downloadDeivce splits back and which needs at least six parts.
                    if (model.getVersion() == 7) {
                        json.put("deviceName", model.getName() + "," + model.getUsbName1
                                () + "," + model.getUsbName2());
                    } else if (model.getVersion() == 10) {
                        json.put("deviceMac", "camera#" + model.getMac() + "#" + model
                                .getPassword() + "#10");
                        json.put("deviceName", model.getName());
                    } else {
                        json.put("deviceName", model.getName());
                    }
                    json.put("deviceType", model.getVersion());
                    json.put("devicePwd", model.getPassword());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonArray.put(json);
            }
        }

        JSONObject jsonData = new JSONObject();
        try {
            // This payload uses the key userId with a capital I, while updateLinkage and the
            // request methods use userid. The "" + uid concatenation turns a null id into the text
            // "null".
            jsonData.put("userId", "" + uid);
            jsonData.put("deviceInfo", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }


        JSONObject msgJson = new JSONObject();
        try {
            // An error here is swallowed without a log, and the message is then sent with whatever
            // keys were set.
            msgJson.put("method", "uploadDevice");
            msgJson.put("data", jsonData.toString());
        } catch (Exception e) {
        }

        LogUtil.logMsg(context, "updatata===uploadDevice436===" + msgJson);
        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);
    }

    /**
     * Uploads shortcuts as uploadShortcutDevice entries {deviceName, deviceMac, devType,
     * devPassswd}. The encoding of deviceMac and the devType code let downloadShortcut rebuild
     * each kind. Codes below 100 are whole devices, 100 to 106 are modules, 201 to 216 are nodes,
     * 300 to 311 are remote controls, and 400 to 402 are multi-socket channels.
     */
    public static void uploadShortcut(final Context context, final MinaSSLReceiveListener
            listener) {
        String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");


        List<ShortCutModel> deviceModels = ShortcutDao.getAllShortcut(context);
        LogUtil.logMsg(context, "======deviceModels.size=========" + deviceModels.size());
        JSONArray jsonArray = new JSONArray();
        for (ShortCutModel model : deviceModels) {
            // Light-group and bulb-group shortcuts are skipped because updateKlightGroup syncs
            // them. Shortcuts with pluginType "other" that are switched off are skipped too.
            if ((model.getShortcutType() != null && (model.getShortcutType().startsWith
                    ("klightgroup") || model.getShortcutType().startsWith("kbulbgroup"))) || ("off"
                    .equals(model.getIsOn()) && "other".equals(model.getPluginType()))) {
                continue;
            }
            LogUtil.logMsg(context, "======deviceModel.getDeviceMa=========" + model
                    .getDeviceMac());
            JSONObject json = new JSONObject();
            try {
                json.put("deviceName", model.getTitle());
                json.put("deviceMac", model.getDeviceMac());

                // A shortcut whose device row is missing is dropped. The continue inside the try
                // also skips the jsonArray.put below.
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, model.getDeviceMac());
                if (deviceModel == null) {
                    continue;
                }

                // A null shortcutType passes the filter above but throws at the contains call. The
                // empty catch then lets the partly filled entry, with only name and MAC, be
                // uploaded.
                String shortcutType = model.getShortcutType();
                int relate = model.getRelatedid();
                // Remote-control shortcuts send "mac#name", using the control's history for types
                // 11 and 12 and its dname otherwise. downloadShortcut splits this on '#' and looks
                // the control up by that name and the MAC.
                if (shortcutType.contains("RemoteControl")) {
                    RemoteControlModel controlModel = RemoteControlDao.getControlById(context, relate);
                    if (controlModel == null) {
                        continue;
                    }
                    if (controlModel.getType() == 11 || controlModel.getType() == 12) {
                        json.put("deviceMac", model.getDeviceMac() + "#" + controlModel
                                .getHistory());
                    } else {
                        json.put("deviceMac", model.getDeviceMac() + "#" + controlModel.getDname());
                    }

                } else if (shortcutType.startsWith("fox_")) {
                    // Node shortcuts send "mac#longAddress#shortAddress" from the node found by
                    // device MAC and plugin MAC. The 200-range branch of downloadShortcut needs
                    // all three parts and skips the entry otherwise.
                    DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByLongAddress(context, model
                            .getDeviceMac(), model.getPluginMac());
                    if (node == null) {
                        continue;
                    }
                    json.put("deviceMac", model.getDeviceMac() + "#" + node.getNodeLongAdress() +
                            "#" + node.getNodeShortAdress());
                } else if (shortcutType.equals("kcamera")) {
                    // Camera shortcuts send "camera#mac#password#10"; downloadShortcut strips this
                    // down to part 1 for device type 10.
                    json.put("deviceMac", "camera#" + model.getDeviceMac() + "#" +
                            deviceModel.getPassword() + "#10");
                }

                // For version 72 devices this replaces any deviceMac set above. Colons become
                // dashes and the MAC is lowercased, so "AA:BB" with door type 3 becomes
                // "kkSmartLock#aa-bb#3#72". The 72 branch in downloadShortcut reads part 1 as the
                // MAC and part 2 as the door type.
                if (deviceModel.getVersion() == 72) {
                    if (deviceModel.getMac().contains(":")) {
                        json.put("deviceMac", "kkSmartLock#" + deviceModel.getMac()
                                .replace(":", "-").toLowerCase() + "#" + deviceModel
                                .getDoorType() + "#72");
                    } else {
                        json.put("deviceMac", "kkSmartLock#" + deviceModel.getMac() + "#" +
                                deviceModel.getDoorType() + "#72");
                    }

                }

                // kcamera and device shortcuts send the device's own version as devType. Each
                // remaining type below maps to a fixed code, and any type not listed falls back to
                // 2.
                if ("kcamera".equals(shortcutType) || shortcutType.equals("device")) {
                    json.put("devType", deviceModel.getVersion());
                } else if (shortcutType.equals("airRemoteControl")) {
                    json.put("devType", 303);
                } else if (shortcutType.equals("tvRemoteControl")) {
                    json.put("devType", 304);
                } else if (shortcutType.equals("curtainRemoteControl")) {
                    json.put("devType", 306);
                } else if (shortcutType.equals("universalRemoteControl")) {
                    json.put("devType", 305);
                } else if (shortcutType.equals("appleRemoteControl")) {
                    json.put("devType", 307);
                } else if (shortcutType.equals("miRemoteControl")) {
                    json.put("devType", 302);
                } else if (shortcutType.equals("radioRemoteControl")) {
                    json.put("devType", 300);
                } else if (shortcutType.equals("garageRemoteControl")) {
                    json.put("devType", 301);
                } else if (shortcutType.equals("ghRemoteControl")) {
                    json.put("devType", 309);
                } else if (shortcutType.equals("mcRemoteControl")) {
                    json.put("devType", 310);
                } else if (shortcutType.equals("magicRemoteControl")) {
                    json.put("devType", 311);
                } else if (("shortCut_mul_1_relay").equals(shortcutType)) {
                    // Multi-socket channels append a channel index after '#': mul relays 1 to 3,
                    // mul USB ports 4 and 5, and micMul relays 6 to 9. downloadShortcut passes
                    // that index to DataUtil.getMulType to recover the type.
                    json.put("deviceMac", model.getDeviceMac() + "#" + 1);
                    json.put("devType", 400);
                } else if (("shortCut_mul_2_relay").equals(shortcutType)) {
                    json.put("deviceMac", model.getDeviceMac() + "#" + 2);
                    json.put("devType", 400);
                } else if (("shortCut_mul_3_relay").equals(shortcutType)) {
                    json.put("deviceMac", model.getDeviceMac() + "#" + 3);
                    json.put("devType", 400);
                } else if (("shortCut_mul_1_usb").equals(shortcutType)) {
                    json.put("deviceMac", model.getDeviceMac() + "#" + 4);
                    json.put("devType", 402);
                } else if (("shortCut_mul_2_usb").equals(shortcutType)) {
                    json.put("deviceMac", model.getDeviceMac() + "#" + 5);
                    json.put("devType", 402);
                } else if (("shortCut_micMul_1_relay").equals(shortcutType)) {
                    json.put("deviceMac", model.getDeviceMac() + "#" + 6);
                    json.put("devType", 401);
                } else if (("shortCut_micMul_2_relay").equals(shortcutType)) {
                    json.put("deviceMac", model.getDeviceMac() + "#" + 7);
                    json.put("devType", 401);
                } else if (("shortCut_micMul_3_relay").equals(shortcutType)) {
                    json.put("deviceMac", model.getDeviceMac() + "#" + 8);
                    json.put("devType", 401);
                } else if (("shortCut_micMul_4_relay").equals(shortcutType)) {
                    json.put("deviceMac", model.getDeviceMac() + "#" + 9);
                    json.put("devType", 401);
                } else if (("fox_nl_module").equals(shortcutType)) {
                    // fox_nl_module overwrites the node-based deviceMac set earlier with "mac##"
                    // and code 106. That code sends it through downloadShortcut's 100-range module
                    // branch, while the other fox_ nodes keep the three-part form and a 200-range
                    // code.
                    json.put("deviceMac", model.getDeviceMac() + "##");
                    json.put("devType", 106);
                } else if (("fox_rt_module").equals(shortcutType)) {
                    json.put("devType", 201);
                } else if (("fox_tp_module").equals(shortcutType)) {
                    json.put("devType", 203);
                } else if (("fox_mc_module").equals(shortcutType)) {
                    json.put("devType", 202);

                } else if (shortcutType != null && shortcutType.equals("rt_module")) {
                    // "mac##" splits into just ["mac"], because String.split drops trailing empty
                    // strings. The module branch of downloadShortcut pads the parts back to three
                    // entries.
                    json.put("deviceMac", model.getDeviceMac() + "##");
                    json.put("devType", 102);

                } else if (shortcutType != null && shortcutType.equals("ir_module")) {
                    json.put("deviceMac", model.getDeviceMac() + "##");
                    json.put("devType", 100);
                } else if (shortcutType != null && shortcutType.equals("tp_module")) {
                    json.put("deviceMac", model.getDeviceMac() + "##");
                    json.put("devType", 103);
                } else if (shortcutType != null && shortcutType.equals("rf_module")) {
                    json.put("deviceMac", model.getDeviceMac() + "##");
                    json.put("devType", 101);
                } else if (shortcutType != null && shortcutType.equals("vd_module")) {
                    json.put("deviceMac", model.getDeviceMac() + "##");
                    json.put("devType", 105);
                } else if (shortcutType != null && shortcutType.equals("yg_module")) {
                    json.put("deviceMac", model.getDeviceMac() + "##");
                    json.put("devType", 104);
                } else if (shortcutType != null && shortcutType.equals("fox_minik_module")) {
                    json.put("devType", 209);
                } else if (shortcutType != null && shortcutType.equals("fox_smartlock_module")) {
                    json.put("devType", 207);
                } else if (shortcutType != null && shortcutType.equals("fox_wallswitch1_module")) {
                    json.put("devType", 204);
                } else if (shortcutType != null && shortcutType.equals("fox_wallswitch2_module")) {
                    json.put("devType", 205);
                } else if (shortcutType != null && shortcutType.equals("fox_wallswitch3_module")) {
                    json.put("devType", 206);
                } else if (shortcutType != null && shortcutType.equals("fox_curtain_module")) {
                    json.put("devType", 208);
                } else if (shortcutType != null && shortcutType.equals("fox_sceneswitch_module")) {
                    json.put("devType", 213);
                } else if (shortcutType != null && shortcutType.equals
                        ("fox_socket10a_module")) {
                    json.put("devType", 215);
                } else if (shortcutType != null && shortcutType.equals("fox_socket16a_module")) {
                    json.put("devType", 216);
                } else if (shortcutType != null && shortcutType.equals("fox_singlefire1_module")) {
                    json.put("devType", 210);
                } else if (shortcutType != null && shortcutType.equals("fox_singlefire2_module")) {
                    json.put("devType", 211);
                } else if (shortcutType != null && shortcutType.equals("fox_singlefire3_module")) {
                    json.put("devType", 212);
                } else {
                    // Any shortcut type not matched above is uploaded with devType 2.
                    json.put("devType", 2);
                }

                // Lock passwords are sent blank; other devices send the device password, which can
                // be null and then drops the key.
                if (deviceModel.getVersion() == 72) {
                    json.put("devPassswd", "");
                } else {

                    json.put("devPassswd", deviceModel.getPassword());
                }


            } catch (Exception e) {

            }

            // Reached both after success and after a swallowed exception, but not after any of the
            // continue statements above.
            jsonArray.put(json);


        }

        JSONObject jsonData = new JSONObject();
        try {
            // As in uploadDevice, the key is userId and a null id becomes the text "null".
            jsonData.put("userId", "" + uid);
            jsonData.put("deviceInfo", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }


        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("method", "uploadShortcutDevice");
            msgJson.put("data", jsonData.toString());
        } catch (Exception e) {
        }

        LogUtil.logMsg(context, "updatata====uploadShortcut==" + msgJson);
        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);
    }

    /**
     * Rebuilds the device table from a downDevice reply. All DeviceModel rows are deleted first,
     * then each entry is saved, or updated when its MAC was already saved earlier in the same
     * reply. Any exception stops the loop, keeping the devices processed so far.
     */
    public static void downloadDeivce(final Context context, MinaHandler handler, String data) {
        FinalDb db = FinalDb.create(context);
        LogUtil.logMsg(context, "downMsg ====downloadDeivce479===" + data);
        try {
            JSONObject result = new JSONObject(data);
            String res = result.get("res") + "";
            if (res == null || "".equals(res)) {
                return;
            }
            JSONObject resJson = new JSONObject(res);
            String method = resJson.get("method") + "";
            if ("downDevice".equals(method)) {
                JSONArray jsondata = new JSONArray(result.get("datalist").toString());
                db.deleteAll(DeviceModel.class);
                for (int i = 0; i < jsondata.length(); i++) {
                    JSONObject json = (JSONObject) jsondata.get(i);

                    DeviceModel deviceModel = new DeviceModel();
                    // A '#' marks an encoded form such as "camera#mac#password#10", where part 1
                    // is the MAC and part 2 the password. An encoded value with fewer than three
                    // parts throws and ends the download.
                    if (("" + json.getString("deviceMac")).contains("#")) {
                        String[] deviceMac = json.getString("deviceMac").split("#");
                        String mac = deviceMac[1];
                        String password = deviceMac[2];
                        deviceModel.setPassword(password);
                        deviceModel.setMac(mac);
                    } else {
                        deviceModel.setMac("" + json.getString("deviceMac"));
                    }
                    deviceModel.setName("" + json.getString("deviceName"));
                    // devicePwd overrides the password, and a missing, empty or "null" value
                    // stores the literal "nopassword". This runs after the '#' split, so a camera
                    // without devicePwd first gets "nopassword"; the deviceType 10 branch below
                    // then restores the encoded password.
                    if (json != null && json.toString().contains("\"devicePwd\"") && !("" + json.getString("devicePwd")).equals("") && !("" + json
                            .getString("devicePwd")).equals("null")) {
                        deviceModel.setPassword("" + json.getString("devicePwd"));
                    } else {
                        deviceModel.setPassword("nopassword");
                    }
                    // New rows are marked flag "new", online and without a shortcut ("off").
                    // downloadShortcut later switches devices that get a shortcut to "on" and flag
                    // "old".
                    deviceModel.setFlag("new");
                    deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                    deviceModel.setStatus("");
                    deviceModel.setShortCutExists("off");
                    // The version defaults to 1 for MACs starting "00:15" and 2 otherwise. A
                    // numeric deviceType replaces it, so "00:15:..." with deviceType 7 ends as
                    // version 7.
                    if (("" + json.getString("deviceMac")).startsWith("00:15")) {
                        deviceModel.setVersion(1);
                    } else {
                        deviceModel.setVersion(2);
                    }
                    int deviceType = 0;
                    if (json != null && json.toString().contains("\"deviceType\"") && !("" + json.getString("deviceType")).equals("") && !("" + json
                            .getString("deviceType")).equals("null")) {
                        // A non-numeric deviceType makes parseInt throw, which ends the whole
                        // download.
                        deviceType = Integer.parseInt("" + json.getString("deviceType"));
                        deviceModel.setVersion(deviceType);
                    }
                    // Version 7 names need at least six comma parts. The first four become the
                    // name and parts 4 and 5 the USB names; with fewer, only a log line is written
                    // and the full joined string stays as the name.
                    if (deviceType == 7) {
                        String name = "" + json.getString("deviceName");

                        String[] names = name.split(",");

                        if (names.length > 5) {
                            deviceModel.setName(names[0] + "," + names[1] + "," + names[2] + "," +
                                    names[3]);
                            deviceModel.setUsbName1(names[4]);
                            deviceModel.setUsbName2(names[5]);
                        } else {
                            LogUtil.logMsg(context, "====下载时，排插的length错误：" + name);
                        }

                    } else if (deviceType == 10) {
                        // Camera entries are assumed to be in "camera#mac#password" form; a plain
                        // MAC here throws and ends the download. They are marked authorized and
                        // online.
                        String[] deviceMac = ("" + json.getString("deviceMac")).split("#");
                        String mac = deviceMac[1];
                        String password = deviceMac[2];
                        deviceModel.setMac(mac);
                        deviceModel.setPassword(password);
                        deviceModel.setIsAuth("y");
                        deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                    }

                    NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
                    // The table was emptied above, so this lookup only finds MACs saved earlier in
                    // the same reply. A later duplicate entry updates that row instead of adding
                    // another one.
                    DeviceModel deviceList = DeviceDao.getDeviceByMac(context, deviceModel.getMac());
                    if (deviceList == null) {
                        DeviceDao.saveDevice(context, deviceModel);
                    } else {
                        DeviceDao.updateDevice(context, deviceModel);
                    }

                }
            }
        } catch (

                Exception e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds shortcuts from a downShortcutDevice reply in one of two formats, chosen from the
     * first entry. The older format only rebuilds device and camera shortcuts and keeps
     * remote-control shortcuts. The newer format deletes shortcuts, device nodes and device
     * plugins and rebuilds them by devType range. Unless the method returns early or throws, it
     * ends by sending a synchroFriends message listing shortcut device MACs.
     */
    public static void downloadShortcut(final Context context, String data) {
        FinalDb db = FinalDb.create(context);
        LogUtil.logMsg(context, "downMsg ===downloadShortcut590====" + data);
        boolean isProduct = false;

        try {
            JSONObject result = new JSONObject(data);
            String res = result.get("res") + "";
            if (res == null || "".equals(res)) {
                return;
            }

            JSONObject resJson = new JSONObject(res);
            String method = resJson.get("method") + "";
            if ("downShortcutDevice".equals(method)) {
                JSONArray jsondata = new JSONArray(result.get("datalist").toString());
                LogUtil.logMsg(context, "short jsonArray.length()===" + jsondata.length());
                if (jsondata.length() == 0) {
                    return;
                }
                // Only the first entry decides the format for the whole list, and an empty list
                // returns before anything is deleted.
                JSONObject json = (JSONObject) jsondata.get(0);
                // entries without a devType use the older format keyed by deviceMac only
                if (json.isNull("devType") || "".equals(json.getString("devType"))) {
                    isProduct = true;
                }

                if (isProduct) {
                    // Remote-control shortcuts are kept, because entries in this format only
                    // rebuild device and camera shortcuts; every other shortcut is deleted.
                    db.deleteByWhere(ShortCutModel.class, "shortcutType not like '%RemoteControl%'");
                } else {
                    // Nodes and plugins are cleared too, since the 100-range and 200-range
                    // branches below recreate them.
                    db.deleteAll(ShortCutModel.class);
                    db.deleteAll(DeviceNodeModel.class);
                    db.deleteAll(DevicePluginModel.class);
                }
                for (int i = 0; i < jsondata.length(); i++) {
                    JSONObject shortJson = (JSONObject) jsondata.get(i);
                    if (isProduct) {
                        // Older-format entries carry either "camera#mac#password" or a plain MAC;
                        // for cameras, part 1 is used as the lookup MAC.
                        String deviceMac = shortJson.getString("deviceMac") + "";
                        String newDeviceMac = "";
                        if (deviceMac.startsWith("camera")) {
                            newDeviceMac = deviceMac.split("#")[1];

                        } else {
                            newDeviceMac = deviceMac;
                        }
                        DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, newDeviceMac);
                        // Non-camera entries need an existing device row; camera entries create or
                        // update their device from the encoded MAC below.
                        if (deviceModel == null && !deviceMac.startsWith("camera")) {
                            continue;
                        }

                        // An existing shortcut for the MAC is updated in place rather than
                        // duplicated, and flag records whether it still has to be inserted.
                        ShortCutModel shortCutModel = ShortcutDao.getShortcutAllByMac(context, newDeviceMac);
                        boolean flag = false;
                        if (shortCutModel == null) {
                            flag = true;
                            shortCutModel = new ShortCutModel();
                        }
                        if (deviceMac.startsWith("camera")) {
                            String[] deviceMacs = deviceMac.split("#");
                            String password = deviceMacs[2];
                            shortCutModel.setDeviceMac(deviceMacs[1]);
                            // A fresh version 10 camera device is built from the encoded MAC and
                            // password, then saved or updated by MAC.
                            deviceModel = new DeviceModel();

                            deviceModel.setMac(deviceMacs[1]);
                            deviceModel.setPassword(deviceMacs[2]);
                            deviceModel.setName(shortJson.getString("deviceName") + "");
                            deviceModel.setVersion(10);

                            deviceModel.setIsAuth("y");
                            deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);


                            DeviceModel deviceList = DeviceDao.getDeviceByMac(context, deviceModel
                                    .getMac());
                            if (deviceList == null) {
                                DeviceDao.saveDevice(context, deviceModel);
                            } else {
                                DeviceDao.updateDevice(context, deviceModel);
                            }
                        } else {
                            shortCutModel.setDeviceMac(newDeviceMac);

                        }
                        shortCutModel.setTitle(shortJson.getString("deviceName") + "");
                        if (deviceMac.contains("#") && deviceMac.startsWith("camera")) {
                            shortCutModel.setShortcutType("kcamera");
                        } else {
                            shortCutModel.setShortcutType("device");
                        }
                        shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                        // relatedid and icon are set provisionally here. If the device row is
                        // found by MAC below, relatedid is replaced with that row's stored id.
                        if (deviceModel == null) {
                            shortCutModel.setRelatedid(0);
                        } else {
                            shortCutModel.setRelatedid(deviceModel.getId());
                        }
                        // Shortcut order follows the entry's position in the reply, starting at 0.
                        shortCutModel.setOrderNo(i);
                        if (deviceModel == null) {
                            shortCutModel.setIcon(DataUtil.getIcon(10));
                        } else {
                            shortCutModel.setIcon(DataUtil.getIcon(deviceModel.getVersion()));
                        }

                        shortCutModel.setDeviceTitle(shortJson.getString("deviceName") + "");

                        // Re-reading by MAC also picks up a camera row saved just above. The
                        // device is marked as having a shortcut ("on", flag "old"), the opposite
                        // of the defaults set by downloadDeivce.
                        DeviceModel _model = DeviceDao.getDeviceByMac(context, newDeviceMac);
                        if (_model != null) {
                            _model.setShortCutExists("on");
                            _model.setFlag("old");
                            DeviceDao.updateDevice(context, _model);
                            shortCutModel.setRelatedid(_model.getId());
                        }
                        if (flag) {
                            ShortcutDao.saveShortcut(context, shortCutModel);
                        } else {
                            ShortcutDao.updateShortcut(context, shortCutModel);
                        }

                    } else {

                        // getInt throws when devType is missing or not numeric, which ends the
                        // whole download; zero or negative codes are skipped.
                        int deviceType = shortJson.getInt("devType");
                        if (deviceType <= 0) {
                            continue;
                        }
                        String deviceName = shortJson.getString("deviceName") + "";
                        String deviceMac = shortJson.getString("deviceMac") + "";
                        String devPassswd = shortJson.getString("devPassswd") + "";
                        // Camera entries keep only part 1 of "camera#mac#password#10" as the MAC.
                        if (deviceType == 10 && deviceMac.contains("#")) {
                            deviceMac = deviceMac.split("#")[1];
                        }
                        String doorType = "";
                        // "kkSmartLock#aa-bb#3#72" gives MAC "aa-bb" and door type "3". Lock
                        // entries with fewer than three parts are skipped.
                        if (deviceType == 72 && deviceMac.contains("#")) {
                            if (deviceMac.split("#").length < 3) {
                                continue;
                            }
                            doorType = deviceMac.split("#")[2];
                            deviceMac = deviceMac.split("#")[1];
                        }
                        DeviceModel deviceModel;
                        // For other encoded values only the part before the first '#' names the
                        // device, for example "mac#dname" for remote controls.
                        if (deviceMac.contains("#")) {
                            deviceModel = DeviceDao.getDeviceByMac(context, deviceMac.split("#")[0]);
                        } else {
                            deviceModel = DeviceDao.getDeviceByMac(context, deviceMac);
                        }
                        // Every entry except cameras and locks needs an existing device row, so
                        // devices must be downloaded before shortcuts.
                        if (deviceModel == null && (deviceType != 10 && deviceType != 72)) {
                            continue;
                        }
                        // Codes below 100 are whole-device shortcuts, keyed by the full MAC
                        // string.
                        if (deviceType < 100) {
                            ShortCutModel shortCutModel = ShortcutDao.getShortcutAllByMac(context, deviceMac);
                            boolean flag = false;
                            if (shortCutModel == null) {
                                flag = true;
                                shortCutModel = new ShortCutModel();
                            }
                            // Cameras get a fresh version 10 device, saved or updated by MAC, just
                            // as in the older format.
                            if (deviceType == 10) {
                                shortCutModel.setDeviceMac(deviceMac);
                                deviceModel = new DeviceModel();
                                deviceModel.setMac(deviceMac);
                                deviceModel.setPassword(devPassswd);
                                deviceModel.setName(deviceName);
                                deviceModel.setVersion(10);
                                deviceModel.setIsAuth("y");
                                deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                DeviceModel deviceList = DeviceDao.getDeviceByMac(context, deviceModel
                                        .getMac());
                                if (deviceList == null) {
                                    DeviceDao.saveDevice(context, deviceModel);
                                } else {
                                    DeviceDao.updateDevice(context, deviceModel);
                                }
                            } else if (deviceType == 72) {
                                // Locks reuse the stored device row if there is one and overwrite
                                // its fields. mulIndex stores the MAC with dashes turned back to
                                // colons in upper case, so "aa-bb" becomes "AA:BB".
                                shortCutModel.setDeviceMac(deviceMac);
                                if (deviceModel == null) {
                                    deviceModel = new DeviceModel();
                                }
                                deviceModel.setMac(deviceMac);
                                deviceModel.setPassword(devPassswd);
                                deviceModel.setName(deviceName);
                                deviceModel.setVersion(72);
                                deviceModel.setIsAuth("y");
                                deviceModel.setDoorType(doorType);
                                deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                deviceModel.setMulIndex(deviceMac.replace("-", ":").toUpperCase());
                                DeviceModel deviceList = DeviceDao.getDeviceByMac(context, deviceMac);
                                if (deviceList == null) {
                                    DeviceDao.saveDevice(context, deviceModel);
                                    // The row is read back after saving so that deviceModel
                                    // carries the stored id used for relatedid below.
                                    deviceModel = DeviceDao.getDeviceByMac(context, deviceMac);
                                } else {
                                    DeviceDao.updateDevice(context, deviceModel);
                                    DeviceModel updatedModel = DeviceDao.getDeviceByMac(context, deviceMac);
                                    System.out.print(updatedModel.toString());
                                }
                            } else {
                                shortCutModel.setDeviceMac(deviceMac);
                            }
                            shortCutModel.setTitle(deviceName);
                            if (deviceType == 10) {
                                shortCutModel.setShortcutType("kcamera");
                            } else {
                                shortCutModel.setShortcutType("device");
                            }
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            if (deviceModel == null) {
                                shortCutModel.setRelatedid(0);
                            } else {
                                shortCutModel.setRelatedid(deviceModel.getId());
                            }
                            shortCutModel.setOrderNo(i);
                            if (deviceModel == null) {
                                shortCutModel.setIcon(DataUtil.getIcon(deviceType));
                            } else {
                                shortCutModel.setIcon(DataUtil.getIcon(deviceModel.getVersion()));
                            }

                            shortCutModel.setDeviceTitle(deviceName);

                            DeviceModel _model = DeviceDao.getDeviceByMac(context, deviceMac);
                            if (_model != null) {
                                _model.setShortCutExists("on");
                                _model.setFlag("old");
                                DeviceDao.updateDevice(context, _model);
                                shortCutModel.setRelatedid(_model.getId());

                            }

                            if (flag) {
                                ShortcutDao.saveShortcut(context, shortCutModel);
                            } else {
                                ShortcutDao.updateShortcut(context, shortCutModel);
                            }
                        } else if (deviceType >= 300 && deviceType < 400) { //遥控器
                            // Remote controls arrive as "mac#dname", and the control must already
                            // exist locally with that name and MAC. deviceModel is non-null here
                            // because of the device check above.
                            if (deviceMac.split("#").length < 2) {
                                continue;
                            }

                            String dname = deviceMac.split("#")[1];
                            String mac = deviceMac.split("#")[0];
                            RemoteControlModel controlModel = RemoteControlDao.getRemoteControlByDnameAndMac(context, dname, mac);
                            if (controlModel == null) {
                                continue;
                            }
                            // A control that already has a shortcut is skipped. The new shortcut
                            // is inserted with db.save rather than through ShortcutDao.
                            boolean relateExist = RemoteControlDao.isExistShortcut(context, controlModel.getId());
                            if (relateExist) {
                                continue;
                            }
                            ShortCutModel shortCutModel = new ShortCutModel();
                            shortCutModel.setIcon(RemoteControlUtil.getIcon(controlModel.getType()));
                            shortCutModel.setIsOn("on");
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            shortCutModel.setOrderNo(i);
                            shortCutModel.setRelatedid(controlModel.getId());
                            shortCutModel.setShortcutType(RemoteControlUtil.getRemoteType
                                    (controlModel.getType()));
                            shortCutModel.setTitle(deviceName);
                            shortCutModel.setDeviceTitle(deviceModel.getName());
                            shortCutModel.setPluginType("other");
                            shortCutModel.setDeviceMac(mac);
                            db.save(shortCutModel);
                        } else if (deviceType >= 100 && deviceType < 200) { //插件
                            // The '#' parts are padded to three entries, so "mac##", which splits
                            // into ["mac"], becomes ["mac", "", ""]. The device MAC used below is
                            // the first part.
                            List<String> deviceMac1 = new ArrayList<String>();
                            String[] split = deviceMac.split("#");
                            for (String ss : split) {
                                deviceMac1.add(ss);
                            }

                            for (int j = 0; j < 3; j++) {
                                if (deviceMac1.size() <= j) {
                                    deviceMac1.add(j, "");
                                }
                            }
                            String mainMac = deviceMac.split("#")[0];
                            String shortcut = DataUtil.shortCutType(deviceType);
                            String newMac = mainMac.split("#")[0];
                            // An existing shortcut with this MAC and the type from
                            // DataUtil.shortCutType is reused. Both values are quote-escaped
                            // because they are spliced into the where clause.
                            List<ShortCutModel> scmodels = ShortcutDao.getShortcutByWhere(context, "deviceMac='" + escapeSqlString(newMac) + "' and " +
                                    "shortcutType='" + escapeSqlString(shortcut) + "'");
                            ShortCutModel shortCutModel = null;
                            boolean isAdd = false;
                            if (scmodels == null || scmodels.size() == 0) {
                                shortCutModel = new ShortCutModel();
                                isAdd = true;
                            } else {
                                shortCutModel = scmodels.get(0);
                            }
                            // Version 9 devices keep modules as device nodes. The node is found by
                            // MAC and type, using the type without its "fox_" prefix for code 106;
                            // it is created if absent, or renamed and shown otherwise. The
                            // shortcut is then stored with saveShortcutForFox, and the continue
                            // skips the plugin path below.
                            if (deviceModel.getVersion() == 9) {
                                DeviceNodeModel plugin = null;
                                if (deviceType == 106) {
                                    plugin = DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, mainMac, shortcut.replace("fox_", ""));
                                } else {
                                    plugin = DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, mainMac, shortcut);
                                }
                                if (plugin == null) {
                                    plugin = new DeviceNodeModel();
                                    plugin.setMac(mainMac);
                                    plugin.setNodeLongAdress(shortcut);
                                    plugin.setNodeShortAdress(shortcut);
                                    plugin.setIsShowInShortcut(true);
                                    plugin.setNodeType(shortcut);
                                    if (deviceType == 106) {
                                        plugin.setNodeLongAdress(shortcut.replace("fox_", ""));
                                        plugin.setNodeShortAdress(shortcut.replace("fox_", ""));
                                        plugin.setNodeType(shortcut.replace("fox_", ""));
                                    }
                                    plugin.setState("online");
                                    plugin.setNodeName(deviceName);
                                    DeviceNodeDao.saveDeviceNode(context, plugin);
                                } else {
                                    plugin.setNodeName(deviceName);
                                    plugin.setIsShowInShortcut(true);
                                    db.update(plugin);
                                }
                                if (deviceType == 106) {
                                    plugin = DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, mainMac, shortcut.replace("fox_", ""));
                                } else {
                                    plugin = DeviceNodeDao.findDeviceNodeByMacAndNodeType(context, mainMac, shortcut);
                                }
                                shortCutModel.setDeviceMac(mainMac);
                                shortCutModel.setRelatedid(deviceModel.getId());
                                shortCutModel.setDeviceTitle(deviceModel.getName());
                                shortCutModel.setTitle(deviceName);
                                String nodeType = shortcut;
                                shortCutModel.setShortcutType(nodeType);
                                shortCutModel.setPluginMac(nodeType);
                                // Code 106 sets pluginMac "nl_module" and pluginType "fox_nl_",
                                // while 100 and 101 set "fox_ir_" and "fox_rf_". Other codes keep
                                // the pluginType of a reused shortcut.
                                if (deviceType == 106) {
                                    shortCutModel.setPluginMac("nl_module");
                                    shortCutModel.setPluginType("fox_nl_");
                                } else if (deviceType == 100) {
                                    shortCutModel.setPluginType("fox_ir_");
                                } else if (deviceType == 101) {
                                    shortCutModel.setPluginType("fox_rf_");
                                }
                                shortCutModel.setOrderNo(i);
                                shortCutModel.setIsOn(deviceModel.getStatus());
                                shortCutModel.setIsOnline(deviceModel.getIsOnline());
                                shortCutModel.setIcon(DataUtil.getPlugIcon(nodeType));
                                if (isAdd) {
                                    ShortcutDao.saveShortcutForFox(context, shortCutModel);
                                } else {
                                    ShortcutDao.updateShortcut(context, shortCutModel);
                                }
                                continue;
                            }

                            // For other device versions, a DevicePluginModel found by MAC and name
                            // is renamed, or a new one is saved, and the shortcut's relatedid
                            // points at it.
                            List<DevicePluginModel> pluginModels = DevicePluginDao.getDeviceByMacAndPlugName
                                    (context, mainMac, deviceName);
                            DevicePluginModel pluginModel = new DevicePluginModel();
                            if (pluginModels == null || pluginModels.size() == 0) {
                                pluginModel.setMac(mainMac);
                                pluginModel.setPluginName(deviceName);
                                db.save(pluginModel);

                            } else {
                                pluginModel = pluginModels.get(0);
                                pluginModel.setPluginName(deviceName);
                                db.update(pluginModel);

                            }
                            shortCutModel.setOrderNo(i);
                            shortCutModel.setRelatedid(pluginModel.getId());
                            shortCutModel.setDeviceTitle(deviceModel.getName());
                            shortCutModel.setTitle(deviceName);
                            shortCutModel.setDeviceMac(mainMac);
                            shortCutModel.setShortcutType(shortcut);
                            shortCutModel.setIcon(DataUtil.getPlugIcon(shortcut));
                            // Module shortcuts start with isOn "closed" and an empty pluginMac.
                            shortCutModel.setIsOn("closed");
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            shortCutModel.setPluginMac("");
                            // pluginType is the three-character prefix of the shortcut type, so a
                            // type starting "ir_" gives "ir_". A type matching none of these
                            // prefixes keeps its previous pluginType.
                            if (DataUtil.shortCutType(deviceType).startsWith("rt_")) {
                                shortCutModel.setPluginType("rt_");
                            } else if (DataUtil.shortCutType(deviceType).startsWith("ir_")) {
                                shortCutModel.setPluginType("ir_");
                            } else if (DataUtil.shortCutType(deviceType).startsWith("rf_")) {
                                shortCutModel.setPluginType("rf_");
                            } else if (DataUtil.shortCutType(deviceType).startsWith("tp_")) {
                                shortCutModel.setPluginType("tp_");
                            } else if (DataUtil.shortCutType(deviceType).startsWith("vd_")) {
                                shortCutModel.setPluginType("vd_");
                            } else if (DataUtil.shortCutType(deviceType).startsWith("yg_")) {
                                shortCutModel.setPluginType("yg_");
                            }

                            if (isAdd) {
                                ShortcutDao.saveShortcut(context, shortCutModel);
                            } else {
                                ShortcutDao.updateShortcut(context, shortCutModel);
                            }
                        } else if (deviceType >= 200 && deviceType < 300) {
                            // Nodes need all three parts, "mac#longAddress#shortAddress", matching
                            // what uploadShortcut sends for fox_ shortcuts.
                            List<String> deviceMac1 = new ArrayList<String>();
                            String[] split = deviceMac.split("#");
                            for (String ss : split) {
                                deviceMac1.add(ss);
                            }

                            if (deviceMac1.size() < 3) {
                                continue;
                            }
                            String shortcutType = DataUtil.shortCutType(deviceType);
                            DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress
                                    (context, deviceMac1.get(0), deviceMac1.get(1));
                            if (deviceNodeModel == null) {
                                deviceNodeModel = new DeviceNodeModel();
                                deviceNodeModel.setMac(deviceMac1.get(0));
                                deviceNodeModel.setNodeLongAdress(deviceMac1.get(1));
                                deviceNodeModel.setNodeShortAdress(deviceMac1.get(2));
                                deviceNodeModel.setIsShowInShortcut(true);
                                deviceNodeModel.setNodeType(DataUtil.getZgbType(deviceType));
                                deviceNodeModel.setState("online");
                                deviceNodeModel.setUrl(DataUtil.getZigbeeFirmwareUpdateUrl(context,
                                        DataUtil.getZgbType(deviceType)));
                                deviceNodeModel.setNodeName(deviceName);
                                DeviceNodeDao.saveDeviceNode(context, deviceNodeModel);
                            }
                            deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress
                                    (context, deviceMac1.get(0), deviceMac1.get(1));
                            ShortCutModel shortCutModel = new ShortCutModel();
                            boolean create = true;
                            // The shortcut is matched by pluginMac equal to the node's long
                            // address and updated when found. Otherwise a new one is added with
                            // saveShortcutForFox.
                            List<ShortCutModel> models = ShortcutDao.getShortcutByWhere(context,
                                    "pluginMac='" + escapeSqlString(deviceMac1.get(1)) + "'");
                            if (models != null && models.size() > 0) {
                                shortCutModel = models.get(0);
                                create = false;
                            }

                            shortCutModel.setDeviceMac(deviceMac1.get(0));
                            shortCutModel.setIcon(DataUtil.getPlugIcon(shortcutType));
                            shortCutModel.setIsOn(deviceModel.getStatus());
                            shortCutModel.setIsOnline(deviceModel.getIsOnline());
                            shortCutModel.setOrderNo(i);
                            shortCutModel.setPluginMac(deviceNodeModel.getNodeLongAdress());

                            // Removing "module" from the type gives the plugin type, so
                            // "fox_rt_module" becomes "fox_rt_".
                            shortCutModel.setPluginType(shortcutType.replace("module", ""));
                            shortCutModel.setShortcutType(shortcutType);
                            shortCutModel.setDeviceTitle(deviceModel.getName());
                            // The title comes from the node's stored name, so when the node
                            // already existed, the entry's deviceName is not applied.
                            shortCutModel.setTitle(deviceNodeModel.getNodeName());
                            shortCutModel.setRelatedid(deviceModel.getId());

                            if (create) {
                                ShortcutDao.saveShortcutForFox(context, shortCutModel);
                            } else {
                                ShortcutDao.updateShortcut(context, shortCutModel);
                            }

                        } else if (deviceType == 400 || deviceType == 401 || deviceType == 402) {
                            // Multi-socket channels arrive as "mac#index". The index must be an
                            // integer, otherwise parseInt throws, and DataUtil.getMulType maps it
                            // to the plugin type the shortcut is matched by.
                            List<String> deviceMac1 = new ArrayList<String>();
                            String[] split = deviceMac.split("#");
                            for (String ss : split) {
                                deviceMac1.add(ss);
                            }

                            if (deviceMac1.size() < 2) {
                                continue;
                            }
                            String pluginType = DataUtil.getMulType(Integer.parseInt(deviceMac1.get(1)));
                            List<ShortCutModel> scmodels = ShortcutDao.getShortcutByWhere(context, "deviceMac='" + escapeSqlString(deviceMac1.get(0)) + "' and " +
                                    "pluginType = '" + escapeSqlString(pluginType) + "'");
                            ShortCutModel shortCutModel = null;
                            boolean isAdd = false;
                            if (scmodels == null || scmodels.size() == 0) {
                                shortCutModel = new ShortCutModel();
                                isAdd = true;
                            } else {
                                shortCutModel = scmodels.get(0);
                            }
                            shortCutModel.setDeviceMac(deviceMac1.get(0));
                            shortCutModel.setIcon(DataUtil.getPlugIcon(pluginType));
                            shortCutModel.setIsOn(deviceModel.getStatus());
                            shortCutModel.setIsOnline(deviceModel.getIsOnline());
                            shortCutModel.setOrderNo(i);
                            shortCutModel.setPluginMac(deviceMac1.get(0));
                            shortCutModel.setPluginType(pluginType);
                            shortCutModel.setShortcutType(pluginType);
                            // Channel shortcuts take their device title from MulDeviceUtil rather
                            // than the plain device name.
                            shortCutModel.setDeviceTitle(MulDeviceUtil.getMulDeviceTitle(deviceModel, null));
                            shortCutModel.setTitle(deviceName);
                            shortCutModel.setRelatedid(deviceModel.getId());
                            if (isAdd) {
                                ShortcutDao.saveShortcut(context, shortCutModel);
                            } else {
                                ShortcutDao.updateShortcut(context, shortCutModel);
                            }
                        }
                    }
                }
            }
            // Only for the older format: each node marked for shortcuts whose device exists gets a
            // fox_ shortcut if none exists yet. Nodes of type nl_module are matched by device MAC
            // and shortcut type, the others by long address, and new shortcuts are appended using
            // the current shortcut count as their order.
            if (isProduct) {
                List<DeviceNodeModel> deiveNodeModels = db.findAll(DeviceNodeModel.class);
                for (int i = 0; i < deiveNodeModels.size(); i++) {
                    DeviceNodeModel model = deiveNodeModels.get(i);
                    if (model.isShowInShortcut()) {
                        DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, model.getMac());
                        if (deviceModel != null) {
                            if ("nl_module".equals(model.getNodeType())) {
                                List<ShortCutModel> sc = ShortcutDao.getShortcutByWhere(context, "deviceMac='" + escapeSqlString(model.getMac()) + "' and " +
                                        "shortcutType='fox_nl_module'");
                                if (sc == null || sc.size() <= 0) {

                                    ShortCutModel plugin = new ShortCutModel();
                                    plugin.setDeviceMac(model.getMac());
                                    plugin.setIcon(R.drawable.home_fox_light);
                                    plugin.setIsOn(deviceModel.getStatus());
                                    plugin.setIsOnline(deviceModel.getIsOnline());
                                    plugin.setOrderNo(ShortcutDao.getShortcutCount(context));
                                    plugin.setPluginMac("nl_module");
                                    plugin.setPluginType("fox_nl_");
                                    plugin.setShortcutType("fox_nl_module");
                                    plugin.setDeviceTitle(deviceModel.getName());
                                    // The title is read through the static MainActivity.ma. If
                                    // that is null, the exception skips the remaining nodes and
                                    // the synchroFriends message.
                                    plugin.setTitle(MainActivity.ma.getResources().getString(R.string.sensor_light_1264));
                                    plugin.setRelatedid(deviceModel.getId());

                                    ShortcutDao.saveShortcutForFox(context, plugin);
                                }
                            } else if ("rt_zigbee".equals(model.getNodeType())) {
                                // rt_zigbee, tp_zigbee, mc_zigbee, minik_zigbee and
                                // smartlock_zigbee nodes follow the same pattern, differing only
                                // in icon, pluginType and shortcutType. Node types not listed here
                                // get no shortcut.
                                List<ShortCutModel> sc = ShortcutDao.getShortcutByWhere(context, "pluginMac='" + escapeSqlString(model.getNodeLongAdress()) + "'");
                                if (sc == null || sc.size() <= 0) {

                                    ShortCutModel plugin = new ShortCutModel();
                                    plugin.setDeviceMac(model.getMac());
                                    plugin.setIcon(R.drawable.home_human_icon);
                                    plugin.setIsOn(deviceModel.getStatus());
                                    plugin.setIsOnline(deviceModel.getIsOnline());
                                    plugin.setOrderNo(ShortcutDao.getShortcutCount(context));
                                    plugin.setPluginMac(model.getNodeLongAdress());
                                    plugin.setPluginType("fox_rt_");
                                    plugin.setShortcutType("fox_rt_module");
                                    plugin.setDeviceTitle(deviceModel.getName());
                                    plugin.setTitle(model.getNodeName());
                                    plugin.setRelatedid(deviceModel.getId());

                                    ShortcutDao.saveShortcutForFox(context, plugin);
                                }
                            } else if ("tp_zigbee".equals(model.getNodeType())) {
                                List<ShortCutModel> sc = ShortcutDao.getShortcutByWhere(context, "pluginMac='" + escapeSqlString(model.getNodeLongAdress()) + "'");
                                if (sc == null || sc.size() <= 0) {

                                    ShortCutModel plugin = new ShortCutModel();
                                    plugin.setDeviceMac(model.getMac());
                                    plugin.setIcon(R.drawable.home_env_icon);
                                    plugin.setIsOn(deviceModel.getStatus());
                                    plugin.setIsOnline(deviceModel.getIsOnline());
                                    plugin.setOrderNo(ShortcutDao.getShortcutCount(context));
                                    plugin.setPluginMac(model.getNodeLongAdress());
                                    plugin.setPluginType("fox_tp_");
                                    plugin.setShortcutType("fox_tp_module");
                                    plugin.setDeviceTitle(deviceModel.getName());
                                    plugin.setTitle(model.getNodeName());
                                    plugin.setRelatedid(deviceModel.getId());

                                    ShortcutDao.saveShortcutForFox(context, plugin);
                                }
                            } else if ("mc_zigbee".equals(model.getNodeType())) {
                                List<ShortCutModel> sc = ShortcutDao.getShortcutByWhere(context, "pluginMac='" + escapeSqlString(model.getNodeLongAdress()) + "'");
                                if (sc == null || sc.size() <= 0) {

                                    ShortCutModel plugin = new ShortCutModel();
                                    plugin.setDeviceMac(model.getMac());
                                    plugin.setIcon(R.drawable.home_menci);
                                    plugin.setIsOn(deviceModel.getStatus());
                                    plugin.setIsOnline(deviceModel.getIsOnline());
                                    plugin.setOrderNo(ShortcutDao.getShortcutCount(context));
                                    plugin.setPluginMac(model.getNodeLongAdress());
                                    plugin.setPluginType("fox_mc_");
                                    plugin.setShortcutType("fox_mc_module");
                                    plugin.setDeviceTitle(deviceModel.getName());
                                    plugin.setTitle(model.getNodeName());
                                    plugin.setRelatedid(deviceModel.getId());

                                    ShortcutDao.saveShortcutForFox(context, plugin);
                                }
                            } else if ("minik_zigbee".equals(model.getNodeType())) {
                                List<ShortCutModel> sc = ShortcutDao.getShortcutByWhere(context, "pluginMac='" + escapeSqlString(model.getNodeLongAdress()) + "'");
                                if (sc == null || sc.size() <= 0) {

                                    ShortCutModel plugin = new ShortCutModel();
                                    plugin.setDeviceMac(model.getMac());
                                    plugin.setIcon(R.drawable.home_plug_generation3_icon);
                                    plugin.setIsOn(deviceModel.getStatus());
                                    plugin.setIsOnline(deviceModel.getIsOnline());
                                    plugin.setOrderNo(ShortcutDao.getShortcutCount(context));
                                    plugin.setPluginMac(model.getNodeLongAdress());
                                    plugin.setPluginType("fox_minik_");
                                    plugin.setShortcutType("fox_minik_module");
                                    plugin.setDeviceTitle(deviceModel.getName());
                                    plugin.setTitle(model.getNodeName());
                                    plugin.setRelatedid(deviceModel.getId());

                                    ShortcutDao.saveShortcutForFox(context, plugin);
                                }
                            } else if ("smartlock_zigbee".equals(model.getNodeType())) {
                                List<ShortCutModel> sc = ShortcutDao.getShortcutByWhere(context, "pluginMac='" + escapeSqlString(model.getNodeLongAdress()) + "'");
                                if (sc == null || sc.size() <= 0) {

                                    ShortCutModel plugin = new ShortCutModel();
                                    plugin.setDeviceMac(model.getMac());
                                    plugin.setIcon(R.drawable.home_smart_lock);
                                    plugin.setIsOn(deviceModel.getStatus());
                                    plugin.setIsOnline(deviceModel.getIsOnline());
                                    plugin.setOrderNo(ShortcutDao.getShortcutCount(context));
                                    plugin.setPluginMac(model.getNodeLongAdress());
                                    plugin.setPluginType("fox_smartlock_");
                                    plugin.setShortcutType("fox_smartlock_module");
                                    plugin.setDeviceTitle(deviceModel.getName());
                                    plugin.setTitle(model.getNodeName());
                                    plugin.setRelatedid(deviceModel.getId());

                                    ShortcutDao.saveShortcutForFox(context, plugin);
                                }
                            }

                        }
                    }
                }
            }

            // The phone's own MAC is normalized, so "AA:BB:CC" becomes "aa-bb-cc".
            String mac1 = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);

            // Friend shortcut MACs are joined with commas, skipping those for which checkMac
            // returns 1, and the leading comma is removed. MACs "m1" and "m2" give
            // "aa-bb-cc_m1,m2", and an empty list gives "aa-bb-cc_".
            List<ShortCutModel> shortCutModels = ShortcutDao.getDeviceAllWhereFriend(context);
            String content = "";
            for (ShortCutModel model : shortCutModels) {
                if (DataUtil.checkMac(model.getDeviceMac()) == 1) {
                    continue;
                }
                content += "," + model.getDeviceMac();

            }
            if (!content.equals("")) {
                content = content.substring(1);
            }
            String msg = mac1 + "_" + content;

            try {
                // The message is encoded with EncryptUtil.minaEncode and sent without waiting for
                // a response; a failure is only printed.
                MinaUtil.sendMsgWithNoResponse(null, "synchroFriends:" + EncryptUtil.minaEncode(msg));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the device list; downloadDeivce accepts only replies that echo the method
     * downDevice. Here data is a nested object, unlike the string-encoded data of the uploads.
     */
    public static void sendDownDeviceMsg(Context context, MinaSSLReceiveListener listener) {
        String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("method", "downDevice");
            JSONObject jsonData = new JSONObject();
            jsonData.put("userid", uid);
            msgJson.put("data", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logMsg(context, "updatata===sendDownDeviceMsg===" + msgJson);

        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);

    }

    /**
     * Requests the shortcut list that downloadShortcut parses; it matches on the method name
     * downShortcutDevice.
     */
    public static void sendDownShortcutMsg(Context context, MinaSSLReceiveListener listener) {
        String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("method", "downShortcutDevice");
            JSONObject jsonData = new JSONObject();
            jsonData.put("userid", uid);
            msgJson.put("data", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logMsg(context, "updatata===sendDownShortcutMsg===" + msgJson);
        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);

    }

    /**
     * Requests linkages for downLinkage, which matches on the method name downLinkage.
     */
    public static void sendDownLinkageMsg(Context context, MinaSSLReceiveListener listener) {
        String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("method", "downLinkage");
            JSONObject jsonData = new JSONObject();
            jsonData.put("userid", uid);
            // sceneid is the fixed value "1" in every request.
            jsonData.put("sceneid", "1");
            msgJson.put("data", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.logMsg(context, "updatata======" + msgJson);
        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);

    }

    /**
     * Requests the user profile that downUserInfo parses. The outer catch is empty, so a failure
     * here is not logged.
     */
    public static void sendGetUserInfo(final Context context, final MinaSSLReceiveListener
            listener) {
        try {
            String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
            JSONObject msgJson = new JSONObject();
            try {
                msgJson.put("method", "getUserInfo");

                JSONObject jsonData = new JSONObject();
                jsonData.put("userid", uid);
                msgJson.put("data", jsonData);

            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.logMsg(context, "updatata======" + msgJson);
            MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
            minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);
        } catch (Exception e) {
        }
    }

    /**
     * Requests the light groups that downloadKlight parses; it matches on the method name
     * downShortcutGroup.
     */
    public static void sendDownKlightgroupMsg(Context context, MinaSSLReceiveListener listener) {
        String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("method", "downShortcutGroup");
            JSONObject jsonData = new JSONObject();
            jsonData.put("userid", uid);
            msgJson.put("data", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logMsg(context, "updatata======" + msgJson);
        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);

    }

    /**
     * Replaces the light-group table from a downShortcutGroup reply. Groups are added together
     * with their shortcut, and only for the types "klightgroup" and "406"; entries with other
     * types are skipped.
     */
    public static void downloadKlight(final Context context, String data) {
        FinalDb db = FinalDb.create(context);
        LogUtil.logMsg(context, "downMsg ====downloadKlight===" + data);
        try {
            JSONObject result = new JSONObject(data);
            String res = result.get("res") + "";
            if (res == null || "".equals(res)) {
                return;
            }
            JSONObject resJson = new JSONObject(res);
            String method = resJson.get("method") + "";
            if ("downShortcutGroup".equals(method)) {
                JSONArray jsondata = new JSONArray(result.get("datalist").toString());
                db.deleteAll(KLightGroupModel.class);
                for (int i = 0; i < jsondata.length(); i++) {
                    JSONObject json = (JSONObject) jsondata.get(i);

                    KLightGroupModel model = new KLightGroupModel();
                    // MAC lists are stored with a trailing comma, so "aa,bb" is kept as "aa,bb,",
                    // the form updateKlightGroup strips again.
                    if (!json.getString("macs").endsWith(",")) {
                        model.setLightmacs(json.getString("macs") + ",");
                    } else {
                        model.setLightmacs(json.getString("macs"));
                    }
                    model.setGroupTitle("" + json.getString("name"));
                    model.setPwd("nopassword");
                    model.setStatus("open");
                    if ("klightgroup".equals(json.getString("type"))) {
                        model.setVersion(403);
                        // The table was emptied above, so this check only skips a MAC list
                        // repeated within the same reply. The id returned by addKLightGroup links
                        // the new shortcut to the group.
                        if (KLightGroupDao.getKlightGroupByMac(context, model.getLightmacs()) == null) {
                            ShortcutDao.addShortcutByKLightGroup(context, KLightGroupDao.addKLightGroup(context, model));
                        }
                    } else if ("406".equals(json.getString("type"))) {
                        model.setVersion(406);
                        if (KLightGroupDao.getKlightGroupByMac(context, model.getLightmacs()) == null) {
                            ShortcutDao.addShortcutByBulbGroup(context, KLightGroupDao.addKLightGroup(context, model));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the user profile from a getUserInfo reply. Outer errors are swallowed without a log.
     */
    public static void downUserInfo(Context context, String data) {
        FinalDb db = FinalDb.create(context);
        try {
            JSONObject result = new JSONObject(data);
            String res = result.get("res") + "";
            if (res == null || "".equals(res)) {
                return;
            }
            JSONObject resJson = new JSONObject(res);
            String method = resJson.get("method") + "";
            if ("getUserInfo".equals(method)) {
                JSONArray jsondata = new JSONArray(result.get("datalist").toString());
                // Existing users are deleted only when the reply lists at least one user, but the
                // "userface" preferences are cleared in either case.
                if (jsondata.length() != 0) {
                    db.deleteAll(UserModel.class);
                }
                LocalInfoUtil.clearValues(context, "userface");
                for (int i = 0; i < jsondata.length(); i++) {
                    JSONObject json = (JSONObject) jsondata.get(i);
                    UserModel model = new UserModel();
                    model.setBirthday("" + json.getString("birthday"));
                    model.setNickname("" + json.getString("nickname"));
                    // A points value of JSON null arrives as the text "null" and is stored as "0".
                    String points = ("" + json.getString("points")).equals("null") ? "0" : "" + json.getString("points");
                    model.setPoints(points);
                    model.setSex("" + json.getString("sex"));
                    model.setUserId("" + json.getString("userid"));
                    model.setMobilenum("" + json.getString("mobilenum"));
                    model.setPwd("" + json.getString("pwd"));
                    UserDao.saveUser(context, model);


                    // The image is saved in its own try, so a missing or bad image does not stop
                    // the loop or undo the saved user.
                    try {
                        SceneUtil.saveImage(context, json.getString("imageData"), json.getString("imageType"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the whole label layout as an uploadLabelList message. The first entry is the fixed
     * allDev list with every shortcut at pos 1 to n, followed by one entry per user label with its
     * stored order. Each device is named by a uniqueId whose second '#' field is a type tag: 1
     * device, 10 camera, 72 lock, 2 module or node, 3 remote control, 4 channel, 5 light group and
     * 406 bulb group. downloadLabel parses these tags back.
     */
    public static void uploadLabel(Context context, MinaSSLReceiveListener listener) {
        String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");


        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("labelId", "allDev");
            // The allDev entry has a fixed id and name, and downloadLabel recognizes it by either
            // one.
            jsonObj.put("labelName", "全部设备");
            jsonObj.put("pos", "0");
            List<ShortCutModel> shortCutModels = ShortcutDao.getAllShortcut(context);
            JSONArray jsonArray2 = new JSONArray();
            if (shortCutModels != null && shortCutModels.size() > 0) {
                for (int i = 0; i < shortCutModels.size(); i++) {
                    ShortCutModel shortCutModel = shortCutModels.get(i);
                    JSONObject jsonObject2 = new JSONObject();
                    if ("device".equals(shortCutModel.getShortcutType())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#1");

                        // A device shortcut with the door icon is treated as a lock, and its
                        // uniqueId is replaced with the "#72" form using lowercase, dash-separated
                        // MACs.
                        if (shortCutModel.getIcon() == R.drawable.home_door) {
                            if (shortCutModel.getDeviceMac().contains(":")) {
                                jsonObject2.put("uniqueId", shortCutModel.getDeviceMac().replace
                                        (":", "-").toLowerCase() + "#72");
                            } else {
                                jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#72");
                            }
                        }
                    } else if ("kcamera".equals(shortCutModel.getShortcutType())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#10");

                    } else if (shortCutModel.getShortcutType().contains("RemoteControl")) {
                        // A null shortcut type or a missing remote control throws here, and the
                        // catch below replaces the whole allDev devlist with an empty array.
                        RemoteControlModel controlModel = RemoteControlDao.getControlById(context, shortCutModel.getRelatedid());
                        String dname = controlModel.getDname();
                        if (controlModel.getType() == 11 || controlModel.getType() == 12) {
                            dname = controlModel.getHistory();
                        }
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#3#" +
                                dname);
                    } else if (("shortCut_mul_1_relay").equals(shortCutModel.getShortcutType())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 1);
                    } else if (("shortCut_mul_2_relay").equals(shortCutModel.getShortcutType())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 2);
                    } else if (("shortCut_mul_3_relay").equals(shortCutModel.getShortcutType())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 3);
                    } else if (("shortCut_mul_1_usb").equals(shortCutModel.getShortcutType())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 4);
                    } else if (("shortCut_mul_2_usb").equals(shortCutModel.getShortcutType())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 5);
                    } else if (("shortCut_micMul_1_relay").equals(shortCutModel.getShortcutType
                            ())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 6);
                    } else if (("shortCut_micMul_2_relay").equals(shortCutModel.getShortcutType
                            ())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 7);
                    } else if (("shortCut_micMul_3_relay").equals(shortCutModel.getShortcutType
                            ())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 8);
                    } else if (("shortCut_micMul_4_relay").equals(shortCutModel.getShortcutType
                            ())) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 9);
                    } else if ("klightgroup".equals(shortCutModel.getShortcutType())) {
                        String mac = shortCutModel.getDeviceMac();
                        if (mac.endsWith(",")) {
                            jsonObject2.put("uniqueId", mac.substring(0, mac.length() - 1) + "#5");
                        } else {
                            jsonObject2.put("uniqueId", mac + "#5");

                        }

                    } else if ("kbulbgroup".equals(shortCutModel.getShortcutType())) {
                        String mac = shortCutModel.getDeviceMac();
                        if (mac.endsWith(",")) {
                            jsonObject2.put("uniqueId", mac.substring(0, mac.length() - 1) + "#406");
                        } else {
                            jsonObject2.put("uniqueId", mac + "#406");

                        }

                    } else {
                        // Other types are tagged 2 with the code from DataUtil.isType. Codes 200
                        // to 299 add the node's long address, such as "mac#2#201#addr", while
                        // others end with '#', such as "mac#2#102#".
                        int deviceType = DataUtil.isType(shortCutModel.getShortcutType());
                        if (deviceType >= 200 && deviceType < 300) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#2#" +
                                    deviceType + "#" + shortCutModel.getPluginMac());
                        } else {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#2#" +
                                    deviceType + "#");
                        }

                    }
                    // Positions in the allDev list are 1-based and follow the shortcut list order.
                    jsonObject2.put("pos", i + 1);
                    jsonArray2.put(jsonObject2);
                }
            }
            jsonObj.put("devlist", jsonArray2);
        } catch (Exception e) {
            // After an error the label is still sent, with an empty devlist.
            try {
                jsonObj.put("devlist", new JSONArray());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        jsonArray.put(jsonObj);

        // User labels follow the allDev entry in the order the DAO returns them.
        List<DeviceLabelModel> deviceLabelModels = DeviceLabelDao.getDeviceLabelList(context);
        for (DeviceLabelModel deviceLabelModel : deviceLabelModels) {
            JSONObject jsonObj2 = new JSONObject();
            try {
                // A user label's id is its save_time, and pos is its stored label_order.
                jsonObj2.put("labelId", deviceLabelModel.getSave_time());
                String name = deviceLabelModel.getTitle();
                jsonObj2.put("labelName", name);
                jsonObj2.put("pos", deviceLabelModel.getLabel_order());

                // Order rows belong to the label through its save_time.
                List<LabelDeviceOrderModel> orderModels = LabelDeviceOrderDao.findAllByDevideLabelId(context, deviceLabelModel.getSave_time());
                JSONArray jsonArray2 = new JSONArray();
                for (LabelDeviceOrderModel model : orderModels) {
                    if (model == null) {
                        return;
                    }
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("pos", model.getDevice_order());
                    String shortuMac = model.getLabel_mac();

                    // label_mac has the form "deviceMac #type #pluginType #pluginMac #relatedid ",
                    // as written by downloadLabel, and each part is split on '#' with spaces
                    // removed. "aa #fox_rt_module #fox_rt_ #n1 #5 " yields "aa", "fox_rt_module",
                    // "fox_rt_", "n1" and 5. Fewer than five parts throws, and the label is then
                    // sent with an empty devlist.
                    String deviceMac = shortuMac.split("#")[0].replace(" ", "") + "";
                    String shortcutType = shortuMac.split("#")[1].replace(" ", "") + "";
                    String pluginType = shortuMac.split("#")[2].replace(" ", "") + "";
                    String pluginMac = shortuMac.split("#")[3].replace(" ", "") + "";
                    int relate = Integer.parseInt(shortuMac.split("#")[4].replace(" ", ""));
                    ShortCutModel shortCutModel = ShortcutDao.getShortCutModel(context,
                            deviceMac, shortcutType, pluginType, pluginMac, relate);
                    if (shortCutModel == null) {
                        continue;
                    }
                    // The stored shortcut_version picks the tag. Below 100 gives a device form (10
                    // camera, 72 lock, otherwise 1), 100 to 299 a module or node, 300 to 399 a
                    // remote control, 400 to 402 a channel, 403 a light group tagged 5 and 406 a
                    // bulb group.
                    if (model.getShortcut_version() < 100) {
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#1");
                        if (model.getShortcut_version() == 10) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#10");
                        } else if (model.getShortcut_version() == 72) {
                            if (shortCutModel.getDeviceMac().contains(":")) {
                                jsonObject2.put("uniqueId", shortCutModel.getDeviceMac().replace
                                        (":", "-").toLowerCase() + "#72");
                            } else {
                                jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#72");
                            }
                        }
                    } else if (model.getShortcut_version() >= 100 && model.getShortcut_version
                            () < 300) {
                        int deviceType = DataUtil.isType(shortCutModel.getShortcutType());
                        if (deviceType >= 200 && deviceType < 300) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#2#" +
                                    deviceType + "#" + shortCutModel.getPluginMac());
                        } else {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#2#" +
                                    deviceType + "#");
                        }
                    } else if (model.getShortcut_version() >= 300 && model.getShortcut_version
                            () < 400) {
                        // Remote controls use history for types 11 and 12 and dname otherwise, the
                        // same rule uploadShortcut applies.
                        RemoteControlModel controlModel = RemoteControlDao.getControlById(context, shortCutModel.getRelatedid());
                        String dname = controlModel.getDname();
                        if (controlModel.getType() == 11 || controlModel.getType() == 12) {
                            dname = controlModel.getHistory();
                        }
                        jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#3#" +
                                dname);
                    } else if (model.getShortcut_version() == 400 || model.getShortcut_version()
                            == 401 || model.getShortcut_version() == 402) {
                        // Channel indices 1 to 9 match those used in uploadShortcut and the allDev
                        // list.
                        if (("shortCut_mul_1_relay").equals(shortCutModel.getShortcutType())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 1);
                        } else if (("shortCut_mul_2_relay").equals(shortCutModel.getShortcutType())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 2);
                        } else if (("shortCut_mul_3_relay").equals(shortCutModel.getShortcutType())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 3);
                        } else if (("shortCut_mul_1_usb").equals(shortCutModel.getShortcutType())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 4);
                        } else if (("shortCut_mul_2_usb").equals(shortCutModel.getShortcutType())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 5);
                        } else if (("shortCut_micMul_1_relay").equals(shortCutModel.getShortcutType
                                ())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 6);
                        } else if (("shortCut_micMul_2_relay").equals(shortCutModel.getShortcutType
                                ())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 7);
                        } else if (("shortCut_micMul_3_relay").equals(shortCutModel.getShortcutType
                                ())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 8);
                        } else if (("shortCut_micMul_4_relay").equals(shortCutModel.getShortcutType
                                ())) {
                            jsonObject2.put("uniqueId", shortCutModel.getDeviceMac() + "#4#" + 9);
                        }
                    } else if (model.getShortcut_version() == 403) {
                        // A group's MAC list loses its trailing comma before the tag, so "aa,bb,"
                        // becomes "aa,bb#5".
                        String mac = shortCutModel.getDeviceMac();
                        if (mac.endsWith(",")) {
                            jsonObject2.put("uniqueId", mac.substring(0, mac.length() - 1) + "#" +
                                    5);
                        } else {
                            jsonObject2.put("uniqueId", mac + "#5");

                        }

                    } else if (model.getShortcut_version() == 406) {
                        String mac = shortCutModel.getDeviceMac();
                        if (mac.endsWith(",")) {
                            jsonObject2.put("uniqueId", mac.substring(0, mac.length() - 1) + "#406");
                        } else {
                            jsonObject2.put("uniqueId", mac + "#406");

                        }

                    }
                    jsonArray2.put(jsonObject2);
                }
                jsonObj2.put("devlist", jsonArray2);
            } catch (Exception e) {
                try {
                    jsonObj2.put("devlist", new JSONArray());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            jsonArray.put(jsonObj2);
        }


        // As in the other uploads, the key is userId and data is sent as a string.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userId", "" + uid);
            jsonData.put("labelList", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("method", "uploadLabelList");
            msgJson.put("data", jsonData.toString());
        } catch (Exception e) {
        }

        LogUtil.logMsg(context, "updatata====uploadLabelList==" + msgJson);
        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);
    }

    /**
     * Requests the labels that downloadLabel parses; it matches on the method name
     * downloadLabelList.
     */
    public static void sendDownLabelMsg(Context context, MinaSSLReceiveListener listener) {
        String uid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("method", "downloadLabelList");
            JSONObject jsonData = new JSONObject();
            jsonData.put("userid", uid);
            msgJson.put("data", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logMsg(context, "updatata======" + msgJson);
        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);

    }

    /**
     * Rebuilds labels from a downloadLabelList reply by resolving each uniqueId to a local
     * shortcut. Entries under user labels become LabelDeviceOrderModel rows keyed by a composite
     * label_mac. Entries under the allDev list instead set the shortcut's orderNo, so the home
     * order follows the server.
     */
    public static void downloadLabel(Context context, String data) {
        FinalDb db = FinalDb.create(context);
        LogUtil.logMsg(context, "downMsg ====downLabelList===" + data);
        try {
            JSONObject result = new JSONObject(data);
            String res = result.get("res") + "";
            if (res == null || "".equals(res)) {
                return;
            }
            JSONObject resJson = new JSONObject(res);
            String method = resJson.get("method") + "";
            if ("downloadLabelList".equals(method)) {
                JSONArray jsondata = new JSONArray(result.get("datalist").toString());
                db.deleteAll(DeviceLabelModel.class); //清空标签
                db.deleteAll(LabelDeviceOrderModel.class); //清空众方标签内容

                // The tables are already cleared, so an empty reply leaves the app with no user
                // labels.
                if (jsondata.length() == 0) {
                    return;
                }
                for (int i = 0; i < jsondata.length(); i++) {
                    JSONObject json = (JSONObject) jsondata.get(i);
                    JSONArray devlist = new JSONArray(json.get("devlist").toString());
                    String saveTime = json.get("labelId").toString();
                    String labelName = json.get("labelName").toString();
                    int labelOrder = json.getInt("pos");
                    // An entry counts as the built-in list when its id is "allDev" or its name is
                    // the fixed name; only other entries are saved as DeviceLabelModel rows.
                    if (!"allDev".equals(saveTime) && !"全部设备".equals(labelName)) {
                        //保存标签内容
                        DeviceLabelModel deviceLabelModel = DeviceLabelDao.getDeviceLabelBySaveTimer(context, saveTime);
                        boolean isadd = false;
                        if (deviceLabelModel == null) {
                            deviceLabelModel = new DeviceLabelModel();
                            isadd = true;
                        }
                        deviceLabelModel.setSave_time(saveTime);
                        deviceLabelModel.setTitle(labelName);
                        deviceLabelModel.setLabel_order(labelOrder);
                        // count is the number of listed devices, including those that later fail
                        // to resolve to a local shortcut.
                        deviceLabelModel.setCount(devlist.length());
                        if (isadd) {
                            DeviceLabelDao.saveDeviceLabel(context, deviceLabelModel);
                        } else {
                            DeviceLabelDao.updateDeviceLabel(context, deviceLabelModel);
                        }
                    }
                    for (int u = 0; u < devlist.length(); u++) {
                        ShortCutModel scModel = new ShortCutModel();
                        JSONObject devjson = (JSONObject) devlist.get(u);
                        String uniqueId = devjson.get("uniqueId").toString();
                        int u_order = devjson.getInt("pos");
                        List<String> list = new ArrayList<String>();
                        // A uniqueId needs at least a MAC and a type tag; the tag must be an
                        // integer, or parseInt throws and ends the download.
                        int length = uniqueId.split("#").length;
                        if (length < 2) {
                            continue;
                        }
                        int type = Integer.parseInt(uniqueId.split("#")[1]);
                        String mac = uniqueId.split("#")[0];
                        String pluginType = "";
                        String shortCodeType = "";
                        DeviceModel deviceModel = null;
                        // Group MAC lists are given a trailing comma, such as "aa,bb" becoming
                        // "aa,bb,", to match the stored group shortcut.
                        if (type == 5) {
                            String newMac = "";
                            if (mac.endsWith(",")) {
                                newMac = mac;
                            } else {
                                newMac = mac + ",";
                            }
                            scModel = ShortcutDao.getShortcutByKlightGroupMac(context, newMac);
                        } else if (type == 406) {
                            String newMac = "";
                            if (mac.endsWith(",")) {
                                newMac = mac;
                            } else {
                                newMac = mac + ",";
                            }
                            scModel = ShortcutDao.getShortcutByKBulbGroupMac(context, newMac);
                        } else {
                            // Every tag other than 5 and 406 needs a stored device, so devices
                            // must be downloaded first.
                            deviceModel = DeviceDao.getDeviceByMac(context, mac);
                            if (deviceModel == null) {
                                continue;
                            }
                            // Device and lock shortcuts are looked up by MAC alone.
                            if (type == 1 || type == 72) {
                                scModel = ShortcutDao.getShortcutByMac(context, mac);
                            } else if (type == 2) {
                                // The parts are padded to four, so "mac#2#102#", which splits into
                                // ["mac", "2", "102"], gains an empty plugin MAC. Module codes 100
                                // to 106 replace the plugin part with the module name, which is
                                // only used for matching on version 9 devices.
                                for (String ss : uniqueId.split("#")) {
                                    list.add(ss);
                                }

                                for (int i2 = 0; i2 < 4; i2++) {
                                    if (list.size() <= i2) {
                                        list.add(i2, "");
                                    }
                                }

                                shortCodeType = DataUtil.shortCutType(Integer.parseInt(list.get(2)));
                                pluginType = list.get(3);
                                if (Integer.parseInt(list.get(2)) == 100) {
                                    pluginType = "ir_module";
                                } else if (Integer.parseInt(list.get(2)) == 101) {
                                    pluginType = "rf_module";
                                } else if (Integer.parseInt(list.get(2)) == 102) {
                                    pluginType = "rt_module";
                                } else if (Integer.parseInt(list.get(2)) == 103) {
                                    pluginType = "tp_module";
                                } else if (Integer.parseInt(list.get(2)) == 104) {
                                    pluginType = "yg_module";
                                } else if (Integer.parseInt(list.get(2)) == 105) {
                                    pluginType = "vd_module";
                                }else if (Integer.parseInt(list.get(2)) == 106) {
                                    pluginType = "nl_module";
                                }
                                if (deviceModel.getVersion() == 9) {
                                    scModel = ShortcutDao.getshortCutModelByMacAndTypeAndPiugMac
                                            (context, mac, shortCodeType, pluginType);
                                } else {
                                    scModel = ShortcutDao.getshortCutModelByMacAndTypeAndPiugMac
                                            (context, mac, shortCodeType, "");
                                }
                            } else if (type == 3) {
                                // Remote controls need "mac#3#dname" and a local control with that
                                // name and MAC.
                                for (String ss : uniqueId.split("#")) {
                                    list.add(ss);
                                }

                                if (list.size() < 3) {
                                    continue;
                                }
                                String dname = list.get(2);
                                RemoteControlModel controlModel = RemoteControlDao.getRemoteControlByDnameAndMac(context, dname, mac);
                                if (controlModel == null) {
                                    continue;
                                }
                                scModel = ShortcutDao.getShortCutModelByMacAndShortCutTypeAndRelateid(context, mac, controlModel.getId());

                            } else if (type == 4) {
                                // Channels need "mac#4#index", and DataUtil.getMulType maps the
                                // index to the plugin type.
                                for (String ss : uniqueId.split("#")) {
                                    list.add(ss);
                                }

                                if (list.size() < 3) {
                                    continue;
                                }
                                pluginType = DataUtil.getMulType(Integer.parseInt(list.get(2)));

                                scModel = ShortcutDao.getShortcutModelByMacAndPluginType(context, mac, pluginType);

                            } else if (type == 10) {
                                // Cameras are looked up by their device MAC.
                                scModel = ShortcutDao.getCameraShortcutByDeviceMac(context, mac);
                            }
                        }

                        if (!"allDev".equals(saveTime) && !"全部设备".equals(labelName)) {
                            if (scModel != null) {

                                // shortcut_version is the device version for tags 1, 10 and 72 and
                                // DataUtil.isType of the shortcut type otherwise; uploadLabel uses
                                // it to pick the uniqueId form.
                                int shortcut_version = 0;
                                if (type == 1 || type == 10 || type == 72) {
                                    shortcut_version = deviceModel.getVersion();
                                } else {
                                    shortcut_version = DataUtil.isType(scModel.getShortcutType());
                                }
                                // The parts are joined with " #" and a trailing space. uploadLabel
                                // splits on '#' and removes the spaces, and a null field is
                                // written as the text "null".
                                String labelMac = scModel.getDeviceMac() + " #" + scModel
                                        .getShortcutType() + " #" + scModel.getPluginType() + " #" +
                                        scModel.getPluginMac() + " #" + scModel.getRelatedid() +
                                        " ";
                                // An existing row with the same label_mac is updated rather than
                                // duplicated.
                                LabelDeviceOrderModel labelDeviceOrderModel = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(context, labelMac); //获取对应的唯一标识符
                                boolean isAdd = false;
                                if (labelDeviceOrderModel == null) {
                                    isAdd = true;
                                    labelDeviceOrderModel = new LabelDeviceOrderModel();
                                }
                                labelDeviceOrderModel.setDevice_order(u_order);
                                labelDeviceOrderModel.setLabel_mac(labelMac);
                                labelDeviceOrderModel.setLabel_saveTime(saveTime);
                                labelDeviceOrderModel.setShortcut_version(shortcut_version);
                                if (isAdd) {
                                    LabelDeviceOrderDao.saveLabelDeviceOrder(context, labelDeviceOrderModel);
                                } else {
                                    LabelDeviceOrderDao.updateLabelDeviceOrder(context, labelDeviceOrderModel);
                                }
                            }
                        } else {
                            // For the allDev list, pos becomes the shortcut's orderNo.
                            if (scModel != null) {
                                scModel.setOrderNo(u_order);
                                ShortcutDao.updateShortcut(context, scModel);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user id is taken from the caller here instead of being read from preferences.
     */
    public static void getLastUploadTime(Context context, MinaSSLReceiveListener listener, String uid) {
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("method", "getLastUploadTime");
            JSONObject jsonData = new JSONObject();
            jsonData.put("userid", uid);
            msgJson.put("data", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.logMsg(context, "updatata======" + msgJson);
        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
        minaSSLUtil.sendSSLMsg(msgJson.toString(), listener);
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal: "a'b" becomes
     * "a''b", and null stays null.
     */
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
