/*
 * Tap handler that looks up the owner's activity on each tap. Only if one is found and MibeTix
 * reports support time enabled does it hand DialogContract and that activity to
 * GamingUtil.performWithDefaults.
 */
package com.netease.android.cloudgame.mini

import android.app.Activity
import android.view.View
import app.plugin.ServiceLocator
import ui.contract.DialogContract
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.utils.findActivity
import gaming.util.GamingUtil

class SupportTimeDialogTapListener(private val owner: UserInfoView) : (View) -> Unit {
    override fun invoke(view: View) {
        val activity: Activity? = owner.findActivity()
        if (activity != null && MibeTix.isSupportTimeEnabled()) {
            // The service is fetched on each tap rather than held in a field.
            val dialogContract: DialogContract = ServiceLocator.get(DialogContract::class.java)
            // Mask 30 leaves the four trailing optional arguments at their defaults
            GamingUtil.performWithDefaults(dialogContract, activity, null, null, null, null, 30, null)
        }
    }
}
