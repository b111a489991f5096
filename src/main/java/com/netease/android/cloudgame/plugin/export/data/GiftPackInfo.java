/*
 * Describes one gift pack from a server reply: its content, ids, usage text, key code, icon and
 * package name are mapped from JSON keys. It also has status and num, which carry no
 * SerializedName, so Gson matches them by their field names.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class GiftPackInfo extends SimpleHttp.Response {
    @SerializedName("gift_pack_content")
    public String giftPackContent;

    @SerializedName("valid_begin_time")
    public long validBeginTime;

    @SerializedName("gift_pack_id")
    public String giftPackId;

    @SerializedName("use_instruction")
    public String giftPackUseInfo;

    /**
     * The no-arg constructor sets this to "normal", which remains when the reply has no
     * view_status key.
     */
    @SerializedName("view_status")
    public final String giftPackStatus;

    @SerializedName("key_code")
    public String myGiftKeyCode;
    @SerializedName("icon")
    public String giftIcon;
    @SerializedName("package_name")
    public String giftPackName;
    /** Local state of the pack in the welfare list, e.g. "WELFARE_STATUS_GIFTED" once received. */
    public String status;
    /** How many times the pack was received here; null before the first. */
    public Integer num;

    public GiftPackInfo() {
        giftPackStatus = "normal";
    }

    public final String getGiftIcon() {
        return this.giftIcon;
    }

    public final String getGiftPackContent() {
        return this.giftPackContent;
    }

    public final String getGiftPackId() {
        return this.giftPackId;
    }

    public final String getGiftPackName() {
        return this.giftPackName;
    }

    public final String getGiftPackStatus() {
        return this.giftPackStatus;
    }

    public final String getGiftPackUseInfo() {
        return this.giftPackUseInfo;
    }

    public final String getMyGiftKeyCode() {
        return this.myGiftKeyCode;
    }

    public final long getValidBeginTime() {
        return this.validBeginTime;
    }

    /**
     * The only setter here; every field is also public and can be set directly.
     */
    public final void setMyGiftKeyCode(String str) {
        this.myGiftKeyCode = str;
    }
}
