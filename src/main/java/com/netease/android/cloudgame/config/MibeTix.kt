/*
 * Holds the mini-game configuration. fetchConfigs sends two requests at once: one for the recharge
 * list, which sets hasRecharges, and one for config values, which are written into the
 * "cg_mini_config" preferences file as "<prefKey>_<key>". A shared countdown that starts at two
 * runs the caller's success only after both requests have finished, whether each one succeeded or
 * failed. The getters read that file with keys built as "<namespace>_<key>", nearly all with
 * namespace "mini". They therefore see values fetched with prefKey "mini" and otherwise fall back
 * to their defaults.
 */
package com.netease.android.cloudgame.config

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.network.ApiPaths
import app.log.Logger
import app.plugin.ServiceLocator
import ui.contract.PlatformContract
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.R
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.optStringValue
import com.netease.android.cloudgame.utils.resString
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * 小游戏配置
 */
object MibeTix {

    /** This object, for Java callers. */
    @JvmField
    val instance: MibeTix = this

    /**
     * Starts true and changes only when the recharge list arrives, becoming whether that list was
     * non-empty. A failed fetch keeps the last value.
     */
    @JvmField
    var hasRecharges: Boolean = true

    @JvmField
    var attractFlowEnabled: Boolean = false

    /** Set once the "not supported" toast has been shown in this process. */
    @JvmField
    var notSupportToastShown: Boolean = false

    /**
     * JvmName renames these getters because their default JVM names, such as
     * getAttractFlowADownloadLink, would clash with the functions of the same name below.
     */
    val attractFlowADownloadLink: String
        @JvmName("attractFlowADownloadLinkValue") get() = getAttractFlowADownloadLink()

    val freeTimeName: String
        @JvmName("freeTimeNameValue") get() = getFreeTimeName()

    val isJumpLinkDownload: Boolean
        @JvmName("jumpLinkDownloadValue") get() = isJumpLinkDownload()

    fun getJumpUrl() = getAttractFlowBDownloadLink()

    fun isAttractFlowTypeJumpUrl(): Boolean {
        // The types value is matched as a substring, so a stored "attract_flow,jump_url" makes
        // both this and isAttractFlowEnabled true.
        return isAttractFlowPlatformMatched() && getValueOrDefault("mini", "attract_flow_types", "").contains("jump_url")
    }

    fun isApkCheckDisabled(): Boolean {
        return getBoolean("mini", "apk_check_disabled", false)
    }

    fun getBoolean(namespace: String?, key: String?, defValue: Boolean): Boolean {
        val value = getRawValue(namespace, key)
        // An absent or empty value gives defValue. Otherwise String.toBoolean is used, which is
        // true only for "true" in any letter case, so "1" or "yes" reads as false.
        return if (TextUtils.isEmpty(value)) defValue else value!!.toBoolean()
    }

