/*
 * Declares the GET of recharge goods and two success listeners that push replies into a
 * RechargeDialog.
 */
package com.netease.android.cloudgame.plugin.pay.dialog

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse

/** GET of the recharge goods list; the reply is a JSON array of RechargeInfo. */
class ApiRequest(url: String) : SimpleHttp.GetRequest<List<RechargeInfo>>(url)

class RechargeResponseListener(private val dialog: RechargeDialog) : SimpleHttp.SuccessListener<List<RechargeInfo>> {
    override fun onSuccess(response: List<RechargeInfo>?) {
        // A null reply becomes an empty list, so refreshContent still runs.
        dialog.rechargeList = response ?: emptyList()
        dialog.refreshContent()
    }
}

class AccountObserver(private val dialog: RechargeDialog) : SimpleHttp.SuccessListener<UserInfoResponse> {
    override fun onSuccess(response: UserInfoResponse?) {
        // A null reply is ignored and the dialog keeps its previous user info.
        response?.let { dialog.updateUserInfo(it) }
    }
}
