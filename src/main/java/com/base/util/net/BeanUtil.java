package com.base.util.net;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's JSON answers into model objects.
 */
public class BeanUtil {

    /**
     * A JSON array gives one object of clazz per element, a single JSON object gives a list of
     * one.
     */
    public static List antiSerializationJsonString(String json, Class clazz) {
        Gson gson = new Gson();
        List list = new ArrayList();
        JsonElement element = JsonParser.parseString(json);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                list.add(gson.fromJson(item, clazz));
            }
        } else {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
