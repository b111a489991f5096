// Stand-in for the crash SDK's report parameters (com.netease.androidcrashhandler.entity.param.ParamsInfo),
// which is not served: a thread-safe key-value map.
package com.netease.androidcrashhandler.entity.param;

import java.util.concurrent.ConcurrentHashMap;

public final class ParamsInfo {
    private final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();

    public void putParam(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }
}
