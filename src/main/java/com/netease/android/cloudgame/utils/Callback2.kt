package com.netease.android.cloudgame.utils

/**
 * Receives one result.
 */
fun interface Callback2<T> {
    fun onResult(result: T)
}
