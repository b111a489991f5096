/*
 * Turns push-socket messages into user-facing actions: system notifications, PushActivity launches
 * and a background log upload. handleResponse parses a raw message and dispatches on the response
 * type. Queue tickets go to postQueueSuccessNotification, and chat messages and friend live rooms
 * go to postNotification with a PendingIntent built here. Upload requests go to a background
 * executor. The queue notification uses a fixed tag and id that cancelQueueNotification also
 * targets, while message notifications get random ids. The other static helpers start PushActivity
 * with an action code and a JSON payload, gated by notification state, a preference flag or the
 * activity on top.
 */
package app.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.netease.android.cloud.push.NotifyActivity;
import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloud.push.R;
import com.netease.android.cloud.push.data.DataTicket;
import com.netease.android.cloud.push.data.Response;
import com.netease.android.cloud.push.data.ResponseAuth;
import com.netease.android.cloud.push.data.ResponseFriendOpenLive;
import com.netease.android.cloud.push.data.ResponseGetStatus;
import com.netease.android.cloud.push.data.ResponseMessage;
import com.netease.android.cloud.push.data.ResponseQueueSuccess;
import com.netease.android.cloud.push.data.ResponseUploadLog;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.lifecycle.ForegroundTaskManager;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.core.activity.ActivityFinishGuard;
import app.log.Logger;
import app.plugin.ServiceLocator;
import ui.contract.SocketContract;
import app.task.TaskExecutor;
import d.a.a.a.util.ProcessUtil;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

public class PushNotifier {
    public int counter = 0;

