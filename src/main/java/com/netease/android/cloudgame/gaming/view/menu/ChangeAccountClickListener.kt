/*
 * The confirm action of the multi-box change-account dialog. It reports a multiboxing_add_id event
 * tagged with the configured game id, then passes the owning menu to requestStartMultiBox.
 */
package com.netease.android.cloudgame.gaming.view.menu

import android.view.View
import app.context.AppContextHolder
import app.gaming.menu.MultiBoxMenuView as MobileMenuMultiBoxView
import app.plugin.ServiceLocator
import ui.contract.PlatformContract
import app.util.StringUtils2
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey

/**
 * 点击了更改账号监听
 */
internal class ChangeAccountClickListener(
    private val menu: MobileMenuMultiBoxView,
    s: String, s1: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The reporter is cast to ReporterImpl below; any other implementation would throw
        // ClassCastException.
        val reporter = AppContextHolder.getReporter()
        val gameId = ServiceLocator.getService(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
        (reporter as ReporterImpl).report("multiboxing_add_id", StringUtils2.mapOf("game_id" to gameId))
        MobileMenuMultiBoxView.requestStartMultiBox(menu)
    }
}
