/*
 * Runs each request as a Job on a shared thread pool and reports back through the main-thread
 * Handler. The task's lock guards request, job and queue, while a Job's volatile flags let pause,
 * cancel and release reach the running download thread. start quietly replaces any current job. A
 * job that ends calls onJobEnd, which starts the next queued request unless the job was paused or
 * cancelled. Each callback is dropped once its job has gone quiet.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file at a time over OkHttp into request.dir/request.fileName. A download starting
 * at startPos > 0 asks for the rest with a Range header and appends; pause keeps the partial file
 * so that resume continues from its length. Requests given to enqueue wait their turn.
 */
public class DownloadTask2 implements DownloadTask {
    private static final String TAG = "DownloadTask2";
    /**
     * Interim progress is posted at most once per 200 ms. The final, forced update is exempt.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;
    /**
     * A read stalling past 30 s raises SocketTimeoutException, which is reported as ERROR_TIMEOUT.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * The threads are daemon threads, so a running download does not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<DownloadRequest> queue = new ArrayDeque<>();
    /**
     * It is read on both the download thread and the main thread. Readers copy it to a local
     * first, because release may set it to null at any time.
     */
    public volatile DownloadCallback2 callback;
    /**
     * This is the last request started. It is kept after its job ends so that resume can run it
     * again.
     */
    private DownloadRequest request;
    /**
     * Holds the current job, or null when idle. onJobEnd clears it only while it still holds the
     * same Job.
     */
    private Job job;

    @Override
    public synchronized void start(DownloadRequest request) {
        if (job != null) {
            // The old job is stopped quietly, so its cancellation produces no onFail or onPaused.
            job.stop(true);
        }
        this.request = request;
        Job started = new Job(request);
        job = started;
        // Runs after the caller's turn on the main thread, where owners set their callback just
        // after enqueue; a small file would otherwise finish unheard.
        mainHandler.post(() -> EXECUTOR.execute(started));
    }

    /** Same as start. */
    public void setRequest(DownloadRequest request) {
        start(request);
    }

    /** Starts the request now when idle, else after the ones before it. */
    public synchronized void enqueue(DownloadRequest request) {
        if (job == null) {
            start(request);
        } else {
            queue.add(request);
        }
    }

    @Override
    public synchronized void pause() {
        if (job != null) {
            // paused is set before the call is cancelled, so the failure that follows is reported
            // as onPaused. A pause before the job runs is caught by its stopped() check.
            job.paused = true;
            job.stop(false);
        }
    }

    public void stop() {
        pause();
    }

    /** Continues the last request from the length of its partial file. */
    @Override
    public synchronized void resume() {
        // A running job is left alone. After a pause, a cancel, or with no job at all, the last
        // request starts again.
        if (job != null && !job.paused && !job.cancelled) {
            return;
        }
        DownloadRequest last = request;
        if (last == null) {
            return;
        }
        File file = last.getFile();
        // For example, a 3000-byte partial file gives startPos 3000, and the request then carries
        // Range bytes=3000-.
        last.startPos = file.isFile() ? file.length() : 0;
        start(last);
    }

    @Override
    public synchronized void cancel() {
        // Waiting requests are dropped. The running job ends with ERROR_CANCELLED, since cancel
        // does not make it quiet.
        queue.clear();
        if (job != null) {
            job.cancelled = true;
            job.stop(false);
        }
    }

    /** Drops the callback and any download, running or waiting, without telling anyone. */
    @Override
    public synchronized void release() {
        callback = null;
        queue.clear();
        if (job != null) {
            // Clearing job makes the old job's onJobEnd see a different job, so it starts nothing
            // from the queue.
            job.stop(true);
            job = null;
        }
    }

    private synchronized void onJobEnd(Job ended) {
        // A job already replaced by start, or dropped by release, must not clear the current job
        // or start a queued one.
        if (job != ended) {
            return;
        }
        job = null;
        // The queue moves on after a success or a failure, but waits after a pause or a cancel.
        if (!ended.paused && !ended.cancelled && !queue.isEmpty()) {
            start(queue.poll());
        }
    }

    private final class Job implements Runnable {
        final DownloadRequest req;
        volatile boolean paused;
        volatile boolean cancelled;
        /** Set when this job was replaced or released: it then reports nothing. */
        volatile boolean quiet;
        volatile Call call;
        long pos;
        long lastProgressTime;

        Job(DownloadRequest req) {
            this.req = req;
        }

        void stop(boolean quietly) {
            // quiet is only ever set, never cleared. Cancelling the call makes a blocked execute
            // or read on the download thread throw.
            if (quietly) {
                quiet = true;
            }
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }

        private boolean stopped() {
            return paused || cancelled || quiet;
        }

        private void post(Runnable action) {
            mainHandler.post(() -> {
                // quiet is checked when the message is delivered, so even actions posted before
                // the job was stopped stay silent.
                if (!quiet) {
                    action.run();
                }
            });
        }

        @Override
        public void run() {
            try {
                download();
            } catch (Throwable t) {
                Logger.warn(TAG, "download " + req.url + " stopped: " + t);
                failed(t);
            } finally {
                onJobEnd(this);
            }
        }

