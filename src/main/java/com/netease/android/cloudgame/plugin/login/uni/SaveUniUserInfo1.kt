/*
 * Serves as an editor callback that writes the account uid and the request's USERINFO_UID
 * parameter into preferences, without committing the editor.
 */
package com.netease.android.cloudgame.plugin.login.uni

import android.content.SharedPreferences
import app.core.common.AccountPrefUtil
import com.netease.ntunisdk.cloudgame_client.CloudReq

/**
 * 保存用户信息
 */
class SaveUniUserInfo1(private val req: CloudReq) : (SharedPreferences.Editor) -> Unit {
    override fun invoke(editor: SharedPreferences.Editor) {
        val accountPref = AccountPrefUtil.getInstance()
        accountPref.getUid().let {
            editor.putString("CG_UID", it)
        }
        // If paramsJson is null, let still runs and putString receives null.
        req.paramsJson?.optString("USERINFO_UID").let {
            editor.putString("USERINFO_UID", it)
        }
    }
}
