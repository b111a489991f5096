/*
 * A typed key mapping request whose body and fail and success listeners are all fixed in the
 * constructor, so an instance is ready to send as built.
 */
package app.gaming.keymapping;

import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

public class KeyMappingRequest extends SimpleHttp.TypedRequest<KeyMappingResponse> {
    public final String url;
    public final SimpleHttp.FailListener callback;
    public final SimpleHttp.SuccessListener listener;

    public KeyMappingRequest(KeyMappingRepository repository, String url, String body, SimpleHttp.FailListener callback, SimpleHttp.SuccessListener listener) {
        super(url);
        this.url = body;
        this.callback = callback;
        this.listener = listener;
        this.body = this.url;
        failListener = this.callback;
        successListener = this.listener;
    }
}
