package com.brilavel.smartknorns.activity.smartdoorlock.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the lock server's JSON into objects.
 */
public class GsonUtils {

    private static Gson gson = new Gson();

    public static Object string2Object(String json, Class<?> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Parses a JSON array into a list of cls.
     */
    public static List<?> String2List(String json, Class<?> cls) {
        List<Object> list = new ArrayList<Object>();
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }
}
