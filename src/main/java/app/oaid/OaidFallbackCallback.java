/*
 * Passes a non-blank ID straight to the wrapped callback; a null or whitespace-only result instead
 * asks OaidManager, which then answers that same callback.
 */
package app.oaid;

import kotlin.text.StringsKt;

public final class OaidFallbackCallback implements StringCallback {
    public final StringCallback delegate;

    @Override
    public void onResult(String oaidFromAdLib) {
        if (oaidFromAdLib == null || StringsKt.isBlank(oaidFromAdLib)) {
            OaidManager.INSTANCE.getOaid(delegate);
        } else {
            delegate.onResult(oaidFromAdLib);
        }
    }

    public OaidFallbackCallback(StringCallback callback) {
        delegate = callback;
    }
}
