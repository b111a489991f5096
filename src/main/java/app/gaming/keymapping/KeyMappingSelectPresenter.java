/*
 * Coordinates the key-mapping selector: it binds to a running game request, then routes list
 * loading, selection, saving and deletion either to the server-backed repository in cloud PC
 * sessions or to the local manager otherwise. bindRequest must run first, since most methods
 * return early while request is null. Both stores are created lazily and kept for the presenter's
 * life, so their caches persist across calls. Edits are reported for analytics before saving, and
 * the items' local change flags are reset once reported.
 */
package app.gaming.keymapping;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.context.AppContextHolder;
import app.gaming.netstats.GamingContext;
import app.network.ApiPaths;
import gaming.mobile.util.DimensionUtils;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import gaming.util.GamingUtil;

public final class KeyMappingSelectPresenter {

    public interface MappingListCallback {
        @UiThread
        void onMappingList(@NonNull ArrayList<KeyMappingItem> displayList);
    }

    public interface MappingCallback {
        @UiThread
        void onResponse(@Nullable KeyMappingResponse.AllKeyMappingResponse response);
    }

    public interface SaveCallback {
        /**
         * @param newList  最新的按键配置列表
         * @param selectId 选定的按键配置id
         */
        @UiThread
        void onSaveResult(@Nullable KeyMappingResponse.AllKeyMappingResponse newList,
                          String selectId);
    }

    /**
     * Set by bindRequest; true routes reads, selection and delete to the remote repository, while
     * saveKeyMappings always uses the local manager.
     */
    public boolean isCloudPc = false;
    @Nullable
    public KeyMappingManager localStore;
    @Nullable
    public KeyMappingRepository remoteStore;
    /**
     * Starts as IDLE, which the remote lookups treat as no selection and getConfigName treats as
     * gamepad.
     */
    @NonNull
    public KeySelectorViewStatus viewStatus = KeySelectorViewStatus.IDLE;

    @Nullable
    public RuntimeRequest request;

    public final KeyMappingManager getLocalStore() {
        if (localStore == null) {
            localStore = new KeyMappingManager();
        }
        return localStore;
    }

    public final KeyMappingRepository getRemoteStore() {
        if (remoteStore == null) {
            remoteStore = new KeyMappingRepository();
        }
        return remoteStore;
    }

    /**
     * Call before any fetch, select, save or delete. A context without a request leaves request
     * null and isCloudPc false, which turns those methods into no-ops.
     */
    public final void bindRequest(KeySelectorViewStatus viewStatus,
                                  @NonNull GamingContext gamingContext) {
        this.viewStatus = viewStatus;
        this.request = gamingContext.getRequest();
        this.isCloudPc = gamingContext.getRequest() != null && gamingContext.getRequest().isCloudPc();
    }

    /**
     * Builds a new list: the user's own plan first, relabelled with the default-plan string and
     * flagged customDefault, then every other entry of type 0. Null or empty input gives an empty
     * list. The user plan object is changed in place, so the new label also appears in the source
     * list.
     */
    public void prepareDisplayList(MappingCallback callback, KeyMappingResponse.AllKeyMappingResponse response) {
        KeyMappingResponse.AllKeyMappingResponse displayList = new KeyMappingResponse.AllKeyMappingResponse();
        if (response != null && !response.isEmpty()) {
            KeyMappingResponse userCustomize = response.getUser();
            if (userCustomize != null) {
                userCustomize.display = CGApp.getContext().getString(R.string.gaming_view_plan_selector_default_plan);
                userCustomize.customDefault = true;
                displayList.add(userCustomize);
            }
            for (KeyMappingResponse mapping : response) {
                if (isOtherDefaultEntry(userCustomize, mapping)) {
                    displayList.add(mapping);
                }
            }
        }
        callback.onResponse(displayList);
    }

    /**
     * True when second is a different object from first and has type 0; the check is by reference,
     * so a separate copy equal to first would still pass.
     */
    public static Boolean isOtherDefaultEntry(KeyMappingResponse first, KeyMappingResponse second) {
        if (first != second && second.type == 0) {
            return true;
        }
        return false;
    }

