/*
 * Handles the logout button. The platform contract from the service locator first logs out, then
 * starts a new login at once. The login's Boolean result, which may be null, goes unchanged to
 * loginListener.
 */
package core.kit.shared.app.widget

import android.content.Context
import android.view.View
import app.plugin.ServiceLocator
import ui.contract.BooleanCallback
import ui.contract.PlatformContract

/** Logout confirmed: logs out, then opens login again; its result goes to loginListener. */
class LogoutListener(
    private val context: Context,
    private val loginListener: (Boolean?) -> Unit,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val platform = ServiceLocator.get(PlatformContract::class.java)
        platform.logout()
        platform.login(context, object : BooleanCallback {
            override fun onResult(result: Boolean?) {
                loginListener(result)
            }
        })
    }
}
