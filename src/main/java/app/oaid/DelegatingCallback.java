package app.oaid;

// The callback object that delegates to the real callback.
public final class DelegatingCallback implements StringCallback {
    public final StringCallback delegate;

    public DelegatingCallback(StringCallback callback) {
        delegate = callback;
    }

    @Override
    public void onResult(String oaid) {
        // Passes the value on unchanged, null included; delegate must not be null.
        delegate.onResult(oaid);
    }
}
