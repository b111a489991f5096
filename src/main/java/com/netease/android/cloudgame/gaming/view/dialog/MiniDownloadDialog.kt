/*
 * A full-screen dialog that hosts the mini download UI. It uses an empty frame as its content.
 * After the base dialog is built, it attaches a MiniDownloadGameHandler to that frame, and the
 * handler's config callback closes the dialog.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.netease.android.cloudgame.commonui.R
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.gaming.view.notify.MiniDownloadGameHandler

class MiniDownloadDialog(activity: Activity) : BaseDialog(activity, R.style.AppTheme_DialogTheme) {
    /**
     * Root content view of the dialog; the download handler fills it once attached.
     */
    private val dialogContainer = FrameLayout(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        setWindowMode(BaseDialog.WindowMode.FULL_SCREEN)
        contentView = dialogContainer
        contentLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        super.onCreate(savedInstanceState)
        // Taps outside do not close the dialog; closing is left to the handler's callback below.
        setCanceledOnTouchOutside(false)
        // The handler draws into dialogContainer, and its config callback calls dismiss(), so the
        // handler decides when the dialog closes.
        MiniDownloadGameHandler(dialogContainer).attach(
            MiniDownloadGameHandler.Config(true) {
                dismiss()
            }
        )
    }
}