    /**
     * Cloud PC sessions load asynchronously through the repository; otherwise the local manager's
     * list is read synchronously. With saveUpdate true, local keys are written back after being
     * delivered.
     */
    public final void fetchKeyMappingList(@NonNull MappingListCallback callback, boolean saveUpdate) {
        if (request == null) {
            return;
        }
        if (isCloudPc) {
            getRemoteStore().loadSelectedKeys(viewStatus, request, callback);
            return;
        }
        KeyMappingManager manager = getLocalStore();
        KeySelectorViewStatus status = viewStatus;
        RuntimeRequest request = this.request;
        KeyMappingResponse.AllKeyMappingResponse list = manager.allMappings;
        // With nothing loaded locally the callback gets an empty list, and nothing is saved even
        // when saveUpdate is true.
        if (list == null) {
            callback.onMappingList(new ArrayList<>(0));
            return;
        }
        // Selected plan, else the user's, else the default one, as on the cloud path.
        ArrayList<KeyMappingItem> mappingList = list.getSelectedKeys(KeySelectorViewStatus.KEYBOARD.equals(status));
        callback.onMappingList(mappingList);
        if (saveUpdate) {
            // Saving happens after the callback, so the display gets the keys before the write
            // starts.
            manager.saveOrUpdate(status, request, mappingList, true, null);
        }
    }

    /**
     * @param list     最新的按键列表
     * @param callback 保存结果回调
     */
    public final void saveKeyMappings(@Nullable ArrayList<KeyMappingItem> list,
                                      @Nullable SaveCallback callback) {
        // Without a bound request nothing is reported or saved and the callback never runs.
        if (request == null) {
            return;
        }
        // Reporting runs first because it clears each item's local change flags at its end, so the
        // list passed on to saving already has those flags reset.
        reportMappingChanges(list);
        KeyMappingManager manager = getLocalStore();
        // Saving always goes to the local manager, in cloud PC sessions too.
        manager.saveOrUpdate(viewStatus, request, KeyMappingResponse.cloneArray(list), false, callback);
    }

    /**
     * Turns the items' local change flags into analytics events: one key_name_edit if any type 0
     * or 10 item was renamed, one set_rocker per added or retyped joystick, one set_combine_key
     * per added or retyped type 15 item, and one add_roulette counting added type 16 items. For
     * example, three new type 16 items give a single add_roulette with count 3.
     */
    public final void reportMappingChanges(@Nullable ArrayList<KeyMappingItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Map<String, Object> content = new HashMap<>(2);
        boolean hasRenamedItem = false;
        int addRouletteTotal = 0;
        for (KeyMappingItem item : list) {
            int type = item.type();
            if ((type == 0 || type == 10) && item.isLocalStateModifyName()) {
                hasRenamedItem = true;
            }
            if (item.isLocalStateAdd() || item.isLocalStateModifyState()) {
                if (GamingUtil.isJoystickItem(item)) {
                    // One map is reused for every event, so it is cleared before each fill.
                    content.clear();
                    content.put("state", item.isLocalStateAdd() ? "add" : "modify_type");
                    content.put("type", item.isLeftHalfScreen() ? "left" : item.isRightHalfScreen() ? "right" : "regular");
                    ((ReporterImpl) AppContextHolder.getReporter()).report("set_rocker", content);
                } else if (type == 15) {
                    content.clear();
                    content.put("state", item.isLocalStateAdd() ? "add" : "modify_type");
                    content.put("type", item.isSendInOrder() ? "order" : "sametime");
                    ((ReporterImpl) AppContextHolder.getReporter()).report("set_combine_key", content);
                } else if (type == 16 && item.isLocalStateAdd()) {
                    // Roulette items are only counted when added; a type change alone sends
                    // nothing.
                    addRouletteTotal++;
                }
            }
        }
        if (hasRenamedItem) {
            ((ReporterImpl) AppContextHolder.getReporter()).report("key_name_edit", null);
        }
        if (addRouletteTotal > 0) {
            content.clear();
            content.put("count", addRouletteTotal);
            ((ReporterImpl) AppContextHolder.getReporter()).report("add_roulette", content);
        }
        /* 重置本地状态，以免重复上报 */
        for (KeyMappingItem item : list) {
            item.resetLocalState();
        }
    }

    /**
     * Returns the id of the selected plan, falling back to the user's plan, from whichever store
     * the session uses; null when nothing is loaded, or on cloud PC when the status is IDLE.
     */
    @Nullable
    public final String getSelectedId() {
        if (isCloudPc) {
            KeyMappingResponse mapping = getRemoteStore().getSelectedMapping(viewStatus);
            if (mapping != null) {
                return mapping.id;
            }
            return null;
        }
        KeyMappingManager manager = getLocalStore();
        KeySelectorViewStatus status = viewStatus;
        KeyMappingResponse.AllKeyMappingResponse list = manager.allMappings;
        if (list == null) {
            return null;
        }
        KeyMappingResponse response = list.getSelectedOrUser(KeySelectorViewStatus.KEYBOARD.equals(status));
        if (response != null) {
            return response.id;
        }
        return null;
    }

