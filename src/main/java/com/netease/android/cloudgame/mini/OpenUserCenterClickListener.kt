/*
 * Click handler that opens the user info center fragment. The click is ignored when the view's
 * context is not a BaseMiniActivity.
 */
package com.netease.android.cloudgame.mini

import android.content.Context
import android.view.View
import app.mini.ui.setup.UserInfoCenterContainerFragment
import app.base.common.core.plugin.shared.ui.BaseMiniActivity

object OpenUserCenterClickListener : (View) -> Unit {

    override fun invoke(v: View) {
        val context: Context? = v.context
        if (context is BaseMiniActivity) {
            context.showFragment(UserInfoCenterContainerFragment())
        }
    }
}