    /**
     * Shows the permission prompt only when all three checks pass: the package name has no ".tv",
     * notifications are off for the app, and the "snp" preference is not set.
     */
    public static void showNotifyPermissionPrompt(final Context context) {
        String json = context.getResources().getString(R.string.enhance_request_notification_permission);
        if (context.getPackageName().contains(".tv")) {
            return;
        }
        if (NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()) {
            return;
        }
        // skip when the "snp" flag is set
        SharedPreferences prefs = context.getSharedPreferences("enhance_notify", Context.MODE_PRIVATE);
        if (prefs.getBoolean("snp", false)) {
            return;
        }
        // action code 1: PushActivity.ActionCode.SETTING_NOTIFY_PERMISSION
        Intent intent = new Intent(context, PushActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("Action_Code", 1)
                .putExtra("Action_Json_Data", json);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application context
        // rather than an Activity.
        context.startActivity(intent);
    }

    /**
     * Launches the queue-success screen unless MainActivity is the latest entry in
     * ActivityFinishGuard.createdActivity. The launch is not run directly but is handed to
     * ForegroundTaskManager under the SHOW_QUEUE_SUCCESS code.
     */
    public static void showQueueSuccessIfBackground(Context context, DataTicket ticket) {
        boolean isTopMainActivity = false;
        Collection<Activity> createdKeys = ActivityFinishGuard.createdActivity.keySet();
        if (!createdKeys.isEmpty()) {
            LinkedHashMap<Activity, String> map = ActivityFinishGuard.createdActivity;
            Iterable<Activity> keys = map.keySet();
            // take the most recently created activity
            Object last;
            // A LinkedHashMap key set is not a List, so in practice the iterator walk runs, ending
            // on the final key in the map's iteration order.
            if (!(keys instanceof List)) {
                Iterator<Activity> iterator = keys.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Collection is empty.");
                }
                do {
                    last = iterator.next();
                } while (iterator.hasNext());
            } else {
                List<?> list = (List<?>) keys;
                if (list.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                last = list.get(list.size() - 1);
            }
            // The map's value for that last activity is compared as a string to MainActivity's
            // class name.
            isTopMainActivity = ExtFunctionsKt.isEqual(map.get(last), "com.netease.android.cloudgame.activity.MainActivity");
        }
        if (isTopMainActivity) {
            Logger.info("NotifyHandler", "top is MainActivity, ignore it");
            return;
        }
        ForegroundTaskManager.addTask(() -> launchQueueSuccess(context, ticket), PushActivity.ActionCode.SHOW_QUEUE_SUCCESS);
    }

    /**
     * Passes the ticket's raw jsonString through unchanged as the payload for action code 3.
     */
    public static void launchQueueSuccess(Context context, DataTicket ticket) {
        // action code 3: PushActivity.ActionCode.SHOW_QUEUE_SUCCESS
        Intent intent = new Intent(context, PushActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("Action_Code", 3)
                .putExtra("Action_Json_Data", ticket.jsonString);
        context.startActivity(intent);
    }

    /**
     * Creates the "message" channel on Android O and later, then posts a notification only if
     * message notifications are enabled.
     */
    public static void postNotification(final Context context, String title, String content, PendingIntent pendingIntent) {
        NotificationManager _notifyman = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyman = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getResources().getString(R.string.enhance_notify_message);
            NotificationChannel channel_msg = new NotificationChannel("message", name, NotificationManager.IMPORTANCE_HIGH);
            channel_msg.setBypassDnd(true);
            channel_msg.enableLights(true);
            channel_msg.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            channel_msg.setLightColor(Color.GREEN);
            channel_msg.shouldShowLights();
            notifyman.createNotificationChannel(channel_msg);
        }
        // settings
        boolean msg_info_en;
        // In the main process the setting comes from the registered PushSocketService. Other
        // processes read the "sien" preference instead, which counts as enabled when it is absent.
        if (ProcessUtil.isMainProcess()) {
            PushSocketService service = (PushSocketService) ServiceLocator.INSTANCE.getService("push", SocketContract.class);
            msg_info_en = service.isMessageNotifyEnabled();
        } else {
            SharedPreferences prefs_notify_market = CGApp.getAppContext().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE);
            msg_info_en = prefs_notify_market.getBoolean("sien", true);
        }
        // block incoming notification
        if (!msg_info_en) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = CGApp.getAppResources().getString(R.string.push_notify_default_title);
        }
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "message");
        // The content is parsed as HTML to plain text and cut to its first 42 characters, for both
        // the collapsed and the expanded text. For example, a 100-character message shows only
        // characters 0 to 41, and a shorter one is shown whole.
        notifyBuilder.setContentTitle(title)
                .setContentText(StringsKt.take(Html.fromHtml(content).toString(), 42))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(StringsKt.take(Html.fromHtml(content).toString(), 42)))
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.enhance_notify_message)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_ic_launcher))
                .setAutoCancel(true);

        notifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // On devices before Android O, the notification priority takes the place of channel
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            notifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        notifyBuilder.setContentIntent(pendingIntent);
        notifyBuilder.setFullScreenIntent(null, true);
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX-2, so the id falls in 1 to
        // Integer.MAX_VALUE - 1. Because the id is random, each message gets its own entry instead
        // of replacing the previous one.
        final int nid = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        _notifyman.notify(nid, notifyBuilder.build());
    }

    /**
     * Posts the queue-success notification on its own "queue" channel. On that channel, the
     * pattern {100, 100, 200} waits 100 ms, vibrates 100 ms, then pauses 200 ms.
     */
    public static void postQueueSuccessNotification(final Context context, long timeMillis) {
        NotificationManager _notifyman = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyman = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getResources().getString(R.string.enhance_notify_queue);
            NotificationChannel channel_queue = new NotificationChannel("queue", name, NotificationManager.IMPORTANCE_HIGH);
            channel_queue.canBypassDnd();
            channel_queue.enableLights(true);
            channel_queue.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            channel_queue.setLightColor(Color.GREEN);
            channel_queue.canShowBadge();
            channel_queue.enableVibration(true);
            channel_queue.setBypassDnd(true);
            channel_queue.setVibrationPattern(new long[]{100, 100, 200});
            channel_queue.shouldShowLights();

            notifyman.createNotificationChannel(channel_queue);
        }
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "queue");
        // setTimeoutAfter removes the notification once timeMillis has passed. For example, a
        // ticket with 90 seconds left gives 90000 ms. Auto-cancel is off, so tapping the
        // notification does not clear it.
        notifyBuilder.setContentTitle(context.getResources().getString(R.string.enhance_queue_success_title))
                .setContentText(context.getResources().getString(R.string.enhance_queue_success_body))
                .setTimeoutAfter(timeMillis)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.enhance_notify_queue)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_ic_launcher))
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            notifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        Intent intent = new Intent(context, NotifyActivity.class);
        // PendingIntents for NotifyActivity with request code -1 match each other.
        // FLAG_UPDATE_CURRENT overwrites the extras of any earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.setContentIntent(pendingIntent);
        notifyBuilder.setFullScreenIntent(null, true);
        // Tag "queue" with id 1 makes each new queue notification replace the previous one, and it
        // is the same pair that cancelQueueNotification clears.
        _notifyman.notify("queue", 1, notifyBuilder.build());
    }

    /**
     * An empty or null message is ignored. Otherwise the message is parsed once, and only the
     * response types below cause any action; every other type is dropped.
     */
    public void handleResponse(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Response resp = Response.from(msg);
        if (resp instanceof ResponseQueueSuccess) {
            ResponseQueueSuccess data = (ResponseQueueSuccess) resp;
            if (data.ticket != null && data.isValidTicket() && data.shouldNotify()) {
                // The multiplication by 1000L happens in long arithmetic, so turning seconds into
                // milliseconds cannot overflow an int.
                postQueueSuccessNotification(context, data.timeSecondsLeft() * 1000L);
            }
        } else if (resp instanceof ResponseAuth || resp instanceof ResponseGetStatus) {
            DataTicket ticket = null;
            if (resp instanceof ResponseAuth) {
                ticket = ((ResponseAuth) resp).ticket;
            } else if (resp instanceof ResponseGetStatus) {
                ticket = ((ResponseGetStatus) resp).ticket;
            }
            if (ticket != null && ticket.isValidTicket() && ticket.shouldNotify()) {
                postQueueSuccessNotification(context, ticket.timeSecondsLeft() * 1000L);
            }
        } else if (resp instanceof ResponseMessage) {
            ResponseMessage msgData = (ResponseMessage) resp;
            if (msgData != null) {
                Intent intent = new Intent(context, NotifyActivity.class);
                intent.putExtra("msg_id", msgData.notifyMessage.id);
                // A random request code keeps each message's PendingIntent distinct. Without it,
                // FLAG_UPDATE_CURRENT would overwrite the msg_id extra of a notification that is
                // still pending.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE - 1) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                postNotification(context, msgData.notifyMessage.title, msgData.notifyMessage.content, pendingIntent);
            }
        } else if (resp instanceof ResponseFriendOpenLive) {
            ResponseFriendOpenLive data = (ResponseFriendOpenLive) resp;
            // notify about the friend's live room
            if (!TextUtils.isEmpty(data.getRoomId())
                    && !TextUtils.isEmpty(data.getContent())) {
                // action code 4: PushActivity.ActionCode.FRIEND_OPEN_LIVE
                Intent intent = new Intent(context, PushActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("Action_Code", 4)
                        .putExtra("Action_Json_Data", data.jsonString);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE - 1) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                postNotification(context, data.getTitle(), data.getContent(), pendingIntent);
            }
        } else if (resp instanceof ResponseUploadLog) {
            ResponseUploadLog data = (ResponseUploadLog) resp;
            // valid check
            if (data.getUserId() != null && data.isValid()) {
                // The upload runs on TaskExecutor.DEFAULT rather than on the caller's thread, and
                // only for a non-null user id with a valid request.
                TaskExecutor.DEFAULT.execute(new DownloadTask.UploadLogTask(data), null);
            } else {
                Logger.error("not valid param ResponseUploadLog", data.getUserId());
            }
        }
    }

    /**
     * Takes no context because it uses the application context, so it can be called from anywhere.
     */
    public static void cancelQueueNotification() {
        NotificationManager notifyman = (NotificationManager) CGApp.getAppContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        // same tag and id as the queue notification
        notifyman.cancel("queue", 1);
    }
}
