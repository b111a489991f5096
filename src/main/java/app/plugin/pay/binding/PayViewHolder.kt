package app.plugin.pay.binding

import android.widget.TextView

/** The pay button of a recharge page (layout launchpay_recharge_view). */
class PayViewHolder(val payBtn: TextView)
