/*
 * Wraps a name between "WLCG[" and "]" to form log tags.
 */
package com.eldanex.storage;

import app.util.StringUtils2;

public class TAGUtils {
    public static final String TAG = "WLCG";

    public static final String buildLogTAG(String name) {
        return StringUtils2.joinThree("WLCG[", name, "]");
    }
}
