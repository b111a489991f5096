/*
 * Thin request wrapper whose onSuccess and onFail setters return this, so listeners can be chained
 * before request() enqueues it through GroupRequest.
 */
package app.gaming.menu;

import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.network.SimpleHttp;

public class QualityViewRequest extends SimpleHttp.SimpleRequest<SimpleHttp.Response> {
    public QualityViewRequest(MobileMenuQualityView view, String url) {
        super(url);
    }

    public QualityViewRequest onSuccess(SimpleHttp.SuccessListener<SimpleHttp.Response> listener) {
        successListener = listener;
        return this;
    }

    public QualityViewRequest onFail(SimpleHttp.FailListener listener) {
        failListener = listener;
        return this;
    }

    /** Sends the request. */
    public void request() {
        // Uses enqueue, whereas MultiBoxMenuView sends its request with submit.
        SimpleHttp.GroupRequest.enqueue(this);
    }
}
