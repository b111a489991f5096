/*
 * Success listener for a file-token request that forwards the response's data field to a
 * PriviLinHandleBusiness as a text message, with 3 as the first argument and the stored key.
 */
package app.callback.login;

import app.plugin.api.data.HttpResponse;

import com.netease.android.cloudgame.network.SimpleHttp;

import kotlin.jvm.internal.Intrinsics;

public final class FileTokenCallback<T> implements SimpleHttp.SuccessListener {
    public final PriviLinHandleBusiness handler;

    public final String key;

    public FileTokenCallback(PriviLinHandleBusiness handler, String key) {
        this.handler = handler;
        this.key = key;
    }

    @Override
    public void onSuccess(Object response) {
        HttpResponse resp = (HttpResponse) response;
        // A null response throws a NullPointerException, so no message is sent.
        if (resp == null) {
            Intrinsics.throwNpe("resp");
            throw null;
        }
        handler.sendTextMessage(3, resp.data, key);
    }
}
