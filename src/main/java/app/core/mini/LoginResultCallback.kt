package app.core.mini

import app.log.Logger
import ui.contract.BooleanCallback

/**
 * Logs the login result, then passes it on unchanged (null included).
 */
class LoginResultCallback(private val callback: BooleanCallback) : BooleanCallback {
    override fun onResult(success: Boolean?) {
        Logger.info("LoginResultCallback", "login result: $success")
        callback.onResult(success)
    }
}
