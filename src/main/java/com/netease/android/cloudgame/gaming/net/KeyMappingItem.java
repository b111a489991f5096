/*
 * One entry of a key-mapping layout, read from JSON: key name, position, scale, display text, a
 * bit-flag state and, for a "combine" entry, a list of child entries. The is* checks each test one
 * bit of state: 1 lock, 2 mouse move, 4 normal key, 8 send in order, 0x10 and 0x20 the screen
 * halves, 0x40 joystick full display. The set* methods overwrite the whole state with a single
 * value. localState is a separate, non-serialized bitmask of local edits. Type queries go through
 * GamingUtil.getKeyInfo(name).
 */
package com.netease.android.cloudgame.gaming.net;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import gaming.mobile.core.input.keyboard.keys.KeyInfo;

import java.util.ArrayList;

import gaming.util.GamingUtil;

public class KeyMappingItem extends SimpleHttp.Response {

    /**
     * These static constants are not serialized by Gson; they are only the masks tested against
     * state.
     */
    public transient static final int DEFAULT = 0;
    public transient static final int LEFT_HALF_SCREEN = 0x10;
    public transient static final int RIGHT_HALF_SCREEN = 0x20;
    public transient static final int JOYSTICK_FULL_DISPLAY = 0x40;

    @Nullable
    @SerializedName("keys")
    public ArrayList<KeyMappingItem> keys;

    @SerializedName("display")
    @Nullable
    public String display;

    /**
     * The value stays 3 when the JSON omits "scale".
     */
    @SerializedName("scale")
    public int scale = 3;

    @SerializedName("x")
    public int x;

    @SerializedName("y")
    public int y;

    @SerializedName("name")
    public String name;

    //具体状态，通过判断与哪个状态&结果来进行判断，state可能是组合的情况
    @SerializedName("state")
    public int state = DEFAULT;

    /**
     * Being transient, it is skipped by Gson and not copied by copy(), so every deserialized item
     * and every copy starts at OK (0).
     */
    public transient int localState;

    public KeyMappingItem() {
    }

    /**
     * Both branches name the item "combine". A non-empty list gives it the first child's position
     * and a new list that holds the same child objects. A null or empty list leaves keys null and
     * sets both coordinates to Short.MAX_VALUE.
     */
    public KeyMappingItem(ArrayList<KeyMappingItem> keyMappingItems) {
        if (keyMappingItems != null && !keyMappingItems.isEmpty()) {
            KeyMappingItem p = keyMappingItems.get(0);
            this.name = "combine";
            this.x = p.x;
            this.y = p.y;
            this.keys = new ArrayList<>(keyMappingItems);
        } else {
            this.name = "combine";
            this.x = Short.MAX_VALUE;
            this.y = Short.MAX_VALUE;
        }
    }

    /**
     * Uses the same Short.MAX_VALUE position as an empty combine; a null keyInfo in the next
     * constructor throws when its name is read.
     */
    public KeyMappingItem(String name) {
        this.x = Short.MAX_VALUE;
        this.y = Short.MAX_VALUE;
        this.name = name;
    }

    public KeyMappingItem(KeyInfo keyInfo) {
        this.x = Short.MAX_VALUE;
        this.y = Short.MAX_VALUE;
        this.name = keyInfo.name;
    }

    public boolean isCombine() {
        return "combine".equals(name);
    }

    public boolean isSendInOrder() {
        return (state & 8) == 8;
    }

    public boolean isLock() {
        return (state & 1) == 1;
    }

    /**
     * Replaces every bit rather than adding one; for example, state 0x11 becomes 1, which drops
     * the left-half flag. setStateDefault, setSendInOrder, setNormalKey and setMouseMove do the
     * same.
     */
    public void setLock() {
        state = 1;
    }

    public void setStateDefault() {
        state = DEFAULT;
    }

    public void setSendInOrder() {
        state = 8;
    }

