/*
 * Deferred log action that logs a command the cloud side does not handle, printing args0
 * unchanged.
 */
package com.netease.android.cloudgame.plugin.obrevo.util

import app.log.Logger

internal class LogUnhandledCmd(private val args0: Any?) : () -> Unit {

    override fun invoke() {
        Logger.log("WLPcInputConverter", "no handle cmd in ncg cloud: $args0")
    }
}
