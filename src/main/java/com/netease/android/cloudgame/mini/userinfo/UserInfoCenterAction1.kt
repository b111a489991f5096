/*
 * A callback that passes its stored fragment to the class-level check function on every
 * invocation.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.mini.ui.setup.UserInfoCenterContainerFragment

class UserInfoCenterAction1(val fragment: UserInfoCenterContainerFragment) : () -> Unit {
    override fun invoke() {
        UserInfoCenterContainerFragment.check(fragment)
    }
}
