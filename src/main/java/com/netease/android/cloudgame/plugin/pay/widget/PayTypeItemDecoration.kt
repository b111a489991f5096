package com.netease.android.cloudgame.plugin.pay.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.dpToPx

/** Space between the pay-type rows of a horizontal list; none before the first. */
class PayTypeItemDecoration(private val spacePx: Int = dpToPx(12)) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = if (parent.getChildAdapterPosition(view) > 0) spacePx else 0
    }
}
