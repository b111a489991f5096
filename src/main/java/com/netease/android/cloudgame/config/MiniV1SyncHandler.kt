/*
 * Saves every top-level field of a JSON response into the "cg_mini_v1_config" preferences file as
 * "<prefixKey>_<field>", then posts callback to the main thread. Existing keys that the response
 * lacks are kept, and a parse failure is only logged.
 */
package com.netease.android.cloudgame.config

import android.content.Context
import app.log.Logger
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.optStringValue
import org.json.JSONObject

class MiniV1SyncHandler(
    private val prefixKey: String,
    private val callback: Runnable?
) : SimpleHttp.ResponseHandler {
    override fun onResponse(response: String?) {
        try {
            val editor = CGApp.getApplication()
                .getSharedPreferences("cg_mini_v1_config", Context.MODE_PRIVATE).edit()

            val jsonObject = JSONObject(response.toString())
            // Adds the device time in milliseconds, which is then stored like any server field as
            // "<prefixKey>_local_now_ts".
            jsonObject.put("local_now_ts", System.currentTimeMillis())
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val spKey = "${prefixKey}_$key"
                val spValue = optStringValue(jsonObject, key, null)
                Logger.info(
                    "MiniV1Config",
                    "syncFromServer, spKey = $spKey, spValue = $spValue"
                )
                editor.putString(spKey, spValue)
            }
            editor.apply()
        } catch (e: Exception) {
            Logger.error("MiniV1Config", "syncFromServer parse error, $e")
        }

        // Runs whether or not parsing succeeded. With a null callback nothing is posted.
        callback?.run {
            CGApp.postToMainThread { run() }
        }
    }
}
