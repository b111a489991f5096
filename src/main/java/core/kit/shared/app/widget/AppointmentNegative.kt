package core.kit.shared.app.widget

import android.view.View
import com.netease.android.cloudgame.mini.UserInfoView

/** Appointment popup, cancel button: goes on to the game detail page. */
class AppointmentNegative(
    private val owner: UserInfoView,
    private val wording: String,
    private val link: String,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.openGameDetail()
    }
}
