/*
 * Runs once, after the next layout pass. Only when the recharge header lays out in one row does it
 * fix the view's end margin to its current gap from the parent's right edge. For example, parent
 * width 1080 and view right 1000 give marginEnd 80.
 */
package app.pay.confirm

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog

class RechargeLayoutListener(private val view: View, private val dialog: RechargeDialog) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        dialog.payRechargeHeader?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        if (dialog.payRechargeHeader?.getRowsCount() != 1) {
            return
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        val parent = view.parent as ViewGroup
        layoutParams.marginEnd = parent.width - view.right
        view.layoutParams = layoutParams
    }
}
