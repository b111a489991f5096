/*
 * Holds one PC request: a methodId plus optional params and props JSON objects. toMessage turns it
 * into the wire text that ClientProxy.parseMessage reads back, with params and props nested as
 * JSON strings inside the outer object.
 */
package com.netease.ntunisdk.cloudgame_client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MESSAGE 格式描述
 * {"methodId":"init","params":"{}","props":"{}"},
 * params,props value对应的是json string
 */
public class CloudReq {
    /**
     * Defaults to empty, so a request whose parse failed still has a non-null methodId.
     */
    @NonNull
    public String methodId = "";
    @Nullable
    public JSONObject paramsJson;
    @Nullable
    public JSONObject propsJson;

    public CloudReq() {
    }

    public CloudReq(@NonNull String methodId) {
        this(methodId, (JSONObject) null, null);
    }

    public CloudReq(@NonNull String methodId, @Nullable JSONObject params, @Nullable JSONObject props) {
        this.methodId = methodId;
        this.paramsJson = params;
        this.propsJson = props;
    }

    public CloudReq(@NonNull String methodId, @Nullable Map<String, ?> params, @Nullable Map<String, String> props) {
        this.methodId = methodId;
        if (params != null) {
            // Each map is converted only when non-null; a null map leaves its field null, and
            // toMessage then omits it.
            this.paramsJson = CloudClientUtils.mapToJson(params);
        }
        if (props != null) {
            this.propsJson = CloudClientUtils.mapToJson(props);
        }
    }

    @NonNull
    public String toMessage() {
        // Null parts are left out: methodId cloudLogout alone gives {"methodId":"cloudLogout"},
        // and params {"a":1} are added as "params":"{\"a\":1}".
        JSONObject messageJson = new JSONObject();
        try {
            messageJson.put("methodId", methodId);
            if (paramsJson != null) {
                messageJson.put("params", paramsJson.toString());
            }
            if (propsJson != null) {
                messageJson.put("props", propsJson.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK ClientProxy", "toMessage Exception:" + e.getMessage());
        }
        return messageJson.toString();
    }

    @Override
    public String toString() {
        return "CloudReq{" +
                "methodId='" + methodId + '\'' +
                ", paramsJson=" + paramsJson +
                ", propsJson=" + propsJson +
                '}';
    }
}
