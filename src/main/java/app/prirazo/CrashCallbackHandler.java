/*
 * Crash callback that merges the maps returned by every registered Provider into one map and
 * stores it as JSON under the key "info". When the crash SDK classes are absent it posts the map
 * through reflection; otherwise it writes it into the kit's current params. Keys returned by a
 * later provider overwrite equal keys from an earlier one.
 */
package app.prirazo;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;

import app.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CrashCallbackHandler implements JavaCrashCallBack {

    public static final CrashCallbackHandler instance = new CrashCallbackHandler();

    @Override
    public final void crashCallBack(final Throwable th) {
        Logger.logThrowable("PriraZo", th, "Crash Found!");
        PriraZo priraZo = PriraZo.instance;
        HashMap<String, Object> result = new HashMap<>();
        // Iterates the shared callbacks set while holding its monitor, so registrations that lock
        // the same set cannot change it mid-loop.
        synchronized (PriraZo.callbacks) {
            for (Provider callback : PriraZo.callbacks) {
                Map<String, Object> map = callback.collectInfo();
                if (map != null) {
                    result.putAll(map);
                }
            }
        }
        if (priraZo.isCrashSdkMissing()) {
            HashMap<String, String> hashMap = new HashMap<>();
            String jSONObject = new JSONObject(result).toString();
            hashMap.put("info", jSONObject);
            priraZo.postParams(hashMap);
        } else {
            try {
                NTCrashHunterKit sharedKit = NTCrashHunterKit.sharedKit();
                ParamsInfo currentParamsInfo = sharedKit.getmCurrentParamsInfo();
                currentParamsInfo.putParam("info", new JSONObject(result).toString());
            } catch (Throwable th2) {
            }
        }
    }

}
