/*
 * Failure listener for simple HTTP calls that ignores every error code and message.
 */
package com.netease.android.cloudgame.mini

import com.netease.android.cloudgame.network.SimpleHttp

object EmptyHttpCallback : SimpleHttp.FailListener {
    override fun onFail(code: Int, msg: String?) {}
}
