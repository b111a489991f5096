/*
 * Builds a request whose body is just the plan id, and wires the given failure and success
 * listeners into the base request's handlers while also keeping them as fields.
 */
package app.gaming.keymapping;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

public class SelectKeyMappingRequest extends SimpleHttp.GroupRequest<KeyMappingResponse> {

    @NonNull
    public final String mappingId;

    @NonNull
    public final SimpleHttp.FailListener errorListener;

    @NonNull
    public final SimpleHttp.SuccessListener successListener;


    public SelectKeyMappingRequest(@NonNull KeyMappingRepository store, @NonNull String url, @NonNull String mappingId, @NonNull SimpleHttp.FailListener errorListener, @NonNull SimpleHttp.SuccessListener successListener) {
        super(url);
        this.mappingId = mappingId;
        this.errorListener = errorListener;
        this.successListener = successListener;
        // The raw id string alone forms the body; no params are added.
        this.body = mappingId;
        this.errorHandler = errorListener;
        this.responseHandler = successListener;
    }
}
