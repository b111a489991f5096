/*
 * Behaves like CommonWorker: doWork returns ReportWorker's doWorkImpl result unchanged, and the
 * separate class gives callers a second worker type to enqueue.
 */
package com.eldanex.gamesdk.worker.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.report.worker.ReportWorker;

public class UniqueWorker extends ReportWorker {
    public UniqueWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        return doWorkImpl();
    }
}
