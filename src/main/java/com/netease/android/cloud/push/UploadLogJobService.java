/*
 * Runs as a JobScheduler job. It rebuilds a ResponseUploadLog from the job's extras bundle and,
 * when that request has a user id and passes isValid, hands an UploadLogTask to the shared
 * TaskExecutor.
 */
package com.netease.android.cloud.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.netease.android.cloud.push.data.ResponseUploadLog;

import app.task.TaskExecutor;
import app.log.Logger;

import app.push.DownloadTask;

public final class UploadLogJobService extends JobService {
  public final String logTag = "UploadLogJobService";
  @Override
  public boolean onStartJob(JobParameters params) {
    Logger.info(logTag, "start upload log job");
    if (params != null) {
      final PersistableBundle extras = params.getExtras();
      if (extras != null) {
        ResponseUploadLog req = new ResponseUploadLog().fromBundle(extras);
        // Jobs whose request lacks a user id or fails isValid end here, and no upload is queued.
        if (req.getUserId() == null || !req.isValid()) {
          Logger.error("not valid param ResponseUploadLog", req.getUserId());
          return false;
        }
        TaskExecutor.instance.execute(new DownloadTask.UploadLogTask(req), null);
      }
    }
    // Returning false tells the system that no work is still pending for this job; the queued task
    // runs on the executor on its own.
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}
