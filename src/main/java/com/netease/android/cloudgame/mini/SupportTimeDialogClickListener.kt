/*
 * Click handler that passes the DialogContract service and the owner's activity to
 * GamingUtil.performWithDefaults. It does this only when the owner sits in an activity and MibeTix
 * reports support time enabled.
 */
package com.netease.android.cloudgame.mini

import android.app.Activity
import android.view.View
import app.plugin.ServiceLocator
import ui.contract.DialogContract
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.utils.findActivity
import gaming.util.GamingUtil

class SupportTimeDialogClickListener(
    owner: UserInfoView,
) : (View) -> Unit {

    private val owner: UserInfoView = owner

    override fun invoke(v: View) {
        val activity: Activity? = owner.findActivity()
        // Both checks run on each click, so a change to the setting takes effect without a new
        // listener. A view with no activity makes the click do nothing.
        if (activity != null && MibeTix.isSupportTimeEnabled()) {
            val dialogContract: DialogContract = ServiceLocator.get(DialogContract::class.java)
            // Mask 30 leaves the four trailing optional arguments at their defaults
            GamingUtil.performWithDefaults(dialogContract, activity, null, null, null, null, 30, null)
        }
    }
}
