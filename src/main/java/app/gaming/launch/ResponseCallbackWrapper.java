/*
 * Success listener that casts the incoming object to a response and forwards it to a wrapped
 * listener when one is present.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class ResponseCallbackWrapper implements SimpleHttp.SuccessListener {
    public final SimpleHttp.SuccessListener delegate;

    public ResponseCallbackWrapper(SimpleHttp.SuccessListener successListener) {
        this.delegate = successListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        SimpleHttp.SuccessListener successListener = this.delegate;
        // The cast happens before the null check, so a non-response object throws
        // ClassCastException even without a delegate.
        SimpleHttp.Response response = (SimpleHttp.Response) obj;
        if (successListener != null) {
            successListener.onSuccess(response);
        }
    }
}
