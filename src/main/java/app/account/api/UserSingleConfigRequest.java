package app.account.api;

import android.net.Uri;

import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * GET of the user's single configs; the builder holds one NAME=true query parameter per config.
 */
public final class UserSingleConfigRequest extends SimpleHttp.GetRequest<String> {
    public final Uri.Builder builder;

    public UserSingleConfigRequest(Uri.Builder builder, String url) {
        super(url);
        this.builder = builder;
    }
}