    /**
     * Same lookup as getSelectedId but yields the plan's type, with -1 when no plan is found.
     */
    public final int getSelectedType() {
        KeyMappingResponse selected;
        if (isCloudPc) {
            selected = getRemoteStore().getSelectedMapping(viewStatus);
            if (selected != null) {
                return selected.type;
            }
            return -1;
        }
        KeyMappingManager manager = getLocalStore();
        KeySelectorViewStatus status = viewStatus;
        KeyMappingResponse.AllKeyMappingResponse list = manager.allMappings;
        if (list == null) {
            selected = null;
        } else {
            selected = list.getSelectedOrUser(KeySelectorViewStatus.KEYBOARD.equals(status));
        }
        if (selected == null) {
            return -1;
        }
        return selected.type;
    }

    /**
     * Does nothing without a request or when entryId already matches the current selection. Cloud
     * PC updates the cached selection and then tells the server; otherwise the local list is
     * updated and the manager asked to store the choice.
     */
    public final void selectKeyMapping(@Nullable String entryId) {
        if (request == null) {
            return;
        }
        String selectedId = getSelectedId();
        if (ExtFunctionsKt.isEqual(entryId, selectedId)) {
            return;
        }
        if (isCloudPc) {
            KeyMappingRepository repository = getRemoteStore();
            KeySelectorViewStatus status = viewStatus;
            RuntimeRequest request = this.request;
            KeyMappingResponse.AllKeyMappingResponse list;
            boolean focusOnKeyboard;
            if (KeySelectorViewStatus.KEYBOARD.equals(status)) {
                list = repository.allKeyMappings;
                focusOnKeyboard = true;
                if (list == null) {
                    return;
                }
            } else if (KeySelectorViewStatus.GAME_PAD.equals(status)) {
                list = repository.gamepadKeyMappings;
                focusOnKeyboard = false;
                if (list == null) {
                    return;
                }
            } else {
                return;
            }
            // The cache changes before the server call, whose failure is only logged, so the local
            // selection is not undone.
            list.setSelectId(entryId, focusOnKeyboard);
            repository.selectMapping(status, request, entryId);
            return;
        }

        KeyMappingManager manager = getLocalStore();
        KeySelectorViewStatus status = viewStatus;
        RuntimeRequest request = this.request;
        KeyMappingResponse.AllKeyMappingResponse list = manager.allMappings;
        // If the local list is not loaded, the selection is dropped without notice.
        if (list != null) {
            list.setSelectId(entryId, KeySelectorViewStatus.KEYBOARD.equals(status));
            manager.saveSelection(status, request, entryId);
        }
    }

    /**
     * Acts only in cloud PC sessions; otherwise nothing happens and the callback never runs.
     */
    public final void deleteKeyMapping(@NonNull MappingCallback callback) {
        if (request == null) {
            return;
        }
        if (isCloudPc) {
            KeyMappingRepository repository = getRemoteStore();
            KeySelectorViewStatus status = viewStatus;
            RuntimeRequest request = this.request;
            String selectedId = getSelectedId();
            // With no selected id there is nothing to delete: only a failure toast shows and the
            // callback is not run.
            if (TextUtils.isEmpty(selectedId)) {
                GamingUtil.showToast(R.string.gaming_key_mapping_delete_fail);
            } else {
                // The path holds the game code then the plan id, e.g. game "g1" and plan "7" give
                // .../games/g1/key_mappings/7.
                String url = StringUtils2.formatInto("/api/v2/users/@me/games/%s/key_mappings/%s", new Object[]{request.gameCode, selectedId}, StringUtils2.newBuilder().append(ApiPaths.DownloadEndpoints.baseUrl));
                DeleteKeyMappingRequest deleteRequest = new DeleteKeyMappingRequest(repository, url, status, selectedId, callback);
                SimpleHttp.GroupRequest.enqueue(deleteRequest);
            }
            // Runs right after enqueueing, before the delete response arrives, and also after the
            // failure toast, asking to clear the selection with an empty id.
            selectKeyMapping("");
        }
    }

    public final void cancelEdit(@NonNull MappingListCallback callback) {
        // Clears the shared editing flag, then reloads the stored keys without writing them back.
        DimensionUtils.isEditing = false;
        fetchKeyMappingList(callback, false);
    }

    /**
     * Same load, but in local sessions the delivered keys are also saved; cloud PC sessions only
     * load.
     */
    public final void fetchAndSaveKeyMappingList(@NonNull MappingListCallback callback) {
        fetchKeyMappingList(callback, true);
    }
}
