/*
 * Success listener for the file-token request made in UniLoginBridge; it sends the response's data
 * field through CloudMPay under the key taken from the request message.
 */
package app.callback.login;

import app.pay.api.CloudMPayHolder;
import app.plugin.api.data.HttpResponse;

import com.netease.android.cloudgame.network.SimpleHttp;

import kotlin.jvm.internal.Intrinsics;

public final class FileTokenSuccessCallback<T> implements SimpleHttp.SuccessListener {
    public final String key;

    public FileTokenSuccessCallback(String key) {
        this.key = key;
    }

    @Override
    public void onSuccess(Object response) {
        HttpResponse resp = (HttpResponse) response;
        // A null response throws a NullPointerException before any value is sent.
        if (resp == null) {
            Intrinsics.throwNpe("resp");
            throw null;
        }
        CloudMPayHolder.get().sendValue(key, resp.data);
    }
}
