/*
 * ResultCallback that casts the result to String and forwards it to a HandleBusiness as a payload,
 * with 2 as the first argument and the stored key.
 */
package app.callback.login;

import app.bridge.ResultCallback;

public final class StringResultCallback<P> implements ResultCallback {
    public final HandleBusiness handler;

    public final String key;

    public StringResultCallback(HandleBusiness handler, String key) {
        this.handler = handler;
        this.key = key;
    }

    @Override
    public void onResult(Object value) {
        String result = (String) value;
        handler.sendPayload(2, result, key);
    }
}
