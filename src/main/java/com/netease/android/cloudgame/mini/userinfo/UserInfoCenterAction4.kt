/*
 * Implements () -> Unit so the fragment's goBack can run wherever a plain callback is accepted.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.mini.ui.setup.UserInfoCenterContainerFragment

class UserInfoCenterAction4(val fragment: UserInfoCenterContainerFragment) : () -> Unit {
    override fun invoke() {
        fragment.goBack()
    }
}
