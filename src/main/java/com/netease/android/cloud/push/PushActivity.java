/*
 * Shows one push-driven dialog chosen by the Action_Code extra, an ActionCode ordinal, with
 * Action_Json_Data as its message or payload. The two permission codes show a
 * notification-permission notice; SHOW_QUEUE_SUCCESS parses the payload into ResponseQueueSuccess
 * and shows a dialog with the seconds left, confirm and cancel buttons, and a QueueTask run for
 * it. Each shown dialog is kept in dialogs so onDestroy can dismiss it, and the activity listens
 * on the EventBus from onCreate to onDestroy so ticket-destroyed and playing-status events can
 * close the queue screen. Any other code, or unusable queue data, finishes at once.
 */
package com.netease.android.cloud.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;

import com.netease.android.cloud.push.data.ResponseGamesPlayingStatus;
import com.netease.android.cloud.push.data.ResponseQueueSuccess;
import com.netease.android.cloud.push.data.ResponseTicketDestroyed;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.core.activity.ActivityFinishGuard;
import app.ui.dialog.CommonDialog2;
import app.ui.dialog.DialogBuilder;
import app.event.EventBus;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.log.Logger;
import app.push.NoOpDismissListener;
import app.push.NoOpListener;
import app.push.PushActivityClickListener;
import app.push.PushDialogDismissListener;
import app.push.PushDialogDismissListenerAlt;
import app.push.QueueCancelListener;
import app.push.QueueConfirmListener;
import app.push.QueueDismissListener;
import app.push.QueueTask;

import java.util.HashSet;

import org.json.JSONObject;

import gaming.util.GamingUtil;

import unnamed.PushNoticeClickListener;

public final class PushActivity extends Activity {
    public final String tag = "PushActivity";
    /**
     * Holds an ActionCode ordinal rather than the enum, so the int extra compares directly;
     * because ordinals follow declaration order, senders and this enum must agree on that order.
     */
    public int actionCode = ActionCode.UNKNOWN.ordinal();
    /**
     * Every dialog this activity shows; onDestroy dismisses those still showing, and being a set,
     * adding the same dialog twice keeps one entry.
     */
    public HashSet<Dialog> dialogs = new HashSet<>();

