/*
 * Holds a pushed toast that offers a paid option, read in fromJson from the message's nested data
 * object after the base class has parsed the outer message. The constructor starts both type
 * fields at -1 and duration at 5000, and fromJson uses the same fallbacks, so a missing key gives
 * the same value as a fresh instance. The constants are the values payType and guidedType are
 * meant to match. The getters and setters only read and write the public fields.
 */
package com.netease.android.cloud.push.data;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import org.json.JSONObject;

public final class ResponseMicroGuidedPayToast extends Response {
    public static final MicroGuidedPayToastCompanion Companion;
    static {
        MicroGuidedPayToastCompanion companion = new MicroGuidedPayToastCompanion();
        Companion = companion;
    }

    public ResponseMicroGuidedPayToast() {
        super();
        // -1 equals none of the PAY_TYPE_* or GUIDED_TYPE_* constants, so an unparsed or
        // incomplete message matches no known type.
        payType = -1;
        guidedType = -1;
        duration = 5000;
    }

    public int payType;

    public int guidedType;

    public int duration;

    /**
     * Known payType values. Any other value, including the -1 default, matches neither.
     */
    public static final int PAY_TYPE_TIME = 0;

    public static final int PAY_TYPE_VIP = 1;

    /**
     * guidedType values start at 1, so 0 and the -1 default match none of these.
     */
    public static final int GUIDED_TYPE_FREE_TIME = 1;

    public static final int GUIDED_TYPE_VIP = 2;

    public static final int GUIDED_TYPE_PAY_TIME = 3;

    public String msg;

    public String highLightText;

    public String btnText;

    public String discountText;

    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final int getPayType() {
        return this.payType;
    }

    public final void setPayType(int payType) {
        this.payType = payType;
    }

    public final String getHighLightText() {
        return this.highLightText;
    }

    public final void setHighLightText(String strText) {
        this.highLightText = strText;
    }

    public final String getBtnText() {
        return this.btnText;
    }

    public final void setBtnText(String strText) {
        this.btnText = strText;
    }

    public final String getDiscountText() {
        return this.discountText;
    }

    public final void setDiscountText(String strText) {
        this.discountText = strText;
    }

    public final int getGuidedType() {
        return this.guidedType;
    }

    public final void setGuidedType(int guidedType) {
        this.guidedType = guidedType;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final void setDuration(int millisec) {
        this.duration = millisec;
    }

    @Override
    public Response fromJson(JSONObject json) {
        // The base class reads the outer message first. This method then fills only its own
        // fields, all from the nested data object.
        super.fromJson(json);
        JSONObject it = json.optJSONObject("data");
        // Without a data object every field keeps what it held before, which for a new instance
        // means the constructor defaults.
        if (it != null) {
            this.msg = ExtFunctionsKt.optString(it, "msg", null, 2);
            this.payType = it.optInt("pay_type", -1);
            this.btnText = ExtFunctionsKt.optString(it, "btn", null, 2);
            this.highLightText = ExtFunctionsKt.optString(it, "high_light", null, 2);
            this.discountText = ExtFunctionsKt.optString(it, "coupons", null, 2);
            this.guidedType = it.optInt("guided_type", -1);
            // The fallback equals the constructor default, so a data object without duration still
            // yields 5000.
            this.duration = it.optInt("duration", 5000);
        }
        return this;
    }

    public static final class MicroGuidedPayToastCompanion {
        public MicroGuidedPayToastCompanion() {
        }
    }
}
