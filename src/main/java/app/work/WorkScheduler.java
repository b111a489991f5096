/*
 * Queues report-upload jobs with Android WorkManager. Both enqueue methods first validate the
 * WorkerEntity through checkEntity. They then record its tag, compress the report message, and
 * pack url, sign, compressed message and extra info into the job's input Data. buildRequest then
 * makes a one-time request with the shared constraints, linear backoff, the tag and an optional
 * delay. Finished work is pruned before each enqueue. The release sdk registers no observers, so
 * startListener and first-seen tags only log a warning. Exceptions inside either enqueue are
 * caught and logged, never rethrown.
 */
package app.work;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.eldanex.bridge.entity.WorkerEntity;
import com.eldanex.bridge.utils.CompressUtils;

import app.util.StringUtils2;

import app.log.Logger;
import app.plugin.util.LogTag;
import app.plugin.util.WLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * @Description: workManager管理VM
 */
public class WorkScheduler {

    public static final String TAG = LogTag.buildLogTag("SdkWorkManager");
    /**
     * The static block sets both of these once, at class load and before any instance exists;
     * buildRequest reads them for every request.
     */
    public static Constraints defaultConstraints = null;
    public static BackoffPolicy backoffPolicy = null;
    /**
     * Holds the tags passed to either enqueue method, each added once. Membership is a linear
     * contains scan.
     */
    public List<String> enqueuedTags = new ArrayList<>();

    public List<String> pendingTags = new ArrayList<>();

