/*
 * Parses the face-detection action settings: which action to perform, its time limit, the
 * SDKParams list of floats, the sendImageTopK count and whether to upload video. The constructor
 * sets defaults and build overwrites them from JSON. getSDKParams turns the boxed list into a
 * primitive array for callers that need one.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectActionParam {
    public static int EMPTY_VALUE = -9999;
    /**
     * 人脸识别的动作id
     */
    public int currentFaceAction;

    public int faceActionMaxTime;

    public List<Float> SDKParams;

    public int sendImageTopK;

    public boolean uploadVideo;

    /**
     * These defaults hold only when build gets empty text or no object. currentFaceAction is
     * EMPTY_VALUE to mark no value, faceActionMaxTime is 30, sendImageTopK is -1, uploadVideo is
     * false, and SDKParams starts empty rather than null.
     */
    public FaceDetectActionParam() {
        currentFaceAction = EMPTY_VALUE;//表示没有值
        faceActionMaxTime = 30;
        SDKParams = new ArrayList<>();
        sendImageTopK = -1;
    }

    /**
     * Copies each element in order by unboxing, so [0.5, 2.0] becomes {0.5f, 2.0f}; an empty list
     * gives a zero-length array.
     */
    public float[] getSDKParams() {
        float[] floatSDKParams = new float[SDKParams.size()];
        for (int i = 0; i < SDKParams.size(); i++) {
            floatSDKParams[i] = SDKParams.get(i);
        }
        return floatSDKParams;
    }

    public static FaceDetectActionParam build(String json) {
        FaceDetectActionParam faceDetectActionParam = new FaceDetectActionParam();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonOrgUtils.createJsonObject(json);
            if (jsonObject != null) {
                // Once an object is parsed, these three ints are assigned without a has() check,
                // so the constructor defaults are replaced by whatever JsonOrgUtils.getInt yields
                // for a missing key.
                faceDetectActionParam.currentFaceAction =
                        JsonOrgUtils.getInt(jsonObject, "currentFaceAction");
                faceDetectActionParam.sendImageTopK =
                        JsonOrgUtils.getInt(jsonObject, "sendImageTopK");
                faceDetectActionParam.faceActionMaxTime =
                        JsonOrgUtils.getInt(jsonObject, "faceActionMaxTime");
                JSONArray jsonArray = JsonOrgUtils.getJsonArray(jsonObject, "SDKParams");
                // Each element is read as a double and narrowed to float. An exception while
                // reading ends the loop, and the values added before it stay in the list.
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        faceDetectActionParam.SDKParams.add((float) jsonArray.getDouble(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                faceDetectActionParam.uploadVideo =
                        JsonOrgUtils.getBoolean(jsonObject, "uploadVideo");
            }
        }
        return faceDetectActionParam;
    }

    @Override
    public String toString() {
        return "FaceDetectActionParam{" +
                ", currentFaceAction=" + currentFaceAction +
                ", faceActionMaxTime=" + faceActionMaxTime +
                ", sendImageTopK=" + sendImageTopK +
                ", uploadVideo=" + uploadVideo +
                '}';
    }
}
