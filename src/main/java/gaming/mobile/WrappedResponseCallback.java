/*
 * Success listener that casts the result to SimpleHttp.Response and forwards it to the wrapped
 * listener, which may be null. A null result throws instead of being forwarded. A result of
 * another type fails the cast with ClassCastException.
 */
package gaming.mobile;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class WrappedResponseCallback<T> implements SimpleHttp.SuccessListener{
    public final SimpleHttp.SuccessListener successListener;
    @Override
    public void onSuccess(Object obj) {
        SimpleHttp.Response response = (SimpleHttp.Response) obj;
        if (response == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("it");
            throw null;
        }
        SimpleHttp.SuccessListener listener = this.successListener;
        if (listener != null) {
            listener.onSuccess(response);
        }
    }


    public WrappedResponseCallback(SimpleHttp.SuccessListener successListener) {
        this.successListener = successListener;
    }
}
