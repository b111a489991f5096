package com.netease.epay.brick.shareid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

class PermissionUtil {
    /** Whether the app may read the phone's state, which the IMEI needs. */
    static boolean hasPhonePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
