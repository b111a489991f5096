/*
 * Sends a delete for one key-mapping plan and, on success, removes that plan from the repository's
 * cached list for the current view, keyboard or gamepad, then hands the updated list to the
 * caller; on failure it only shows a toast.
 */
package app.gaming.keymapping;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;
import com.netease.android.cloudgame.network.SimpleHttp;

import gaming.util.GamingUtil;

public class DeleteKeyMappingRequest extends SimpleHttp.ResponseRequest<SimpleHttp.Response> {
    @NonNull
    public final KeyMappingRepository store;
    @NonNull
    public final String mappingId;
    @NonNull
    public final KeyMappingSelectPresenter.MappingCallback callback;
    @NonNull
    public final KeySelectorViewStatus viewStatus;

    public DeleteKeyMappingRequest(@NonNull KeyMappingRepository store, @NonNull String url, KeySelectorViewStatus viewStatus, @NonNull String mappingId, @NonNull KeyMappingSelectPresenter.MappingCallback callback) {
        super(url);
        this.store = store;
        this.viewStatus = viewStatus;
        this.mappingId = mappingId;
        this.callback = callback;
        // A failed delete leaves the cache untouched and never invokes the callback, so the caller
        // keeps its current list.
        this.failListener = (code, msg) -> {
            GamingUtil.showToast(R.string.gaming_key_mapping_delete_fail);
        };
        this.responseListener = (r) -> {
            // Any status other than KEYBOARD, including IDLE or null, picks the gamepad cache. The
            // callback still runs when the chosen cache is null, and then receives null.
            KeyMappingResponse.AllKeyMappingResponse mappings = KeySelectorViewStatus.KEYBOARD.equals(viewStatus) ? this.store.allKeyMappings : this.store.gamepadKeyMappings;
            if (mappings != null) {
                mappings.delete(mappingId);
            }
            callback.onResponse(mappings);
        };
    }
}
