/*
 * Turns a JSON array of objects, each with configName and val, into a name-to-value map. build
 * always returns an instance whose map is non-null, and the map is empty when nothing usable was
 * found.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigData {
    //key:configName; val:configValue
    public Map<String, String> config;

    public ConfigData() {
        config = new HashMap<>();
    }

    public static ConfigData build(String json) {
        ConfigData configData = new ConfigData();
        if (!TextUtils.isEmpty(json)) {
            //获取到了config
            JSONArray jsonArray = JsonOrgUtils.createJsonArray(json);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = JsonOrgUtils.getJsonObject(jsonArray, i);
                    // Entries that are not objects or that lack either key are skipped. A repeated
                    // configName overwrites the earlier value, so
                    // [{configName:a,val:1},{configName:a,val:2}] leaves a mapped to 2.
                    if (jsonObject != null && jsonObject.has("configName") && jsonObject.has("val")) {
                        String configName = JsonOrgUtils.getString(jsonObject, "configName");
                        String configValue = JsonOrgUtils.getString(jsonObject, "val");
                        configData.config.put(configName, configValue);
                    }
                }
            }
        }
        return configData;
    }
}
