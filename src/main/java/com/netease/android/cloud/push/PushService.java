/*
 * Runs the push connection as a started and bound service. onStartCommand can go foreground, then
 * connects through PushSender with login data from the intent or from AccountPref, and schedules
 * PushWakeManager wake-ups. Incoming messages reach broadcastMessage, which on the main handler
 * passes them to the remote PushCallback list, queues them in pendingMessages while no callback is
 * registered, and hands each to PushNotifier. The binder lets other processes register callbacks,
 * send messages, toggle a stored preference and stop the connection.
 */
package com.netease.android.cloud.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.netease.android.cloudgame.application.CGApp;

import app.plugin.account.AccountPref;
import app.network.ApiPaths;
import app.log.Logger;
import app.core.remote.IPushService;
import app.core.remote.PushCallback;
import app.push.PushDefaultImpl;
import app.push.PushNotifier;
import app.push.PushSender;
import app.push.PushWakeManager;

import java.util.ArrayList;

public class PushService extends Service implements PushWakeManager.Callback, PushSender.Listener {
    /**
     * RemoteCallbackList drops callbacks whose process dies and must be walked with paired
     * beginBroadcast and finishBroadcast calls.
     */
    public final RemoteCallbackList<PushCallback> callbacks = new RemoteCallbackList<>();

    public final PushSender pushImpl = new PushDefaultImpl();
    public final PushNotifier foregroundHelper = new PushNotifier();

    public @Nullable
    Handler mainHandler;
    /**
     * Messages that arrived while no callback was registered, replayed on the next registration;
     * it is read and written only inside runnables posted to CGApp's main handler, so those
     * accesses run one at a time.
     */
    public ArrayList<String> pendingMessages = new ArrayList<>();

    public final IPushService.Stub binder = new IPushService.Stub() {
        @Override
        public void unregisterCallback(PushCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public boolean isEnhanceNotifyEnabled() {
            SharedPreferences sp = CGApp.getContext().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE);
            // Defaults to true when nothing has been stored yet.
            return sp.getBoolean("sien", true);
        }

        @Override
        public void setEnhanceNotifyEnabled(boolean enabled) {
            CGApp.getContext().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE)
                    .edit().putBoolean("sien", enabled).apply();
        }

        @Override
        public void registerCallback(PushCallback callback) {
            callbacks.register(callback);
            // Each pending message is re-posted through broadcastMessage and the list is cleared
            // at once; actual delivery happens on later main-handler turns, after the callback
            // above is registered.
            CGApp.getMainHandler().post(() -> {
                for (String msg : pendingMessages) {
                    broadcastMessage(msg);
                }
                pendingMessages.clear();
            });
        }

        @Override
        public void send(String msg) {
            Logger.debug("PushService", ":remote send:" + msg);
            pushImpl.send(msg);
        }

        @Override
        public int getPid() {
            return Process.myPid();
        }

        @Override
        public void stop() {
            Logger.info("PushService", ":remote stop");
            // Cancels wake scheduling and stops the connection, then reloads the stored account.
            shutdown(PushService.this);
            AccountPref.getInstance().reload();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("PushService", "onCreate");
        // Paired with removeListener in onDestroy, so messages reach this service only while it
        // exists.
        pushImpl.addListener(this);
    }

