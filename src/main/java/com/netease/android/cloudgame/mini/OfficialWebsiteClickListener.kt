package com.netease.android.cloudgame.mini

import android.view.View

import app.core.config.MiniRemoteConfig
import app.router.Router

/**
 * The link is read at click time, so it always reflects the latest remote config.
 */
internal object OfficialWebsiteClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        Router.getInstance().build("/link/WebViewActivity").withString("URL", MiniRemoteConfig.instance.getRegisterLimitLink()).navigation(v.context)
    }
}
