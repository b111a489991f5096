package core.kit.shared.app.ui

import android.app.Activity

object MiniSupport {
    /** Whether the launcher screen can offer its extra entries: a live activity. */
    @JvmStatic
    fun check(activity: Activity?): Boolean = activity != null && !activity.isFinishing
}
