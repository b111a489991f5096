/*
 * Holds a pushed notice made of a message, a list of platform codes, a display scene and a
 * duration. fromJson appends codes from data.platforms to the list the constructor creates, reads
 * scene from data, and reads duration from the outer object. isInValid then decides whether the
 * notice applies: it needs a non-empty msg and at least one platform code equal to 3.
 * isToastInGame and isToastInApp test scene for 0 and 1.
 */
package com.netease.android.cloud.push.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseSupport1080 extends Response {

    public ArrayList<Integer> platform;

    public int durationMs;

    public String msg;

    public int scene;

    public final ArrayList<Integer> getPlatform() {
        return this.platform;
    }

    public final void setPlatform(ArrayList<Integer> platform) {
        this.platform = platform;
    }

    public final int getDurationMs() {
        return this.durationMs;
    }

    public final void setDurationMs(int millisec) {
        this.durationMs = millisec;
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
     * Returns true to reject. With msg "hi", platforms [1,3] stops at 3 and returns false, while
     * [1,2] runs out the iterator and returns true. An empty msg returns true before the list is
     * looked at.
     */
    public final boolean isInValid() {
        if (TextUtils.isEmpty(this.msg)) {
            return true;
        } else if (this.platform.isEmpty()) {
            return true;
        } else {
            Iterator iterator = this.platform.iterator();

            boolean result;
            Integer it;
            do {
                if (!iterator.hasNext()) {
                    result = true;
                    return result;
                }

                it = (Integer)iterator.next();
            } while(3 != it);

            result = false;
            return result;
        }
    }

    /**
     * scene starts at 0 and fromJson keeps it when the key is missing, so a message without scene
     * counts as in game.
     */
    public final boolean isToastInGame() {
        return this.scene == 0;
    }

    public final boolean isToastInApp() {
        return this.scene == 1;
    }

    @Override
    public ResponseSupport1080 fromJson(JSONObject json) {
        JSONObject it = json.optJSONObject("data");
        if (it != null) {
            this.msg = it.optString("msg", (String)null);
            JSONArray platformJson = it.optJSONArray("platforms");
            if (null != platformJson && platformJson.length() > 0) {
                int count = platformJson.length();

                for(int i = 0; i < count; ++i) {
                    // Codes are appended, not replaced, so calling fromJson twice on one instance
                    // keeps the earlier codes too. Non-integer entries become 0.
                    this.platform.add(platformJson.optInt(i,0));
                }
            }

            // The current value is the fallback, so a missing scene leaves it unchanged.
            this.scene = it.optInt("scene", this.scene);
            // This is read from the outer json, not from data, and falls back to 3000 as the
            // constructor does. It is reached only when data exists.
            this.durationMs = json.optInt("duration", 3000);
        }

        return this;
    }

    public ResponseSupport1080() {
        super();
        // The list must exist before fromJson appends to it and before isInValid calls isEmpty on
        // it.
        this.platform = new ArrayList();
        this.durationMs = 3000;
    }
}
