/*
 * Turns text into org.json objects and reads typed fields. Null input or a missing key gives null,
 * 0 or false. Maps and JSON objects convert both ways.
 */
package com.netease.gl.glidentify.http.result;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * org.json helpers that give null or a default instead of throwing.
 */
public class JsonOrgUtils {

    public static JSONObject createJsonObject(String json) {
        // Null and "" both give null without trying to parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray createJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(JSONObject json, String key) {
        // A missing key and a JSON null both give null. Other values come back as text, so 5 gives
        // "5".
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public static int getInt(JSONObject json, String key) {
        // A missing or unparseable value gives 0, while a numeric string such as "12" gives 12.
        return json == null ? 0 : json.optInt(key);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        // True for the boolean true or the text "true" in any case; everything else, including a
        // null object, is false.
        return json != null && json.optBoolean(key);
    }

    /** The value only when it is a boolean or the text true/false; otherwise null. */
    public static Boolean getBooleanExact(JSONObject json, String key) {
        // Unlike getBoolean, text matches only in lower case: "TRUE" gives null.
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.valueOf((String) value);
        }
        return null;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        // Gives null when the value is not an array.
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        // Null for a null array, an index out of range, or an element that is not an object.
        return array == null ? null : array.optJSONObject(index);
    }

    public static Map<String, Object> jsonObject2Map(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values stay as org.json types: nested objects stay JSONObject, and a JSON null
            // becomes JSONObject.NULL.
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static JSONObject map2Json(Map<String, Object> map) {
        // A null map gives null here but "" from map2JsonString.
        return map == null ? null : new JSONObject(map);
    }

    public static String map2JsonString(Map<String, Object> map) {
        JSONObject json = map2Json(map);
        // A null map gives "", the same as the empty body HttpUtils sends as "{}".
        return json == null ? "" : json.toString();
    }
}
