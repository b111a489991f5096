/*
 * Grouped request for an upload token; the token arrives in the data field of the HttpResponse.
 */
package app.faq.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.plugin.api.data.HttpResponse;

public final class UploadTokenRequest extends SimpleHttp.GroupRequest<HttpResponse> {
    public UploadTokenRequest(String str) {
        super(str);
    }
}
