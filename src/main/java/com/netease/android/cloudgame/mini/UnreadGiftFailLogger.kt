/*
 * Failure listener for the unread gift request that only logs the error code and message under the
 * UserInfoView tag.
 */
package com.netease.android.cloudgame.mini

import app.util.StringUtils2
import com.netease.android.cloudgame.network.SimpleHttp

object UnreadGiftFailLogger : SimpleHttp.FailListener {
    override fun onFail(errorCode: Int, errorMsg: String) {
        StringUtils2.concatAndLog("get unRead gift fail, errorCode: ", errorCode, ", errorMsg: ", errorMsg, "UserInfoView")
    }
}
