/*
 * Click action that shows the given message in a help dialog, titled with the item's name or with
 * the free-time string when the name is null.
 */
package com.netease.android.cloudgame.mini

import android.text.Spanned
import android.view.View
import core.kit.shared.app.service.mini.data.MicroInfo
import app.core.shared.base.ui.HelpDialog
import com.netease.android.cloudgame.utils.getString

class UpdateMicroLambda4(private val resp: MicroInfo, private val msg: Spanned) :
    (View) -> Unit {
    override fun invoke(view: View) {
        HelpDialog.presenter.show(resp.name ?: getString(R.string.app_free_time), msg, view.context)
    }
}
