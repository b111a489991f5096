package core.kit.shared.app.widget

import androidx.lifecycle.Observer
import com.netease.android.cloudgame.mini.UserInfoView
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse

/** Redraws the panel whenever the account's user info changes (null: logged out). */
class AccountInfoObserver(private val owner: UserInfoView) : Observer<UserInfoResponse?> {
    override fun onChanged(value: UserInfoResponse?) {
        owner.updateUserInfo(value)
    }
}
