/*
 * A one-time global-layout listener that centers the action bar's middle container across the
 * whole bar. It removes itself first, because changing the margin starts another layout pass. It
 * then adds the width difference between the left and right panels to the center container's
 * margin on the narrower panel's side. For example, with left 120, right 40 and rightMargin 0,
 * rightMargin becomes 80; equal widths change nothing.
 */
package app.ui.layout

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.log.Logger
import com.netease.android.cloudgame.commonui.R

internal class ActionBarCenterListener constructor(private val host: ActionBarHost) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        host.container.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val leftPanel = host.container.findViewById<FrameLayout>(R.id.actionbar_left_container)
        val leftWidth = leftPanel.width

        val rightPanel = host.container.findViewById<FrameLayout>(R.id.actionbar_right_container)
        val rightWidth = rightPanel.width

        val centerContainer = host.container.findViewById<FrameLayout>(R.id.actionbar_center_container)
        Logger.log(host.tag, "$leftWidth, $rightWidth")
        if (leftWidth > rightWidth) {
            val layoutParams = centerContainer.layoutParams as ConstraintLayout.LayoutParams
            // rightMargin = leftWidth - rightWidth + rightMargin
            layoutParams.rightMargin = leftWidth - rightWidth + layoutParams.rightMargin
            centerContainer.layoutParams = layoutParams
        } else if (rightWidth > leftWidth) {
            val layoutParams = centerContainer.layoutParams as ConstraintLayout.LayoutParams
            // leftMargin = rightWidth - leftWidth + leftMargin
            layoutParams.leftMargin = rightWidth - leftWidth + layoutParams.leftMargin
            centerContainer.layoutParams = layoutParams
        }
    }
}
