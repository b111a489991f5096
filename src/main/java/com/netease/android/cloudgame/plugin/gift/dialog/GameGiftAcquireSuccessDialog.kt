package com.netease.android.cloudgame.plugin.gift.dialog

import android.app.Activity
import android.view.View
import app.ui.dialog.CommonDialog2
import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo
import com.netease.android.cloudgame.plugin.gift.R

/**
 * Tells that a gift pack was claimed: name, content, key code and how to use it. With a listener
 * the button opens the gifts (the listener runs, then the dialog closes); without one it only
 * closes.
 */
class GameGiftAcquireSuccessDialog(
    gift: GiftPackInfo,
    activity: Activity,
    listener: View.OnClickListener?,
) : CommonDialog2(activity) {
    init {
        setTitleRes(R.string.mini_gift_acquire_success)
        message = listOfNotNull(gift.giftPackName, gift.giftPackContent, gift.myGiftKeyCode, gift.giftPackUseInfo)
            .filter { it.isNotBlank() }
            .joinToString("\n")
        if (listener != null) {
            setPositiveButton(R.string.mini_gift_view, listener)
        } else {
            positiveText = activity.getString(android.R.string.ok)
        }
    }
}
