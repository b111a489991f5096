/*
 * Default UpdateApi, held in the settable static api field. buildRequest describes the plugin,
 * device and app as string parameters, and parseResponse reads the JSON reply into an
 * UpdateResult. UpdateCheckCallback calls parseResponse on the reply text it reads.
 */
package plugin.upgrade;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePlugin;

import app.network.ApiPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generate plugin update check request parameters and parse the check result from server.
 */
public class UpdateApis {
    public static UpdateApi api = new UpdateApi() {

        @Override
        public UpdateRequest buildRequest(Context context, AgilePlugin plugin) {
            // Returns null when context is null, since the app package name is read from it.
            if (null == context) {
                return null;
            }
            UpdateRequest request = new UpdateRequest();
            request.url = ApiPaths.host("https://upgrade-server.example/update/resource");
            request.params = new HashMap<>();
            request.params.put("code", plugin.getPluginName());
            request.params.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
            request.params.put("version", plugin.getVersionCode());
            request.params.put("versionName", plugin.getVersionName());
            request.params.put("appPackageName", context.getPackageName());
            request.params.put("modelName", Build.MODEL);
            request.params.put("format", "json");

            return request;
        }

        @Override
        public UpdateResult parseResponse(String content) {
            UpdateResult result = new UpdateResult();
            try {
                JSONObject obj = new JSONObject(content);
                // optBoolean gives false when success is missing. error and code are read only for
                // failed replies, so code stays 0 otherwise.
                result.success = obj.optBoolean("success");
                if (!result.success) {
                    result.error = obj.optString("error");
                    result.code = obj.optInt("code");
                }
                // An upgrade is parsed only when the upgrade key holds non-empty text; a value
                // that is not an object makes getJSONObject throw into the catch.
                if (!TextUtils.isEmpty(obj.optString("upgrade"))) {
                    JSONObject upgrade = obj.getJSONObject("upgrade");
                    UpdateResult.UpgradeInfo upgradeInfo = new UpdateResult.UpgradeInfo();
                    upgradeInfo.upgradeType = upgrade.optInt("upgradeType");
                    upgradeInfo.version = upgrade.optLong("version");
                    // getString throws when downloadMd5 is missing, which discards the whole reply
                    // as failed. The digest is lower-cased for the comparison in
                    // PluginDownloadCallback.
                    upgradeInfo.downloadMd5 = upgrade.getString("downloadMd5").toLowerCase();
                    upgradeInfo.downloadUrl = upgrade.optString("downloadUrl");
                    upgradeInfo.size = upgrade.optInt("size");
                    upgradeInfo.releaseNote = upgrade.optString("releaseNote");
                    int timeStamp = upgrade.optInt("timeStamp");
                    String versionName = upgrade.optString("versionName");
                    upgradeInfo.extend = upgrade.optString("extend");
                    // extend is itself a JSON string; forceUpdate comes from it and stays false
                    // when extend is empty or the key is absent.
                    if (!TextUtils.isEmpty(upgradeInfo.extend)) {
                        JSONObject extend = new JSONObject(upgradeInfo.extend);
                        upgradeInfo.forceUpdate = extend.optBoolean("forceUpdate", false);
                    }
                    result.upgrade = upgradeInfo;
                }
            } catch (JSONException e) {
                // Any JSON error yields success false, no upgrade and the exception message as
                // error, even if success was read as true first. code keeps whatever was read
                // before, 0 if nothing.
                e.printStackTrace();
                result.success = false;
                result.upgrade = null;
                result.error = e.getMessage();
            }
            return result;
        }
    };

}