    @Override
    public void onDestroy() {
        Logger.info("PushService", "onDestroy");
        pushImpl.removeListener(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reloaded first so that buildLaunchBundle, used below when the intent has no login data,
        // reads current values.
        AccountPref.getInstance().reload();
        Logger.info("PushService", "onStartCommand");

        if (mainHandler == null) {
            mainHandler = new Handler(getMainLooper());
        }
        if (intent != null) {
            // Foreground mode is opt-in per start intent; without the extra the service starts no
            // foreground notification.
            boolean foreground = intent.getBooleanExtra("foreground", false);
            PushNotifier foregroundHelper = this.foregroundHelper;
            if (foreground) {
                final CharSequence title = getString(R.string.enhance_queue_title);
                final CharSequence description = getString(R.string.enhance_queue_description);
                String CHANNEL_ID_FOREGROUND = getPackageName() + ".CHANNEL_ID_FOREGROUND";
                Notification notification;

                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager nm = (NotificationManager) this
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The channel is created only when missing, so later starts reuse it;
                    // IMPORTANCE_LOW keeps the ongoing notice silent.
                    if (nm != null && nm.getNotificationChannel(CHANNEL_ID_FOREGROUND) == null) {
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FOREGROUND, title, NotificationManager.IMPORTANCE_LOW);
                        channel.setDescription(description.toString());
                        nm.createNotificationChannel(channel);
                    }
                    builder = new NotificationCompat.Builder(this, CHANNEL_ID_FOREGROUND);
                } else {
                    // Before API 26 there are no channels, so the builder takes no channel id.
                    builder = new NotificationCompat.Builder(this);
                }
                builder.setOngoing(true).setSmallIcon(R.drawable.enhance_notify).setContentTitle(title).setContentText(description);
                notification = builder.build();
                // The truncated time can be negative, so the id lies in -9999..10000; 0, which
                // startForeground rejects, becomes 10000. For example, an int value of 1234567
                // gives 4567.
                int notificationId = ((int) System.currentTimeMillis()) % 10000;
                if (notificationId == 0) {
                    notificationId = 10000;
                }
                startForeground(notificationId, notification);
                // A new id leaves the previous foreground notification behind, so the earlier id
                // held in counter is cancelled; counter 0 means none has been posted yet.
                if (notificationId != foregroundHelper.counter && foregroundHelper.counter != 0) {
                    NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(foregroundHelper.counter);
                }
                foregroundHelper.counter = notificationId;
            }
        }

        // Fall back to the stored account when the intent carries no login data
        if (intent == null || intent.getExtras() == null || TextUtils.isEmpty(intent.getExtras().getString("UID"))
                || TextUtils.isEmpty(intent.getExtras().getString("TOKEN"))) {
            connectPush(buildLaunchBundle());
        } else {
            connectPush(intent.getExtras());
        }

        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand with a null intent, which the fallback above turns into the stored
        // account.
        return START_STICKY;
    }

    /**
     * Connects only when URL, UID and TOKEN are all non-empty; Full_Encrypt may be empty and is
     * passed as it is. Wake scheduling follows only a connect call, and a failure there is logged
     * rather than thrown, so it does not undo the connect.
     */
    public final void connectPush(@NonNull Bundle bundle) {
        final String urlProtected = bundle.getString("URL");
        final String uid = bundle.getString("UID");
        final String sToken = bundle.getString("Full_Encrypt");
        final String token = bundle.getString("TOKEN");

        if (!TextUtils.isEmpty(urlProtected) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            pushImpl.connect(urlProtected, uid, sToken, token, 3);

            try {
                PushWakeManager.schedule(this, this);
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
    }

    /**
     * Uses the same keys connectPush reads from an intent, filled from the stored account and the
     * current push URL, so both start paths go through connectPush alike.
     */
    public final Bundle buildLaunchBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("UID", AccountPref.getInstance().getUid());
        bundle.putString("URL", ApiPaths.env.pushUrl);
        bundle.putString("TOKEN", AccountPref.getInstance().getToken());
        bundle.putString("Full_Encrypt", AccountPref.getInstance().getFullEncrypt());
        return bundle;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public synchronized void broadcastMessage(final String msg) {
        CGApp.getMainHandler().post(() -> {
            try {
                int n = callbacks.beginBroadcast();
                if (n == 0) {
                    pendingMessages.add(msg);
                } else {
                    for (int i = 0; i < n; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onMessage(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                callbacks.finishBroadcast();
            }

            // Runs for every message, whether it was delivered to callbacks or queued.
            foregroundHelper.handleResponse(PushService.this, msg);
        });
    }

    /**
     * Static so the binder's stop can pass in the outer service; it cancels wake-ups before
     * stopping the connection.
     */
    public static void shutdown(PushService pushService) {
        PushWakeManager.cancel(pushService);
        pushService.pushImpl.stop();
    }
}
