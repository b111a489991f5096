/*
 * Opens the announcement dialog on click, passing false where the automatic popup in
 * AnnouncementsCallback passes true.
 */
package com.netease.android.cloudgame.mini

import android.view.View

class ShowAnnouncementsClickListener(
    owner: UserInfoView,
) : (View) -> Unit {

    private val owner: UserInfoView = owner

    override fun invoke(v: View) {
        owner.showAnnouncementDialog(false)
    }
}
