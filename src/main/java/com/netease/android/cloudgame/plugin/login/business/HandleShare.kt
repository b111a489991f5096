/*
 * Wraps an optional activity and a share helper that starts as null, and on construction passes
 * StringUtils2.lazyOf a block that builds a comma-joined list of share channel names.
 */
package com.netease.android.cloudgame.plugin.login.business

import android.app.Activity
import android.text.TextUtils
import app.util.StringUtils2
import app.callback.login.EmptyPayload

class HandleShare(@JvmField var activity: Activity?) {

    @JvmField var shareHelper: EmptyPayload? = null

    init {
        val shareTypes = StringUtils2.lazyOf {
            // Joins with commas, giving "WXSession,WXTimeline,...,FileToken".
            TextUtils.join(
                ",", arrayOf(
                    "WXSession",
                    "WXTimeline",
                    "QQSession",
                    "QQZone",
                    "WBTimeline",
                    "DouYin",
                    "FileToken"
                )
            ) ?: ""
        }
    }
}
