/*
 * Click handler that first makes sure the user is logged in. It then passes the login result to
 * the owner's appointment popup check and reports a mini_aboard_play event.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.base.common.core.analytics.ReporterFactory
import app.base.common.core.mini.MiniLoginLauncher
import ui.contract.BooleanCallback
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

class AppointmentPopupClickListener(private val owner: UserInfoView) : (View) -> Unit {
    override fun invoke(view: View) {
        MiniLoginLauncher.ensureLogin(view.context, object : BooleanCallback {
            override fun onResult(result: Boolean?) {
                // The result may be null and is forwarded as is, and the event is reported after
                // the check whatever the result.
                owner.checkAppointmentPopup(result)
                (ReporterFactory.getReporter() as ReporterImpl).report(ReportLevel.NORMAL, "mini_aboard_play")
            }
        })
    }
}
