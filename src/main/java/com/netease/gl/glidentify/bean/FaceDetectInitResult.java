/*
 * Builds the face-detection initialisation result from server JSON: a token, a mask flag, nested
 * action parameters and a timed list of colour items. actionValue is read as a string and handed
 * to FaceDetectActionParam.build for a second parse. The rgbGValue entries are turned into RgbItem
 * objects here.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存放人脸识别初始化的相关信息
 */

public class FaceDetectInitResult {
    public String token;
    public boolean hasMask;
    /**
     * 动作相关的参数
     */
    public FaceDetectActionParam actionInfo;
    /**
     * RGB列表
     */
    public List<RgbItem> rgbItemList;

    public static FaceDetectInitResult build(String json) {
        FaceDetectInitResult faceDetectInitResult = new FaceDetectInitResult();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonOrgUtils.createJsonObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("token")) {
                    faceDetectInitResult.token = JsonOrgUtils.getString(jsonObject, "token");
                }


                // actionInfo stays null when the key is absent, so callers must check it before
                // use.
                if (jsonObject.has("actionValue")) {
                    faceDetectInitResult.actionInfo =
                            FaceDetectActionParam.build(
                                    JsonOrgUtils.getString(jsonObject, "actionValue"));
                }

                if (jsonObject.has("mask")) {
                    faceDetectInitResult.hasMask = JsonOrgUtils.getBoolean(jsonObject, "mask");
                }
                // rgbItemList is created only after the array lookup returns. It is an empty list
                // when rgbGValue is missing or empty, and it stays null if the text is empty or
                // not an object, or if the lookup throws.
                try {
                    JSONArray jsonArray = JsonOrgUtils.getJsonArray(jsonObject, "rgbGValue");
                    faceDetectInitResult.rgbItemList = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        RgbItem rgbItem;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optJSONObject gives null for entries that are not objects, and those
                            // are skipped. Each kept entry copies r, g, b and the two long
                            // timings; any exception ends the loop, keeping the items added so
                            // far.
                            JSONObject rgbItemJson = jsonArray.optJSONObject(i);
                            if (rgbItemJson != null) {
                                rgbItem = new RgbItem();
                                rgbItem.b = JsonOrgUtils.getInt(rgbItemJson, "b");
                                rgbItem.r = JsonOrgUtils.getInt(rgbItemJson, "r");
                                rgbItem.g = JsonOrgUtils.getInt(rgbItemJson, "g");
                                rgbItem.step_time =
                                        JsonOrgUtils.getLong(rgbItemJson, "step_time");
                                rgbItem.time = JsonOrgUtils.getLong(rgbItemJson, "time");
                                faceDetectInitResult.rgbItemList.add(rgbItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return faceDetectInitResult;
    }
}
