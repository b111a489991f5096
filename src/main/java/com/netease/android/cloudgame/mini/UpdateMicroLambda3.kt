/*
 * Click action that opens a help dialog showing the given message. The title is the item's name
 * or, when that is null, the free-time string.
 */
package com.netease.android.cloudgame.mini

import android.text.Spanned
import android.view.View
import core.kit.shared.app.service.mini.data.MicroInfo
import app.core.shared.base.ui.HelpDialog
import com.netease.android.cloudgame.utils.getString

class UpdateMicroLambda3(private val resp: MicroInfo, private val msg: Spanned) :
    (View) -> Unit {
    override fun invoke(view: View) {
        HelpDialog.presenter.show(resp.name ?: getString(R.string.app_free_time), msg, view.context)
    }
}
