/*
 * Keeps at most one download prompt in the container: attach first detaches any earlier prompt,
 * and promptView records the prompt on screen so that detach can remove it. handle turns an event
 * into a Config with closeAfterDownload false, so tapping download leaves the prompt up. A hide
 * event detaches the prompt and runs the event's callback directly.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.log.Logger
import app.mibetix.MiniV1Config
import com.netease.android.cloudgame.gaming.R

/**
 * Shows the "download the full game" prompt inside a container view. The download button opens
 * the game's official download page; the close button removes the prompt and runs the callback.
 */
class MiniDownloadGameHandler(private val container: ViewGroup) {

    /**
     * onClose runs after the prompt is removed, either by the close button or, when
     * closeAfterDownload is true, by the download button. A null message falls back to
     * gaming_mini_download_tip, and a null closeText keeps the layout's own text.
     */
    class Config(val closeAfterDownload: Boolean, val onClose: () -> Unit) {
        @JvmField var message: String? = null
        @JvmField var closeText: String? = null
    }

    open class DownloadEvent(@JvmField val show: Boolean, @JvmField val callback: () -> Unit) {
        @JvmField var message: String? = null
        @JvmField var closeText: String? = null
    }

    /**
     * Adds nothing to DownloadEvent, so handle treats it like any other event.
     */
    class DownloadGameEvent(show: Boolean, callback: () -> Unit) : DownloadEvent(show, callback)

    private var promptView: View? = null

    fun handle(event: DownloadEvent) {
        if (!event.show) {
            // The callback runs even when no prompt was ever shown.
            detach()
            event.callback()
            return
        }
        attach(Config(false, event.callback).apply {
            message = event.message
            closeText = event.closeText
        })
    }

    fun attach(config: Config) {
        // Detaching first makes a repeated show event replace the prompt instead of stacking a
        // second one.
        detach()
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.launchpay_mini_download_game, container, false)
        // The !! throws if the layout lacks this view.
        val messageTv = view.findViewById<TextView>(R.id.launchpay_download_message)!!
        messageTv.text = config.message ?: container.context.getString(R.string.gaming_mini_download_tip)
        val closeBtn = view.findViewById<TextView>(R.id.launchpay_download_close)!!
        config.closeText?.let { closeBtn.text = it }
        closeBtn.setOnClickListener {
            detach()
            config.onClose()
        }
        view.findViewById<View>(R.id.launchpay_download_btn)!!.setOnClickListener {
            openDownloadPage()
            if (config.closeAfterDownload) {
                detach()
                config.onClose()
            }
        }
        container.addView(view)
        promptView = view
    }

    fun detach() {
        // Does nothing when no prompt is attached, so the callers can call it unconditionally.
        promptView?.let { container.removeView(it) }
        promptView = null
    }

    private fun openDownloadPage() {
        val url = MiniV1Config.INSTANCE.gameOfficeUrl
        // A null or empty URL only logs a warning, and the prompt stays as it is.
        if (url.isNullOrEmpty()) {
            Logger.w(TAG, "no download url")
            return
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the page open even when the container's context is not
            // an activity.
            container.context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            // For example, an ActivityNotFoundException when no app handles the URL is logged and
            // otherwise ignored.
            Logger.e(TAG, e)
        }
    }

    companion object {
        private const val TAG = "MiniDownloadGameHandler"
    }
}
