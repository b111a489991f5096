package com.netease.android.cloudgame.gaming.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One key-mapping plan of a game: type 0 is a plan the game ships with, type 1 the user's own.
 * A plan holds one key list for keyboard and mouse and one for the gamepad, and remembers whether
 * it is the selected plan of each.
 */
public class KeyMappingResponse extends SimpleHttp.Response {

    @Nullable
    @SerializedName("id")
    public String id;

    @Nullable
    @SerializedName("name")
    public String name;

    /**
     * 1 (the user's own) for plans built on the device; plans from the server carry their type.
     */
    @SerializedName("type")
    public int type = 1;

    @Nullable
    @SerializedName("plan")
    public JsonElement plan;

    @Nullable
    @SerializedName("mapping")
    public KeyMapping mMapping;

    @SerializedName("keyboard_selected")
    public boolean keyboardSelected;

    @SerializedName("gamepad_selected")
    public boolean gamepadSelected;

    /** Text shown for the plan in the selector; set locally. */
    @Nullable
    public transient String display;

    /** Marks the user's plan shown as the default entry of the selector. */
    public transient boolean customDefault;

    public static class KeyMapping {
        @Nullable
        @SerializedName("gamepad_keys")
        public ArrayList<KeyMappingItem> gamepadKeys;

        @Nullable
        @SerializedName("keyboard_keys")
        public ArrayList<KeyMappingItem> keyboardKeys;

        @Nullable
        @SerializedName("settings")
        public JsonObject settings;

        @Nullable
        @SerializedName("extras")
        public JsonElement extras;
    }

    /**
     * Whether this plan is the selected one for the view's input type; any view other than
     * KEYBOARD asks about the gamepad.
     */
    public boolean isSelected(@Nullable KeySelectorViewStatus status) {
        return KeySelectorViewStatus.KEYBOARD.equals(status) ? keyboardSelected : gamepadSelected;
    }

    @NonNull
    public ArrayList<KeyMappingItem> cloneKeyArray() {
        return cloneArray(mMapping == null ? null : mMapping.keyboardKeys);
    }

    @NonNull
    public ArrayList<KeyMappingItem> cloneJoyPadArray() {
        return cloneArray(mMapping == null ? null : mMapping.gamepadKeys);
    }

    /** A new list of copies of the items; null gives an empty list. */
    @NonNull
    public static ArrayList<KeyMappingItem> cloneArray(@Nullable ArrayList<KeyMappingItem> list) {
        ArrayList<KeyMappingItem> result = new ArrayList<>(list == null ? 0 : list.size());
        if (list != null) {
            for (KeyMappingItem item : list) {
                if (item != null) {
                    result.add(item.copy());
                }
            }
        }
        return result;
    }

    /** A setting of the plan's mapping as a boolean; false when absent or not a boolean. */
    public boolean getBooleanSetting(@NonNull String key) {
        JsonObject settings = mMapping == null ? null : mMapping.settings;
        if (settings == null || !settings.has(key)) {
            return false;
        }
        JsonElement value = settings.get(key);
        try {
            return value != null && value.isJsonPrimitive() && value.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * All plans of a game, as the server lists them.
     */
    public static class AllKeyMappingResponse extends ArrayList<KeyMappingResponse> {

        /** The user's own plan (type 1), or null. */
        @Nullable
        public KeyMappingResponse getUser() {
            for (KeyMappingResponse response : this) {
                if (response != null && response.type == 1) {
                    return response;
                }
            }
            return null;
        }

        @Nullable
        public String getUserKeyMappingId() {
            KeyMappingResponse user = getUser();
            return user == null ? null : user.id;
        }

        /** The first plan the game ships with (type 0), or null. */
        @Nullable
        public KeyMappingResponse getDefault() {
            for (KeyMappingResponse response : this) {
                if (response != null && response.type == 0) {
                    return response;
                }
            }
            return null;
        }

        @Nullable
        public KeyMappingResponse getSelected(boolean focusOnKeyboard) {
            for (KeyMappingResponse response : this) {
                if (response != null && (focusOnKeyboard ? response.keyboardSelected : response.gamepadSelected)) {
                    return response;
                }
            }
            return null;
        }

        @Nullable
        public KeyMappingResponse getSelectedOrDefault(boolean focusOnKeyboard) {
            KeyMappingResponse selected = getSelected(focusOnKeyboard);
            return selected != null ? selected : getDefault();
        }

        @Nullable
        public KeyMappingResponse getSelectedOrUser(boolean focusOnKeyboard) {
            KeyMappingResponse selected = getSelected(focusOnKeyboard);
            return selected != null ? selected : getUser();
        }

        /**
         * Marks the plan with this id as selected for keyboard or gamepad and clears the mark on
         * the others; a null or empty id leaves none selected.
         */
        public void setSelectId(@Nullable String id, boolean focusOnKeyboard) {
            for (KeyMappingResponse response : this) {
                if (response == null) {
                    continue;
                }
                boolean selected = !TextUtils.isEmpty(id) && id.equals(response.id);
                if (focusOnKeyboard) {
                    response.keyboardSelected = selected;
                } else {
                    response.gamepadSelected = selected;
                }
            }
        }

        /** Copies of the keys of the selected plan, else the user's, else the default one. */
        @NonNull
        public ArrayList<KeyMappingItem> getSelectedKeys(boolean focusOnKeyboard) {
            KeyMappingResponse response = getSelectedOrUser(focusOnKeyboard);
            if (response == null) {
                response = getDefault();
            }
            if (response == null) {
                return new ArrayList<>();
            }
            return focusOnKeyboard ? response.cloneKeyArray() : response.cloneJoyPadArray();
        }

        /** Removes every plan with this id. */
        public void delete(@Nullable String id) {
            Iterator<KeyMappingResponse> iterator = iterator();
            while (iterator.hasNext()) {
                KeyMappingResponse response = iterator.next();
                if (response != null && TextUtils.equals(id, response.id)) {
                    iterator.remove();
                }
            }
        }

        /** Replaces the plan with the same id, or adds the plan when none has it. */
        public void patch(@NonNull KeyMappingResponse mapping) {
            for (int i = 0; i < size(); i++) {
                KeyMappingResponse response = get(i);
                if (response != null && !TextUtils.isEmpty(mapping.id) && mapping.id.equals(response.id)) {
                    set(i, mapping);
                    return;
                }
            }
            add(mapping);
        }

        /** The user's own plans first, then the others; the order within each stays. */
        public void sortForDisplay() {
            ArrayList<KeyMappingResponse> others = new ArrayList<>();
            ArrayList<KeyMappingResponse> users = new ArrayList<>();
            for (KeyMappingResponse response : this) {
                if (response != null && response.type == 1) {
                    users.add(response);
                } else {
                    others.add(response);
                }
            }
            clear();
            addAll(users);
            addAll(others);
        }

        /** Whether the keyboard plan in use lets the phone draw its own mouse cursor. */
        public boolean isLocalMouse() {
            KeyMappingResponse response = getSelectedOrDefault(true);
            return response != null && response.getBooleanSetting("local_mouse");
        }

        /** Whether touches move the mouse to the touched point (absolute mode) in the plan in use. */
        public boolean isTouchMouseABSEnable() {
            KeyMappingResponse response = getSelectedOrDefault(true);
            return response != null && response.getBooleanSetting("touch_mouse_abs");
        }
    }
}
