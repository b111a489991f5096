/*
 * Implements the gift-pack contract by adding GET and POST requests to SimpleHttp's group request.
 * Each method builds its URL through ApiPaths and sets the caller's success and fail listeners on
 * the request. Each returns at once, so results come back only through those listeners. The
 * service keeps no state beyond its log tag.
 */
package d.a.a.a.b.gift;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo;
import com.netease.android.cloudgame.plugin.export.data.GiftPackListInfo;

import java.util.Map;

import app.log.Logger;
import app.network.ApiPaths;
import ui.contract.GiftPackContract;

/**
 * Gift packs of the signed-in user, read from and acquired at the game API.
 */
public final class GiftPackService implements GiftPackContract {
    private static final String TAG = "GiftPackService";

    public void onRegistered() {
        Logger.info(TAG, "registered");
    }

    /** The pack the user gets automatically, if any. */
    @Override
    public void fetchGiftPack(SimpleHttp.SuccessListener<GiftPackInfo> onSuccess, SimpleHttp.FailListener onFail) {
        // The double-brace block runs while the anonymous subclass is built, so the listeners are
        // set before the request is added.
        SimpleHttp.GroupRequest.add(new SimpleHttp.GetRequest<GiftPackInfo>(ApiPaths.buildUrl("/api/v2/gift_packs/@auto_acquire")) {
            {
                this.successListener = onSuccess;
                this.failListener = onFail;
            }
        });
    }

    @Override
    public void fetchGiftPacks(SimpleHttp.SuccessListener<GiftPackListInfo> onSuccess, SimpleHttp.FailListener onFail) {
        SimpleHttp.GroupRequest.add(new SimpleHttp.GetRequest<GiftPackListInfo>(ApiPaths.buildUrl("/api/v2/gift_packs")) {
            {
                this.successListener = onSuccess;
                this.failListener = onFail;
            }
        });
    }

    @Override
    public void fetchGiftPacksByType(String type, SimpleHttp.SuccessListener<GiftPackListInfo> onSuccess, SimpleHttp.FailListener onFail) {
        SimpleHttp.GroupRequest.add(new SimpleHttp.GetRequest<GiftPackListInfo>(ApiPaths.buildUrl("/api/v2/gift_packs")) {
            {
                // Same path as fetchGiftPacks; the only difference is the type entry put into the
                // request's params map.
                params.put("type", type);
                this.successListener = onSuccess;
                this.failListener = onFail;
            }
        });
    }

    @Override
    public void postGiftRequest(String giftId, SimpleHttp.SuccessListener<Map<String, Object>> onSuccess, SimpleHttp.FailListener onFail) {
        // giftId goes to ApiPaths.buildUrl along with the %s pattern; the reply is read as a plain
        // map, not a typed response.
        SimpleHttp.GroupRequest.add(new SimpleHttp.PostRequest<Map<String, Object>>(ApiPaths.buildUrl("/api/v2/gift_packs/%s/acquire", giftId)) {
            {
                this.successListener = onSuccess;
                this.failListener = onFail;
            }
        });
    }
}
