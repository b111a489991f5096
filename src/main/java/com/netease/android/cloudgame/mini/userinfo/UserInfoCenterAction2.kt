/*
 * A callback that hands its stored fragment to the class-level access function whenever it is
 * invoked.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.mini.ui.setup.UserInfoCenterContainerFragment

class UserInfoCenterAction2(val fragment: UserInfoCenterContainerFragment) : () -> Unit {
    override fun invoke() {
        UserInfoCenterContainerFragment.access(fragment)
    }
}
