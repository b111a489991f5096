package app.core.shared.base.ui

import android.content.Context
import app.ui.dialog.CommonDialog2
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.utils.asActivity

/**
 * The help popup behind the mini launcher's "?" icons: a title, the configured help text and an OK
 * button. Without an Activity behind the context nothing is shown.
 */
class HelpDialog {
    fun show(title: String, content: CharSequence, context: Context) {
        val activity = context.asActivity() ?: return
        val dialog = CommonDialog2(activity)
        dialog.title = title
        dialog.message = content
        dialog.positiveText = activity.getString(R.string.common_ok)
        dialog.show()
    }

    companion object {
        @JvmField
        val presenter = HelpDialog()
    }
}
