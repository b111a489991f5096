/*
 * Failure listener for the auto-acquire gift request that only logs the error code and message
 * under the UserInfoView tag.
 */
package com.netease.android.cloudgame.mini

import app.util.StringUtils2
import com.netease.android.cloudgame.network.SimpleHttp

object AutoAcquireGiftFailLogger : SimpleHttp.FailListener {
    override fun onFail(errorCode: Int, errorMsg: String) {
        StringUtils2.concatAndLog("get auto acquire gift fail, errorCode: ", errorCode, ", errorMsg: ", errorMsg, "UserInfoView")
    }
}
