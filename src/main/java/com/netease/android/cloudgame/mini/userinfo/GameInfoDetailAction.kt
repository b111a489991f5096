/*
 * Wraps the fragment as a no-argument callback, and each invocation calls its goBack method.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.mini.ui.setup.UserInfoCenterContainerFragment

class GameInfoDetailAction(val fragment: UserInfoCenterContainerFragment) : () -> Unit {
    override fun invoke() {
        fragment.goBack()
    }
}