        private void download() throws IOException {
            File file = req.getFile();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The resume point is clamped to the bytes on disk. For example, startPos 5000 with a
            // 3000-byte file resumes at 3000, and a missing file starts at 0 with no Range header.
            pos = Math.max(0, req.startPos);
            long existing = file.isFile() ? file.length() : 0;
            if (pos > existing) {
                pos = existing;
            }
            Request.Builder builder = new Request.Builder().url(req.url);
            if (pos > 0) {
                builder.header("Range", "bytes=" + pos + "-");
            }
            // This catches a stop that arrives before call is set, when there is no call for
            // stop() to cancel yet.
            if (stopped()) {
                throw new IOException("stopped");
            }
            call = CLIENT.newCall(builder.build());
            try (Response response = call.execute()) {
                // The server answers 416 when the range starts at or past the end of the file.
                if (response.code() == 416 && pos > 0) {
                    // Nothing is left to fetch: the partial file is already whole.
                    finish(file, pos);
                    return;
                }
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                if (response.code() != 206) {
                    // The server ignored Range and sent the whole file, so writing restarts at 0.
                    // setLength below then truncates the file.
                    pos = 0;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty body");
                }
                long length = body.contentLength();
                // For example, pos 1000 with a 9000-byte body gives total 10000. An unknown
                // content length gives -1.
                long total = length >= 0 ? pos + length : -1;
                DownloadCallback2 cb = callback;
                if (cb != null && !quiet) {
                    cb.onTotalSize(total);
                    // A true answer ends the job here. No onSuccess or onFail comes from this
                    // task.
                    if (cb.isSizeValid(req.url, total)) {
                        return;
                    }
                }
                try (RandomAccessFile out = new RandomAccessFile(file, "rw");
                     InputStream in = body.byteStream()) {
                    // Any bytes past the resume point are dropped before appending, so stale data
                    // from an earlier attempt cannot remain.
                    out.setLength(pos);
                    out.seek(pos);
                    byte[] buffer = new byte[16 * 1024];
                    long startTime = SystemClock.elapsedRealtime();
                    long received = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // The flags are checked once per chunk of up to 16 KiB, which ends a pause
                        // or cancel even while reads keep succeeding.
                        if (stopped()) {
                            throw new IOException("stopped");
                        }
                        out.write(buffer, 0, read);
                        pos += read;
                        received += read;
                        progress(pos, total, false);
                        throttle(startTime, received);
                    }
                }
                if (total > 0 && pos < total) {
                    // A body shorter than announced counts as a failure. Its message names no lack
                    // of space, so it is reported as ERROR_NETWORK.
                    throw new IOException("connection closed at " + pos + " of " + total);
                }
                // With an unknown total, the final update uses pos as the total. It is still
                // skipped when pos is 0.
                progress(pos, total > 0 ? total : pos, true);
                finish(file, pos);
            }
        }

        private void throttle(long startTime, long received) {
            long limit = req.downloadRateLimit;
            if (limit <= 0 || limit == Long.MAX_VALUE) {
                return;
            }
            // For example, with a limit of 100000 B/s and 50000 bytes after 200 ms, due = 500 -
            // 200 = 300, so the thread sleeps 300 ms. A single sleep never exceeds 1 s.
            long due = received * 1000 / limit - (SystemClock.elapsedRealtime() - startTime);
            if (due > 0) {
                SystemClock.sleep(Math.min(due, 1000));
            }
        }

        private void progress(long current, long total, boolean force) {
            long now = SystemClock.elapsedRealtime();
            // An unknown total means no interim progress at all.
            if (total <= 0 || (!force && now - lastProgressTime < PROGRESS_INTERVAL_MS)) {
                return;
            }
            lastProgressTime = now;
            post(() -> {
                DownloadCallback2 cb = callback;
                if (cb != null) {
                    cb.onProgress(current, total);
                }
            });
        }

        private void finish(File file, long size) {
            DownloadCallback2 cb = callback;
            if (cb == null || quiet) {
                return;
            }
            // checkFile runs here on the download thread. Only onSuccess is posted to the main
            // thread.
            if (!cb.checkFile(file)) {
                Logger.warn(TAG, "downloaded file failed its check: " + file);
                file.delete();
                // The check failure is reported at position 0, because the file is gone.
                report(DownloadCallback2.ERROR_CHECK, 0);
                return;
            }
            post(() -> {
                DownloadCallback2 current = callback;
                if (current != null) {
                    current.onSuccess(file);
                }
            });
        }

        private void failed(Throwable t) {
            long at = pos;
            // A pause outranks a cancel and any exception type, and reports the position reached.
            if (paused) {
                post(() -> {
                    DownloadCallback2 cb = callback;
                    if (cb != null) {
                        cb.onPaused(at);
                    }
                });
                return;
            }
            int code;
            if (cancelled) {
                code = DownloadCallback2.ERROR_CANCELLED;
            } else if (t instanceof SocketTimeoutException) {
                code = DownloadCallback2.ERROR_TIMEOUT;
            } else if (t instanceof IOException) {
                // String.valueOf turns a null message into "null", so contains() is safe. The
                // error kind is then chosen from the message text alone.
                String message = String.valueOf(t.getMessage());
                code = message.contains("ENOSPC") || message.contains("No space")
                        ? DownloadCallback2.ERROR_NO_SPACE : DownloadCallback2.ERROR_NETWORK;
            } else {
                code = DownloadCallback2.ERROR_UNKNOWN;
            }
            report(code, at);
        }

        private void report(int code, long at) {
            post(() -> {
                DownloadCallback2 cb = callback;
                if (cb != null) {
                    cb.onFail(code, at);
                }
            });
        }
    }
}
