/*
 * Builds plain two-button confirm dialogs. showRequestDialog resolves the title and tip from
 * string resources, adds the fixed go-to-open and don't-open button texts, and hands everything to
 * showConfirmDialog.
 */
package app.core.dialog

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import app.ui.dialog.CommonDialog2
import com.netease.android.cloudgame.gaming.R

/** Builders of the plain two-button confirm dialogs. */
object PermissionDialogs {
    @JvmStatic
    fun showConfirmDialog(
        activity: Activity,
        title: CharSequence?,
        message: CharSequence?,
        positiveText: CharSequence?,
        negativeText: CharSequence?,
        positiveListener: View.OnClickListener?,
        negativeListener: View.OnClickListener?
    ): CommonDialog2 {
        // The title, message, button texts and listeners are set exactly as given, nulls included.
        // This method itself makes no show call, so the caller decides when the dialog appears.
        val dialog = CommonDialog2(activity)
        dialog.title = title
        dialog.message = message
        dialog.positiveText = positiveText
        dialog.positiveListener = positiveListener
        dialog.negativeText = negativeText
        dialog.negativeListener = negativeListener
        return dialog
    }

    /** The storage/camera/audio permission explainer: title and tip from resources, go-on and not-now buttons. */
    @JvmStatic
    fun showRequestDialog(
        activity: Activity,
        @StringRes title: Int,
        @StringRes tip: Int,
        confirmListener: View.OnClickListener?,
        cancelListener: View.OnClickListener?
    ): CommonDialog2 {
        // The button texts come from common string resources, so every request dialog built here
        // shares the same two labels.
        return showConfirmDialog(
            activity,
            activity.getString(title),
            activity.getString(tip),
            activity.getString(R.string.common_permission_go_to_open),
            activity.getString(R.string.common_permission_no_open),
            confirmListener,
            cancelListener
        )
    }
}
