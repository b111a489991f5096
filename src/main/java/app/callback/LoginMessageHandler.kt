/*
 * Handles messages passed to it as a sender. When one is JSON with methodId cloudInit, it stores
 * the whole raw message on the login plugin, Base64-encoded without line wraps.
 */
package app.callback

import android.util.Base64
import com.netease.android.cloudgame.plugin.login.PluginLogin
import app.log.Logger
import org.json.JSONObject
import uni.callback.MessageSender
import uni.callback.UniManager

class LoginMessageHandler(private val login: PluginLogin) : MessageSender {
    override fun sendMessage(data: String?) {
        if (data != null && data.isNotEmpty()) {
            try {
                val json = JSONObject(data)
                val methodId = json.optString("methodId")
                if ("cloudInit" == methodId) {
                    val base64Bytes = Base64.encode(data.toByteArray(), Base64.NO_WRAP)
                    login.cloudInitData = String(base64Bytes)
                    // Removing itself from the receiver's senders means only the first cloudInit
                    // message is captured.
                    UniManager.uniReceiver.senders?.remove(this)
                }
            } catch (e: Exception) {
                Logger.error("Uni-PluginLoginUni", e)
            }
        }
    }
}
