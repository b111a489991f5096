/*
 * Collects every key of the data object into changedConfig, after the base class has parsed the
 * outer message. Values keep their raw org.json types, so callers must handle JSONObject,
 * JSONArray, numbers, strings and JSONObject.NULL.
 */
package com.netease.android.cloud.push.data;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseUserConfigUpdate extends Response {
    public final HashMap<String, Object> changedConfig;

    public final HashMap<String, Object> getChangedConfig() {
        return this.changedConfig;
    }

    @Override
    public ResponseUserConfigUpdate fromJson(JSONObject json) {
        try {
            super.fromJson(json);
            JSONObject data = json.optJSONObject("data");
            if (null != data) {
                Iterator<String> iterator = data.keys();
                if (null != iterator) {
                    while(iterator.hasNext()) {
                        String it = iterator.next();
                        HashMap<String, Object> configMap = this.changedConfig;
                        Object value = data.get(it);
                        // An existing key is overwritten. The map is never cleared, so keys from
                        // an earlier call that are absent now remain.
                        configMap.put(it, value);
                    }
                }
            }

            return this;
        } catch (JSONException e) {
            // data.get declares JSONException even though each key comes from data itself.
            // sneakyThrow rethrows it without wrapping, and the throw keyword tells the compiler
            // this path ends.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public ResponseUserConfigUpdate() {
        super();
        this.changedConfig = new HashMap<String, Object>();
    }
}
