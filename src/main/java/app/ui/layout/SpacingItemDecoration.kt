/*
 * Gives each item half the spacing on every side, so neighbouring items end up the full spacing
 * apart and the outer edges get half.
 */
package app.ui.layout

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // Headers and footers are skipped only when the adapter is a BaseRecyclerAdapter; every
        // other adapter gives all items an offset.
        if (parent.adapter is BaseRecyclerAdapter<*, *>) {
            val adapter = parent.adapter as BaseRecyclerAdapter<*, *>
            val isHeader = adapter.isHeader(itemPosition)
            val isFooter = adapter.isFooter(itemPosition)
            if (isHeader || isFooter) {
                return
            }
        }
        // Integer division drops any remainder; for example, a spacing of 9 gives 4 per side, so
        // items sit 8 apart.
        outRect.top = verticalSpacing / 2
        outRect.bottom = verticalSpacing / 2
        outRect.right = horizontalSpacing / 2
        outRect.left = horizontalSpacing / 2
    }
}
