/*
 * Builds a comma-joined list of share channel names once, on first access, and logs it. Each
 * platform's channel names are added only when that platform's id is non-empty, and "FileToken" is
 * always appended last.
 */
package com.netease.android.cloudgame.gaming.core

import android.text.TextUtils
import app.log.Logger

object ShareHelper {
    private const val TAG = "ShareHelper"

    val shareAbility: String by lazy {
        val abilityList = ArrayList<String>()
        val wxId = ""
        if (wxId.isNotEmpty()) {
            abilityList.add("WXSession")
            abilityList.add("WXTimeline")
        }
        val qqId = ""
        if (qqId.isNotEmpty()) {
            abilityList.add("QQSession")
            abilityList.add("QQZone")
        }
        val wbId = ""
        if (wbId.isNotEmpty()) {
            abilityList.add("WBTimeline")
        }
        val dyId = ""
        if (dyId.isNotEmpty()) {
            abilityList.add("DouYin")
        }
        abilityList.add("FileToken")
        // Joins in insertion order, e.g. ["QQSession", "QQZone", "FileToken"] gives
        // "QQSession,QQZone,FileToken".
        val ability = TextUtils.join(",", abilityList) ?: ""
        Logger.i(TAG, "share abi:$ability")
        ability
    }
}
