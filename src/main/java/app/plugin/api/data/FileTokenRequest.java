package app.plugin.api.data;

import app.network.ApiPaths;

import com.netease.android.cloudgame.network.SimpleHttp;

/** Asks the game API for a file upload token; the reply body is passed on as HttpResponse.data. */
public final class FileTokenRequest extends SimpleHttp.GetRequest<String> {
    public FileTokenRequest(SimpleHttp.SuccessListener<HttpResponse> success, SimpleHttp.FailListener fail) {
        super(ApiPaths.url("/api/v2/upload-token"));
        rawResponseListener = body -> {
            HttpResponse response = new HttpResponse();
            response.data = body;
            success.onSuccess(response);
        };
        failListener = fail;
    }
}
