/*
 * Runs PushWakeManager.wake when the job scheduler starts this job, and returns its result to tell
 * the system whether work is still running.
 */
package com.netease.android.cloud.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.log.Logger;
import app.push.PushWakeManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AwakePushJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.debug("AwakePushJobService", "onStartJob");
        return PushWakeManager.wake(this);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule the job after it is stopped.
        return false;
    }
}
