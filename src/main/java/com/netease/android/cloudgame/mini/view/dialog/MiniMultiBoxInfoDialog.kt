package com.netease.android.cloudgame.mini.view.dialog

import android.app.Activity
import android.app.AlertDialog
import com.netease.android.cloudgame.mini.R

/**
 * Explains multi-account play on the user-info panel; one button closes it.
 */
class MiniMultiBoxInfoDialog(activity: Activity) : AlertDialog(activity) {
    init {
        setTitle(R.string.mini_multi_box_info_title)
        setMessage(activity.getString(R.string.mini_multi_box_info_message))
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok)) { dialog, _ -> dialog.dismiss() }
    }
}
