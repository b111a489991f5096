package app.lib.core.common.gaming.launch.helper

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import app.ui.dialog.CommonDialog2
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.getStringRes

/** Questions the launcher asks before starting a game. */
class GameCheckUtil {

    /**
     * Offers two regions (the fastest one and the fastest one without a queue); choosing one runs
     * its action, dismissing the dialog runs onCancel.
     */
    fun showRegionSelect(activity: Activity, firstName: String?, onFirst: () -> Unit,
            secondName: String?, onSecond: () -> Unit, onCancel: DialogInterface.OnCancelListener?) {
        val dialog = CommonDialog2(activity)
        dialog.message = getStringRes(R.string.gaming_region_select_tip)
        dialog.positiveText = firstName
        dialog.positiveListener = View.OnClickListener {
            dialog.dismiss()
            onFirst()
        }
        dialog.negativeText = secondName
        dialog.negativeListener = View.OnClickListener {
            dialog.dismiss()
            onSecond()
        }
        dialog.cancelListener = onCancel
        dialog.show()
    }

    /** Asks whether to leave the game being played or queued for; confirm runs onConfirm. */
    fun showChangeTip(activity: Activity, tip: CharSequence, onConfirm: View.OnClickListener) {
        val dialog = CommonDialog2(activity)
        dialog.message = tip
        dialog.positiveText = getStringRes(R.string.gaming_change_game_confirm)
        dialog.positiveListener = View.OnClickListener {
            dialog.dismiss()
            onConfirm.onClick(it)
        }
        dialog.negativeText = getStringRes(R.string.common_cancel)
        dialog.negativeListener = View.OnClickListener { dialog.dismiss() }
        dialog.show()
    }

    companion object {
        @JvmField
        val instance = GameCheckUtil()
    }
}
