/*
 * Keeps a short list of remembered Wi-Fi credentials as one JSON array string in local storage,
 * under group "config_wifi" and key "wifi_list". getWiFiInfoList parses that string into WiFiInfo
 * objects sorted newest first. saveWiFiInfo loads that sorted list, refreshes or adds the given
 * SSID with the current time, makes room if needed, and writes the whole array back. Every save
 * rewrites the full list, so the two methods share nothing but the stored string.
 */
package com.brilavel.smartknorns.activity.config.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.brilavel.smartknorns.activity.config.model.WiFiInfo;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对于本地所有操作的存入及获取
 */

public class LocalUtil {

    /**
     * 存入wifi信息列表(最多存三个)
     *
     * @param mContext
     * @param SSID
     * @param KEY
     */
    public static void saveWiFiInfo(Context mContext, String SSID, String KEY) throws JSONException {
        // The list comes back sorted newest first, which is what makes index 2 the oldest entry in
        // the trimming step below.
        List<WiFiInfo> list = getWiFiInfoList(mContext);
        //如果本地已经存有wifi数据
        if (list.size() > 0) {//不为空
            boolean isSame = false;
            //如果当前存储的wifi跟已存储的wifi列表中有相同的,更新当前存储的key跟时间
            for (WiFiInfo mInfo : list) {
                // Every stored entry with this SSID gets the new key and time, not just the first
                // one, and no new entry is added.
                if (mInfo.getSsid().equals(SSID)) {
                    mInfo.setTime(System.currentTimeMillis());
                    mInfo.setKey(KEY);
                    isSame = true;
                }
            }
            //如果没有找到已存储的当前wifi
            if (!isSame) {
                //如果数量达到三个,则将末尾的删除
                if (list.size() == 3) {
                    // With three entries sorted newest first, index 2 is the oldest: times 300,
                    // 200 and 100 lose the 100 entry. The new entry is appended at the end, and
                    // the next read sorts it to the front.
                    list.remove(2);
                }
                WiFiInfo info = new WiFiInfo();
                info.setSsid(SSID);
                info.setKey(KEY);
                info.setTime(System.currentTimeMillis());
                list.add(info);
            }
        } else {//一开始没有存储过数据
            WiFiInfo info = new WiFiInfo();
            info.setSsid(SSID);
            info.setKey(KEY);
            info.setTime(System.currentTimeMillis());
            list.add(info);
        }
        // Each object carries the keys ssid, key and time, which getWiFiInfoList later hands to
        // Gson to map back into WiFiInfo.
        JSONArray jsonArray = new JSONArray();
        for (WiFiInfo bean : list) {
            JSONObject json = new JSONObject();
            json.put("ssid", bean.getSsid());
            json.put("key", bean.getKey());
            json.put("time", bean.getTime());
            jsonArray.put(json);
        }
        LocalInfoUtil.saveValue(mContext, "config_wifi", "wifi_list", jsonArray.toString());
    }

    /**
     * 获取本地存储的wifi列表
     *
     * @param mContext
     * @return
     */
    public static List<WiFiInfo> getWiFiInfoList(Context mContext) throws JSONException {
        List<WiFiInfo> list = new ArrayList<>();
        String jsonString = LocalInfoUtil.getValueFromSP(mContext, "config_wifi", "wifi_list");
        // A missing or empty stored string gives an empty list. A malformed string makes the
        // JSONArray constructor throw JSONException to the caller.
        if (jsonString != null && !jsonString.isEmpty()) {
            JSONArray jsonArray = new JSONArray(jsonString);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    WiFiInfo deviceInfo = new Gson().fromJson(jsonObject.toString(), WiFiInfo.class);
                    list.add(deviceInfo);
                }
            }
        }
        Collections.sort(list, new Comparator<WiFiInfo>() {
            @Override
            public int compare(WiFiInfo o1, WiFiInfo o2) {
                // The arguments are reversed, so entries sort by time descending: a time of 200
                // comes before 100.
                return Long.compare(o2.getTime(), o1.getTime());
            }
        });
        return list;
    }
}
