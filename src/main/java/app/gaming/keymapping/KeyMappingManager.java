/*
 * Keeps one game's key mapping schemes in memory and syncs them with the server. loadMappings
 * fetches the list once and caches it in allMappings. saveOrUpdate builds or updates the user's
 * scheme for the keyboard or gamepad view and sends it through saveMapping; on success,
 * applySelection may record it as the selected scheme via saveSelection. userMappingId decides
 * whether a save creates a new scheme or targets the existing one, and it is refreshed by each
 * load and each successful save.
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
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import gaming.mobile.util.DimensionUtils;
import app.util.StringUtils2;
import app.log.Logger;
import app.network.ApiPaths;
import com.eldanex.storage.GsonUtils;

import gaming.util.GamingUtil;

import java.util.ArrayList;

public final class KeyMappingManager {
    /**
     * Holds the scheme list from the last successful load, or a list created by saveOrUpdate, and
     * is null until then. loadMappings skips the network while it is set.
     */
    @Nullable
    public KeyMappingResponse.AllKeyMappingResponse allMappings;


    /**
     * 用户自定义键位方案的 id
     */
    public String userMappingId = null;

    /**
     * Sends a serialized scheme to the server. On success it stores any returned id and hands the
     * cached list and the current id to the callback. A failure only shows a toast and does not
     * call the callback.
     */
    public final void saveMapping(@NonNull RuntimeRequest request, @NonNull final String json,
                             final boolean isReset, @Nullable final KeyMappingSelectPresenter.SaveCallback callback) {
        // With no known id, the scheme is created under the game's collection path; with an id,
        // the second branch puts that id in the path.
        if (TextUtils.isEmpty(userMappingId)) {
            StringBuilder urlBuilder = StringUtils2.newBuilder()
                    .append(ApiPaths.endpoints.apiBase);
            String url = StringUtils2.formatInto("/api/v2/users/@me/games/%s/key_mappings", new Object[]{request.gameCode}, urlBuilder);
            SimpleHttp.GroupRequest<KeyMappingResponse> req = new SimpleHttp.GroupRequest<KeyMappingResponse>(url) {
                {
                    body = json;
                    failListener = (i, s) -> {
                        GamingUtil.showToastRes(R.string.gaming_key_mapping_save_fail); //保存失败
                    };

                    successListener = response -> {
                        // An empty id in the reply keeps the previous userMappingId, so the
                        // callback may receive the id from before the save.
                        if (!TextUtils.isEmpty(response.id)) {
                            userMappingId = response.id;
                        }
                        if (callback != null) {
                            callback.onSaveResult(allMappings, userMappingId);
                        }
                        GamingUtil.showToastRes(R.string.gaming_key_mapping_save_done); //保存成功
                    };
                }
            };
            SimpleHttp.group.send(req);
        } else {
            StringBuilder urlBuilder = StringUtils2.newBuilder()
                    .append(ApiPaths.endpoints.apiBase);
            String url = StringUtils2.formatInto("/api/v2/users/@me/games/%s/key_mappings/%s", new Object[]{request.gameCode, userMappingId}, urlBuilder);
            SimpleHttp.TypedRequest<KeyMappingResponse> request1 = new SimpleHttp.TypedRequest<KeyMappingResponse>(url) {
                {
                    body = json;
                    failListener = (i, s) -> {
                        GamingUtil.showToastRes(R.string.gaming_key_mapping_save_fail); //保存失败
                    };
                    successListener = response -> {
                        if (!TextUtils.isEmpty(response.id)) {
                            userMappingId = response.id;
                        }
                        if (callback != null) {
                            callback.onSaveResult(allMappings, userMappingId);
                        }
                        // Only this branch distinguishes a reset; a create always shows the plain
                        // save message.
                        GamingUtil.showToastRes(isReset ? R.string.gaming_key_mapping_reset_done : R.string.gaming_key_mapping_save_done);
                    };
                }
            };
            SimpleHttp.group.send(request1);
        }
    }

    /**
     * Builds a scheme with the fixed id and name "android". Its plan is copied from the selected
     * or default scheme of the same input type, and the two key lists are set as given, either of
     * which may be null.
     */
    public final KeyMappingResponse buildResponse(@Nullable KeySelectorViewStatus status, @Nullable ArrayList<KeyMappingItem> gameApInput, @Nullable ArrayList<KeyMappingItem> keyboardApInput) {
        KeyMappingResponse response = new KeyMappingResponse();
        response.id = "android";
        response.name = "android";

        KeyMappingResponse defaultResponse;
        if (allMappings != null) {
            // The boolean is true only for KEYBOARD, so a null or GAME_PAD status looks up the
            // gamepad side.
            defaultResponse = allMappings.getSelectedOrDefault(KeySelectorViewStatus.KEYBOARD.equals(status));
        } else {
            defaultResponse = null;
        }
        if (defaultResponse != null) {
            response.plan = defaultResponse.plan;
        }

        KeyMappingResponse.KeyMapping mapping = buildMapping(status);
        response.mMapping = mapping;
        mapping.gamepadKeys = gameApInput;
        mapping.keyboardKeys = keyboardApInput;

        return response;
    }

    /**
     * Starts an empty mapping and copies only settings and extras from the selected or default
     * scheme's mapping, leaving the key lists for the caller to fill. With no cache or no such
     * mapping, it stays empty.
     */
    public final KeyMappingResponse.KeyMapping buildMapping(@Nullable KeySelectorViewStatus status) {
        KeyMappingResponse.KeyMapping mapping = new KeyMappingResponse.KeyMapping();
        KeyMappingResponse defaultResponse;
        if (allMappings != null) {
            defaultResponse = allMappings.getSelectedOrDefault(KeySelectorViewStatus.KEYBOARD.equals(status));
        } else {
            defaultResponse = null;
        }
        if (defaultResponse != null) {
            KeyMappingResponse.KeyMapping mMapping = defaultResponse.mMapping;
            if (mMapping != null) {
                mapping.settings = mMapping.settings;
                mapping.extras = mMapping.extras;
            }
        }
        return mapping;
    }

    /**
     * Gives the callback the cached list at once when one is present; otherwise it fetches the
     * list for the game and the request's ratio. A failed fetch still calls back, with the current
     * allMappings, which may be null.
     */
    public final void loadMappings(KeySelectorViewStatus status, @NonNull RuntimeRequest request,
                      @NonNull final KeyMappingSelectPresenter.MappingCallback callback) {
        Logger.logObject("SingleKeyMapping", status);
        if (allMappings != null) {
            callback.onResponse(allMappings);
        } else {

            StringBuilder urlBuilder = StringUtils2.newBuilder()
                    .append(ApiPaths.endpoints.apiBase);
            String url = StringUtils2.formatInto("/api/v2/users/@me/games/%s/key_mappings_new", new Object[]{request.gameCode}, urlBuilder);
            SimpleHttp.BaseRequest<KeyMappingResponse.AllKeyMappingResponse> req = new SimpleHttp.BaseRequest<KeyMappingResponse.AllKeyMappingResponse>(url) {
                {
                    params.put("ratio", request.getRatio());
                    failListener = (i, s) -> callback.onResponse(allMappings);
                    responseHandler = json -> handleResponse(callback, json);
                }

                // A null parse result leaves the cache, the id and the local-mouse flag unchanged.
                // In both the success path and the exception path the callback is posted to the
                // main handler.
                public void handleResponse(final KeyMappingSelectPresenter.MappingCallback callback, String json) {
                    try {
                        KeyMappingResponse.AllKeyMappingResponse response = GsonUtils.fromJson(json, KeyMappingResponse.AllKeyMappingResponse.class);
                        if (response != null) {
                            DimensionUtils.localMouseEnabled = response.isLocalMouse();
                            // The loaded user scheme id replaces userMappingId even when it is
                            // null or empty, in which case the next saveMapping creates a scheme
                            // rather than updating one.
                            userMappingId = response.getUserKeyMappingId();
                            allMappings = response;
                        }
                        SimpleHttp.group.mainHandler.post(() -> callback.onResponse(allMappings));
                    } catch (Exception e) {
                        SimpleHttp.group.mainHandler.post(() -> callback.onResponse(allMappings));
                        Logger.logError(e);
                    }
                }
            };
            SimpleHttp.group.send(req);
        }
    }

    /**
     * Records on the server which scheme is selected for the game, ratio and input type. The reply
     * is ignored, and a failure is only logged.
     */
    public final void saveSelection(@Nullable KeySelectorViewStatus status, @NonNull RuntimeRequest request,
                       @Nullable final String id) {
        StringBuilder urlBuilder = StringUtils2.newBuilder()
                .append(ApiPaths.endpoints.apiBase);
        String url = StringUtils2.formatInto("/api/v2/users/@me/games/%s/key_mapping_select_upsert", new Object[]{request.gameCode}, urlBuilder);
        SimpleHttp.GroupRequest<SimpleHttp.Response> req = new SimpleHttp.GroupRequest<SimpleHttp.Response>(url) {
            {
                params.put("ratio", request.getRatio());
                // A null id is sent as an empty string rather than being omitted.
                params.put("key_mapping_id", id != null ? id : "");
                of(status);

                failListener = (i, s) -> StringUtils2.logConcat("save select fail, code:", i, " msg:", s, "SingleKeyMapping");
                successListener = DiscardResponseCallback.INSTANCE;
            }

            private void of(@Nullable KeySelectorViewStatus status) {
                String config = null;
                // config is "keyboard" for KEYBOARD and "gamepad" for every other status including
                // null, so the emptiness check never skips the parameter.
                if (KeySelectorViewStatus.KEYBOARD.equals(status)) {
                    config = "keyboard";
                } else {
                    config = "gamepad";
                }
                if (!TextUtils.isEmpty(config)) {
                    params.put("config", config);
                }
            }
        };
        SimpleHttp.group.send(req);
    }

    /**
     * Saves the edited key list for the current input type while keeping the other type's keys.
     * There are three cases: update the loaded user scheme in place, add a new scheme built from
     * it, or add a new scheme when no user scheme exists. Each case serializes the scheme into the
     * body before sending and wraps the caller's callback so that applySelection runs first.
     */
    public final void saveOrUpdate(@Nullable KeySelectorViewStatus status, @NonNull RuntimeRequest request,
                      @Nullable ArrayList<KeyMappingItem> actualInputs, final boolean reset,
                      @Nullable final KeyMappingSelectPresenter.SaveCallback callback) {
        final KeyMappingSelectPresenter.SaveCallback saveCallback;
        final String body;
        if (allMappings != null && allMappings.getUser() != null) {
            KeyMappingResponse user = allMappings.getUser();
            // The in-place update applies only to a type 1 user scheme that already has an id. If
            // its mapping is missing, it is built first, so settings and extras come from the
            // selected or default scheme.
            if (user.type == 1 && !TextUtils.isEmpty(user.id)) {
                if (user.mMapping == null) {
                    user.mMapping = buildMapping(status);
                }
                // Only the list matching status is replaced. For example, with KEYBOARD,
                // keyboardKeys becomes actualInputs and gamepadKeys is kept; a null status
                // replaces neither list.
                user.mMapping.gamepadKeys = KeySelectorViewStatus.GAME_PAD.equals(status) ? actualInputs : user.mMapping.gamepadKeys;
                user.mMapping.keyboardKeys = KeySelectorViewStatus.KEYBOARD.equals(status) ? actualInputs : user.mMapping.keyboardKeys;
            } else {
                // In this case the new scheme carries copies of the other type's keys from the
                // existing user scheme. It is appended to the cached list before the request is
                // sent, so it stays there whether or not the save succeeds.
                user = buildResponse(status, KeySelectorViewStatus.GAME_PAD.equals(status) ? actualInputs : user.cloneJoyPadArray(), KeySelectorViewStatus.KEYBOARD.equals(status) ? actualInputs : user.cloneKeyArray());
                allMappings.add(user);
            }
            final KeyMappingResponse finalUser = user;
            body = GsonUtils.toJSONString(finalUser);
            saveCallback = (keyMappingResponses, id) -> {
                applySelection(status, request, finalUser, keyMappingResponses, id);
                if (callback != null) {
                    callback.onSaveResult(keyMappingResponses, id);
                }
            };
        } else {
            // With no user scheme, this scheme is added to the loaded list, or to a new list when
            // nothing was loaded, and the other input type starts with no keys.
            if (allMappings == null) {
                allMappings = new KeyMappingResponse.AllKeyMappingResponse();
            }
            final KeyMappingResponse defaultResponse = buildResponse(status, KeySelectorViewStatus.GAME_PAD.equals(status) ? actualInputs : new ArrayList<KeyMappingItem>(), KeySelectorViewStatus.KEYBOARD.equals(status) ? actualInputs : new ArrayList<KeyMappingItem>());
            allMappings.add(defaultResponse);
            body = GsonUtils.toJSONString(defaultResponse);
            saveCallback = (keyMappings, s) -> {
                applySelection(status, request, defaultResponse, keyMappings, s);
                if (callback != null) {
                    callback.onSaveResult(keyMappings, s);
                }
            };
        }

        // saveMapping chooses create or update from userMappingId, not from which branch ran
        // above.
        saveMapping(request, body, reset, saveCallback);
    }

    /**
     * After a save, puts the server id on the saved scheme and decides whether to update the
     * selection. Example: a scheme built with id "android" comes back with another id, so changed
     * is true. If the list holds a type 0 entry, the selection is saved only when this scheme is
     * already selected for status. Otherwise the cached selection is set to the new id and saved.
     */
    public final void applySelection(@Nullable KeySelectorViewStatus status, RuntimeRequest request,
                                @Nullable KeyMappingResponse userResponse, @Nullable KeyMappingResponse.AllKeyMappingResponse result,
                                String id) {
        if (userResponse  == null) {
            return;
        }
        boolean changed = !ExtFunctionsKt.safeEquals(userResponse.id, id);
        if (changed) {
            userResponse.id = id;
        }

        if (hasDefaultMapping(result)) {
            if (changed && userResponse.isSelected(status)) {
                saveSelection(status, request, id);
            }
        } else if (changed || !userResponse.isSelected(status)) {
            if (allMappings != null) {
                allMappings.setSelectId(id, KeySelectorViewStatus.KEYBOARD.equals(status));
                saveSelection(status, request, id);
            }
        }

    }

    /**
     * Returns true when the list contains any scheme of type 0, and false for null or when every
     * entry has another type.
     */
    public boolean hasDefaultMapping(KeyMappingResponse.AllKeyMappingResponse result) {
        if (result == null) {
            return false;
        }
        for (KeyMappingResponse response :
                result) {
            if (response.type == 0) {
                return true;
            }
        }

        return false;
    }
}
