/*
 * Holds one recharge option that Gson parses from JSON, with each property bound to a snake_case
 * key through @SerializedName. Besides the plain price, duration, coin and micro-goods fields, it
 * nests an optional coupon (UserCoupon) and an optional UnionPay QR code (UnionPayQrcode).
 * priceStr and originPriceStr give the formatted forms of the two Double prices and are built
 * once, on first read.
 */
package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.utils.formatPrice

class RechargeInfo {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("recharge_id")
    var rechargeId: String? = null

    @SerializedName("days")
    var days: Long = 0

    @SerializedName("original_price")
    var originalPrice: Double = 0.0

    @SerializedName("preferential_price")
    var preferentialPrice: Double = 0.0

    @SerializedName("rank")
    var rank: Int = 0

    @SerializedName("start_time")
    var startTime: String? = null

    @SerializedName("end_time")
    var endTime: String? = null

    @SerializedName("channel")
    var channel: String? = null

    @SerializedName("need_original_price")
    var needOriginalPrice: Boolean = false

    @SerializedName("valid_time")
    var validTime: Long = 0

    /**
     * Stays null unless the JSON carries a user_coupon object, so callers must check it before
     * use.
     */
    @SerializedName("user_coupon")
    var userCoupon: UserCoupon? = null

    @SerializedName("coins")
    var coins: Int = 0

    @SerializedName("recharge_type")
    var rechargeType: String? = null

    @SerializedName("daily_price")
    var dailyPrice: String? = null

    @SerializedName("vip_end_time")
    var vipEndTime: Long = 0

    @SerializedName("coins_given")
    var coinsGiven: Int = 0 // 赠送 coins

    @SerializedName("need_preferential_price_first")
    var needPreferentialPriceFirst: Boolean = false

    @SerializedName("preferential_prompt")
    var preferentialPrompt: String? = null

    /**
     * Stays null unless the JSON carries a unionpay_qrcode object.
     */
    @SerializedName("unionpay_qrcode")
    var unionpayQrcode: UnionPayQrcode? = null

    @SerializedName("micro_goods_content")
    var microGoodsContent: Double = 0.0

    @SerializedName("mobile_vip_type")
    var mobileVipType: Int = 0

    @SerializedName("day_of_week")
    var dayOfWeek: Int = 0
    @SerializedName("micro_goods_img_url")
    var microGoodsImgUrl: String? = null

    @SerializedName("micro_goods_type")
    var microGoodsType: Int = 0

    @SerializedName("micro_goods_preferential_prompt")
    var microGoodsPreferentialPrompt: String? = null

    @SerializedName("micro_goods_limit_once")
    var microGoodsLimitOnce: Boolean = false

    /**
     * Built by formatPrice on the first read of priceStr, with no locking; any later change to
     * preferentialPrice does not update the string, so the price must be set before the first
     * read.
     */
    private val _priceStr by lazy(LazyThreadSafetyMode.NONE) { formatPrice(preferentialPrice) }
    val priceStr: String
        get() = _priceStr

    /**
     * Same one-time caching for originalPrice: the string reflects whatever value the field held
     * on the first read of originPriceStr.
     */
    private val _originPriceStr by lazy(LazyThreadSafetyMode.NONE) {
        formatPrice(originalPrice)
    }
    val originPriceStr: String
        get() = _originPriceStr

    /**
     * Coupon prices are kept as the strings sent in the JSON, unlike the Double prices above, and
     * are not passed through formatPrice here.
     */
    class UserCoupon {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("after_price")
        var afterPrice: String? = null

        @SerializedName("reduce_price")
        var reducePrice: String? = null

        @SerializedName("user_coupon_id")
        var userCouponId: String? = null
    }

    /**
     * Holds the QR code data and its timing values as received; nothing in this class computes or
     * updates a countdown.
     */
    class UnionPayQrcode {
        @SerializedName("expires")
        var expires: Long = 0

        @SerializedName("qrcode")
        var qrcode: String? = null

        @SerializedName("time_left")
        var timeLeft: Long = 0

        @SerializedName("url")
        var url: String? = null
    }
}
