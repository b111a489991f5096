/*
 * Click handler that shows the owner's multi-box info without setting the guide-clicked flag.
 */
package com.netease.android.cloudgame.mini

import android.view.View

class MultiBoxInfoClickListener(
    owner: UserInfoView,
) : (View) -> Unit {

    private val owner: UserInfoView = owner

    override fun invoke(v: View) {
        UserInfoView.showMultiBoxInfo(owner)
    }
}
