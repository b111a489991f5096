/*
 * Click handler that opens the owner's logout dialog through the static UserInfoView helper and
 * then reports a mini_aboard_logout event. The report is sent on every click, whatever the user
 * picks in the dialog.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.base.common.core.analytics.ReporterFactory
import app.base.common.core.analytics.report.Reporter
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

class LogoutClickListener(
    owner: UserInfoView,
) : (View) -> Unit {

    private val owner: UserInfoView = owner

    override fun invoke(v: View) {
        UserInfoView.showLogoutDialog(owner)
        val reporter: Reporter = ReporterFactory.getReporter()
        (reporter as ReporterImpl).report(ReportLevel.NORMAL, "mini_aboard_logout")
    }
}
