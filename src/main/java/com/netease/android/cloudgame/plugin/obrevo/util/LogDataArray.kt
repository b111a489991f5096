/*
 * Deferred log action that, when invoked, logs the whole data array rendered by Arrays.toString
 * under the converter tag.
 */
package com.netease.android.cloudgame.plugin.obrevo.util

import app.log.Logger
import java.util.Arrays

internal class LogDataArray(private val dataArray: Array<Any?>) : () -> Unit {

    override fun invoke() {
        Logger.log("WLPcInputConverter", "data is ${Arrays.toString(dataArray)}")
    }
}
