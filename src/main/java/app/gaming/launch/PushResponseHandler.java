/*
 * Matches push socket responses to activities waiting on a request id and shows the result there.
 * The constructor registers this handler with the push module's socket, so responses arrive
 * through onResult. A queue result for a pending id opens a result dialog on the still-alive
 * activity, an error for a pending id shows a toast, and in both cases the id's entry is dropped.
 * Nothing happens while the pending map is null or empty.
 */
package app.gaming.launch;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.android.cloud.push.data.DataQueueStatus;
import com.netease.android.cloud.push.data.ResponseAuth;
import com.netease.android.cloud.push.data.ResponseError;
import com.netease.android.cloud.push.data.ResponseGetStatus;
import com.netease.android.cloud.push.data.ResponseQueue;
import com.netease.android.cloud.push.data.ResponseResult;

import app.gaming.queue.GameQueueResultDialog;
import app.plugin.ServiceLocator;
import ui.contract.ResultListener;
import ui.contract.SocketContract;
import app.core.activity.ActivityFinishGuard;

import app.util.StringUtils2;

import gaming.util.GamingUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class PushResponseHandler implements ResultListener {
    /**
     * Request id to the activity waiting on it; weak references let a closed activity be collected
     * while its entry is still pending.
     */
    public HashMap<String, WeakReference<Activity>> pendingActivities;

    public PushResponseHandler() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        ServiceLocator.getModuleService("push", SocketContract.class).addResultListener(this);
    }

    @Override
    public void onResult(Object obj, String str) {
        Activity activity;
        if (obj == null) {
            return;
        }
        if (obj instanceof ResponseResult) {
            ResponseResult responseResult = (ResponseResult) obj;
            HashMap<String, WeakReference<Activity>> hashMap = this.pendingActivities;
            // Auth and get-status results, blank ids and unknown ids are ignored and leave the map
            // unchanged.
            if (hashMap != null && !hashMap.isEmpty() && !TextUtils.isEmpty(responseResult.id) && !(responseResult instanceof ResponseAuth) && !(responseResult instanceof ResponseGetStatus)) {
                WeakReference<Activity> weakReference = this.pendingActivities.get(responseResult.id);
                if (weakReference != null) {
                    activity = weakReference.get();
                    if (activity != null && ActivityFinishGuard.INSTANCE.isAlive(activity)) {
                        DataQueueStatus dataQueueStatus;
                        // Queue responses carry their own status; any other result becomes a
                        // status marked as a queue error, so it is still shown.
                        if (responseResult instanceof ResponseQueue) {
                            dataQueueStatus = ((ResponseQueue) responseResult).getDataQueueStatus();
                        } else {
                            dataQueueStatus = new DataQueueStatus();
                            dataQueueStatus.queueError = true;
                        }
                        // Errors are always shown; other states only outside the live room
                        if (dataQueueStatus != null && (dataQueueStatus.queueError || !StringUtils2.classNameMatches(activity, "activity.javaClass.name", "com.netease.android.cloudgame.plugin.livegame.activity.LiveRoomActivity", false, 2))) {
                            new GameQueueResultDialog(dataQueueStatus, activity).show();
                        }
                    }
                    // The entry is removed even when the activity is gone or no dialog is shown,
                    // so each id is handled at most once.
                    this.pendingActivities.remove(responseResult.id);
                }
            }
        } else if (obj instanceof ResponseError) {
            ResponseError responseError = (ResponseError) obj;
            HashMap<String, WeakReference<Activity>> hashMap2 = this.pendingActivities;
            if (hashMap2 != null && !hashMap2.isEmpty() && !TextUtils.isEmpty(responseError.id) && this.pendingActivities.get(responseError.id) != null) {
                this.pendingActivities.remove(responseError.id);
                int i = responseError.code;
                String str2 = responseError.msg;
                ActivityFinishGuard activityFinishGuard = ActivityFinishGuard.INSTANCE;
                // The toast shows the message followed by the code in brackets, and only while the
                // error display flag is on; the entry is removed either way.
                if (ActivityFinishGuard.showErrors) {
                    GamingUtil.showToast(String.format(Locale.US, "%s[错误#%s]", str2, Integer.valueOf(i)));
                }
            }
        }
    }
}
