/*
 * Handles an alarm broadcast by holding a partial wake lock around PushWakeManager.wake, so the
 * device stays awake while push work is triggered. If the lock cannot be taken, the error is
 * logged and the wake still runs.
 */
package com.netease.android.cloud.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.log.Logger;
import app.push.PushWakeManager;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "onReceive");
        PowerManager.WakeLock wl = null;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // The timeout is in milliseconds, so the lock lapses by itself even if the release
            // below is never reached.
            wl.acquire(34);
        } catch (Throwable e) {
            Logger.warnWithError(TAG, e, "fail to acquire wakelock");
        }
        PushWakeManager.wake(context);
        if (wl != null) {
            try {
                wl.release();
            } catch (Throwable e) {
            }
        }
    }
}
