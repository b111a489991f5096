/*
 * Holds the given fragment and calls its goBack each time this callback runs.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.mini.ui.setup.UserInfoCenterContainerFragment

class TimeHistoryAction(val fragment: UserInfoCenterContainerFragment) : () -> Unit {
    override fun invoke() {
        fragment.goBack()
    }
}
