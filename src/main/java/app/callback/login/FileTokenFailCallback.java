/*
 * Failure listener for the file-token request made in UniLoginBridge; it ignores the error and
 * sends an empty value for the request key through CloudMPay.
 */
package app.callback.login;

import app.pay.api.CloudMPayHolder;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class FileTokenFailCallback implements SimpleHttp.FailListener {
    public final String key;

    public FileTokenFailCallback(String key) {
        this.key = key;
    }

    @Override
    public final void onFail(int code, String error) {
        CloudMPayHolder.get().sendValue(key, "");
    }
}
