/*
 * Declares gift-pack requests for a MiniBaseContract implementation. Every method is asynchronous
 * in shape: it takes a SimpleHttp success listener typed to its payload and a separate fail
 * listener, so results arrive through callbacks rather than return values.
 */
package ui.contract;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo;
import com.netease.android.cloudgame.plugin.export.data.GiftPackListInfo;

import java.util.Map;

import app.plugin.MiniBaseContract;

public interface GiftPackContract extends MiniBaseContract {
    void fetchGiftPack(SimpleHttp.SuccessListener<GiftPackInfo> successListener, SimpleHttp.FailListener failListener);

    void fetchGiftPacks(SimpleHttp.SuccessListener<GiftPackListInfo> successListener, SimpleHttp.FailListener failListener);

    void fetchGiftPacksByType(String type, SimpleHttp.SuccessListener<GiftPackListInfo> successListener, SimpleHttp.FailListener failListener);

    /**
     * The success payload here is an untyped Map of String to Object, unlike the typed
     * GiftPackInfo and GiftPackListInfo payloads of the fetch methods.
     */
    void postGiftRequest(String giftId, SimpleHttp.SuccessListener<Map<String, Object>> successListener, SimpleHttp.FailListener failListener);
}
