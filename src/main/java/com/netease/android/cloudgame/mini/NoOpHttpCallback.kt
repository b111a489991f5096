/*
 * Failure listener whose onFail ignores the error code and message. Two shared instances, with
 * kinds 0 and 1, are kept in the companion object, and the kind is fixed at construction.
 */
package com.netease.android.cloudgame.mini

import com.netease.android.cloudgame.network.SimpleHttp

class NoOpHttpCallback(private val kind: Int) : SimpleHttp.FailListener {

    override fun onFail(errorCode: Int, errorMsg: String) {
        // Both known kinds ignore the failure; any other kind is invalid
        if (kind != 0) {
            if (kind != 1) {
                throw NullPointerException()
            }
            return
        }
    }

    companion object {
        @JvmField
        val INSTANCE_ZERO: NoOpHttpCallback = NoOpHttpCallback(0)

        @JvmField
        val INSTANCE_ONE: NoOpHttpCallback = NoOpHttpCallback(1)
    }
}