    fun fetchConfigs(prefKey: String?, success: Runnable?) {
        // One count per request. Each request calls countdown once, from either its success path
        // or its failure path.
        val countDownRunnable = Ref.IntRef()
        countDownRunnable.element = 2
        val countdown = CountdownRunnable(countDownRunnable, success)

        // 获取充值列表，计算是否有充值
        val rechargeRequest = RechargeListRequest(ApiPaths.format("/api/v2/recharges"))
        rechargeRequest.params["recharge_type"] = "m_pay"
        rechargeRequest.successListener = RechargeListCallback<Any?>(countdown)
        rechargeRequest.failListener = FailCallback(0, countdown)
        SimpleHttp.GroupRequest.send(rechargeRequest)

        // 从服务器获取小游戏配置
        val request = MibeTixRequest(ApiPaths.format("/api/v2/micro_configs"))
        request.params["game_id"] = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
        request.params["app_channel"] = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.APP_CHANNEL)
        request.responseHandler = object : SimpleHttp.ResponseHandler {
            override fun onResponse(response: String?) {
                try {
                    val editor = CGApp.getApplication().getSharedPreferences("cg_mini_config", Context.MODE_PRIVATE).edit()
                    // clear empties the whole file, including values stored under other prefKey
                    // values, so keys missing from this response disappear. If parsing throws
                    // first, apply is never reached and the old values stay.
                    editor.clear()
                    val responseObj = JSONObject(response.toString())
                    val keys = responseObj.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // For example, prefKey "mini" and key "blu_ray_switch" become
                        // "mini_blu_ray_switch", which isBluRayEnabled reads.
                        val spKey = "${prefKey}_$key"
                        val spValue = optStringValue(responseObj, key, null)
                        Logger.info("MibeTix", "syncFromServer, spKey = $spKey, spValue = $spValue")
                        editor.putString(spKey, spValue)
                    }
                    editor.apply()
                } catch (e: Exception) {
                    Logger.error("MibeTix", "syncFromServer parse error, $e")
                }

                // The countdown is posted to the main thread after the parse attempt, even when
                // parsing failed.
                CGApp.postToMainThread { countdown.run() }
            }
        }
        request.errorCallback = FailCallback(1, countdown)
        SimpleHttp.GroupRequest.send(request)
    }

    fun getAttractFlowButtonText(defValue: String): String {
        return getNonEmptyValue("mini", "attract_flow_android_btn_text", defValue)
    }

    fun getAttractFlowADownloadLink() = getNonEmptyValue("mini", "attract_flow_a_download_link", "")

    fun getAttractFlowBDownloadLink() = getNonEmptyValue("mini", "attract_flow_b_download_link", "")

    fun getFreeTimeName() = getNonEmptyValue("mini", "free_time_name", resString(R.string.common_free_time))

    fun getFeeTimeName() = getNonEmptyValue("mini", "fee_time_name", resString(R.string.common_mini_ncg_time))

    fun getVipTimeName() = getNonEmptyValue("mini", "vip_time_name", resString(R.string.common_mini_unlimited_play_membership))

    fun isJumpLinkDownload(): Boolean {
        // The jump link type must match exactly, so only "download" passes here and only
        // "jump_url" passes in isJumpLinkUrl. Both checks also require isAttractFlowEnabled.
        return isAttractFlowEnabled() && getValueOrDefault("mini", "attract_flow_android_jump_link_type", "") == "download"
    }

    fun isJumpLinkUrl(): Boolean {
        return isAttractFlowEnabled() && getValueOrDefault("mini", "attract_flow_android_jump_link_type", "") == "jump_url"
    }

    fun isAttractFlowPlatformMatched(): Boolean {
        return getBoolean("mini", "attract_flow_switch", false)
                && getValueOrDefault("mini", "attract_flow_platforms", "").contains("android-mobile-apk")
    }

    fun isAttractFlowEnabled(): Boolean {
        return isAttractFlowPlatformMatched() && getValueOrDefault("mini", "attract_flow_types", "").contains("attract_flow")
    }

    fun isBluRayEnabled(): Boolean {
        return getBoolean("mini", "blu_ray_switch", false)
    }

    fun isSupportTimeEnabled(): Boolean {
        // Defaults to true when unset, but becomes false once the recharge list has come back
        // empty.
        return hasRecharges && getBoolean("mini", "support_time_switch", true)
    }

    fun isSpeedTestTipsEnabled(): Boolean {
        return getBoolean("mini", "speed_test_tips_switch", false)
    }

    fun getPrefs(): SharedPreferences {
        return CGApp.getApplication().getSharedPreferences("cg_mini_config", Context.MODE_PRIVATE)
    }

    /**
     * A null namespace or key appears in the name as "null", for example "null_enable".
     */
    fun getRawValue(namespace: String?, key: String?): String? {
        return getPrefs().getString("${namespace}_$key", null)
    }

    fun getValueOrDefault(namespace: String?, key: String?, defValue: String): String {
        return getPrefs().getString("${namespace}_$key", defValue) ?: defValue
    }

    /**
     * Unlike getValueOrDefault, a stored empty string also falls back to defValue.
     */
    fun getNonEmptyValue(namespace: String?, key: String?, defValue: String): String {
        val value = getPrefs().getString("${namespace}_$key", defValue)
        return if (value.isNullOrEmpty()) {
            defValue
        } else {
            value
        }
    }

    private class CountdownRunnable(private val ref: Ref.IntRef, private val runnable: Runnable?) : Runnable {
        override fun run() {
            // Decrements before comparing. Starting from 2, the first call leaves 1 and the second
            // reaches 0 and runs runnable; any later call goes negative and does nothing.
            if (0 == --ref.element) {
                runnable?.run()
            }
        }
    }

    private class RechargeListCallback<T>(private val runnable: Runnable) : SimpleHttp.SuccessListener<List<*>> {
        override fun onSuccess(data: List<*>) {
            hasRecharges = data.isNotEmpty()
            runnable.run()
        }
    }

    private class FailCallback(private val type: Int, private val callback: Any) : SimpleHttp.FailListener {
        override fun onFail(code: Int, error: String?) {
            // Type 0 is the recharge request and type 1 the config request. Any other type neither
            // logs nor counts down.
            when (type) {
                0 -> {
                    Logger.error("MibeTix", "query recharges fail,code $code, errMsg $error")
                    (callback as Runnable).run()
                }
                1 -> {
                    Logger.error("MibeTix", "query fail,code $code, errMsg $error")
                    (callback as Runnable).run()
                }
            }
        }
    }

    private class MibeTixRequest(url: String) : SimpleHttp.BaseRequest<String?>(url)

    private class RechargeListRequest(url: String) : SimpleHttp.GetRequest<List<*>>(url)
}
