/*
 * Derives the attract-flow download's cache file name and completion key from the content length
 * recorded for the configured download link. Nothing runs when the link is empty; otherwise the
 * length is fetched, and the callback appends the stored length to both names.
 */
package com.netease.android.cloudgame.mini

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.network.ContentLengthCache

import app.util.AttractFlowDownloadUtils
import app.log.Logger

internal object AccountLoginRunnable : Runnable {
    override fun run() {
        if (MibeTix.instance.getAttractFlowADownloadLink().length <= 0) {
            return
        }
        val url: String = MibeTix.instance.getAttractFlowADownloadLink()
        ContentLengthCache.fetchContentLength(url) {
            val currentUrl = MibeTix.instance.getAttractFlowADownloadLink()
            val prefs = CGApp.getApplicationContext().getSharedPreferences("content_length_file", 0)
            val length = prefs.getLong(currentUrl, 0L)
            // Reads the link again instead of reusing url, and a missing entry gives length 0. A
            // stored 1048576 yields "attract-flow-cache1048576.apk" and
            // "attract_flow_download_complete1048576".
            AttractFlowDownloadUtils.fileName = "attract-flow-cache" + length + ".apk"
            AttractFlowDownloadUtils.attractFlowCompleteKey = "attract_flow_download_complete" + length
            Logger.info("AttractFlowDownloadUtils", "refreshData, " + AttractFlowDownloadUtils.fileName + ", " + AttractFlowDownloadUtils.attractFlowCompleteKey)
        }
    }
}