    /*//本地功能*/
    @IntDef({LocalState.ADD, LocalState.MODIFY_NAME, LocalState.OK, LocalState.MODIFY_STATE})
    public @interface LocalState {

        int ADD = 0x1;
        int MODIFY_NAME = 0x2;
        int OK = 0x0;
        int MODIFY_STATE = 0x4;
    }

    public void setLocalStateAdd() {
        localState = LocalState.ADD;
    }

    public void resetLocalState() {
        localState = LocalState.OK;
    }

    public void addLocalStateModifyState() {
        addLocalState(LocalState.MODIFY_STATE);
    }

    /**
     * Unlike the state setters, this ORs bits in. For example, ADD followed by MODIFY_NAME gives
     * 3, and then both isLocalStateAdd and isLocalStateModifyName are true.
     */
    public void addLocalState(@LocalState int localStatus) {
        localState |= localStatus;
    }

    public void addLocalStateModifyName() {
        addLocalState(LocalState.MODIFY_NAME);
    }

    public boolean isLocalStateAdd() {
        return (localState & LocalState.ADD) != LocalState.OK;
    }

    public boolean isLocalStateModifyName() {
        return (localState & LocalState.MODIFY_NAME) != LocalState.OK;
    }

    public boolean isLocalStateModifyState() {
        return (localState & LocalState.MODIFY_STATE) != LocalState.OK;
    }

    public boolean isNormalKey() {
        // True when bit 4 is set, or when state is exactly 0 and GamingUtil does not treat the
        // item as a mouse button. A state of 0x10 without bit 4 is therefore not a normal key.
        return (state & 0x4) == 0x4 || (state == DEFAULT && !GamingUtil.isMouseButton(this));
    }

    public void setNormalKey() {
        state = 0x4;
    }

    public void setMouseMove() {
        state = 0x2;
    }

    public boolean isMouseMove() {
        // A mouse button counts as mouse move whatever its state, so a default-state mouse button
        // is a mouse move and not a normal key.
        return ((state & 0x2) == 0x2) || GamingUtil.isMouseButton(this);
    }

    /**
     * A null or empty array returns false; type() is looked up once and compared with each
     * candidate.
     */
    public boolean oneOfType(int... ty) {
        if (ty == null || ty.length <= 0) {
            return false;
        }
        int t = type();
        for (int i : ty) {
            if (i == t) {
                return true;
            }
        }
        return false;
    }

    public boolean oneOfType(int ty) {
        return ty == type();
    }

    public int type() {
        // Each call looks the name up again through GamingUtil.getKeyInfo; nothing is cached.
        return GamingUtil.getKeyInfo(name).type;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns Object's default text, not the key name.
        return super.toString();
    }

    public boolean isLeftHalfScreen() {
        return (state & LEFT_HALF_SCREEN) == LEFT_HALF_SCREEN;
    }

    public boolean isRightHalfScreen() {
        return (state & RIGHT_HALF_SCREEN) == RIGHT_HALF_SCREEN;
    }

    public boolean isHalfScreenControl() {
        return isLeftHalfScreen() || isRightHalfScreen();
    }

    public boolean isJoystickFullDisplay() {
        return (state & JOYSTICK_FULL_DISPLAY) == JOYSTICK_FULL_DISPLAY;
    }

    @NonNull
    public KeyMappingItem copy() {
        // The keys list is new, but the child items are shared with the original, and localState
        // is not copied.
        KeyMappingItem c = new KeyMappingItem();
        c.x = x;
        c.y = y;
        c.name = name;
        c.display = display;
        c.scale = scale;
        c.state = state;
        c.keys = keys == null ? null : new ArrayList<>(keys);
        return c;
    }

    @NonNull
    public KeyMappingItem copy(@Nullable KeyMappingItem c) {
        // A null argument leaves this item unchanged. Otherwise only name and keys are taken, and
        // this item then holds the same list object as c.
        if (c == null) {
            return this;
        }
        name = c.name;
        keys = c.keys;
        return this;
    }
}
