/*
 * Holds a pushed top toast made of a message, platform codes, a scene, a duration and two business
 * type codes. fromJson reads all of them from the nested data object. The fallbacks (3000 for
 * duration, -1 for both business types) match the constructor, so a missing key and a fresh
 * instance agree. isInValid requires a non-empty msg and at least one platform code equal to 3,
 * and the scene checks compare scene with 0 and 1.
 */
package com.netease.android.cloud.push.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseTopToast extends Response {

    public ArrayList<Integer> platform;

    public int durationMs;

    public String msg;

    public int scene;

    public int businessType;

    public int businessExhaustedType;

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

    public final int getBusinessType() {
        return this.businessType;
    }

    public final void setBusinessType(int type) {
        this.businessType = type;
    }

    public final int getBusinessExhaustedType() {
        return this.businessExhaustedType;
    }

    public final void setBusinessExhaustedType(int type) {
        this.businessExhaustedType = type;
    }

    public final int getScene() {
        return this.scene;
    }

    public final void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * Returns true to reject. Platforms [2,3,1] stops at the second element and returns false, []
     * returns true through isEmpty, and [1,2] returns true after the loop finds no 3.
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

    /**
     * scene starts at 0 and survives a message without scene, so such a toast counts as in game.
     */
    public final boolean isToastInGame() {
        return this.scene == 0;
    }

    public final boolean isToastInApp() {
        return this.scene == 1;
    }

    @Override
    public ResponseTopToast fromJson(JSONObject json) {
        JSONObject it = json.optJSONObject("data");
        if (it != null) {
            this.msg = it.optString("msg", (String)null);
            JSONArray array = it.optJSONArray("platforms");
            if (null != array && array.length() > 0) {
                int count = array.length();

                for(int i = 0; i < count; ++i) {
                    // Codes are added after any already present, so parsing twice into one
                    // instance doubles the list. Non-numeric entries become 0.
                    this.platform.add(array.optInt(i,0));
                }
            }

            // The current scene is its own fallback.
            this.scene = it.optInt("scene", this.scene);
            // Unlike ResponseSupport1080, duration here comes from the data object.
            this.durationMs = it.optInt("duration", 3000);
            // -1 is both the constructor value and the fallback, so it marks a business type that
            // was not sent.
            this.businessType = it.optInt("business_type", -1);
            this.businessExhaustedType = it.optInt("business_exhausted_type", -1);
        }

        return this;
    }

    public ResponseTopToast() {
        super();
        // The list must exist before fromJson or isInValid touches it.
        this.platform = new ArrayList<Integer>();
        this.durationMs = 3000;
        this.businessType = -1;
        this.businessExhaustedType = -1;
    }
}
