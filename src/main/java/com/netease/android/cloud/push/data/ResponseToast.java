/*
 * Holds a pushed toast made of message text, platform codes from data.platforms, and a scene.
 * fromJson fills these from the nested data object. isInValid then rejects the toast unless msg is
 * non-empty and some code equals 3. SCENE_IN_GAME and SCENE_IN_APP name the two scene values that
 * isToastInGame and isToastInApp test.
 */
package com.netease.android.cloud.push.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseToast extends Response {
    public static final ToastCompanion Companion;
    static {
        ToastCompanion companion = new ToastCompanion();
        Companion = companion;
    }

    /**
     * scene is an int field that starts at 0, so a new instance counts as in game.
     */
    public static final int SCENE_IN_GAME = 0;

    public static final int SCENE_IN_APP = 1;

    public ArrayList<Integer> platform;

    public String msg;

    public int scene;

    public final ArrayList<Integer> getPlatform() {
        return this.platform;
    }

    public final void setPlatform(ArrayList<Integer> platform) {
        this.platform = platform;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final int getScene() {
        return this.scene;
    }

    public final void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * Returns true to reject. With msg "ok", platforms [3] returns false on the first element,
     * while [0,1,2] returns true once the iterator is exhausted. A null or empty msg returns true
     * immediately.
     */
    public final boolean isInValid() {
        if (TextUtils.isEmpty(this.msg)) {
            return true;
        } else if (this.platform.isEmpty()) {
            return true;
        } else {
            Iterator<Integer> iterator = this.platform.iterator();
            boolean result;
            Integer it;
            do {
                if (!iterator.hasNext()) {
                    result = true;
                    return result;
                }
                it = iterator.next();
            } while(3 != it);

            result = false;
            return result;
        }
    }

    public final boolean isToastInGame() {
        return this.scene == 0;
    }

    public final boolean isToastInApp() {
        return this.scene == 1;
    }

    @Override
    public ResponseToast fromJson(JSONObject json) {
        JSONObject it = json.optJSONObject("data");
        if (it != null) {
            this.msg = it.optString("msg", (String)null);
            JSONArray platformJson = it.optJSONArray("platforms");
            if (null != platformJson && platformJson.length() > 0) {
                int count = platformJson.length();
                for(int i = 0; i < count; ++i) {
                    // Codes are appended to the existing list, so repeated calls accumulate
                    // entries. Entries that are not numbers are stored as 0.
                    this.platform.add(platformJson.optInt(i,0));
                }
            }

            // A missing scene keeps the current value rather than resetting it to 0.
            this.scene = it.optInt("scene", this.scene);
        }

        return this;
    }

    public ResponseToast() {
        super();
        // Created up front because fromJson appends to the list and isInValid calls isEmpty on it.
        this.platform = new ArrayList<Integer>();
    }

    public static final class ToastCompanion {
        public ToastCompanion() {
        }
    }
}
