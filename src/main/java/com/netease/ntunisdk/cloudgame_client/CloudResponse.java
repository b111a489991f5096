/*
 * Holds one reply tied to a method id and serialises it into a single JSON message with methodId
 * plus optional result and props. The map constructor converts both maps through
 * CloudClientUtils.mapToJson. The JSON constructor keeps the given result object itself and leaves
 * props null.
 */
package com.netease.ntunisdk.cloudgame_client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudResponse {
    public CloudResponse(@NonNull String methodId, @Nullable Map<String, String> result,
                  @Nullable Map<String, String> props) {
        this.methodId = methodId;
        if (result != null) this.resultJson = CloudClientUtils.mapToJson(result);
        if (props != null) this.propsJson = CloudClientUtils.mapToJson(props);
    }

    public CloudResponse(@NonNull String methodId, @Nullable JSONObject resultJson) {
        this.methodId = methodId;
        this.resultJson = resultJson;
        this.propsJson = null;
    }

    @NonNull
    public final String toMessage() {
        // result and props are embedded as JSON text, not nested objects, so a receiver must parse
        // them again. Parts that are null are omitted, e.g.
        // {"methodId":"login","result":"{\"code\":\"0\"}"}.
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("methodId", methodId);
            if (resultJson != null) msgJson.put("result", resultJson.toString());
            if (propsJson != null) msgJson.put("props", propsJson.toString());
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK ClientProxy", "toMessage Exception:" + e.getMessage());
        }
        return msgJson.toString();
    }

    @Override
    public final String toString() {
        return "CloudResp{" +
                "methodId='" + methodId + '\'' +
                ", resultJson=" + resultJson +
                ", propsJson=" + propsJson +
                '}';
    }

    @NonNull
    public String methodId = "";
    public JSONObject resultJson;
    public JSONObject propsJson;
}
