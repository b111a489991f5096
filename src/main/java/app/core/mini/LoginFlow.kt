package app.core.mini

import com.netease.android.cloudgame.application.CGApp
import ui.contract.BooleanCallback

/**
 * Login flow pieces shared by the mini launcher screens.
 */
object LoginFlow {
    /**
     * Hands the login result to the wrapped callback on the main thread, whatever thread the
     * login service answers on.
     */
    class LoginCallbackWrapper(private val callback: BooleanCallback) : BooleanCallback {
        override fun onResult(success: Boolean?) {
            CGApp.runOnUiThread { callback.onResult(success) }
        }
    }
}
