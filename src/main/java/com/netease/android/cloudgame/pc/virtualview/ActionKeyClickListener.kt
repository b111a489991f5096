/*
 * On each click, deactivates the given KeyBallActionView first and then resets the state of its
 * mKeyBallView.
 */
package com.netease.android.cloudgame.pc.virtualview

import android.view.View

class ActionKeyClickListener(private val layout: KeyBallActionView) : (View) -> Unit {

    override fun invoke(view: View) {
        layout.setActive(false)
        layout.mKeyBallView.resetState()
    }

}
