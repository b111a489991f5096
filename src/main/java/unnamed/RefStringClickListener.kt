/*
 * On click, passes the holder's current string, read at click time, to the callback; types 0 and 1
 * act alike, and other types throw.
 */
package unnamed

import android.view.View
import kotlin.jvm.internal.Ref

class RefStringClickListener(
    private val type: Int,
    private val listener: (String) -> Unit,
    private val holder: Ref.ObjectRef<String>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> listener(holder.element)

            1 -> listener(holder.element)

            else -> throw NullPointerException()
        }
    }
}
