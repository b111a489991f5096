/*
 * Click handler that routes through ARouter to the /link/WebViewActivity path, passing the
 * register limit link from MiniV1Config as the URL extra.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.mibetix.MiniV1Config
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

object WebViewLinkClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        val postcard: Postcard = ARouter.getInstance().build("/link/WebViewActivity")
        postcard.withString("URL", MiniV1Config.getRegisterLimitLink()).navigation(v.context)
    }
}
