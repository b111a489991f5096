/*
 * Click handler that starts the mini login flow with the owner's login success listener, then
 * reports a mini_login_click event.
 */
package com.netease.android.cloudgame.mini

import android.content.Context
import android.view.View
import app.base.common.core.analytics.ReporterFactory
import app.base.common.core.analytics.report.Reporter
import app.base.common.core.mini.MiniLoginLauncher
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

class LoginClickListener(
    owner: UserInfoView,
    context: Context,
) : (View) -> Unit {

    private val owner: UserInfoView = owner
    private val context: Context = context

    override fun invoke(v: View) {
        // The context is the one given at construction, not the clicked view's. The event is
        // reported right after the launch, without waiting for the login result.
        MiniLoginLauncher.login(context, owner.loginSuccessListener)
        val reporter: Reporter = ReporterFactory.getReporter()
        (reporter as ReporterImpl).report(ReportLevel.NORMAL, "mini_login_click")
    }
}
