/*
 * Sets up a coin-only start prompt whose two buttons report through one nullable callback, so with
 * a null callback neither button does anything from this class.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.view.View
import app.lib.core.common.plugin.api.model.GameInfo
import app.ui.dialog.CommonDialog2
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.getStringRes

/**
 * For games played with coins only: callback gets true when the player goes on, false when not.
 */
class GameOnlyCoinDialog(activity: Activity, gameInfo: GameInfo, @JvmField val callback: ((Boolean) -> Unit)?) :
    CommonDialog2(activity) {
    @JvmField
    val logTag = "GameOnlyCoinDialog"

    init {
        message = getStringRes(R.string.gaming_only_coin_tip, gameInfo.gameName ?: "")
        positiveText = getStringRes(R.string.gaming_confirm_start)
        positiveListener = View.OnClickListener { callback?.invoke(true) }
        negativeText = getStringRes(R.string.common_cancel)
        // Only this button sends false; closing the dialog another way calls no callback here.
        negativeListener = View.OnClickListener { callback?.invoke(false) }
    }
}
