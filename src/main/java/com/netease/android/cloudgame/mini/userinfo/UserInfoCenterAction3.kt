/*
 * Every invocation of this callback passes the held fragment to the class-level toModifyDialog
 * function.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.mini.ui.setup.UserInfoCenterContainerFragment

class UserInfoCenterAction3(val fragment: UserInfoCenterContainerFragment) : () -> Unit {
    override fun invoke() {
        UserInfoCenterContainerFragment.toModifyDialog(fragment)
    }
}
