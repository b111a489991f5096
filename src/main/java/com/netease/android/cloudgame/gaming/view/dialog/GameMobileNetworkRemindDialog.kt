package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.ui.dialog.CommonDialog2
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.getStringRes

/**
 * Warns that the game will use mobile data. Confirm runs onConfirm; cancel cancels the dialog (its
 * onCancel); the "don't remind me today" box reports through onNoRemindChanged.
 */
class GameMobileNetworkRemindDialog(activity: Activity) : CommonDialog2(activity) {
    @JvmField var onNoRemindChanged: ((Boolean) -> Unit)? = null
    @JvmField var onConfirm: (() -> Unit)? = null

    init {
        positiveText = getStringRes(R.string.gaming_confirm_start)
        positiveListener = View.OnClickListener { onConfirm?.invoke() }
        negativeText = getStringRes(R.string.common_cancel)
        negativeListener = View.OnClickListener { cancel() }
        cancelOnTouchOutside = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val box = CheckBox(context)
        box.text = getStringRes(R.string.gaming_no_remind_today)
        box.setOnCheckedChangeListener { _, checked -> onNoRemindChanged?.invoke(checked) }
        val root = contentView as? ViewGroup ?: return
        // above the button bar
        root.addView(box, Math.max(0, root.childCount - 1))
    }
}
