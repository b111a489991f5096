/*
 * Background task that prefetches the content length of the game's office URL. When the mini
 * download_office_switch flag is on, it also syncs the judge_low_performance_phone setting.
 */
package com.netease.android.cloudgame.mini

import app.mibetix.MiniV1Config
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.network.ContentLengthCache

object DownloadPrefetchTask : Runnable {
    override fun run() {
        val gameUrl: String = MiniV1Config.getGameOfficeUrl()
        ContentLengthCache.fetchContentLength(gameUrl)
        if (MiniV1Config.getBoolean("mini", "download_office_switch", false)) {
            CustomizeSettings.syncSettings("judge_low_performance_phone", "qrsj_mini_cn_1", true)
        }
    }
}
