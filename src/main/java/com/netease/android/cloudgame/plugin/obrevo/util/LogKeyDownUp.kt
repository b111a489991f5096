/*
 * Deferred log action recording that a key down and up was sent; a null key code prints as null.
 */
package com.netease.android.cloudgame.plugin.obrevo.util

import app.log.Logger

internal class LogKeyDownUp(private val wlKeyCode: Int?) : () -> Unit {

    override fun invoke() {
        Logger.log("WLPcInputConverter", "send key down and up, key code: $wlKeyCode")
    }
}