    @Override
    public void finish() {
        // ActivityFinishGuard decides whether finishing is allowed; when it refuses, the call does
        // nothing and the activity stays open.
        if (ActivityFinishGuard.instance.canFinish(this)) {
            super.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra falls back to UNKNOWN, which reaches the final branch, is logged and
        // finishes.
        actionCode = intent.getIntExtra("Action_Code", ActionCode.UNKNOWN.ordinal());
        String jsonData = getIntent().getStringExtra("Action_Json_Data");
        Logger.info(this.tag, "onCreate, actionCode " + actionCode + ", jsonData " + jsonData);
        GamingUtil.setFullscreen(this);
        ((EventBus) EventBusHolder.instance).register(this);
        if (actionCode == ActionCode.SETTING_NOTIFY_PERMISSION.ordinal()) {
            CommonDialog2 dialog = new CommonDialog2(this);
            // A null or empty payload is replaced with the default permission text, so the notice
            // never shows a blank message.
            if (jsonData == null || jsonData.length() == 0) {
                jsonData = ExtFunctionsKt.getString(R.string.enhance_request_notification_permission);
            }
            dialog.message = jsonData;
            dialog.setTitleRes(R.string.enhance_request_notification_permission_title);
            // Both buttons use PushNoticeClickListener and are told apart by the first argument: 0
            // for the acknowledge button, 1 for the never-ask-again button.
            dialog.setPositiveButton(R.string.common_i_know, new PushNoticeClickListener(0, this));
            dialog.setNegativeButton(R.string.common_never_ask_again, new PushNoticeClickListener(1, this));
            dialog.dismissListener = new PushDialogDismissListener(this, dialog);
            dialog.show();
            dialogs.add(dialog);
        } else if (actionCode == ActionCode.SETTING_NOTIFY_PERMISSION_V2.ordinal()) {
            DialogBuilder builder = new DialogBuilder(this);
            if (jsonData == null || jsonData.length() == 0) {
                jsonData = ExtFunctionsKt.getString(R.string.enhance_request_notification_permission);
            }
            builder.message = jsonData;
            builder.setPositiveButton(R.string.common_permission_go_to_open, new PushActivityClickListener(this));
            builder.setNegativeButton(R.string.common_permission_no_open, NoOpListener.INSTANCE);
            builder.dismissListener = new PushDialogDismissListenerAlt(this, builder);
            builder.show();
            dialogs.add(builder);
        } else if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal()) {
            // An empty payload skips parsing, is logged below and falls through to the finish at
            // the end of this branch.
            if (!TextUtils.isEmpty(jsonData)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    ResponseQueueSuccess queueData = new ResponseQueueSuccess().fromJson(jsonObject);
                    Logger.info(this.tag, "shouldNotify:" + queueData.shouldNotify() + ", isValidTicket:" + queueData.isValidTicket());
                    // When the data says not to notify or names no game, nothing is built: the
                    // activity finishes and returns at once.
                    if (!queueData.shouldNotify() || TextUtils.isEmpty(queueData.gameCode)) {
                        finish();
                        return;
                    }

                    final int timeSecondsLeft = (int) queueData.timeSecondsLeft();
                    String guide = getString(R.string.push_game_queue_expire_tip, timeSecondsLeft);
                    String title = getString(R.string.push_game_queue_success);

                    // The colored span runs from index 0 to the digit count plus one; for example,
                    // 45 seconds left gives String.valueOf(45).length() + 1 = 3, so characters 0
                    // to 3 of the formatted tip get the highlight color.
                    SpannableStringBuilder spanBuilder = GamingUtil.createColoredText(guide, 0, String.valueOf(timeSecondsLeft).length() + 1, ExtFunctionsKt.getColor(R.color.queue_success_high_light_color));
                    CommonDialog2 dialog = new CommonDialog2(this);
                    dialog.title = title;
                    dialog.message = spanBuilder;
                    dialog.messageGravity = Gravity.CENTER;
                    // Buttons are cleared before create() runs and are assigned text and listeners
                    // only after it.
                    dialog.positiveText = null;
                    dialog.positiveListener = null;
                    dialog.negativeText = null;
                    dialog.negativeListener = null;
                    dialog.create();
                    String yesTxt = ExtFunctionsKt.getString(R.string.push_game_queue_yes);
                    QueueConfirmListener confirmListener = new QueueConfirmListener(this, queueData, dialog);
                    dialog.positiveText = yesTxt;
                    dialog.positiveListener = confirmListener;

                    String noTxt = ExtFunctionsKt.getString(R.string.push_game_queue_no);
                    QueueCancelListener cancelListener = new QueueCancelListener(dialog);
                    dialog.negativeText = noTxt;
                    dialog.negativeListener = cancelListener;

                    // Back presses and outside touches are turned off, so the user has to answer
                    // with one of the two buttons.
                    dialog.cancelable = false;
                    dialog.canceledOnTouchOutside = false;
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCanceledOnTouchOutside(false);
                    // A no-op listener stands in while the dialog is shown and the task is built;
                    // QueueDismissListener needs the task, so it can only be set once the task
                    // exists.
                    dialog.dismissListener = NoOpDismissListener.INSTANCE;

                    dialog.show();

                    final QueueTask task = new QueueTask(this, dialog, queueData);
                    // run() is called directly on this thread, not started on a new one; the task
                    // gets the activity, the dialog and the parsed queue data.
                    task.run();
                    dialog.dismissListener = new QueueDismissListener(this, task, dialog);
                    dialogs.add(dialog);

                    // Returning here skips the finish below, keeping the activity alive behind the
                    // dialog.
                    return;
                } catch (Exception e) {
                    // A JSON or display error is logged and control falls to the finish below, so
                    // bad data closes the screen.
                    Logger.errorWithException(this.tag, e);
                }
            } else {
                Logger.warn(this.tag, "invalid queue success data, quit!");
            }
            this.finish();
        } else {
            Logger.error(this.tag, "unknown action code " + actionCode);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this.tag, "onDestroy");

        // Dismissing dialogs that are still showing keeps them from outliving the activity's
        // window.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        ((EventBus) EventBusHolder.instance).unregister(this);
    }

    @Subscribe("")
    public final void on(ResponseTicketDestroyed event) {
        // Only the queue screen reacts to a destroyed ticket; the permission notices ignore this
        // event.
        if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal()) {
            Logger.info(this.tag, "cancel queue in other client");
            this.finish();
        }
    }

    @Subscribe("")
    public final void on(ResponseGamesPlayingStatus playingStatus) {
        if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal()
                && !playingStatus.gamesPlaying.isEmpty()) {
            Logger.info(this.tag, "already playing game");
            finish();
        }
    }

    /**
     * Picks a settings screen by API level: 26 and up opens this app's notification settings, 22
     * and below opens the main settings page, and 23 to 25 open the app details page, falling back
     * to main settings if that launch throws. Launch errors are caught in every branch and not
     * passed to the caller.
     */
    public static final void openNotificationSettings(PushActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                } catch (Exception e2) {
                }
            }
        }
    }

    public static final class ActivityHolder {

    }

    /**
     * Matched by ordinal, so the order of these constants is shared with whoever sends
     * Action_Code; FRIEND_OPEN_LIVE has no branch in onCreate and ends in the unknown-code path.
     */
    public enum ActionCode {
        UNKNOWN,
        SETTING_NOTIFY_PERMISSION,
        SETTING_NOTIFY_PERMISSION_V2,
        SHOW_QUEUE_SUCCESS,
        FRIEND_OPEN_LIVE,
    }
}