    static {
        // These constraints are shared by every request: a connected network, battery not low and
        // storage not low are required, while charging is not.
        Constraints.Builder builder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)//任何网络
                .setRequiresBatteryNotLow(true)//电量足够
                .setRequiresStorageNotLow(true)//存储空间充足
                .setRequiresCharging(false);//不要求充电
        // setRequiresDeviceIdle exists only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            builder.setRequiresDeviceIdle(false);//目前无需设备处于空闲状态才能启动任务
        }
        defaultConstraints = builder.build();
        // With the 10-second base set in buildRequest, linear backoff waits about 10 s, 20 s, then
        // 30 s across successive retries.
        backoffPolicy = BackoffPolicy.LINEAR;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, when getInstance first touches
     * SingletonHolder.
     */
    public static WorkScheduler getInstance() {
        return WorkScheduler.SingletonHolder.INSTANCE;
    }

    public static final class SingletonHolder {
        public static final WorkScheduler INSTANCE = new WorkScheduler();
    }

    /**
     * Always builds a OneTimeWorkRequest, which is what lets enqueueUniqueWorker cast the result.
     * Data rejects unsupported value types and serialized data above WorkManager's 10 KB limit by
     * throwing, and the enqueue methods catch that.
     */
    public final WorkRequest buildRequest(String tag, Map<String, Object> keyValueData,
                                     Class<? extends ListenableWorker> workerClazz, long delay) {

        Data.Builder builder = new Data.Builder().putAll(keyValueData);
        //设置work类型，简单任务使用oneWork
        WorkRequest.Builder builder1 = new OneTimeWorkRequest.Builder(workerClazz)
                .setInputData(builder.build())
                .setBackoffCriteria(WorkScheduler.backoffPolicy, 10 * 1000L, TimeUnit.MILLISECONDS)
                .setConstraints(WorkScheduler.defaultConstraints)
                .addTag(tag);

        // A zero or negative delay lets the job start as soon as the constraints hold. For
        // example, workerDelayTime 5000 holds it back 5 seconds.
        if (delay > 0) {
            Logger.e(WorkScheduler.TAG, "设置任务延时" + delay + "ms");
            builder1.setInitialDelay(delay, TimeUnit.MILLISECONDS);
        }


        return builder1.build();
    }

    public final void warnReleaseBuild() {
        WLUtils.isFeatureDisabled();
        Log.w(WorkScheduler.TAG, "----release sdk 不做注册----");
    }

    /**
     * Called when a page with a lifecycle starts a game. The release sdk registers no work
     * observers, so only the warning is logged; GameService.onGameExit clears the tag lists.
     */
    public void startListener() {
        warnReleaseBuild();
    }

    /**
     * 入列 可被重复调用
     */
    public void enqueueWorker(Context context, WorkerEntity workEntity, Class<? extends ListenableWorker> workerClazz) {

        // A null context, a null entity or a failed entity check returns after a warning, and
        // nothing is enqueued.
        if (!checkEntity(context, workEntity)) {
            return;
        }

        String deliveryStr = workEntity.reportMessage;
        String workTag = workEntity.workerTag;
        try {
            // Only the first enqueue for a tag logs the release warning; repeats skip it.
            if (!enqueuedTags.contains(workTag)) {
                enqueuedTags.add(workTag);
                warnReleaseBuild();
            }
            // Compression runs inside try, so a failure here is logged with the entity's info
            // rather than thrown.
            String compressString = CompressUtils.compressString(deliveryStr);
            Logger.e(WorkScheduler.TAG, "enqueueWorker:" + workEntity.toString() + "\n" +
                    "compressLegth=" + compressString.length());
            // These keys become the input Data that workerClazz receives; renaming one changes
            // what the worker can read.
            Map<String, Object> keyValueData = new HashMap<>();
            keyValueData.put("report_url", workEntity.url);
            keyValueData.put("report_sign", workEntity.signParam);
            keyValueData.put("report_message", compressString);
            keyValueData.put("extra_info", workEntity.extraInfo);
            WorkRequest workRequest = buildRequest(workTag, keyValueData, workerClazz, workEntity.workerDelayTime);


            WorkManager workManager = WorkManager.getInstance(context);

            // Clears finished work from WorkManager's database before the new request is added.
            workManager.pruneWork();
            // Plain enqueue never dedupes, so each call adds a job with a fresh id, even for an
            // identical entity and tag.
            workManager.enqueue(workRequest);
            Log.d(WorkScheduler.TAG, workEntity.getLogInfo() + "\n" +
                    "workId=" + workRequest.getId() + "\n" +
                    "enqueue success");

        } catch (Exception e) {
            e.printStackTrace();
            StringUtils2.logException(e, new StringBuilder().append(workEntity.getLogInfo())
                    .append("\nhas expetion"), WorkScheduler.TAG);
        }
    }


    /**
     * 唯一入列 被多次调用时，按照ExistingWorkPolicy的规则进行执行
     */
    public void enqueueUniqueWorker(Context context, String uniqueName,
                                    ExistingWorkPolicy policy, WorkerEntity workEntity,
                                    Class<? extends ListenableWorker> workerClazz) {

        // Validation and payload packing match enqueueWorker; only the enqueue call differs.
        if (!checkEntity(context, workEntity)) {
            return;
        }

        String deliveryStr = workEntity.reportMessage;
        String workTag = workEntity.workerTag;
        try {
            if (!enqueuedTags.contains(workTag)) {
                enqueuedTags.add(workTag);
                warnReleaseBuild();
            }
            String compressString = CompressUtils.compressString(deliveryStr);
            Logger.e(WorkScheduler.TAG, "enqueueUniqueWorker:" + workEntity.toString() +
                    "\n" +
                    "compressLegth=" + compressString.length());
            Map<String, Object> keyValueData = new HashMap<>();
            keyValueData.put("report_url", workEntity.url);
            keyValueData.put("report_sign", workEntity.signParam);
            keyValueData.put("report_message", compressString);
            keyValueData.put("extra_info", workEntity.extraInfo);
            // The cast is safe because buildRequest always returns a OneTimeWorkRequest, which
            // enqueueUniqueWork requires.
            OneTimeWorkRequest onceWorkRequest = (OneTimeWorkRequest) buildRequest(workTag, keyValueData, workerClazz, workEntity.workerDelayTime);

            WorkManager workManager = WorkManager.getInstance(context);
            workManager.pruneWork();
            // If work with uniqueName is still pending, policy decides: KEEP discards this
            // request, REPLACE cancels the old work, and APPEND runs this request after it.
            workManager.enqueueUniqueWork(uniqueName,
                    policy,
                    onceWorkRequest);


            Log.d(WorkScheduler.TAG, workEntity.getLogInfo() + "\n" +
                    "workId=" + onceWorkRequest.getId() + "\n" +
                    "enqueue success");

        } catch (Exception e) {
            e.printStackTrace();
            StringUtils2.logException(e, new StringBuilder().append(workEntity.getLogInfo())
                    .append("\nhas expetion"), WorkScheduler.TAG);

        }
    }

    /**
     * Guards both enqueue methods. It stops at the first failing check, logs the reason as a
     * warning and returns false; it returns true only when all three checks pass.
     */
    public final boolean checkEntity(Context context, WorkerEntity workerEntity) {

        String msg = "";
        if (context == null) {
            msg = "context is null";
            Log.w(WorkScheduler.TAG, msg);
            return false;
        }

        if (workerEntity == null) {
            msg = "workerEntity is null";
            Log.w(WorkScheduler.TAG, msg);
            return false;
        }

        // The field rules live in WorkerEntity.check, and this method only reports its verdict.
        if (!workerEntity.check()) {
            msg = StringUtils2.newBuilder("workEntity check retrun false,workEntity=")
                    .append(workerEntity.toString()).toString();
            Log.w(WorkScheduler.TAG, msg);
            return false;
        }

        return true;

    }
}
