/*
 * Relays messages between the Uni channel and the dialog callback. show registers a sender on the
 * shared receiver that Base64-encodes each non-empty message and passes it to the callback's
 * onMessage. reportError pushes incoming text back into UniManager, and dismiss drops the
 * callback, the activity and the sender. showDialog runs the given action and then finishes the
 * activity, going through the callback's onResult when one is set.
 */
package app.callback.login

import android.app.Activity
import android.util.Base64
import uni.callback.MessageSender
import uni.callback.UniManager
import ui.contract.ActionCallback
import ui.contract.DialogController

class Base64Bridge : DialogController {

    private var callback: ActionCallback? = null
    private var activity: Activity? = null

    override fun dismiss() {
        callback = null
        activity = null
        // Clearing the shared sender stops later messages from reaching this instance.
        UniManager.uniReceiver.sender = null
    }

    override fun show(activity: Activity?, callback: ActionCallback?) {
        this.callback = callback
        this.activity = activity
        UniManager.uniReceiver.sender = object : MessageSender {
            override fun sendMessage(data: String?) {
                if (data != null && data.isNotEmpty()) {
                    try {
                        // Failures here are swallowed, so a message that fails to encode is
                        // dropped without a trace.
                        this@Base64Bridge.callback?.onMessage(String(Base64.encode(data.toByteArray(), Base64.NO_WRAP)))
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    override fun reportError(data: String) {
        UniManager.INSTANCE.dispatchReceive(data)
    }

    override fun reportInfo(data: String) {
    }

    override fun cancel() {
    }

    override fun showDialog(isError: Boolean, action: Runnable) {
        val wrappedAction = object : Runnable {
            override fun run() {
                action.run()
                // Unlike PriviLinHandleBusiness, this finishes the activity without checking
                // isFinishing.
                activity?.let { if (!it.isFinishing) it.finish() }
            }
        }
        if (callback != null) {
            callback!!.onResult(isError, wrappedAction)
        } else {
            wrappedAction.run()
        }
    }
}
