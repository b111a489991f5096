/*
 * On any click, the clicked view is ignored and the landscape web view route is opened through
 * ARouter with the agreement URL taken from a string resource, navigating from the recharge view's
 * context.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.utils.getStringRes

internal class AgreementClickListener(private val rechargeView: PayRechargeView) : (View) -> Unit {

    override fun invoke(v: View) {
        ARouter.getInstance().build("/link/LandscapeWebViewActivity")
                .withString("URL", getStringRes(R.string.config_cloud_agreement))
                .navigation(rechargeView.context)
    }
}
