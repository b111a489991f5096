/*
 * Builds a start prompt from the game's name, using an empty string when the name is null; only
 * the positive button gets a listener here, and the negative one gets text alone.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.view.View
import app.lib.core.common.plugin.api.model.GameInfo
import app.ui.dialog.CommonDialog2
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.getStringRes

/** Asks before starting a game; confirming runs onConfirm, cancelling does nothing. */
class GameConfirmDialog(activity: Activity, gameInfo: GameInfo, onConfirm: () -> Unit) : CommonDialog2(activity) {
    init {
        message = getStringRes(R.string.gaming_confirm_start_tip, gameInfo.gameName ?: "")
        positiveText = getStringRes(R.string.gaming_confirm_start)
        positiveListener = View.OnClickListener { onConfirm() }
        negativeText = getStringRes(R.string.common_cancel)
    }
}
