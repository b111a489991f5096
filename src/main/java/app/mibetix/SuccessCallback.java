/*
 * Parses the reply as a JSON object, writes its values into the SharedPreferences of
 * settingsKey.namespace, and then passes the raw reply on to settingsKey.listener. A parsing error
 * is only logged, so the listener is still told of success when the reply is not valid JSON.
 */
package app.mibetix;

import android.content.SharedPreferences;

import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import app.log.Logger;

/**
 * Stores a customize-settings reply in the namespace's prefs. A reply for one key is {"val": v}
 * and is stored under that key; a reply for several keys maps each key to its value.
 */
public final class SuccessCallback implements SimpleHttp.SuccessListener<String> {
    public final SettingsKey settingsKey;

    public SuccessCallback(SettingsKey settingsKey) {
        this.settingsKey = settingsKey;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            SharedPreferences.Editor editor = CustomizeSettings.INSTANCE.getPrefs(settingsKey.namespace).edit();
            if (json.has("val")) {
                // With one key, keys names the pref; for example, keys "theme" with the reply
                // {"val":"dark"} stores theme = dark.
                editor.putString(settingsKey.keys, ExtFunctionsKt.optStringValue(json, "val", null));
            } else {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    editor.putString(key, ExtFunctionsKt.optStringValue(json, key, null));
                }
            }
            // If new JSONObject throws, no editor is opened and nothing is stored.
            editor.apply();
            Logger.info("CustomizeSettingsV2", "sync " + settingsKey.namespace + "/" + settingsKey.keys + ": " + response);
        } catch (JSONException e) {
            Logger.error("CustomizeSettingsV2", "sync " + settingsKey.namespace + " parse error, " + e);
        }
        if (settingsKey.listener != null) {
            settingsKey.listener.onSuccess(response);
        }
    }
}
