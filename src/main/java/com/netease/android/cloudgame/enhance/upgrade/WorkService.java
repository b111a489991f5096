/*
 * Runs the upgrade download as a foreground service and mirrors its progress in one notification.
 * start serializes the upgrade response to JSON in the intent, and onStartCommand reads it back,
 * creates the low-importance channel, builds the notification and registers a
 * NotificationDownloadListener once per service instance. The static onDownload callbacks change
 * the shared notificationBuilder and repost it. The finished and failed callbacks end with finish,
 * which detaches the notification from the foreground state, posts its final form and stops the
 * service. onDestroy unregisters the listener so download events stop reaching a destroyed
 * service.
 */
package com.netease.android.cloudgame.enhance.upgrade;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.netease.android.cloudgame.enhance.R;

import java.io.File;

import app.util.ProviderAuthorities;
import app.log.Logger;
import app.upgrade.NotificationDownloadListener;
import app.upgrade.UpgradeManager;

/**
 * Keeps the upgrade download going in the foreground and shows its progress in a notification;
 * when it ends the notification offers the install (or tells the error) and the service stops.
 */
public class WorkService extends Service {
    private static final String TAG = "WorkService";
    private static final String EXTRA_RESPONSE = "upgrade_response";
    private static final String CHANNEL_ID = "enhance_upgrade";
    /**
     * Used by startForeground and by every notify here, so each update replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0x7570;

    /**
     * Shared with the static callbacks and null until the first onStartCommand, which is why
     * updateNotification and each callback check it first.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Non-null means this instance is already in the upgrade listener list.
     */
    private NotificationDownloadListener listener;

    /**
     * The response travels through Gson as a JSON string, so UpgradeResponse needs no Parcelable
     * or Serializable support. A RuntimeException from startService, such as a start the system
     * refuses, is only logged and does not reach the caller.
     */
    public static void start(Context context, UpgradeResponse response) {
        Intent intent = new Intent(context, WorkService.class);
        intent.putExtra(EXTRA_RESPONSE, new Gson().toJson(response));
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "cannot start: " + e);
        }
    }

    /**
     * Casts the shared UpgradeManager.service, so any other implementation stored there throws
     * ClassCastException.
     */
    private static UpgradeManager.ServiceImpl upgrade() {
        return (UpgradeManager.ServiceImpl) UpgradeManager.service;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra leaves response null, and the notification then has no
        // content text.
        String json = intent == null ? null : intent.getStringExtra(EXTRA_RESPONSE);
        UpgradeResponse response = json == null ? null : new Gson().fromJson(json, UpgradeResponse.class);
        // Creating a channel that already exists only updates it, so repeating this on every start
        // does no harm.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.account2_upgrade_channel))
                        .build());
        // setOnlyAlertOnce keeps the many progress reposts from sounding again, and setOngoing
        // stops the user from swiping the notification away while the download runs.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.account2_upgrade_notification_title))
                .setContentText(response != null ? response.tips : null)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        // If the platform refuses the foreground start, the same notification is still posted as
        // an ordinary one.
        try {
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        } catch (RuntimeException e) {
            Logger.warn(TAG, "not in the foreground: " + e);
            updateNotification();
        }
        // A repeated start on the running service comes back here, and this check keeps it to one
        // listener per instance.
        if (listener == null) {
            listener = new NotificationDownloadListener(this);
            upgrade().listeners.add(listener);
        }
        // With START_NOT_STICKY, a killed process does not bring the service back with a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (listener != null) {
            upgrade().listeners.remove(listener);
            listener = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reposts the builder's current state. A SecurityException, for example when notifications are
     * not allowed, is logged and that update is dropped.
     */
    public void updateNotification() {
        if (notificationBuilder == null) {
            return;
        }
        try {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notificationBuilder.build());
        } catch (SecurityException e) {
            Logger.warn(TAG, "notification not allowed: " + e);
        }
    }

    /**
     * Switches the text to the downloading message and shows an indeterminate bar: max 100, value
     * 0, indeterminate true.
     */
    public static void onDownloadStarted(WorkService service) {
        if (service.notificationBuilder != null) {
            service.notificationBuilder.setContentText(service.getString(R.string.common_upgrade_downloading))
                    .setProgress(100, 0, true);
            service.updateNotification();
        }
    }

    /**
     * Makes the notification tappable and dismissible, opening the installer. installIntent may
     * return null, which leaves no tap action. finish runs even when there is no builder.
     */
    public static void onDownloadFinished(WorkService service) {
        if (service.notificationBuilder != null) {
            service.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(service.getString(R.string.account2_upgrade_download_finished))
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(service.installIntent());
        }
        service.finish();
    }

    /**
     * Shows reason with an error icon. setProgress(0, 0, false) removes the progress bar.
     */
    public static void onDownloadFailed(WorkService service, String reason) {
        if (service.notificationBuilder != null) {
            service.notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentText(reason)
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true);
        }
        service.finish();
    }

    /**
     * DETACH keeps the notification on screen after leaving the foreground, so the post that
     * follows updates it instead of it being removed. stopSelf then leads to onDestroy.
     */
    private void finish() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
        updateNotification();
        stopSelf();
    }

    /** Opens the installer on the downloaded APK; null when the file cannot be shared. */
    private PendingIntent installIntent() {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths; that and any other RuntimeException give null.
        File apk = upgrade().getApkFile();
        try {
            Uri uri = FileProvider.getUriForFile(this, ProviderAuthorities.getAuthority(), apk);
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI. NEW_TASK is
            // needed because the activity is started from outside an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Android 12 and later require a mutability flag. UPDATE_CURRENT refreshes the extras
            // of an existing PendingIntent with request code 0.
            return PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "no install intent: " + e);
            return null;
        }
    }
}
