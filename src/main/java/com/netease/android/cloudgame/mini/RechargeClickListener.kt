/*
 * Click handler for the recharge entry that calls the owner's getGamingTime and reports a
 * mini_aboard_recharge event.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.base.common.core.analytics.ReporterFactory
import app.base.common.core.analytics.report.Reporter
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

class RechargeClickListener(
    owner: UserInfoView,
) : (View) -> Unit {

    private val owner: UserInfoView = owner

    override fun invoke(v: View) {
        // The event is reported after this call on every click.
        owner.getGamingTime()
        val reporter: Reporter = ReporterFactory.getReporter()
        (reporter as ReporterImpl).report(ReportLevel.NORMAL, "mini_aboard_recharge")
    }
}
