/*
 * On any click, opens the refund policy page in the landscape web view route via ARouter,
 * navigating from the recharge view's context.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

internal class RefundPolicyClickListener(private val rechargeView: PayRechargeView) : (View) -> Unit {

    override fun invoke(v: View) {
        ARouter.getInstance().build("/link/LandscapeWebViewActivity")
            .withString("URL", "https://policy.example/license/refund_policy")
            .navigation(rechargeView.context)
    }
}
