package com.netease.epay.brick.dfs;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the pay SDK's device-info brick (absent): the device fields the fingerprint sends,
 * over the caller's extra fields.
 */
public class DFSClient {
    public static JSONObject getDeviceInfo(Context context, JSONObject extra) {
        JSONObject info = new JSONObject();
        try {
            if (extra != null) {
                info = new JSONObject(extra.toString());
            }
            info.put("deviceModel", Build.MODEL);
            info.put("deviceName", Build.DEVICE);
            info.put("deviceOSVersion", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
