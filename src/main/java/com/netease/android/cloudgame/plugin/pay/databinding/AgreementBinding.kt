/*
 * Looks up the two agreement TextViews under a given root view and returns them with that root.
 * Each !! throws if the view lacks either id.
 */
package com.netease.android.cloudgame.plugin.pay.databinding

import android.view.View
import android.widget.TextView
import com.netease.android.cloudgame.plugin.pay.R

/** The agreement links of the pay confirm layouts. */
class AgreementBinding private constructor(
    val root: View,
    val vipAgreementTv: TextView,
    val refundAgreementTv: TextView,
) {
    companion object {
        /**
         * Lets Java callers write AgreementBinding.bind(view) without going through Companion.
         */
        @JvmStatic
        fun bind(view: View): AgreementBinding = AgreementBinding(
            view,
            view.findViewById<TextView>(R.id.vip_agreement_tv)!!,
            view.findViewById<TextView>(R.id.refund_agreement_tv)!!,
        )
    }
}
