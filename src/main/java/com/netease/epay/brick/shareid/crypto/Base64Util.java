/*
 * Wraps the platform Base64 encoder for the fingerprint cipher results.
 */
package com.netease.epay.brick.shareid.crypto;

import android.util.Base64;

public class Base64Util {
    /** Base64 on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
