/*
 * Click handler that runs the owner's upgrade check for the clicked view's activity, passing true.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import com.netease.android.cloudgame.utils.findActivity

class UpgradeDialogClickListener(
    owner: UserInfoView,
) : (View) -> Unit {

    private val owner: UserInfoView = owner

    override fun invoke(v: View) {
        owner.upgradeChecker.checkUpgrade(v.findActivity(), true)
    }
}
