/*
 * Handles the announcements response for a UserInfoView. It parses the JSON into
 * MicroAnnouncements, checks the items against per-user read flags, and then updates the owner's
 * announcement entry, its red dot and possibly an automatic dialog. The item checks run on the
 * calling thread, while every view change is posted through CGApp.runOnUiThread. Exceptions thrown
 * while parsing or checking the items are caught and logged under the UserInfoView tag.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.mibetix.UserCenterViewStore
import app.log.Logger
import app.plugin.account.AccountPref
import com.eldanex.storage.GsonUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements

class AnnouncementsCallback(owner: UserInfoView) : SimpleHttp.ResponseHandler {

    private val owner: UserInfoView = owner

    override fun onResponse(response: String) {
        try {
            val announcements: MicroAnnouncements =
                GsonUtils.gson.fromJson(response, MicroAnnouncements::class.java)
            // First announcement the current user has not read yet
            var firstUnread: MicroAnnouncements.Announcement? = null
            val items = announcements.items
            if (items != null) {
                for (item in items) {
                    if (!isRead(item)) {
                        firstUnread = item
                        break
                    }
                }
            }
            // The dot depends only on read state, not on the popup switch. For example, items
            // [read, unread without popup] give needDot true and autoPopup false.
            val needDot: Boolean = firstUnread != null
            // First unread announcement that asks to pop up by itself
            var firstAutoPopup: MicroAnnouncements.Announcement? = null
            val popupItems = announcements.items
            if (popupItems != null) {
                for (item in popupItems) {
                    if (item!!.autoPopupSwitch && !isRead(item)) {
                        firstAutoPopup = item
                        break
                    }
                }
            }
            val autoPopup: Boolean = firstAutoPopup != null
            CGApp.runOnUiThread {
                val views = owner.views
                if (views != null) {
                    // Visibility follows the total count rather than the item list.
                    views.miniAnno.visibility = if (announcements.total > 0) View.VISIBLE else View.GONE
                }
                val dotViews = owner.views
                if (dotViews != null) {
                    dotViews.miniAnnoRed.visibility = if (needDot) View.VISIBLE else View.GONE
                }
                // announcementDialogShown keeps this automatic path from opening the dialog while
                // the owner reports it as already shown.
                if (autoPopup && !owner.announcementDialogShown) {
                    owner.showAnnouncementDialog(true)
                }
            }
        } catch (e: Exception) {
            Logger.error("UserInfoView", e)
        }
    }

    private fun isRead(announcement: MicroAnnouncements.Announcement?): Boolean {
        val announcementId: String? = announcement!!.announcementId
        val userId = AccountPref.getInstance().userId
        // An announcement without an id counts as unread.
        if (announcementId == null) {
            return false
        }
        val builder: StringBuilder = StringBuilder()
        // Read flags are kept per user and per id. For example, user u1 and id 42 give
        // KEY_MINI_ANNO_HAS_READ_u1_42, and no stored flag means unread.
        val key: String = builder.append("KEY_MINI_ANNO_HAS_READ_").append(userId).append("_")
            .append(
                announcementId
            )
            .toString()
        return UserCenterViewStore.getBoolean(key, false)
    }
}
