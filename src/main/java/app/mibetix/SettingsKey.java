package app.mibetix;

import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * What a customize-settings request asked for: the namespace, its comma-separated keys, and the
 * listener (may be null) told of the reply.
 */
public final class SettingsKey {
    public final String namespace;
    public final String keys;
    public final SimpleHttp.SuccessListener<String> listener;

    public SettingsKey(String namespace, String keys, SimpleHttp.SuccessListener<String> listener) {
        this.namespace = namespace;
        this.keys = keys;
        this.listener = listener;
    }
}
