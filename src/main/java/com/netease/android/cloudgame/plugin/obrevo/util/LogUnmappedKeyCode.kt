/*
 * Deferred log action reporting input whose key code could not be mapped, printing the whole array
 * via Arrays.toString.
 */
package com.netease.android.cloudgame.plugin.obrevo.util

import app.log.Logger
import java.util.Arrays

internal class LogUnmappedKeyCode(private val dataArray: Array<Any?>) : () -> Unit {

    override fun invoke() {
        Logger.log("WLPcInputConverter", "can not mapping key code: ${Arrays.toString(dataArray)}")
    }
}
