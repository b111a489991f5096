/*
 * Schedules two independent wake sources for the push connection and tears them down. schedule
 * stores the callback weakly and registers the alarm and the job. Both sources end up calling
 * wake, which uses the callback if it is still held and otherwise starts PushService directly.
 * cancel clears the callback and removes both sources, matching them by JOB_ID and by an equal
 * PendingIntent.
 */
package app.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.netease.android.cloud.push.AlarmReceiver;
import com.netease.android.cloud.push.AwakePushJobService;
import com.netease.android.cloud.push.PushService;

import java.lang.ref.WeakReference;

import app.log.Logger;

/**
 * Keeps the push connection alive: a repeating alarm (AlarmReceiver) and a periodic job
 * (AwakePushJobService) call wake, which reconnects through the scheduled callback, or starts
 * PushService again when that is gone.
 */
public final class PushWakeManager {
    private static final String TAG = "PushWakeManager";
    private static final int JOB_ID = 0x5055;
    private static final long ALARM_INTERVAL_MS = 5 * 60 * 1000L;
    private static final long JOB_INTERVAL_MS = 15 * 60 * 1000L;

    /**
     * Weak, so this holder does not keep the callback object alive. Once that object is collected,
     * wake falls back to starting the service.
     */
    private static volatile WeakReference<Callback> callback = new WeakReference<>(null);

    private PushWakeManager() {
    }

    /** What a wake-up calls on the push service: connect with its current login data. */
    public interface Callback {
        Bundle buildLaunchBundle();

        void connectPush(Bundle bundle);
    }

    public static void schedule(Context context, Callback cb) {
        callback = new WeakReference<>(cb);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            // The first alarm fires after one interval, then about every 5 minutes. Inexact lets
            // the system batch it, and the wakeup type fires even while the device sleeps.
            alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + ALARM_INTERVAL_MS, ALARM_INTERVAL_MS, alarmIntent(context));
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // Reusing JOB_ID replaces any earlier job instead of adding another. The job runs
            // about every 15 minutes whenever any network is available.
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AwakePushJobService.class))
                    .setPeriodic(JOB_INTERVAL_MS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            scheduler.schedule(job);
        }
        Logger.info(TAG, "scheduled");
    }

    public static void cancel(Context context) {
        callback = new WeakReference<>(null);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            // This cancels the alarm set in schedule because alarmIntent builds an equal
            // PendingIntent.
            alarm.cancel(alarmIntent(context));
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
        Logger.info(TAG, "cancelled");
    }

    /**
     * Reconnects the push connection. The work is done before returning, so the result is false:
     * nothing is left for a job to wait for.
     */
    public static boolean wake(Context context) {
        Callback cb = callback.get();
        if (cb != null) {
            Logger.debug(TAG, "wake, reconnect");
            cb.connectPush(cb.buildLaunchBundle());
        } else {
            Logger.debug(TAG, "wake, start service");
            try {
                // startService may throw when the platform refuses to start a service. That is
                // logged, and the next wake tries again.
                context.startService(new Intent(context, PushService.class));
            } catch (RuntimeException e) {
                Logger.warnWithError(TAG, e, "cannot start push service");
            }
        }
        return false;
    }

    private static PendingIntent alarmIntent(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code and intent are the same on every call, so FLAG_UPDATE_CURRENT returns
        // the one PendingIntent that schedule and cancel share.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), flags);
    }
}
