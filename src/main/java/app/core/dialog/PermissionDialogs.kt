package app.core.dialog

import android.app.Activity
import android.view.View
import app.ui.dialog.CommonDialog2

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
        val dialog = CommonDialog2(activity)
        dialog.title = title
        dialog.message = message
        dialog.positiveText = positiveText
        dialog.positiveListener = positiveListener
        dialog.negativeText = negativeText
        dialog.negativeListener = negativeListener
        return dialog
    }
}
