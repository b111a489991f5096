package core.kit.shared.app.service.mini.event

import android.view.View

/**
 * A top toast request posted on the event bus. An empty msg with isToastInApp false clears the
 * in-app toast.
 */
data class TopToastEvent(
    val msg: CharSequence,
    val durationMs: Int = 5000,
    val btnText: String = "",
    val type: Int = 1,
    val onClick: View.OnClickListener? = null,
    val isToastInApp: Boolean = true,
)
