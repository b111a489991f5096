package app.http;

import app.network.ApiPaths;

import com.google.gson.Gson;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.Map;

/** Requests made with the platform SDK's sign-in data. */
public final class HttpRequester {

    /**
     * Logs the SDK account in to the game API. The extra map is sent as is, next to the SDK
     * fields; the reply body is parsed into type.
     */
    public <T> void gasLogin(String gameId, String sauthJson, String sdkDeviceId, String uin,
                             Map<String, Object> extra, Map<String, String> deviceInfo, String session,
                             Class<T> type, SimpleHttp.SuccessListener<T> success, SimpleHttp.FailListener fail) {
        SimpleHttp.Request<String> request = new SimpleHttp.PostRequest<String>(ApiPaths.url("/api/v2/gas_login")) {
        };
        request.params.put("game_code", gameId);
        request.params.put("sauth_json", sauthJson);
        request.params.put("sdk_device_id", sdkDeviceId);
        request.params.put("sdkuid", uin);
        request.params.put("sess", session);
        request.params.put("device_info", deviceInfo);
        if (extra != null) {
            request.params.putAll(extra);
        }
        request.rawResponseListener = body -> {
            T parsed;
            try {
                parsed = new Gson().fromJson(body, type);
            } catch (RuntimeException e) {
                if (fail != null) {
                    fail.onFail(-1, e.getMessage());
                }
                return;
            }
            if (success != null) {
                success.onSuccess(parsed);
            }
        };
        request.failListener = fail;
        SimpleHttp.request(request);
    }
}
