/*
 * Click handler for the multi-box guide. It records in the cg_multi_box preferences that the guide
 * was clicked, refreshes the owner's multi-box entry and shows the multi-box info.
 */
package com.netease.android.cloudgame.mini

import android.content.Context
import android.content.SharedPreferences
import android.view.View

class MultiBoxGuideClickListener(
    owner: UserInfoView,
    context: Context,
) : (View) -> Unit {

    private val owner: UserInfoView = owner
    private val context: Context = context

    override fun invoke(v: View) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("cg_multi_box", 0)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean("multi_box_guide_is_clicked", true)
        // commit writes synchronously, so the flag is stored before the entry is refreshed.
        editor.commit()
        owner.updateMultiBoxEntry(owner.userInfo)
        UserInfoView.showMultiBoxInfo(owner)
    }
}
