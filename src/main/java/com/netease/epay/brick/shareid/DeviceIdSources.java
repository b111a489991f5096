/*
 * Picks the hardware identifier that seeds a new device id: the Settings android_id above SDK 28,
 * otherwise the IMEI or device id when phone permission is held. A candidate is kept only if it
 * passes validation and is converted by the native SharedId.sharedId. randomUuidBytes supplies 16
 * random bytes for when none is kept.
 */
package com.netease.epay.brick.shareid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

class DeviceIdSources {
    static byte[] getHardwareIdBytes(Context context) {
        String originalId = null;

        if (Build.VERSION.SDK_INT > 28) {
            originalId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } else if (PermissionUtil.hasPhonePermission(context)) {
            // gate IMEI behind permission
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei is used from API 26; older levels fall back to getDeviceId.
            originalId = tm != null
                    ? (Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId())
                    : null;
        } // else: no permission -> no hardware id; caller falls back to a random UUID.

        byte[] idBytes = null;
        if (!TextUtils.isEmpty(originalId) && isValidHardwareId(originalId)) {
            idBytes = SharedId.getInstance(context).sharedId(originalId);
        }
        return idBytes;
    }

    private static boolean isValidHardwareId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // Rejects ids shorter than 10 characters and ids made of one repeated character, such as
        // "000000000000".
        if (id.length() < 10) {
            return false;
        }
        return !isRepeatedChar(id);
    }

    static byte[] randomUuidBytes() {
        UUID uuid = UUID.randomUUID();
        // The bytes are big-endian: the high 64 bits fill bytes 0–7 and the low 64 bits fill bytes
        // 8–15.
        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    private static boolean isRepeatedChar(String s) {
        char first = s.charAt(0);
        int length = s.length();
        for (int i = 1; i < length; i++) {
            if (s.charAt(i) != first) {
                return false;
            }
        }
        return true;
    }
}
