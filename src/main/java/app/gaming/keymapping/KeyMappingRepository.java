/*
 * Holds two in-memory caches of key-mapping plans, one for keyboard and one for gamepad, fills
 * them from the server on first load, and sends the chosen plan id back to the server.
 * loadMappings serves a cached list when present and otherwise fetches it; loadSelectedKeys builds
 * on it to pull out the keys of the active plan. getSelectedMapping and saveMapping read and patch
 * the caches directly, so they depend on an earlier successful load having stored a list.
 */
package app.gaming.keymapping;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.network.ApiPaths;
import app.util.StringUtils2;

import java.util.ArrayList;

import gaming.util.GamingUtil;

public final class KeyMappingRepository {

    /**
     * Keyboard cache, null until a successful load; the presenter and the delete request also read
     * and change it directly.
     */
    @Nullable
    public KeyMappingResponse.AllKeyMappingResponse allKeyMappings;
    @Nullable
    public KeyMappingResponse.AllKeyMappingResponse gamepadKeyMappings;

    /**
     * A cache hit calls back at once; a miss enqueues a request and the callback runs later.
     * Statuses other than KEYBOARD or GAME_PAD, null included, always go to the network.
     */
    public final void loadMappings(@Nullable KeySelectorViewStatus status, @NonNull RuntimeRequest request, @NonNull KeyMappingSelectPresenter.MappingCallback callback) {
        if (KeySelectorViewStatus.KEYBOARD.equals(status)
                && allKeyMappings != null) {
            callback.onResponse(allKeyMappings);
            return;
        }
        if (KeySelectorViewStatus.GAME_PAD.equals(status)
                && gamepadKeyMappings != null) {
            callback.onResponse(gamepadKeyMappings);
            return;
        }
        String url = StringUtils2.formatInto("/api/v2/users/@me/games/%s/key_mappings_new", new Object[]{request.gameCode}, StringUtils2.newBuilder().append(ApiPaths.DownloadEndpoints.baseUrl));
        SimpleHttp.BaseRequest<KeyMappingResponse.AllKeyMappingResponse> groupRequest = new SimpleHttp.BaseRequest<KeyMappingResponse.AllKeyMappingResponse>(url) {
            {
                params.put("ratio", request.getRatio());
                // GAME_PAD, IDLE and null all send "gamepad" here.
                params.put("config", getConfigName(KeyMappingRepository.this, status));
                // On failure the caller gets a new empty list and nothing is cached, so the next
                // call fetches again.
                failListener = (code, msg) -> callback.onResponse(new KeyMappingResponse.AllKeyMappingResponse());
                responseListener = (response) -> {
                    // Sorting happens before caching, so the stored list and the delivered list
                    // share the same display order.
                    response.sortForDisplay();
                    // Any non-keyboard status stores into the gamepad cache, so a null or IDLE
                    // status also fills that slot.
                    if (KeySelectorViewStatus.KEYBOARD.equals(status)) {
                        allKeyMappings = response;
                    } else {
                        gamepadKeyMappings = response;
                    }
                    callback.onResponse(response);
                };
            }
        };
        SimpleHttp.GroupRequest.enqueue(groupRequest);
    }

    public final void loadSelectedKeys(@Nullable KeySelectorViewStatus status, @NonNull RuntimeRequest request, @NonNull KeyMappingSelectPresenter.MappingListCallback callback) {
        // A null response becomes an empty list, so the list callback always receives a non-null
        // list.
        loadMappings(status, request, (response) -> {
            ArrayList<KeyMappingItem> keys;
            if (response == null) {
                keys = new ArrayList<>();
            } else {
                keys = response.getSelectedKeys(KeySelectorViewStatus.KEYBOARD.equals(status));
            }
            callback.onMappingList(keys);
        });
    }

    public final void selectMapping(@Nullable KeySelectorViewStatus status, @NonNull RuntimeRequest request, @Nullable String mappingId) {
        String url = StringUtils2.formatInto("/api/v2/users/@me/games/%s/key_mapping_select_upsert", new Object[]{request.gameCode}, StringUtils2.newBuilder().append(ApiPaths.DownloadEndpoints.baseUrl));
        SimpleHttp.GroupRequest<SimpleHttp.Response> groupRequest = new SimpleHttp.GroupRequest<SimpleHttp.Response>(url) {
            {
                params.put("ratio", request.getRatio());
                // A null id is sent as an empty string, which is how a selection is cleared.
                params.put("key_mapping_id", mappingId == null ? "" : mappingId);
                String config = getConfigName(KeyMappingRepository.this, status);
                // getConfigName returns a non-empty name for every status, so config is always
                // added.
                if (!TextUtils.isEmpty(config)) {
                    params.put("config", config);
                }
                // Failure is only logged and the success body is discarded; callers update the
                // local cache before this, so the cache is not rolled back if the server rejects
                // it.
                failListener = (code, msg) -> StringUtils2.logConcat("save select fail, code:", code, " msg:", msg, "MultiKeyMapping");
                successListener = DiscardResponseCallback.INSTANCE;
            }
        };
        SimpleHttp.GroupRequest.enqueue(groupRequest);

    }

    public static void showSaveFailed(int code, String msg) {
        GamingUtil.showToast(R.string.gaming_key_mapping_save_fail);
    }

    public static String getConfigName(KeyMappingRepository repository, KeySelectorViewStatus status) {
        // Only KEYBOARD maps to "keyboard"; every other status, null included, maps to "gamepad".
        return KeySelectorViewStatus.KEYBOARD.equals(status) ? "keyboard" : "gamepad";
    }

    /**
     * Returns null when the status is neither KEYBOARD nor GAME_PAD, or when that view's cache is
     * not loaded yet.
     */
    public KeyMappingResponse getSelectedMapping(@Nullable KeySelectorViewStatus status) {
        KeyMappingResponse.AllKeyMappingResponse list;
        boolean focusOnKeyboard;
        if (KeySelectorViewStatus.KEYBOARD.equals(status)) {
            list = allKeyMappings;
            focusOnKeyboard = true;
            if (list == null) {
                return null;
            }
        } else if (KeySelectorViewStatus.GAME_PAD.equals(status)) {
            list = gamepadKeyMappings;
            focusOnKeyboard = false;
            if (list == null) {
                return null;
            }
        } else {
            return null;
        }
        return list.getSelectedOrUser(focusOnKeyboard);
    }

    public void saveMapping(KeyMappingResponse request, String selectId, KeySelectorViewStatus status, KeyMappingSelectPresenter.SaveCallback callback, KeyMappingResponse data) {
        // The saved plan keeps data's id when it has one, else takes selectId; for example data.id
        // "" with selectId "7" gives "7".
        request.id = TextUtils.isEmpty(data.id) ? selectId : data.id;
        request.plan = null;
        if (KeySelectorViewStatus.KEYBOARD.equals(status)) {
            KeyMappingResponse.AllKeyMappingResponse list = allKeyMappings;
            if (list != null) {
                list.patch(request);
            }
            // The callback runs even when the cache is null, passing null with the new id. For
            // other statuses nothing is patched and no callback runs, yet the done toast below
            // still shows.
            callback.onSaveResult(allKeyMappings, request.id);
        } else if (KeySelectorViewStatus.GAME_PAD.equals(status)) {
            KeyMappingResponse.AllKeyMappingResponse list = gamepadKeyMappings;
            if (list != null) {
                list.patch(request);
            }
            callback.onSaveResult(gamepadKeyMappings, request.id);
        }
        GamingUtil.showToast(R.string.gaming_key_mapping_save_done);
    }
}
