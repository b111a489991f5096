/*
 * Plugin configuration record that converts to and from a flat JSON object. parse builds an
 * instance, filling in defaults for missing keys and returning null for null, empty or malformed
 * input. toJsonString writes the fields back and leaves out empty strings.
 */
package com.calbetra.agileplugin;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class PluginInfo {
    /**
     * Key of the plugin in the manager's registry.
     */
    public String name;
    /**
     * Compared with the stored check code by isNeedReinstall.
     */
    public String md5;
    public long size;
    public String url;
    public String path;
    public String file;
    public String application;
    public String version;
    public boolean optStartUp;
    public boolean bundle;
    public boolean isThird;
    public boolean dynamicProxyEnable;
    public boolean mergeResource;

    /**
     * Missing keys default to empty strings, size 0, version "0" and false; any exception, such as
     * text that is not a JSON object, is logged and yields null.
     */
    public static PluginInfo parse(String pluginInfo) {
        if (pluginInfo == null || "".equals(pluginInfo)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(pluginInfo);
            PluginInfo info = new PluginInfo();
            info.name = object.optString("name", "");
            info.md5 = object.optString("md5", "");
            info.size = object.optLong("size", 0);
            info.url = object.optString("url", "");
            info.path = object.optString("path", "");
            info.file = object.optString("file", "");
            info.application = object.optString("application", "");
            info.version = object.optString("version", "0");
            info.optStartUp = object.optBoolean("optStartUp", false);
            info.bundle = object.optBoolean("bundle", false);
            info.isThird = object.optBoolean("isThird", false);
            info.dynamicProxyEnable = object.optBoolean("dynamicProxyEnable", false);
            info.mergeResource = object.optBoolean("mergeResource", false);
            return info;
        } catch (Exception e) {
            Log.e("APlugin", "init plugin info error: ", e);
        }
        return null;
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            // Empty or null strings are left out, while size and every boolean are always written.
            // On a round trip through parse, omitted strings come back as "" except version, which
            // comes back as "0".
            if (!TextUtils.isEmpty(name)) {
                object.put("name", name);
            }
            if (!TextUtils.isEmpty(md5)) {
                object.put("md5", md5);
            }
            object.put("size", size);
            if (!TextUtils.isEmpty(url)) {
                object.put("url", url);
            }
            if (!TextUtils.isEmpty(path)) {
                object.put("path", path);
            }
            if (!TextUtils.isEmpty(file)) {
                object.put("file", file);
            }
            if (!TextUtils.isEmpty(application)) {
                object.put("application", application);
            }
            if (!TextUtils.isEmpty(version)) {
                object.put("version", version);
            }
            object.put("optStartUp", optStartUp);
            object.put("bundle", bundle);
            object.put("isThird", isThird);
            object.put("dynamicProxyEnable", dynamicProxyEnable);
            object.put("mergeResource", mergeResource);
        } catch (Exception e) {
            Log.e("APlugin", "to json string error: ", e);
        }
        return object.toString();
    }
}
