/*
 * Only intents with the receiver action are handled. A cancel type removes every work item with
 * the given tag; any other type copies the report extras into a WorkerEntity. That entity then
 * goes to WorkScheduler either as plain work or as unique work under a name, and an unrecognised
 * type is only logged.
 */
package cloudgame.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.eldanex.bridge.entity.BridgeConstants;
import com.eldanex.bridge.entity.WorkerEntity;
import com.eldanex.gamesdk.worker.impl.CommonWorker;
import com.eldanex.gamesdk.worker.impl.UniqueWorker;

import app.work.WorkScheduler;

/**
 * Receives the plug-ins' local "receiver_action" broadcasts and queues, or cancels, the upload work
 * they describe.
 */
public class GameReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !BridgeConstants.WLWorkReceiver.ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing type reads as -1, which matches none of the branches below and ends in the
        // warning.
        int type = intent.getIntExtra(BridgeConstants.WLWorkReceiver.TYPE, -1);
        String workerTag = intent.getStringExtra(BridgeConstants.WLWorkReceiver.WORKER_TAG);
        // Cancelling needs the tag; without one the broadcast does nothing.
        if (type == BridgeConstants.WLWorkReceiver.TYPE_CANCEL_WORKER) {
            if (workerTag != null) {
                WorkManager.getInstance(context).cancelAllWorkByTag(workerTag);
            }
            return;
        }
        WorkerEntity entity = new WorkerEntity();
        entity.url = intent.getStringExtra(BridgeConstants.WLWorkReceiver.REPORT_URL);
        entity.signParam = intent.getStringExtra(BridgeConstants.WLWorkReceiver.REPORT_SIGN_PARAM);
        entity.reportMessage = intent.getStringExtra(BridgeConstants.WLWorkReceiver.REPORT_MESSAGE);
        entity.extraInfo = intent.getStringExtra(BridgeConstants.WLWorkReceiver.EXTRA_INFO);
        entity.workerTag = workerTag;
        // A missing delay reads as -1 and is passed on unchanged.
        entity.workerDelayTime = intent.getLongExtra(BridgeConstants.WLWorkReceiver.WORKER_DELAY_TIME, -1);
        if (type == BridgeConstants.WLWorkReceiver.TYPE_COMMON_WORKER) {
            WorkScheduler.getInstance().enqueueWorker(context, entity, CommonWorker.class);
        } else if (type == BridgeConstants.WLWorkReceiver.TYPE_UNIQUE_WORKER) {
            String uniqueName = intent.getStringExtra(BridgeConstants.WLWorkReceiver.UNIQUE_WORKER_NAME);
            String uniqueType = intent.getStringExtra(BridgeConstants.WLWorkReceiver.UNIQUE_WORKER_TYPE);
            // Only the two named values pick APPEND or REPLACE; a missing or unknown value falls
            // back to KEEP, so new work under a name that still has pending work is dropped.
            ExistingWorkPolicy policy;
            if (BridgeConstants.UniqueWorkerType.APPEND.equals(uniqueType)) {
                policy = ExistingWorkPolicy.APPEND;
            } else if (BridgeConstants.UniqueWorkerType.REPLACE.equals(uniqueType)) {
                policy = ExistingWorkPolicy.REPLACE;
            } else {
                policy = ExistingWorkPolicy.KEEP;
            }
            WorkScheduler.getInstance().enqueueUniqueWorker(context, uniqueName, policy, entity, UniqueWorker.class);
        } else {
            Log.w(WorkScheduler.TAG, "unknown receiver_type=" + type);
        }
    }
}
