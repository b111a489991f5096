/*
 * Keeps server-supplied settings in private SharedPreferences files named "cg_setting_<namespace>"
 * and reads them back as strings or longs. syncSettings requests one namespace and key path.
 * syncGroup fetches a whole group and writes each returned key into the file named after that
 * group, so getString(group, key) sees a value only after a sync has stored it. Reads never touch
 * the network; before any sync they return null or the given default.
 */
package com.netease.android.cloudgame.config

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.network.ApiPaths
import app.log.Logger
import app.mibetix.CustomizeSettingsRequest
import app.mibetix.ErrorCallback
import app.mibetix.SettingsKey
import app.mibetix.SuccessCallback
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.optStringValue
import org.json.JSONObject

object CustomizeSettings {

    /** This object, for Java callers. */
    @JvmField
    val instance: CustomizeSettings = this

    @JvmField
    val groupKeys = HashMap<String, List<String>>()

    init {
        HashMap<String, List<String>>()["va"] = listOf(
            "enable",
            "blacklist_model",
            "blacklist_brand"
        )
        groupKeys["mini_start_game"] = listOf("ticket_resolution_enable")
    }

    /**
     * 同步请求用户定制化设置
     */
    @JvmOverloads
    fun syncSettings(namespace: String?, keys: String?, signIn: Boolean = true, success: SimpleHttp.SuccessListener<String?>? = null, failure: SimpleHttp.FailListener? = null) {
        val settingsKey = SettingsKey(namespace, keys, success)
        // Signed-in requests use the v1 path and the others use v2, both filled with namespace
        // then keys, so namespace "game" and keys "a" end in "customize-settings/game/a".
        val syncRequest: SimpleHttp.Request2<String?> = CustomizeSettingsRequest(signIn, namespace, keys, if (signIn) ApiPaths.format("/api/v1/customize-settings/%s/%s", namespace, keys) else ApiPaths.format("/api/v2/customize-settings/%s/%s", namespace, keys))
        syncRequest.successCallback = SuccessCallback(settingsKey)
        syncRequest.errorCallback = ErrorCallback(failure, namespace, keys)
        SimpleHttp.GroupRequest.send(syncRequest)
    }

    /**
     * A missing or empty value returns defValue. Otherwise the text is parsed as a decimal long,
     * so "300" gives 300, while "3.5" or "abc" is logged and also returns defValue.
     */
    fun getLong(namespace: String?, keys: String, defValue: Long): Long {
        val value = getString(namespace, keys)
        if (TextUtils.isEmpty(value)) {
            return defValue
        }
        try {
            return java.lang.Long.valueOf(value)
        } catch (e: NumberFormatException) {
            Logger.exception("CustomizeSettingsV2", e)
        }
        return defValue
    }

    fun getString(namespace: String?, key: String): String? {
        val prefs = getPrefs(namespace)
        return prefs.getString(key, null)
    }

    /**
     * An absent key returns default straight from the preferences call, and a stored empty string
     * is returned as it is. The elvis only keeps the Kotlin result non-null.
     */
    fun getString(namespace: String?, key: String, default: String): String {
        val prefs = getPrefs(namespace)
        return prefs.getString(key, default) ?: default
    }

    fun getString2(namespace: String?, key: String): String? = getString(namespace, key)

    fun getStringOrDefault(namespace: String?, key: String, default: String): String = getString(namespace, key, default)

    fun getModelValue(namespace: String?, key: String, default: String): String = getString(namespace, key, default)

    /**
     * The namespace goes directly into the file name, so a null namespace reads "cg_setting_null".
     */
    fun getPrefs(namespace: String?): SharedPreferences {
        return CGApp.getApplication().getSharedPreferences("cg_setting_$namespace", Context.MODE_PRIVATE)
    }

    @JvmOverloads
    fun syncGroup(group: String, success: Runnable? = null, timeoutMilli: Int = 5000) {
        val request: SimpleHttp.Request2<String?> = GroupSettingsRequest(ApiPaths.format("/api/v1/group-customize-settings"))
        request.params["groups"] = listOf(group)
        // A zero or negative timeoutMilli keeps the request's own timeout.
        request.timeout = if (timeoutMilli <= 0) request.timeout else timeoutMilli
        request.responseHandler = object : SimpleHttp.ResponseHandler {
            override fun onResponse(response: String?) {
                try {
                    // A null response becomes the text "null", which JSONObject rejects, so
                    // control lands in the catch below.
                    val responseObj = JSONObject(response.toString())
                    val groupObj = responseObj.optJSONObject(group)
                    if (null != groupObj) {
                        // Writes into the same file that getString(group, ...) reads. Keys missing
                        // from the response are left as they were, and putString with a null value
                        // removes that key.
                        val edit = getPrefs(group).edit()
                        val keys: Iterator<String> = groupObj.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = optStringValue(groupObj, key, null)
                            Logger.info("CustomizeSettingsV2", "syncGroupKeys, key = $key, value = $value")
                            edit.putString(key, value).apply()
                        }
                        edit.apply()
                    }
                } catch (e: java.lang.Exception) {
                    Logger.error("CustomizeSettingsV2", "syncGroupKeys parse error, $e")
                }

                // success is posted to the main thread whether or not parsing worked.
                CGApp.postToMainThread { success?.run()
                }
            }
        }
        request.errorCallback = GroupSyncFailListener(success)
        SimpleHttp.GroupRequest.send(request)
    }

    private class GroupSettingsRequest(url: String) : SimpleHttp.GroupRequest<String?>(url)

    /**
     * Receives the same Runnable passed as success to syncGroup, so callers get one completion
     * call on failure too. Here it runs directly instead of being posted to the main thread.
     */
    private class GroupSyncFailListener(private val failure: Runnable?) : SimpleHttp.FailListener {
        override fun onFail(code: Int, error: String?) {
            failure?.run()
            Logger.error("CustomizeSettingsV2", "syncGroupKeys failure, code $code, msg $error")
        }
    }
}
