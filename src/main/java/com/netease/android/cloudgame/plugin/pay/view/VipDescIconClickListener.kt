/*
 * Click handler that ignores the clicked view and only runs the supplied description-icon
 * callback.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.view.View
import android.widget.ImageView

internal class VipDescIconClickListener(
    private val iconView: ImageView,
    private val descIconCallback: () -> Unit,
) : (View) -> Unit {

    override fun invoke(v: View) {
        descIconCallback()
    }
}
