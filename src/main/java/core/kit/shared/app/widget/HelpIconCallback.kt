package core.kit.shared.app.widget

import com.netease.android.cloudgame.mini.UserInfoView
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse

/** Updates the VIP help icon once the user info arrives. */
class HelpIconCallback(private val owner: UserInfoView) : SimpleHttp.SuccessListener<UserInfoResponse> {
    override fun onSuccess(response: UserInfoResponse) {
        owner.updateHelpIcon(response)
    }
}
