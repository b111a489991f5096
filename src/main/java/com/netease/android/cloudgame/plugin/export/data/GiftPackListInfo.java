/*
 * Wraps the gift_packs array of a server reply as a list of GiftPackInfo; the list is null when
 * the key is missing.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.List;

public final class GiftPackListInfo extends SimpleHttp.Response {
    @SerializedName("gift_packs")
    public List<GiftPackInfo> giftPacks;

    public final List<GiftPackInfo> getGiftPacks() {
        return this.giftPacks;
    }
}
