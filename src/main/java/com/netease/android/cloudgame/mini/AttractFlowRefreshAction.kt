/*
 * Refreshes the cached attract-flow download state. It reads the content length stored for the
 * current download link and derives from it both the cache file name and the completion key kept
 * in AttractFlowDownloadUtils, then logs both.
 */
package com.netease.android.cloudgame.mini

import android.content.SharedPreferences
import app.util.AttractFlowDownloadUtils
import app.util.StringUtils2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MibeTix

object AttractFlowRefreshAction : () -> Unit {

    override fun invoke() {
        val adUrl: String = MibeTix.getAttractFlowADownloadLink()
        val sharedPreferences: SharedPreferences = CGApp.getApp().getSharedPreferences("content_length_file", 0)
        // A link with no stored length gives 0, so the file name becomes attract-flow-cache0.apk.
        val contentLength: Long = sharedPreferences.getLong(adUrl, 0L)
        AttractFlowDownloadUtils.fileName = "attract-flow-cache" + contentLength + ".apk"
        AttractFlowDownloadUtils.attractFlowCompleteKey = StringUtils2.getPrefLong("attract_flow_download_complete", contentLength)
        StringUtils2.appendAndLog(
            StringUtils2.builderOf("refreshData, ").append(AttractFlowDownloadUtils.fileName).append(", "),
            AttractFlowDownloadUtils.attractFlowCompleteKey,
            "AttractFlowDownloadUtils"
        )
    }
}
