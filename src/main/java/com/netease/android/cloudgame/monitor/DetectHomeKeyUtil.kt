package com.netease.android.cloudgame.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.Logger
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Home key detection: the receiver is registered for ACTION_CLOSE_SYSTEM_DIALOGS by the home
 * screen; a "homekey" reason reaches every listener.
 */
object DetectHomeKeyUtil {
    interface HomeKeyListener {
        fun onPressHomeKey()
    }

    /** Whether receiver is registered on the application context. */
    @JvmField
    var registered = false

    @JvmField
    val listeners = CopyOnWriteArraySet<HomeKeyListener>()

    @JvmField
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS != intent?.action) {
                return
            }
            val reason = intent.getStringExtra("reason")
            Logger.info("DetectHomeKeyUtil", "close system dialogs, reason: $reason")
            if ("homekey" == reason) {
                listeners.forEach { it.onPressHomeKey() }
            }
        }
    }
}
