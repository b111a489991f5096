package app.mibetix;

import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * GET of some customize settings of a namespace; signIn tells whether it went to the signed-in
 * (v1) path.
 */
public final class CustomizeSettingsRequest extends SimpleHttp.Request2<String> {
    public final boolean signIn;
    public final String namespace;
    public final String keys;

    public CustomizeSettingsRequest(boolean signIn, String namespace, String keys, String url) {
        super(url);
        this.signIn = signIn;
        this.namespace = namespace;
        this.keys = keys;
    }
}
