/*
 * Reacts to the two outcomes of the upgrade dialog for a UserInfoView. onConfirm reveals the
 * upgrade container and, for a user who is not logged in, the go-login entry. onDecline sends at
 * most one disclaimer request while needCheckUpgrade is set. Whether that request succeeds or
 * fails, the same finishCheck lambda runs.
 */
package com.netease.android.cloudgame.mini

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import app.mini.ui.FailureCallback
import app.mini.ui.MiniGameLauncher
import app.base.common.core.mini.MiniLoginLauncher
import app.mini.ui.UpgradeDialogManager
import app.base.common.core.mini.binding.Views
import app.plugin.ServiceLocator
import app.plugin.account.AccountPref
import app.base.common.core.plugin.shared.data.DisclaimerInfo
import ui.contract.PlatformContract
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.MiniUtils

class UpgradeCheckCallback(private val owner: UserInfoView) : UpgradeDialogManager.UpgradeActionListener {
    override fun onConfirm() {
        val views: Views? = owner.views
        views?.upgradeContainer?.visibility = View.VISIBLE
        if (!AccountPref.getInstance().isLogin) {
            owner.setGoLoginVisible(true)
        }
    }

    override fun onDecline() {
        // The flag is cleared before the request starts, so any later decline sends nothing until
        // the owner sets it again.
        if (!owner.needCheckUpgrade) {
            return
        }
        owner.needCheckUpgrade = false
        val context: Context = owner.context
        // Runs once the request finishes; prompts login while the view is still attached
        val finishCheck: () -> Unit = {
            if (ViewCompat.isAttachedToWindow(owner)) {
                MiniLoginLauncher.ensureLogin(owner.context, owner.loginSuccessListener)
            }
        }
        // The request carries the game id and app channel from PlatformContract, plus the game
        // APK's MD5.
        SimpleHttp.getInstance()
            .request(
                DisclaimerInfo::class.java,
                ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID),
                ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.APP_CHANNEL),
                MiniUtils.getGameApkMd5(),
                MiniGameLauncher(context, finishCheck),
                FailureCallback(finishCheck)
            )
    }
}
