/*
 * On click, shows a help dialog whose title and HTML body come from the "mini" config, choosing
 * the pay-time or the subscribe-time keys by the constructor flag.
 */
package com.netease.android.cloudgame.mini

import android.text.Html
import android.view.View
import app.mibetix.MiniV1Config.INSTANCE as MiniV1Config
import app.core.shared.base.ui.HelpDialog

class HelpTimeClickListener(private val isHelpPayTime: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {
        val title = MiniV1Config.getNonEmptyString("mini", if(isHelpPayTime) "help_pay_time_title" else "help_subscribe_time_title", "")
        // 将"\n"换成"<br/>"
        val contentWithBreak = MiniV1Config.getNonEmptyString("mini", if(isHelpPayTime) "help_pay_time_content" else "help_subscribe_time_subscribe", "").replace("\n","<br/>")
        // Html.fromHtml treats raw newlines as whitespace, so the replacement above is what keeps
        // the config text's line breaks in the dialog.
        val content = Html.fromHtml(contentWithBreak)
        HelpDialog.presenter.show(title, content, v!!.context)
    }
}
