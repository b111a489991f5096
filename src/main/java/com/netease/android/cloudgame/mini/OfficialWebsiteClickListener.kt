/*
 * A click listener that opens the configured register-limit link in the routed WebView screen,
 * navigating from the clicked view's context.
 */
package com.netease.android.cloudgame.mini

import android.view.View

import app.mibetix.MiniV1Config
import com.alibaba.android.arouter.launcher.ARouter

internal object OfficialWebsiteClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        ARouter.getInstance().build("/link/WebViewActivity").withString("URL", MiniV1Config.INSTANCE.getRegisterLimitLink()).navigation(v.context)
    }
}
