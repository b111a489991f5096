/*
 * A callback that passes its fragment to the class-level string function each time it runs, and
 * discards any result.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.mini.ui.setup.UserInfoCenterContainerFragment

class UserInfoCenterAction5(val fragment: UserInfoCenterContainerFragment) : () -> Unit {
    override fun invoke() {
        UserInfoCenterContainerFragment.string(fragment)
    }
}
