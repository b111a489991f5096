/*
 * A no-argument callback that forwards each invocation to the stored fragment's goBack.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.mini.ui.setup.UserInfoCenterContainerFragment

class SetupAction(val fragment: UserInfoCenterContainerFragment) : () -> Unit {
    override fun invoke() {
        fragment.goBack()
    }
}
