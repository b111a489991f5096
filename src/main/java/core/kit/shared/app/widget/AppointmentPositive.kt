package core.kit.shared.app.widget

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.mini.UserInfoView

/** Appointment popup, positive button: opens the appointment link in the web page. */
class AppointmentPositive(
    private val owner: UserInfoView,
    private val wording: String,
    private val link: String,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ARouter.getInstance().build("/link/WebViewActivity").withString("URL", link).navigation(owner.context)
    }
}
