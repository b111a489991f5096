package core.kit.shared.app.widget

import com.netease.android.cloudgame.mini.UserInfoView

/** Announcement dialog closed: all shown announcements count as read, so the red dot goes. */
class AnnouncementDismissCallback(private val owner: UserInfoView, private val autoPopup: Boolean) : () -> Unit {
    override fun invoke() {
        owner.findViewById<android.view.View>(com.netease.android.cloudgame.mini.R.id.mini_anno_red)?.visibility =
            android.view.View.GONE
    }
}
