/*
 * Click listener that sets a shared boolean flag and then forwards the click to an optional
 * delegate; types 0 and 1 act alike, and other types throw.
 */
package unnamed

import android.view.View
import kotlin.jvm.internal.Ref

class FlagClickListener(
    private val type: Int,
    private val flag: Ref.BooleanRef,
    private val delegate: View.OnClickListener?
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                // The flag is set before delegating, so it becomes true even when the delegate is
                // null.
                flag.element = true
                if (delegate != null) {
                    delegate.onClick(view)
                }
            }

            1 -> {
                flag.element = true
                if (delegate != null) {
                    delegate.onClick(view)
                }
            }

            else -> throw NullPointerException()
        }
    }
}
