/*
 * Handles a boolean result. Only when the result is true and the config switch is on does it mark
 * the user info view as launching and schedule its auto-recover task. It then runs an upgrade
 * check before the appointment popup is checked.
 */
package com.netease.android.cloudgame.mini

import app.mibetix.MiniV1Config
import ui.contract.BooleanCallback
import app.mini.ui.UpgradeDialogManager
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.getActivity

class LoginResultHandler(private val userInfoView: UserInfoView) : BooleanCallback {

    override fun onResult(ok: Boolean?) {
        val limitSwitch = (ok == true) && MiniV1Config.getBoolean("mini", "new_user_personal_center_popup_limit_switch", false)
        userInfoView.gameLaunching = limitSwitch
        if (limitSwitch) {
            // Cancels the previously stored recover task, if any, before posting a new one that
            // fires 15 seconds later.
            userInfoView.autoRecoverTask?.let { CGApp.mainHandler().removeCallbacks(it) }
            CGApp.mainHandler().postDelayed(UserInfoView.autoRecoverTaskOf(userInfoView), 15000L)

            getActivity(userInfoView)?.let {
                userInfoView.upgradeChecker.checkUpgrade(it, false, object : UpgradeDialogManager.UpgradeResultListener {
                    override fun onUpgradeResult(upgraded: Boolean, isForceUpdate: Boolean) {
                        // A forced update delays the appointment popup until the upgrade dialog is
                        // dismissed; otherwise the popup is checked at once.
                        if (isForceUpdate) {
                            userInfoView.upgradeChecker.onDismissCallback = {
                                UserInfoView.checkAppointmentPopup(userInfoView, ok)
                            }
                        } else {
                            UserInfoView.checkAppointmentPopup(userInfoView, ok)
                        }
                    }
                })
            }
        }
    }
}
