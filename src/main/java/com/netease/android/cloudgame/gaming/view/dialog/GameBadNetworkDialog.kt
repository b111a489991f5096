package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.view.View
import app.ui.dialog.CommonDialog2
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.utils.getStringRes

/**
 * Tells the player the network test did not pass: the message, the measured latency (when it was
 * tested) and bandwidth, and one action button.
 */
class GameBadNetworkDialog(
    activity: Activity,
    server: MediaServerResponse,
    latencyDetected: Boolean,
    mbps: Long,
    tip: String,
    buttonText: String,
    listener: View.OnClickListener?
) : CommonDialog2(activity) {
    init {
        title = tip
        message = getStringRes(R.string.gaming_bad_network_info,
                if (latencyDetected) server.latencyMs else -1L, mbps)
        positiveText = buttonText
        positiveListener = listener
    }
}
