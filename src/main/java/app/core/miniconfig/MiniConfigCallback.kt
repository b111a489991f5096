package app.core.miniconfig

import app.log.Logger
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.network.SimpleHttp
import org.json.JSONObject

/**
 * Stores the reply to a [MiniConfigRequest]: each group of [groups] found in the reply is merged
 * into the customize-setting prefs named after it; keys missing from the reply keep their values.
 * [success], if any, then runs on the main thread.
 */
class MiniConfigCallback(
    private val groups: Map<String, List<String>>,
    private val success: Runnable?
) : SimpleHttp.ResponseHandler {

    override fun onResponse(response: String?) {
        try {
            val responseObj = JSONObject(response.toString())
            for (group in groups.keys) {
                val groupObj = responseObj.optJSONObject(group) ?: continue
                val edit = CustomizeSettings.getPrefs(group).edit()
                val keys = groupObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = if (groupObj.isNull(key)) null else groupObj.opt(key)?.toString()
                    Logger.info("MiniConfig", "group $group, key = $key, value = $value")
                    edit.putString(key, value)
                }
                edit.apply()
            }
        } catch (e: Exception) {
            Logger.error("MiniConfig", "group settings parse error, $e")
        }
        success?.let { CGApp.postToMainThread(it) }
    }
}
