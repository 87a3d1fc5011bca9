package com.brilavel.smartknorns.commonutil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ikair (air sensor) cloud. Its json answers become maps with the service's own keys:
 * a device has "device_id" and "title", an instant reading "s" (state), a sensor "value".
 * Empty results when the service can't be reached.
 */
public class IkairUtil {

	private static final String IKAIR_URL = "http://api.ikair.example/";

	// The user's ikair devices.
	public static List<Map<String, Object>> getIkairList(String accessToken, String clientId) {
		return toList(HttpUtil.doGet(IKAIR_URL + "devices", "access_token=" + accessToken + "&client_id=" + clientId));
	}

	// The latest readings of one device.
	public static List<Map<String, Object>> getIkairInstantList(String deviceId, String accessToken, String appKey) {
		return toList(HttpUtil.doGet(IKAIR_URL + "instant", "access_token=" + accessToken + "&app_key=" + appKey
				+ "&device_id=" + deviceId));
	}

	// One sensor of a device (sensor numbers 1-9).
	public static Map<String, Object> getIkairSensor(String accessToken, String appKey, String deviceId, String sensor) {
		List<Map<String, Object>> list = toList(HttpUtil.doGet(IKAIR_URL + "sensor", "access_token=" + accessToken
				+ "&app_key=" + appKey + "&device_id=" + deviceId + "&sensor=" + sensor));
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	private static List<Map<String, Object>> toList(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (json == null) {
			return list;
		}
		try {
			String trimmed = json.trim();
			JSONArray array = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONArray().put(new JSONObject(trimmed));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, object.get(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
