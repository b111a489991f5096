/*
 * Click handler that hides the owner's panel layout, and does nothing when the owner has no views
 * or no panel layout.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.base.common.core.mini.binding.Views

class HideLayoutClickListener(
    owner: UserInfoView,
) : (View) -> Unit {

    private val owner: UserInfoView = owner

    override fun invoke(v: View) {
        val views: Views? = owner.views
        if (views != null) {
            views.panelLayout?.visibility = View.GONE
        }
    }
}
