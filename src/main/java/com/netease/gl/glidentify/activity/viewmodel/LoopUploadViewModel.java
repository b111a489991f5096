/*
 * Sends the two server-side checks that follow a face capture upload. check posts the storage
 * bucket and object keys and reduces the reply to a Boolean. match posts the keys to the validate
 * endpoint and parses a ServerVerifyResult. Both read the action scene from GLIdentifyProfile and
 * include idNum and name only when they are non-empty. The class keeps no state between calls.
 */
package com.netease.gl.glidentify.activity.viewmodel;

import android.text.TextUtils;

import com.netease.gl.glidentify.bean.ServerVerifyResult;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoopUploadViewModel {

    public void check(String nosBucket, String videoNosKey, String faceInfoKey, String idNum,
                      String name,
                      ResultCallback<GLResult<Boolean>> callback) {
        Map<String, Object> map = new HashMap<>();
        // The scene is read from GLIdentifyProfile at call time, so it must be set before check is
        // called.
        map.put("actionScene", GLIdentifyProfile.getSCENE());
        map.put("nosBucket", nosBucket);
        map.put("videoNosKey", videoNosKey);
        map.put("faceInfoKey", faceInfoKey);
        if (!TextUtils.isEmpty(idNum)) {
            map.put("idNum", idNum);
        }
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }
        HttpUtils.postHttpsStrict(HttpConstant.getUrlCheck(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult<Boolean> ret = HttpUtils.transform(result, new HttpUtils.Processor<Boolean>() {
                    @Override
                    public Boolean handle(String json) {
                        // Returns checkResult only when the JSON is non-empty, parses to a
                        // non-null object and contains that key. Anything else yields false; for
                        // example "{}" gives false, not null.
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject data = JsonOrgUtils.createJsonObject(json);
                            if (data != null && data.has("checkResult")) {
                                return JsonOrgUtils.getBoolean(data, "checkResult");
                            }
                        }
                        return false;
                    }
                });
                // The callback runs before the log line below; both read the same ret.
                if (callback != null) {
                    callback.onResult(ret);
                }

                final int code = ret.getResult() != null ? ret.getResult().getCode() : 0;
                final String message = ret.getResult() != null ? ret.getResult().getMessage() : "";
                // Logs "1" only when the payload is a non-null true. The null check comes first,
                // so unboxing a null Boolean cannot throw here.
                IDSDKLogUtils.logIdentifyBioDetect((ret.getSpecific() != null && ret.getSpecific()) ? "1" : "0",
                        String.valueOf(code), message);
            }
        });

    }

    public void match(String idNum, String name, String faceVideoNosKey, String faceInfoKey,
                      ResultCallback<GLResult<ServerVerifyResult>> callback) {
        Map<String, Object> map = new HashMap<>();
        // The parameter names differ from check: the video key is sent as faceVideoNosKey, and no
        // nosBucket is sent.
        map.put("actionScene", GLIdentifyProfile.getSCENE());
        map.put("faceInfoKey", faceInfoKey);
        map.put("faceVideoNosKey", faceVideoNosKey);
        if (!TextUtils.isEmpty(idNum)) {
            map.put("idNum", idNum);
        }
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }
        // The source is the fixed literal "GAME_SDK", not a Source enum value as in awarded.
        map.put("source", "GAME_SDK");
        HttpUtils.postHttpsStrict(HttpConstant.getUrlValidate(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult<ServerVerifyResult> ret = HttpUtils.transform(result, new HttpUtils.Processor<ServerVerifyResult>() {
                    @Override
                    public ServerVerifyResult handle(String json) {
                        return ServerVerifyResult.build(json);
                    }
                });
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

}
